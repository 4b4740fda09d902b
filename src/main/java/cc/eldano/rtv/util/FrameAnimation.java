/*
 * mNext shows one frame per run and posts itself again after duration milliseconds until the
 * frames run out or pauseAnimation removes it. With loop false the last frame stays on screen.
 */
package cc.eldano.rtv.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 逐帧动画：创建后立即在 ImageView 上依次显示各帧，每帧停留 duration 毫秒；loop 为 true 时循环播放。
 */
public class FrameAnimation {

    private final ImageView mImageView;
    private final int[] mFrames;
    private final int mDuration;
    private final boolean mLoop;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mIndex;

    /**
     * For example, 3 frames with loop false show frames 0, 1 and 2 and stop without posting again;
     * with loop true the index wraps to 0 after frame 2.
     */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            mImageView.setImageResource(mFrames[mIndex]);
            if (++mIndex >= mFrames.length) {
                if (!mLoop) return;
                mIndex = 0;
            }
            mHandler.postDelayed(this, mDuration);
        }
    };

    public FrameAnimation(ImageView imageView, int[] frames, int duration, boolean loop) {
        mImageView = imageView;
        mFrames = frames;
        mDuration = duration;
        mLoop = loop;
        // The first frame is shown synchronously on the constructing thread, so it must be created
        // on the main thread; an empty frame array starts nothing.
        if (frames.length > 0) mNext.run();
    }

    /** 暂停在当前帧 */
    public void pauseAnimation() {
        // Removes the pending step; mIndex still holds the index of the next frame to show.
        mHandler.removeCallbacks(mNext);
    }
}
