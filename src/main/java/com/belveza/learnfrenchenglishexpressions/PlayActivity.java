/*
 * Steps through the expressions of one lesson. An AsyncTask fetches the lesson's list from a web
 * API, then one French/English pair is shown at a time, with buttons and swipes that wrap around
 * the list. When audio is on, each shown item starts a worker thread that downloads its mp3 to a
 * private temp file, fills the bar's secondary progress and plays it. Navigation stays disabled
 * until that worker ends. The worker and onDestroy both hold the activity's monitor while
 * replacing or releasing the shared MediaPlayer.
 */
package com.belveza.learnfrenchenglishexpressions;

import Data.ItemLesson;

import HttpService.ServiceHandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayActivity extends AppCompatActivity {

    /**
     * Detail container that gets the swipe listener. It is enabled and disabled together with the
     * two arrow buttons.
     */
    LinearLayout view;
    ScrollView sclDetail;
    ImageView backgroundParty;
    ImageView previousBtn, nextBtn, audio_btn;

    ProgressBar playProgress;

    TextView title_party, fr_expression, en_expression;
    /**
     * Lesson id from the launching intent, 0 if absent. It picks the background drawable and is
     * sent to the API.
     */
    private int parties_id;
    private String titleParty;
    ImageView imgBack;
    private InterstitialAd interstitialAd;
    private AdRequest adRequestFull;

    /**
     * Index of the shown item in data. The wrap-around in next() and previous() keeps it in 0 to
     * nbItem-1.
     */
    private int position = 0;
    /**
     * Static, so it outlives this activity. Each fetch clears it, and parseJsonArray fills it again
     * on success.
     */
    public static ArrayList<ItemLesson> data;
    /**
     * GetDataParty posts to this endpoint, and the same host serves the per-item mp3 files.
     */
    public static String url_api = "http://learnapp.example/expressions_Fr_En.php";

    private ProgressDialog pDialog;
    public JSONObject jsonObj_name_id = null;
    /**
     * Audio toggle, true by default. It decides whether displayData starts a download thread and
     * whether navigation is locked while that thread runs.
     */
    private boolean withAudio = true;
    /**
     * Item count, set in onPostExecute once at least two items have arrived. next() and previous()
     * wrap on it.
     */
    private int nbItem;
    /**
     * Current download-and-play worker. displayData interrupts the previous one before starting a
     * new one.
     */
    private Thread threadPlaying;
    private MediaPlayer mMediaPlayer;

    /**
     * Counts every next and previous call and is never reset. The test index == 10 in displayData
     * is therefore true on exactly one navigation, the tenth.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        Toolbar toolbar = findViewById(R.id.toolbar);


        AdView mAdView = findViewById(R.id.adView);
        Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);


        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ads));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstiel_ads));
        requestNewInterstitial();
        displayInterstitial();
        // After each close a fresh request is made, so a later display call has an ad to show.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
            }
        });

        view = findViewById(R.id.lytDetail);

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // onBackPressed finishes the activity, and any player is stopped and released here
                // at once.
                onBackPressed();
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        });


        pDialog = new ProgressDialog(this);
        Intent i_get = getIntent();
        // Default to 0 and null when the extras are missing.
        parties_id = i_get.getIntExtra("id_for_party", 0);
        titleParty = i_get.getStringExtra("title_for_party");

        sclDetail = findViewById(R.id.sclDetail);
        title_party = findViewById(R.id.title_Partie);
        fr_expression = findViewById(R.id.txt_Fr);
        en_expression = findViewById(R.id.txt_En);

        backgroundParty = findViewById(R.id.background_party);

        // Looked up by name. For example, parties_id 4 gives drawable "img_4", and getIdentifier
        // returns 0 if there is none.
        int imagePreview = getResources().getIdentifier("img_" + parties_id, "drawable", getPackageName());
        backgroundParty.setImageResource(imagePreview);
        previousBtn = findViewById(R.id.preview_bt);
        nextBtn = findViewById(R.id.next_bt);
        playProgress = findViewById(R.id.play_progress);
        audio_btn = findViewById(R.id.withAudio_btn);


        // The fetch starts only on a connected active network. Otherwise onPostExecute never runs,
        // so no item is shown and no button listeners are set.
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            new GetDataParty().execute();
        } else {
            Toast.makeText(this, "You must activate the internet connection!!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by the system back key also stops the download and the audio.
        synchronized (this) {
            if (threadPlaying != null)
                threadPlaying.interrupt();
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    private void requestNewInterstitial() {

        adRequestFull = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestFull);
    }

    private void displayInterstitial() {
        // Shows nothing if the ad has not finished loading, and this method schedules no retry.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }

    private void displayData(final int position) {
        // The title shows a 1-based counter. For example, position 0 of 12 items reads "1/12".
        title_party.setText(titleParty + "\n" + String.valueOf(position + 1) + "/" + String.valueOf(nbItem));
        fr_expression.setText(data.get(position).getFr_expression());
        en_expression.setText(data.get(position).getEn_expression());

        // Repeats the interstitial setup from onCreate: a new ad object, a request, a show attempt
        // and a reload-on-close listener.
        if (index == 10) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstiel_ads));
            requestNewInterstitial();
            displayInterstitial();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewInterstitial();
                }
            });
        }


        if (withAudio) {

            // The old thread's read loop checks this flag, and an interrupted thread plays nothing.
            if (threadPlaying != null) {
                threadPlaying.interrupt();
                threadPlaying = null;
            }
            // The worker captures the final position, so it fetches the item that was on screen
            // when it started.
            threadPlaying = new Thread() {
                @Override
                public void run() {
                    InputStream input = null;
                    FileOutputStream out = null;
                    try {
                        // The audio file is named by the item id, so id 57 fetches "57.mp3".
                        URL url = new URL("http://learnapp.example/Public/LearnFrench/" + data.get(position).getId_ItemLesson() + ".mp3");
                        // This connection only supplies the content length. The bytes are read
                        // through a second stream from url.openStream().
                        URLConnection conectFile = url.openConnection();
                        conectFile.connect();

                        int lenghtOfFile = conectFile.getContentLength();

                        input = new BufferedInputStream(url.openStream(), 8192);

                        // The temp file goes to the app-private "filez" directory, and MediaPlayer
                        // plays from that file rather than from the network.
                        File convertedFile = File.createTempFile("convertedFile", ".mp3", getDir("filez", Context.MODE_PRIVATE));
                        convertedFile.deleteOnExit();
                        out = new FileOutputStream(convertedFile);
                        // Inside the thread this buffer hides the field data, so the item list is
                        // reached only through the data.get call above.
                        byte data[] = new byte[16384];
                        long total = 0;
                        int count;

                        // The bar is reset before each download so the secondary progress starts
                        // again at 0.
                        playProgress.setIndeterminate(false);
                        playProgress.setProgress(0);
                        playProgress.setSecondaryProgress(0);
                        while (!isInterrupted() && (count = input.read(data)) != -1) {
                            out.write(data, 0, count);
                            total += count;
                            // This is the percentage of bytes received. For example, 4096 of 16384
                            // bytes gives 25. An unknown length (-1) or 0 leaves the bar as it is.
                            if (lenghtOfFile > 0)
                                playProgress.setSecondaryProgress((int) ((total * 100) / lenghtOfFile));
                            // Navigation was disabled in next()/previous() while audio is on. It is
                            // re-enabled once the download reaches the bar's maximum, or else when
                            // the thread ends.
                            if (playProgress.getSecondaryProgress() == playProgress.getMax()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        previousBtn.setEnabled(true);
                                        nextBtn.setEnabled(true);
                                        view.setEnabled(true);
                                    }
                                });
                            }

                        }

                        // The activity's monitor is shared with onDestroy, so its release and this
                        // replacement do not interleave, and an interrupted worker drops its file
                        // instead of playing it.
                        synchronized (PlayActivity.this) {
                            if (isInterrupted()) {
                                convertedFile.delete();
                                return;
                            }
                            // A player left by an earlier item is stopped and released before the
                            // new one is created, so the earlier audio ends when the new one
                            // starts.
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                            // create returns null when the file can't be decoded.
                            mMediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(convertedFile));
                            if (mMediaPlayer != null) {
                                mMediaPlayer.start();

                                convertedFile.delete();

                            }
                        }

                    } catch (IOException e) {
                        // Any IOException from the connection, the temp file or the streams ends
                        // this attempt, and its message is shown in a toast.
                        final String message = e.getMessage();
                        // Toasts must be shown from the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PlayActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // Streams are closed whether the download finished, was interrupted or
                        // failed, and a close error is ignored.
                        try {
                            if (input != null)
                                input.close();
                            if (out != null)
                                out.close();
                        } catch (IOException e) {
                        }
                        // Re-enables navigation when the worker ends by success, interruption or
                        // failure, so the screen does not stay locked once a worker is done.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                previousBtn.setEnabled(true);
                                nextBtn.setEnabled(true);
                                view.setEnabled(true);
                            }
                        });
                    }

                }
            };
            threadPlaying.start();
        }
        // Dismisses the dialog opened in onPreExecute. With audio on, this happens while the
        // download is still running.
        pDialog.dismiss();
    }


    /**
     * Moves forward and wraps to the first item. For example, with 5 items position 4 becomes 0.
     */
    private void next() {
        index += 1;
        position += 1;

        if (position == nbItem)
            position = 0;

        // Navigation stays disabled until the audio download completes or fails.
        if (withAudio) {
            previousBtn.setEnabled(false);
            nextBtn.setEnabled(false);
            view.setEnabled(false);
        }


        displayData(position);
    }

    /**
     * Moves back and wraps to the last item. For example, with 5 items position 0 becomes 4. It
     * also counts toward index.
     */
    private void previous() {
        index += 1;
        position -= 1;

        if (position < 0)
            position = nbItem - 1;

        // Same lock as in next(), lifted by the worker started in displayData.
        if (withAudio) {
            previousBtn.setEnabled(false);
            nextBtn.setEnabled(false);
            view.setEnabled(false);
        }

        displayData(position);
    }

    /**
     * Async task class to get json by making HTTP call
     */

    public class GetDataParty extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog.setMessage("Please wait...");
            // The dialog can't be cancelled, so the user waits until onPostExecute or displayData
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Three pairs are added. The capacity 2 is only an initial size, and the list grows.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // The POST body carries the action name, the app package and the lesson id.
            nameValuePairs.add(new BasicNameValuePair("action", "getPlay"));
            nameValuePairs.add(new BasicNameValuePair("packageName", getApplication().getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("parties_id", String.valueOf(parties_id)));


            // Making a request to url and getting response
            String json_getDataFromApi = sh.makeServiceCall(url_api, ServiceHandler.POST, nameValuePairs);


            data = null;
            try {


                // An empty response or a JSONException leaves data null, so no earlier lesson's
                // expressions and no partial list are shown.
                if (json_getDataFromApi.length() > 0) {

                    // The response must be a JSON object holding a "data" array, and
                    // parseJsonArray builds the list from it.
                    jsonObj_name_id = new JSONObject(json_getDataFromApi);
                    parseJsonArray(jsonObj_name_id);

                }

            } catch (JSONException e) {
                data = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The detail area is made visible even when no usable items arrived.
            sclDetail.setVisibility(View.VISIBLE);
            // At least two items are required. A lesson with zero or one item shows no expression
            // and no working controls, and the dialog is dismissed here.
            if (data != null && data.size() > 1) {
                //initiate variable
                nbItem = data.size();
                nextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        next();
                    }
                });
                previousBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        previous();
                    }
                });
            /**
             * With or without audio
             */
                audio_btn.setOnClickListener(new View.OnClickListener() {
                    // Turning audio off also stops and releases any playing audio. Turning it on
                    // takes effect only at the next displayData call.
                    @Override
                    public void onClick(View view) {
                        if (withAudio) {
                            withAudio = false;
                            int noAudioIcon = getResources().getIdentifier("no_audio", "drawable", getPackageName());
                            audio_btn.setImageResource(noAudioIcon);
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                        } else {
                            withAudio = true;
                            int withAudioIcon = getResources().getIdentifier("with_audio", "drawable", getPackageName());
                            audio_btn.setImageResource(withAudioIcon);
                        }
                    }
                });


                //Swip listeners
                view.setOnTouchListener(new View.OnTouchListener() {
                    // x positions in pixels, kept between the DOWN and UP events of one touch.
                    int downX;
                    int upX;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean ret = true;

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downX = (int) event.getX();

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            upX = (int) event.getX();
                            // A rightward drag of more than 100 px goes to the previous item. For
                            // example, down at 50 and up at 200 gives 150.
                            if (upX - downX > 100) {
                                previous();
                            } else if (downX - upX > -100) {
                                next();
                            }
                        } else {
                            // Events other than DOWN and UP, such as MOVE, return false and are
                            // not consumed.
                            ret = false;
                        }
                        return ret;
                    }
                });
                // Shows the first item, position 0, and starts its audio if audio is on.
                displayData(position);
            } else {
                pDialog.dismiss();
            }

        }
    }
    //takes JSONObject from doInBackground and parses the entries into ItemLesson objects

    private void parseJsonArray(JSONObject jsonObject) throws JSONException {
        // data is replaced before the loop, and any exception in the loop goes up to
        // doInBackground.
        data = new ArrayList<>();


//ce qu on demande à parser
        JSONArray rows = jsonObject.getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);


            // Each row needs an integer "id" and the strings "fr" and "en". A missing key throws
            // JSONException and ends the whole parse.
            data.add(new ItemLesson(row.getInt("id"), row.getString("fr"), row.getString("en")));

        }


    }
}
