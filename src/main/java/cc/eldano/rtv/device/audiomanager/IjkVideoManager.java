/*
 * Hosts an ijkplayer media player inside a FrameLayout and draws its video onto a SurfaceView that
 * the layout adds itself. The first setVideoPath only stores the path and adds the SurfaceView;
 * the surface callback's surfaceChanged then loads that path. Later calls load the path directly.
 * load builds a new player for each new path, but only when the path differs from lastPath.
 * release removes the surface and resets isFirst, mPath and lastPath, so the next setVideoPath
 * starts over with a new surface.
 */
package cc.eldano.rtv.device.audiomanager;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cc.eldano.utils.LogUtils;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 自定义视频播放控制类
 */
public class IjkVideoManager extends FrameLayout {
    /**
     * Null until the first load; each new path replaces it with a fresh player, and only release
     * sets it back to null.
     */
    private IMediaPlayer mMediaPlayer = null;
    private SurfaceView surfaceView;
    private Context mContext;
    /**
     * The requested path, kept so surfaceChanged can load it once the surface exists; stop and
     * release clear it.
     */
    private String mPath;
    private VideoPlayerListener listener;
    /**
     * Path of the current player; load compares against it so repeated surfaceChanged calls (for
     * example on a resize) do not rebuild the player for the same video.
     */
    private String lastPath;

    public IjkVideoManager(@NonNull Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoManager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoManager(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        mContext = context;
        setFocusable(true);
    }

    /**
     * True while no SurfaceView is attached; it decides whether setVideoPath creates the surface
     * or loads directly.
     */
    boolean isFirst = true;

    /**
     * 设置播放路径
     * @param path
     */
    public void setVideoPath(String path) {
        LogUtils.e("播放路径：" + path);
        mPath = path;
        // On the first call nothing is played yet: setVideoPath("a.mp4") adds the surface, and
        // surfaceChanged later calls load("a.mp4"); a following setVideoPath("b.mp4") goes
        // straight to load.
        if (isFirst) {
            createSurfaceView();
        } else {
            load(path);
        }
    }

    private void createSurfaceView() {
        // Cleared before the view exists, so any later setVideoPath loads directly and reuses this
        // surface's holder.
        isFirst = false;
        LogUtils.i("当前线程：" + (Looper.getMainLooper() == Looper.myLooper()));
        LogUtils.i("创建surfaceview开始:" + mContext);
        surfaceView = new SurfaceView(mContext);
        LogUtils.i("创建surfaceview开始1");
        surfaceView.getHolder().addCallback(new LmnSurfaceCallback());
        LogUtils.i("创建surfaceview开始2：-1;-1");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        LogUtils.i("创建surfaceview开始3");
        surfaceView.setLayoutParams(lp);
        LogUtils.i("创建surfaceview开始4");
        addView(surfaceView);
        LogUtils.i("创建surfaceview开始5");
    }

    private void load(String path) {
        LogUtils.i("视频播放路径：path=" + path);
        LogUtils.i("上次播放的路径：lastPath=" + lastPath);
        // An unchanged path returns without touching the player; stop and release clear lastPath,
        // so after them the same path loads again.
        if(!path.equals(lastPath)){
            LogUtils.i("开始播放视频");
            lastPath = path;
            // createPlayer stops and releases any previous player first, so one player at most is
            // alive at a time.
            createPlayer();
            try {
                mMediaPlayer.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMediaPlayer.setDisplay(surfaceView.getHolder());
            // Preparation finishes asynchronously and is reported through the onPrepared listener
            // attached in createPlayer.
            mMediaPlayer.prepareAsync();
        }
    }


    /**
     * Listeners are attached only if setListener ran earlier, so a listener set before the first
     * load receives all six callbacks.
     */
    private void createPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
        }
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        ijkMediaPlayer.setOption(4, "mediacodec", 1L);
        mMediaPlayer = ijkMediaPlayer;
        if(listener!=null){
            mMediaPlayer.setOnPreparedListener(listener);
            mMediaPlayer.setOnInfoListener(listener);
            mMediaPlayer.setOnSeekCompleteListener(listener);
            mMediaPlayer.setOnBufferingUpdateListener(listener);
            mMediaPlayer.setOnErrorListener(listener);
            mMediaPlayer.setOnCompletionListener(listener);
        }
    }

    /**
     * Ties the player's display to the surface's lifecycle: a new or recreated surface gets
     * attached, and a size or format change triggers the pending load.
     */
    private class LmnSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {//video内容绘制的地方需要等surfaceview创建成功之后再去绘制
            if (mMediaPlayer != null) {
                // Re-attaches the display when a surface is created while a player already exists.
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtils.i("surfaceview创建成功后，加载视频:mPath="+mPath);
            if (mPath != null) {
                // Safe to call on every change, because load ignores a path equal to lastPath.
                load(mPath);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }

    /**
     * Stored for players built later; on an existing player only the prepared callback is
     * replaced.
     */
    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
        if (mMediaPlayer != null){
            mMediaPlayer.setOnPreparedListener(listener);
        }
    }

    /**
     * 开始播放视频
     */
    public void start() {
        if (mMediaPlayer != null) {
            LogUtils.i("视频播放开始:" + mMediaPlayer);
            mMediaPlayer.start();
        }
    }

    /**
     * 释放播放器资源
     */
    public void release() {
        if (mMediaPlayer != null) {
            // Reset, release and the cleared fields return the view to its initial state, so the
            // next setVideoPath creates a new surface and player.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPath = null;
            // The next setVideoPath makes a new SurfaceView, so the old one leaves the layout.
            removeView(surfaceView);
            isFirst = true;
            lastPath = null;
            LogUtils.i("视频资源回收");
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            LogUtils.i("视频播放暂停:" + mMediaPlayer);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mMediaPlayer != null) {
            // The player object stays, but clearing mPath and lastPath makes the next setVideoPath
            // for the same path build a new player.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mPath = null;
            lastPath = null;
            LogUtils.i("视频播放停止");
        }
    }

    /**
     * 从当前播放位置继续播放
     */
    public void resume() {
        if (mMediaPlayer != null) {
            // Seeks to the current position before starting, so playback continues from where it
            // stopped.
            mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());
            mMediaPlayer.start();
        }
    }

    /**
     * 重置播放器
     */
    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    /**
     * 获取视频总时长
     *
     * @return 单位：毫秒
     */
    public long getDuration() {
        // Returns 0 while there is no player.
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * 获取当前播放时长
     *
     * @return 单位：毫秒
     */
    public long getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 跳到指定时间播放
     *
     * @param msec 单位：毫秒
     */
    public void seekTo(long msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    /**
     * 判断当前状态
     *
     * @return true 正在播放，false 未播放
     */
    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }
}
