/*
 * Wraps an Android MediaPlayer behind IMediaManager and reports progress to a MediaPlayListener. A
 * main-looper Handler runs timerRunnable every 100 ms, and while the player is playing each tick
 * sends the current position and the duration through onPlaying. setDataSource resets the player
 * and prepares it synchronously, and the prepared callback then asks the listener for its start
 * position. Each completed seek calls play, which starts both the player and the timer, while
 * pause and release cancel the timer.
 */
package cc.eldano.rtv.device.manager.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class MediaPlayerManager implements IMediaManager {
    MediaPlayListener mediaPlayListener;
    /**
     * Bound to the main looper, so timer ticks and listener calls run on the main thread whichever
     * thread constructed the manager.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Any finished seek restarts playback and its timer, so seekTo on a paused player also resumes it.
     */
    MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            play();
        }
    };

    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayListener.onPlayStartPos();
        }
    };

    /**
     * Reposts itself on every tick, whether or not anything is playing, so the loop keeps running
     * until disableTimer removes it.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying())
                updateStatInfo(mediaPlayer.getCurrentPosition());
            startTimer();
        }
    };

    MediaPlayer mediaPlayer;

    protected MediaPlayerManager(Context context) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        // The timer starts before any source is set; ticks report nothing until isPlaying turns
        // true.
        startTimer();
    }

    private void startTimer() {
        // Removing the pending post first keeps at most one tick queued, so repeated play calls do
        // not stack parallel loops.
        mHandler.removeCallbacks(timerRunnable);
        mHandler.postDelayed(timerRunnable, 100);
    }

    private void disableTimer() {
        mHandler.removeCallbacks(timerRunnable);
    }

    private synchronized void updateStatInfo(long positon) {
        if (mediaPlayListener != null)
            mediaPlayListener.onPlaying(positon, mediaPlayer.getDuration());
    }

    @Override
    public void setDataSource(String path) {
        try {
            // Returning to the idle state lets a new source be set on a player that already held
            // one.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous. On IOException the player stays unprepared and the
            // listener hears the paused state, as IjkMediaManager's onError tells it.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            if (mediaPlayListener != null)
                mediaPlayListener.onPlayStateChange(MediaPlayListener.STATE_PAUSE, null, 0);
        }
    }

    @Override
    public void setMediaPlayerListener(MediaPlayListener mediaPlayListener) {
        this.mediaPlayListener = mediaPlayListener;
    }

    @Override
    public void seekTo(long postion) {
        // MediaPlayer.seekTo takes int milliseconds; when the seek finishes,
        // onSeekCompleteListener calls play.
        mediaPlayer.seekTo((int) postion);
    }

    @Override
    public void play() {
        mediaPlayer.start();
        startTimer();
    }

    @Override
    public void pause() {
        // Only a playing player is paused, but the timer is cancelled either way, so no onPlaying
        // reports arrive while paused.
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        disableTimer();
    }

    @Override
    public void release() {
        // The timer is cancelled first so no later tick calls isPlaying on the released player,
        // which would throw IllegalStateException.
        disableTimer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }
}
