package com.belveza.learnfrenchenglishexpressions;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts stubs/LessonServer.java once, on the port that -Dhttp.proxyPort points learnapp.example at,
 * and lets the device's media player play what the app downloads when it begins as MPEG audio does.
 */
class LessonServerProcess {
    private static Process server;
    /** The bytes of each file given to a media player, by its data source. */
    static final Map<DataSource, byte[]> played = new ConcurrentHashMap<>();

    static synchronized void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            try {
                Field source = DataSource.class.getDeclaredField("dataSource");
                source.setAccessible(true);
                byte[] bytes = Files.readAllBytes(Paths.get(URI.create((String) source.get(dataSource))));
                played.put(dataSource, bytes);
                return bytes.length > 1 && bytes[0] == (byte) 0xff && (bytes[1] & 0xe0) == 0xe0 ? new ShadowMediaPlayer.MediaInfo() : null;
            } catch (ReflectiveOperationException | IOException e) {
                throw new AssertionError(e);
            }
        });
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
