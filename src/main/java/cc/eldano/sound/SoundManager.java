/*
 * Plays one raw sound resource at a time. init must run before getInstance, which returns null
 * until then. playSound stops and releases the current player, creates a new one, and on
 * completion releases it and calls the optional CallBack.
 */
package cc.eldano.sound;

import android.content.Context;
import android.media.MediaPlayer;

import cc.eldano.utils.LogUtils;

/**
 * 提示音播放：同一时间只播放一个 raw 音频，播放新的会释放上一个。
 */
public class SoundManager {

    private static SoundManager sInstance;
    private final Context mContext;
    private MediaPlayer mPlayer;

    public interface CallBack {
        /** 播放完成 */
        void end();
    }

    private SoundManager(Context context) {
        // Holds the application context, so the singleton does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        sInstance = new SoundManager(context);
    }

    public static SoundManager getInstance() {
        return sInstance;
    }

    public void playSound(int rawRes) {
        playSound(rawRes, null);
    }

    /** 无法播放时直接回调 end() */
    public void playSound(int rawRes, final CallBack callBack) {
        // A sound stopped here is released before it completes, so its CallBack is never called.
        stop();
        final MediaPlayer player = MediaPlayer.create(mContext, rawRes);
        if (player == null) {
            LogUtils.w("无法播放音频：" + rawRes);
            if (callBack != null) callBack.end();
            return;
        }
        mPlayer = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releases only while this player is still the current one; a player that another
                // call has replaced leaves mPlayer alone.
                if (mPlayer == player) {
                    mPlayer = null;
                    player.release();
                }
                if (callBack != null) callBack.end();
            }
        });
        player.start();
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
