/*
 * Robolectric tests that reach the lesson screen as a learner does, from a tap in the main grid,
 * against the lesson server that LessonServerProcess starts. Each test waits with until, which
 * idles the main looper while background work posts back. They read the private fields
 * mMediaPlayer and threadPlaying by reflection to see which player runs, and compare played clips
 * byte for byte with the files under stubs/mp3.
 */
package com.belveza.learnfrenchenglishexpressions;

import static com.belveza.learnfrenchenglishexpressions.LessonServerProcess.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.util.concurrent.Uninterruptibles;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private PlayActivity activity;

    @Before
    public void startLessonServer() throws Exception {
        // start sets the media info hook again on every call but launches the server process only
        // once per JVM.
        LessonServerProcess.start();
    }

    /**
     * Taps the lesson at this grid position, as a learner does, and starts what that opens; a
     * lessonId above 0 asks for that lesson instead.
     */
    private void launchLesson(int position, int lessonId) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView grid = main.findViewById(R.id.grid_lessons);
        // The click goes through MainActivity's own listener, so the intent carries the id and
        // title a real tap would.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Replacing the id keeps the tapped lesson's title but loads another lesson's rows, as
        // with 4 and 5 below.
        if (lessonId > 0)
            intent.putExtra("id_for_party", lessonId);
        activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    private void openLesson(int position, int lessonId) throws Exception {
        launchLesson(position, lessonId);
        // The tests take sclDetail turning visible as the end of loading.
        until(() -> view(R.id.sclDetail).getVisibility() == View.VISIBLE);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * A renamed field makes the test fail with NoSuchFieldException.
     */
    private Object field(String name) throws Exception {
        Field field = PlayActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    /** Waits for the player of the expression shown, one other than the given one, to start. */
    private MediaPlayer startedPlayer(MediaPlayer other) throws Exception {
        // The lambda cannot throw checked exceptions, so reflection errors are rethrown as
        // AssertionError.
        until(() -> {
            try {
                MediaPlayer player = (MediaPlayer) field("mMediaPlayer");
                // Requiring a player other than the given one makes the wait end on the new
                // expression's clip, not the one still playing.
                return player != null && player != other && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        MediaPlayer player = (MediaPlayer) field("mMediaPlayer");
        assertNotSame(other, player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        return player;
    }

    /** Asserts that this player was given the stand-in server's clip of this expression id. */
    private void assertPlays(int id, MediaPlayer player) throws Exception {
        // played maps each data source given to a media player to the bytes of its file, so this
        // checks the file the player actually got.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/mp3/" + id + ".mp3")),
                LessonServerProcess.played.get(shadowOf(player).getDataSource()));
    }

    private void swipe(int downX, int upX) {
        long now = SystemClock.uptimeMillis();
        // Both events carry the same time and y of 50, so only the x distance tells the gestures
        // apart.
        view(R.id.lytDetail).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 50, 0));
        view(R.id.lytDetail).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, upX, 50, 0));
    }

    @Test
    public void lessonOpensOnItsFirstExpression() throws Exception {
        openLesson(1, 0);

        // The title line joins the lesson title with the position out of the count, here 1 of 3.
        assertEquals("At the restaurant\n1/3", text(R.id.title_Partie));
        assertEquals("L'addition, s'il vous plaît.", text(R.id.txt_Fr));
        assertEquals("The bill, please.", text(R.id.txt_En));
        assertEquals(R.drawable.img_2,
                shadowOf(((ImageView) view(R.id.background_party)).getDrawable()).getCreatedFromResId());
        startedPlayer(null);
    }

    @Test
    public void nextAndPreviousWrapAroundAtBothEnds() throws Exception {
        openLesson(0, 0);
        MediaPlayer player = startedPlayer(null);

        // From 1/3, previous wraps to 3/3, and next from there wraps back to 1/3.
        view(R.id.preview_bt).performClick();
        assertEquals("Greetings\n3/3", text(R.id.title_Partie));
        assertEquals("Enchanté de vous rencontrer.", text(R.id.txt_Fr));
        player = startedPlayer(player);

        view(R.id.next_bt).performClick();
        assertEquals("Greetings\n1/3", text(R.id.title_Partie));
        assertEquals("Hello!", text(R.id.txt_En));
        startedPlayer(player);
    }

    @Test
    public void swipeRightOfOver100PxGoesBackAndOtherReleasesGoForward() throws Exception {
        openLesson(2, 0);
        MediaPlayer player = startedPlayer(null);

        // A move right of 150 px (100 to 250) goes back from 1/3 to 3/3. A move of only 50 px (200
        // to 250) goes forward, from 3/3 to 1/3.
        swipe(100, 250);
        assertEquals("Travelling\n3/3", text(R.id.title_Partie));
        player = startedPlayer(player);

        swipe(200, 250);
        assertEquals("Travelling\n1/3", text(R.id.title_Partie));
        startedPlayer(player);
    }

    @Test
    public void withoutAConnectionNothingIsFetched() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must only toast: no progress dialog, and next_bt gets
        // no listener.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launchLesson(0, 0);

        assertEquals("You must activate the internet connection!!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(view(R.id.next_bt).hasOnClickListeners());
    }

    @Test
    public void lessonWithFewerThanTwoExpressionsShowsNoneAndNoControls() throws Exception {
        // Lesson 5 is expected to have fewer than two expressions in stubs/lessons.tsv.
        openLesson(0, 5);

        // A dialog must have been shown while loading, or this would throw, and it must be closed
        // afterwards.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(R.id.txt_Fr));
        assertFalse(view(R.id.next_bt).hasOnClickListeners());
    }

    @Test
    public void backArrowLeavesTheLessonAndStopsTheAudio() throws Exception {
        openLesson(0, 0);
        MediaPlayer player = startedPlayer(null);

        view(R.id.imgBack).performClick();

        assertTrue(activity.isFinishing());
        // END is the shadow's state after release, so leaving must release the player, not just
        // pause it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void nextDownloadsThePairsAudioThenPlaysIt() throws Exception {
        openLesson(0, 0);
        MediaPlayer first = startedPlayer(null);

        view(R.id.next_bt).performClick();
        // Both arrows stay disabled while the next clip downloads, and come back once it plays
        // with a secondary progress of 100.
        assertFalse(view(R.id.next_bt).isEnabled());
        assertFalse(view(R.id.preview_bt).isEnabled());
        MediaPlayer player = startedPlayer(first);

        assertEquals(100, ((ProgressBar) view(R.id.play_progress)).getSecondaryProgress());
        assertTrue(view(R.id.next_bt).isEnabled());
        assertTrue(view(R.id.preview_bt).isEnabled());
        assertPlays(2, player);
        // No downloaded file may remain in filez once its clip is playing, and the first player
        // must be released.
        assertEquals(0, activity.getDir("filez", Context.MODE_PRIVATE).list().length);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void nextBeforeTheFirstClipArrivesPlaysOnlyTheNextClip() throws Exception {
        ProxySelector proxies = ProxySelector.getDefault();
        // Holds only the first clip's connection for a second through the JVM-wide default
        // ProxySelector, so next is pressed while that download is still running.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The first expression's clip comes a second late.
                if (uri.getPath().endsWith("/1.mp3"))
                    Uninterruptibles.sleepUninterruptibly(1, TimeUnit.SECONDS);
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            openLesson(0, 0);
            Thread first = (Thread) field("threadPlaying");
            view(R.id.next_bt).performClick();
            // Waits up to 10 s for the late download's thread to end, so it had its chance to
            // start a player.
            first.join(10000);
        } finally {
            ProxySelector.setDefault(proxies);
        }

        // Only the second expression's clip may play, and nothing from the late download may be
        // left in filez.
        assertPlays(2, startedPlayer(null));
        assertEquals(0, activity.getDir("filez", Context.MODE_PRIVATE).list().length);
    }

    @Test
    public void audioWithNoLengthThatCannotBeDecodedLetsTheLearnerGoOn() throws Exception {
        openLesson(0, 0);
        startedPlayer(null);
        // Port 0 picks a free port. A length of 0 makes the server send its body chunked, with no
        // declared length, and the body is not audio.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write("not audio".getBytes());
            }
        });
        server.start();
        String port = System.getProperty("http.proxyPort");
        // The next clip request is meant to reach this server through the proxy port instead of
        // the lesson server.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Throwable[] crash = {null};
        // A crash on the download thread would otherwise go unseen, so the handler records it for
        // the last assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            view(R.id.next_bt).performClick();
            ((Thread) field("threadPlaying")).join(10000);
            until(() -> view(R.id.next_bt).isEnabled());
        } finally {
            // The port, the handler and the server outlive the test, so they are reset even when a
            // step fails.
            System.setProperty("http.proxyPort", port);
            Thread.setDefaultUncaughtExceptionHandler(null);
            server.stop(0);
        }

        assertTrue(view(R.id.next_bt).isEnabled());
        assertNull(crash[0]);
    }

    @Test
    public void audioButtonTurnsAudioOffAndOn() throws Exception {
        openLesson(0, 0);
        MediaPlayer player = startedPlayer(null);
        ImageView audio = (ImageView) view(R.id.withAudio_btn);

        audio.performClick();
        assertEquals(R.drawable.no_audio, shadowOf(audio.getDrawable()).getCreatedFromResId());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        view(R.id.next_bt).performClick();
        assertTrue(view(R.id.next_bt).isEnabled());
        // Gives background work half a second, during which no player may be created while audio
        // is off.
        Thread.sleep(500);
        assertNull(field("mMediaPlayer"));

        audio.performClick();
        assertEquals(R.drawable.with_audio, shadowOf(audio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void missingAudioShowsTheErrorInAToastAndLetsTheLearnerGoOn() throws Exception {
        // The toast expected below names clip 10, the next expression of lesson 4, which the
        // lesson server answers with 404 because it has no such file.
        openLesson(0, 4);
        startedPlayer(null);
        view(R.id.next_bt).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null && view(R.id.next_bt).isEnabled());

        assertEquals("http://learnapp.example/Public/LearnFrench/10.mp3", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.next_bt).isEnabled());
    }
}
