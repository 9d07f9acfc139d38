// Stand-in for the app's lesson server, which can't be had here. Run from the project folder:
//   java stubs/LessonServer.java <port>
// POST /expressions_Fr_En.php with action=getPlay and parties_id answers {"data":[{"id","fr","en"}...]}
// with that lesson's rows of stubs/lessons.tsv (lesson id, expression id, French, English);
// GET /Public/LearnFrench/<id>.mp3 serves stubs/mp3/<id>.mp3, or 404 where there is none.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonServer {
    public static void main(String[] args) throws IOException {
        List<String> rows = Files.readAllLines(Paths.get("stubs/lessons.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/expressions_Fr_En.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
            StringBuilder json = new StringBuilder();
            for (String line : rows) {
                String[] row = line.split("\t");
                if ("getPlay".equals(form.get("action")) && row[0].equals(form.get("parties_id"))) {
                    json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(row[1])
                            .append(",\"fr\":").append(quote(row[2])).append(",\"en\":").append(quote(row[3])).append('}');
                }
            }
            send(exchange, 200, ("{\"data\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/Public/LearnFrench/", exchange -> {
            Path mp3 = Paths.get("stubs/mp3").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(mp3)) {
                send(exchange, 200, Files.readAllBytes(mp3));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("Lesson server on port " + args[0]);
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(com.sun.net.httpserver.HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
