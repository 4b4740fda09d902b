/*
 * Sets up process-wide state when the app starts. onCreate stores external storage directory paths
 * in static fields, keeps the application context and the instance in statics, then initialises
 * the utility, AR, book, database and animation helpers and loads a shared font from assets. Other
 * code reads these statics, so they hold values only after onCreate has run. A private helper
 * reads a process name from /proc.
 */
package cc.eldano.rtv;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import cc.eldano.easyar.WebArManager;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.util.AnimationManager;
import cc.eldano.utils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.litepal.LitePal;

public class RTVApplication extends Application {

    public static RTVApplication instance;
    private static Context context;
    public static String LOOK_FILE_PATH;
    public static String U3D_FILE_PATH;
    public static String READ_FILE_PATH;
    public Typeface mFzTypeFace;
    @Override
    public void onCreate() {
        super.onCreate();
        U3D_FILE_PATH = getExternalFilesDir("u3d").getPath();
        LOOK_FILE_PATH = getExternalFilesDir("read").getPath();
        // LOOK_FILE_PATH and READ_FILE_PATH both point at the same "read" directory.
        READ_FILE_PATH = getExternalFilesDir("read").getPath();
        context = getApplicationContext();
        Utils.init(this);
        instance = this;
        WebArManager.init(this);
        BookManager.init(this);
        LitePal.initialize(this);
        // The font is loaded once here and shared through the instance field instead of being
        // created per screen.
        mFzTypeFace = Typeface.createFromAsset(getAssets(), "fonts/fz.ttf");
        AnimationManager.init(context);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 得到正在运行进程的名称
     */
    @SuppressWarnings({ "unused", "resource" })
	private static String getProcessName(int pid) {

        BufferedReader reader = null;
        try {

            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content, and trim strips the NUL characters; for example "cc.eldano.rtv\0" becomes
            // "cc.eldano.rtv".
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;

        } catch (Throwable throwable) {

            // Any failure, such as a pid with no /proc entry, is logged and falls through to the
            // null return at the end.
            throwable.printStackTrace();
        } finally {

            // The reader is closed on both paths, including after the return inside the try.
            try {

                if (reader != null) {

                    reader.close();
                }

            } catch (IOException exception) {

                exception.printStackTrace();
            }
        }

        return null;
    }

}
