package cc.eldano.rtv.common.dialog;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import cc.eldano.rtv.Stage;
import standin.Host;
import standin.RealSleepClock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The menu asks the server for a newer app; UpdateDialog offers it, downloads it with progress, hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class UpdateDialogTest {
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void up() throws Exception {
        Stage.up();
    }

    @After
    public void down() throws Exception {
        // 2.apk is removed after each test, so a later test sees no newer version unless it writes
        // one; desc.txt and 1.apk are left in place.
        new File(Stage.catalogue, "apk/RTV/2.apk").delete();
        Stage.reset();
    }

    /** The menu opened with the server offering version 2 (the app is 1); storage granted as the user did on the splash screen. */
    private Dialog offered(Host host) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch(MainActivity.class);
        // The version check runs on launch; the wait ends at the first dialog shown or after 6 s,
        // and the assertion then fails if none came.
        Stage.until(host, () -> ShadowDialog.getLatestDialog() != null, 6000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    @Test
    public void okDownloadsTheNewerVersionAndHandsItToTheInstaller() throws Exception {
        // 600 KiB filled with the byte 7, compared byte for byte with what the installer would
        // read.
        byte[] apk = new byte[600 * 1024];
        Arrays.fill(apk, (byte) 7);
        File f = Stage.write("apk/RTV/2.apk", apk);
        Stage.write("apk/RTV/desc.txt", "修复若干问题".getBytes("UTF-8"));
        Host host = new Host();
        Dialog d = offered(host);
        // The time line is built from the apk's last-modified time, formatted to the second, so
        // the dialog must report the server file's own time.
        assertEquals("更新时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.lastModified())),
                ((TextView) d.findViewById(R.id.time)).getText().toString());
        assertEquals("描述：修复若干问题", ((TextView) d.findViewById(R.id.describe)).getText().toString());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER); // OK has the focus
        // Waits at most 6 s for the app to hand an intent to the system; by then the progress must
        // read 100% and the dialog must be closed.
        Stage.until(host, () -> !host.system.isEmpty(), 6000);
        assertEquals("100%", ((TextView) d.findViewById(R.id.progress_prompt)).getText().toString());
        assertFalse(d.isShowing());
        Intent install = host.system.get(host.system.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI is queried through the content resolver; SIZE must equal the apk's length, and
        // DISPLAY_NAME names a file under external storage holding the same bytes.
        try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) { // the installer's look
            assertTrue(c.moveToFirst());
            assertEquals(apk.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                    c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))).toPath()));
        }
    }

    @Test
    public void cancelClosesTheOfferWithoutDownloading() throws Exception {
        Stage.write("apk/RTV/2.apk", new byte[1024]);
        Host host = new Host();
        Dialog d = offered(host);
        d.findViewById(R.id.cancle).performClick();
        host.waitMs(500);
        assertFalse(d.isShowing());
        assertTrue(host.system.isEmpty());
    }

    @Test
    public void aFailedDownloadClosesTheDialogWithoutInstalling() throws Exception {
        File f = Stage.write("apk/RTV/2.apk", new byte[1024]);
        Host host = new Host();
        Dialog d = offered(host);
        // Deleting the file after the offer is shown means the offer succeeded but the download
        // itself fails.
        f.delete(); // the server answers 404
        d.findViewById(R.id.ok).performClick();
        host.waitMs(500);
        assertFalse(d.isShowing());
        assertTrue(host.system.isEmpty());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        // Only 1.apk, the app's own version, is present, so no dialog should appear within 2.5 s.
        Stage.write("apk/RTV/1.apk", new byte[1024]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host host = new Host();
        host.launch(MainActivity.class);
        host.waitMs(2500);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
