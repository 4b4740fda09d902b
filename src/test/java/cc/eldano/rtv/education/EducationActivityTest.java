/*
 * Drives card mode from boot. Once MainActivity is up, right, right and OK pick the mode, then
 * Stage.device recognises cards of PACK, and EducationActivity must show their three pictures and
 * play their audio. plays polls BookManager's media state every 20 ms to count audio starts and
 * counts scale animations in the static scaled, which each call resets. assertPictures matches the
 * three image views' backgrounds against drawable ids. The last part renames the server's copy
 * away, so the pack must load from disk.
 */
package cc.eldano.rtv.education;

import android.view.KeyEvent;
import android.view.animation.Animation;
import android.widget.ImageView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import cc.eldano.rtv.Stage;
import cc.eldano.rtv.common.activity.DownloadActivity;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.common.activity.SplashActivity;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** In yjsb mode a recognised card opens EducationActivity, plays 1 + getYjsbControl() times and shows its pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class EducationActivityTest {
    static final String PACK = "2300000000002"; // its cards 11.. show the pictures of 1.. (changeName)

    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
        Stage.book(PACK, "动物卡片", 13);
    }

    @After
    public void down() throws Exception {
        Stage.reset();
    }

    @Test
    public void cardsPlayWithTheirRepeatsAndShowTheirPictures() {
        Host host = new Host();
        host.launch(SplashActivity.class);
        Stage.await(host, MainActivity.class, 30000);
        for (int k : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) host.key(k);
        Stage.device.recognise(PACK + "_11");
        EducationActivity edu = Stage.await(host, EducationActivity.class, 8000);
        assertPictures(edu, R.drawable.d_2300000000002_1_l, R.drawable.d_2300000000002_1_c, R.drawable.d_2300000000002_1_r);
        // Within 4 s the audio must start once plus the repeat count from BookManager.
        assertEquals(1 + BookManager.getInstance().getYjsbControl(), plays(host, 4000, edu));
        assertEquals(2, scaled); // the pronunciation, then the word picture

        Stage.device.recognise(PACK + "_12");
        assertTrue(plays(host, 3000, edu) > 0);
        assertPictures(edu, R.drawable.d_2300000000002_2_l, R.drawable.d_2300000000002_2_c, R.drawable.d_2300000000002_2_r);
        host.key(KeyEvent.KEYCODE_BACK);
        // Back from EducationActivity leaves DownloadActivity on top.
        assertTrue(host.top() instanceof DownloadActivity);

        // the pack is on disk now: it opens at once, without the server's copy
        assertTrue(new File(Stage.catalogue, "books/" + PACK).renameTo(new File(Stage.catalogue, "gone")));
        Stage.device.recognise(PACK + "_11");
        // The missing server copy and a 3 s limit, against 8 s the first time, show the pack now
        // opens from disk.
        edu = Stage.await(host, EducationActivity.class, 3000);
        assertPictures(edu, R.drawable.d_2300000000002_1_l, R.drawable.d_2300000000002_1_c, R.drawable.d_2300000000002_1_r);
        assertTrue(plays(host, 1000, edu) > 0);
    }

    /**
     * Static so that the static plays can reset it and its listener can add to it; it holds the
     * count of the latest plays call only.
     */
    static int scaled;

    /** How many times the card's audio starts within ms; scaled: how many scale animations start meanwhile. */
    private static int plays(Host host, int ms, EducationActivity edu) {
        int n = 0;
        boolean was = false;
        scaled = 0;
        // Sets a new listener on the activity's animation, so only starts during this call are
        // counted.
        edu.animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
                scaled++;
            }

            public void onAnimationEnd(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }
        });
        // Polls every 20 ms, so 4000 ms gives 200 polls; a false-to-true change of the media state
        // counts as one start, so a play spanning many polls counts once.
        for (int t = 0; t < ms; t += 20) {
            boolean now = BookManager.getInstance().getMediaMangerState();
            if (now && !was) n++;
            was = now;
            host.waitMs(20);
        }
        return n;
    }

    private static void assertPictures(EducationActivity edu, int l, int c, int r) {
        ImageView[] views = {edu.ivPronuncia, edu.ivPicture, edu.ivWord};
        int[] ids = {l, c, r};
        for (int i = 0; i < 3; i++) {
            // Drawables from the same resource share a ConstantState, so equal states mean the
            // view shows that resource.
            assertEquals(edu.getDrawable(ids[i]).getConstantState(), views[i].getBackground().getConstantState());
        }
    }
}
