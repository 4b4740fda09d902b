/*
 * Drives an IjkMediaPlayer behind IMediaManager and reports to a single MediaPlayListener.
 * setDataSource discards any previous player, builds a new one and prepares it asynchronously.
 * When preparation completes, the listener's onPlayStartPos is asked to seek, and each completed
 * seek starts playback. While playing, a main-looper timer reports position and duration every 100
 * ms through onPlaying; play starts it and pause and release stop it. Play, pause, release and
 * errors also report a playing or paused state.
 */
package cc.eldano.rtv.device.manager.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.eldano.utils.LogUtils;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMediaManager implements IMediaManager {
    private IMediaPlayer mMediaPlayer = null;

    private IjkListener listener = new IjkListener();
    MediaPlayListener outMediaListener;
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The runnable reposts itself on every tick, so it runs until disableTimer removes it. It
     * reports only while isPlaying is true, so a timer started without a player reports nothing.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if(isPlaying()){
                updateStatInfo(mMediaPlayer.getCurrentPosition());
            }
            startTimer();
        }
    };

    private void startTimer() {
        // Removing first keeps at most one pending tick, so repeated play calls do not stack
        // timers.
        mHandler.removeCallbacks(timerRunnable);
        mHandler.postDelayed(timerRunnable, 100L);
    }

    private void disableTimer() {
        mHandler.removeCallbacks(timerRunnable);
    }

    private synchronized void updateStatInfo(long progress) {
        if (outMediaListener != null) {
            outMediaListener.onPlaying(progress, mMediaPlayer.getDuration());
        }
    }


    protected IjkMediaManager(Context context) {


    }

    private void createPlayer() {
        // The old player is stopped, detached from the display and released before being replaced,
        // so only one native player is held.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
        }
        mMediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);

        mMediaPlayer.setOnPreparedListener(listener);
        mMediaPlayer.setOnInfoListener(listener);
        mMediaPlayer.setOnSeekCompleteListener(listener);
        mMediaPlayer.setOnErrorListener(listener);
    }

    @Override
    public void setDataSource(String dataSource) {
        createPlayer();
        try {
            // An IOException is only printed, and prepareAsync is still called on the same player.
            mMediaPlayer.setDataSource(dataSource);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void setMediaPlayerListener(MediaPlayListener outMediaListener) {
        this.outMediaListener = outMediaListener;
    }

    @Override
    public void seekTo(long pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void play() {
        LogUtils.i("ijk--play");
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            if (outMediaListener != null) {
                outMediaListener.onPlayStateChange(MediaPlayListener.STATE_PLAYING,null,0);
            }
        }
        startTimer();
    }

    @Override
    public void pause() {
        LogUtils.i("ijk--pause");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            if (outMediaListener != null) {
                outMediaListener.onPlayStateChange(MediaPlayListener.STATE_PAUSE,null,0);
            }
        }
        disableTimer();
    }

    @Override
    public void release() {
        if (mMediaPlayer != null) {
            // After this mMediaPlayer is null, so seekTo, play and pause do nothing and isPlaying
            // returns false until setDataSource runs again.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (outMediaListener != null) {
                outMediaListener.onPlayStateChange(MediaPlayListener.STATE_PAUSE,null,0);
            }
        }
        disableTimer();
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    class IjkListener implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            if (outMediaListener != null) {
                outMediaListener.onPlayStateChange(MediaPlayListener.STATE_PAUSE,null,0);
            }
            return false;
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            LogUtils.i("    i:" + what + "   i1:" + extra);
            return false;
        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // There is no null check, so a listener must be set before preparation completes.
            outMediaListener.onPlayStartPos();
        }

        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            LogUtils.i("IjkMediaManager:onSeekComplete");
            // Every completed seek starts playback, so seekTo acts as seek-and-play;
            // MediaManager's segment playback depends on this.
            play();
        }
    }
}
