package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android system around the app (the host's part and no more): Wi-Fi connected as 127.0.0.1,
 * permissions granted as the user would, the media player told the sounds' durations, the activities and services
 * that the app starts created in Android's order and the finished ones destroyed, keys delivered to the focused
 * window (unhandled arrows move the focus), surfaces made for the SurfaceViews that show, and the main looper's
 * clock moved along with real time
 * (network and device threads run for real).
 */
public class Host {
    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents for the system's own screens, which the app started. */
    public final List<Intent> system = new ArrayList<>();
    /** SurfaceViews that have a surface. */
    private final Set<SurfaceView> surfaces = new HashSet<>();
    private ShadowActivity.PermissionsRequest answered;
    private Toast lastToast;
    /** How many of the system screens screen() has printed. */
    private int systemShown;

    public Host() {
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out; // -Dlog=true: the app's log
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        network(ConnectivityManager.TYPE_WIFI);
        try {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The connected network: a ConnectivityManager.TYPE_…, or -1 for none; tells the app as the system does. */
    public void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // sticky, as the system's
        settle();
    }

    /** Opens the screen and returns it (the app may already have moved on from it). */
    public <T extends Activity> T launch(Class<T> cls) {
        Activity a = open(new Intent(app, cls)).get();
        settle();
        return cls.cast(a);
    }

    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing()) return a;
        }
        return null;
    }

    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    /** Moves the clock by ms, in steps of real time so that the app's threads and the stand-ins run along. */
    public void waitMs(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
        }
    }

    /**
     * A key of the remote, to the window that has the focus. An arrow that the window leaves unhandled moves the
     * focus, as Android does: the focused view's focus search in that direction takes the focus.
     */
    public void key(int code) {
        Window w = keyWindow();
        boolean handled = w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT
                ? View.FOCUS_RIGHT : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        View focused = w.getDecorView().findFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }

    /** The window that has the focus: a dialog showing over the top screen, else the screen's. */
    private Window keyWindow() {
        Activity top = top();
        Dialog d = ShadowDialog.getLatestDialog();
        boolean over = d != null && d.isShowing() && d.getContext() instanceof ContextWrapper
                && ((ContextWrapper) d.getContext()).getBaseContext() == top;
        return over ? d.getWindow() : top.getWindow();
    }

    public void click(int id) {
        top().findViewById(id).performClick();
        settle();
    }

    /** Does what the system does after the app's calls: starts what was started, ends what was finished. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean busy = true;
        while (busy) {
            busy = false;
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                String name = i.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(serviceClass(name), i).create());
                }
                services.get(name).startCommand(0, 1);
                busy = true;
            }
            while ((i = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
                if (c != null) c.destroy();
                busy = true;
            }
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() == null) {
                    system.add(i); // a system screen (permission dialog, package installer): not the app's
                } else {
                    open(i);
                }
                busy = true;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                if (c.get().isFinishing()) {
                    boolean wasTop = c.get() == lastShown();
                    activities.remove(c);
                    // Android's order: the finished top pauses, the one below comes back, then the top stops
                    if (wasTop) c.pause();
                    if (wasTop && !activities.isEmpty()) {
                        activities.get(activities.size() - 1).restart().resume();
                    }
                    if (wasTop) c.stop();
                    c.destroy();
                    busy = true;
                }
            }
            Activity top = top();
            if (top != null) {
                ShadowActivity.PermissionsRequest r = shadowOf(top).getLastRequestedPermission();
                if (r != null && r != answered) {
                    answered = r;
                    shadowOf(app).grantPermissions(r.requestedPermissions);
                    int[] granted = new int[r.requestedPermissions.length];
                    java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    top.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
                    busy = true;
                }
            }
            busy |= surfaces(top);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * As the window manager does: a SurfaceView shown on the top screen gets a surface (its holder's callbacks hear
     * surfaceCreated and surfaceChanged); one no longer shown loses it (surfaceDestroyed).
     */
    private boolean surfaces(Activity top) {
        List<SurfaceView> shown = new ArrayList<>();
        if (top != null) surfaceViews(top.getWindow().getDecorView(), shown);
        boolean changed = false;
        for (SurfaceView s : new ArrayList<>(surfaces)) {
            if (shown.contains(s)) continue;
            surfaces.remove(s);
            ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(s).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) c.surfaceDestroyed(h);
            changed = true;
        }
        for (SurfaceView s : shown) {
            if (!surfaces.add(s)) continue;
            ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(s).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) c.surfaceCreated(h);
            h.emitSurfaceChanged(PixelFormat.RGBA_8888, s.getWidth(), s.getHeight());
            changed = true;
        }
        return changed;
    }

    private static void surfaceViews(View v, List<SurfaceView> out) {
        if (v instanceof SurfaceView && v.isShown()) out.add((SurfaceView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaceViews(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private Activity lastShown() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> open(Intent i) {
        ActivityController<? extends Activity> old = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (old != null) old.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(i.getComponent().getClassName()), i);
        activities.add(c);
        c.create().start().postCreate(null).resume().visible();
        if (old != null) old.stop();
        return c;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The top screen's name and its visible texts, with a showing dialog's, a new toast's and the system screens
     * that the app started since the last time; the text of the view that has the focus is marked with *.
     */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append(top == null ? "(no screen)" : top.getClass().getSimpleName()).append(":");
        View focused = top == null ? null : keyWindow().getDecorView().findFocus();
        if (top != null) texts(top.getWindow().getDecorView(), sb, focused);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append(" | dialog:");
            texts(d.getWindow().getDecorView(), sb, focused);
        }
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) {
            lastToast = t;
            sb.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        for (; systemShown < system.size(); systemShown++) {
            Intent i = system.get(systemShown);
            sb.append(" | system: ").append(i.getAction());
            if (i.getType() != null) sb.append(" ").append(i.getType());
            if (i.getData() != null) sb.append(" ").append(i.getData());
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb, View focused) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.length() > 0) sb.append(" [").append(s).append(v == focused ? "]*" : "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb, focused);
        }
    }
}
