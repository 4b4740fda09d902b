/*
 * Tracks one pending runtime-permission request. chekPermissions stores the result listener, then
 * either succeeds at once or asks only for the permissions not yet granted. The activity must
 * forward its onRequestPermissionsResult here, where the stored listener gets onSuccess only if
 * every requested permission was granted, and onFailure otherwise.
 */
package cc.eldano.rtv.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查：全部已授予时立即回调 onSuccess，否则申请缺少的权限，结果经 onRequestPermissionsResult 回调。
 */
public class PermissionsUtils {

    /**
     * Marks this class's request, so results for other requests are ignored.
     */
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils sInstance;
    private IPermissionsResult mResult;

    public interface IPermissionsResult {
        void onSuccess();

        void onFailure();
    }

    public static PermissionsUtils getInstance() {
        if (sInstance == null) sInstance = new PermissionsUtils();
        return sInstance;
    }

    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
        // Replaces any earlier listener, so only the latest caller hears the outcome of a pending
        // request.
        mResult = result;
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        }
        if (denied.isEmpty()) {
            result.onSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mResult == null) return;
        // An empty result array, which Android gives when the request is interrupted, counts as
        // denied; results {GRANTED, DENIED} also give onFailure.
        boolean granted = grantResults.length > 0;
        for (int g : grantResults) granted &= g == PackageManager.PERMISSION_GRANTED;
        if (granted) mResult.onSuccess(); else mResult.onFailure();
    }
}
