/*
 * Sends one HTTP request and returns the response body as a single string, with the line breaks
 * between lines dropped. For POST the pairs become a UTF-8 URL-encoded form body, written before
 * the response is read; any other method value sends no body.
 */
package HttpService;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Makes HTTP calls to the API. Method POST sends the pairs as a form; the response body comes back
 * as a string, empty when the call fails.
 */
public class ServiceHandler {

    public final static int POST = 2;

    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        StringBuilder response = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (method == POST) {
                StringBuilder form = new StringBuilder();
                // With POST, params must not be null: the loop would throw a NullPointerException,
                // which the IOException handler does not catch.
                for (NameValuePair pair : params) {
                    if (form.length() > 0)
                        form.append('&');
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // For a status of 400 or above getInputStream throws, so an error response also ends
            // in the empty string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                response.append(line);
            reader.close();
        } catch (IOException e) {
            // Drops any part already read, so a failed read returns the empty string rather than
            // half a body.
            response.setLength(0);
        }
        return response.toString();
    }
}
