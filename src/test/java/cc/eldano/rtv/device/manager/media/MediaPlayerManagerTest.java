/*
 * Tests MediaPlayerManager over Robolectric's ShadowMediaPlayer, where the media info or exception
 * registered for a path decides how the player behaves. The listener set in the instance
 * initializer records each callback as a string in heard.
 */
package cc.eldano.rtv.device.manager.media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Android MediaPlayer behind MediaManager's other player type: seeks restart the position ticks, failures are told. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {
    private final List<String> heard = new ArrayList<>();
    private final MediaPlayerManager player = new MediaPlayerManager(RuntimeEnvironment.getApplication());

    {
        // JUnit builds a new instance per test, so each test gets its own player and an empty
        // heard list.
        player.setMediaPlayerListener(new MediaPlayListener() {
            @Override
            public void onPlaying(long pos, long total) {
                heard.add("playing");
            }

            @Override
            public void onPlayStateChange(int state, String targetName, int index) {
                heard.add("state " + state);
            }
        });
    }

    @Test
    public void aSeekAfterPausePlaysOnAndTicksAgain() {
        // 5000 ms long with 0 ms preparation delay, so play can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/book.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        player.setDataSource("/book.mp3");
        player.play();
        player.pause();
        player.seekTo(1000);
        // Runs 300 ms of main-looper tasks, during which position ticks must fire again after the
        // seek resumed playback.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(player.isPlaying() && heard.contains("playing"));
    }

    @Test
    public void aSourceThatFailsToOpenIsToldAsPaused() {
        // Makes opening this path throw IOException; the player must report exactly one
        // STATE_PAUSE change and no ticks.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/gone.mp3"), new IOException("gone"));
        player.setDataSource("/gone.mp3");
        assertEquals(Arrays.asList("state " + MediaPlayListener.STATE_PAUSE), heard);
    }
}
