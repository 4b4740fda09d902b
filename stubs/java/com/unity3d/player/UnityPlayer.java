/*
 * Stand-in for Unity's UnityPlayer (com.unity3d.player, the Unity engine's Android view; no engine here):
 * a plain empty view with the lifecycle calls RTV makes. UnitySendMessage logs each message (tag "Unity")
 * and keeps the last ones in `sent` as "object.method(value)".
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** The last messages sent to Unity, oldest first (at most 50). */
    public static final List<String> sent = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String value) {
        String m = obj + "." + method + "(" + value + ")";
        Log.i("Unity", "UnitySendMessage " + m);
        synchronized (sent) {
            sent.add(m);
            if (sent.size() > 50) sent.remove(0);
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration config) {
    }

    public void lowMemory() {
    }

    /** Unity stops here and then calls kill(), which ends the process unless a subclass overrides it; the stand-in's does nothing. */
    public void quit() {
        kill();
    }

    protected void kill() {
    }
}
