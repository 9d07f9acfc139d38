package com.belveza.learnfrenchenglishexpressions;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts stubs/LessonServer.java once, on the port that -Dhttp.proxyPort points learnapp.example at,
 * and lets the device's media player play what the app downloads.
 */
class LessonServerProcess {
    private static Process server;

    static synchronized void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        if (server != null)
            return;
        String port = System.getProperty("http.proxyPort");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LessonServer.java", port)
                .redirectErrorStream(true).redirectOutput(new File("target/lesson-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("localhost", Integer.parseInt(port))) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    /** Runs the main looper, for the background work to post its results, until the condition holds or 10 s pass. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                break;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
