/*
 * Holds the app's storage root under external storage, computed once when the class loads.
 */
package cc.eldano.utils;

import android.os.Environment;

public class Constants {

    /** 存储根目录，以 "/" 结尾 */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/rtv/";
}
