/*
 * Runs scale, translate and alpha animations on one View and can report start and end to an
 * AnimationListener. Scale and translate use view Animations kept in objAnimation, while alpha
 * uses a property ObjectAnimator kept in objectAnimator. Each playAnimation overload starts its
 * kind and, when notifyListener was passed as true, attaches listener hooks. stopAnimation cancels
 * whichever animations are held and clears the view's animation; the listener must be set through
 * SetAnimationListener before a notifying animation plays.
 */
package cc.eldano.rtv.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 补间动画工具类
 *
 */
public class TweenAnimation {

    private View view;
    private Animation objAnimation;

    /**
     * Only the two-argument constructor sets this; while it is false no hooks are attached and
     * mAnimationListener is never called.
     */
    private boolean notifyListener = false;
    private AnimationListener mAnimationListener;

    public void SetAnimationListener(AnimationListener mAnimationListener) {
        this.mAnimationListener = mAnimationListener;
    }

    public TweenAnimation(View mView) {
        this.view = mView;
    }

    public TweenAnimation(View mView, boolean notifyListener) {
        this.view = mView;
        this.notifyListener = notifyListener;
    }

    /**
     * 缩放补间动画
     *
     * @param fromX       x初始缩放大小(1,1为原始大小)
     * @param toX         x结束缩放大小
     * @param fromY       fromY,toY 同上
     * @param toY
     * @param pivotXValue 缩放中心点X(相对自身)
     * @param pivotYValue 缩放中心点Y(相对自身)
     * @param duration    持续时间
     * @param repeatCont  重复次数
     */
    public void ScaleAnimation(float fromX, float toX, float fromY, float toY,
                               float pivotXValue, float pivotYValue, int duration,
                               int repeatCont) {

        //创建一个scale对象
        objAnimation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);

        objAnimation.setDuration(duration);// 设置动画时间
        objAnimation.setRepeatCount(repeatCont);// 设置重复次数
        // REVERSE makes each repeat run backwards, so a repeat count of 1 scales from the start
        // size to the end size and then back.
        objAnimation.setRepeatMode(Animation.REVERSE);// 设置反方向执行
        this.playAnimation(objAnimation);

    }

    /**
     * 位移补间动画
     *
     * @param fromX    x初始位置
     * @param toX      x结束位置
     * @param fromY    fromY,toY 同上
     * @param toY
     * @param duration 时间
     */
    public void TranslateAnimation(float fromX, float toX, float fromY,
                                   float toY, int duration) {
        objAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
        objAnimation.setDuration(duration);
        // setFillAfter keeps the view drawn at the end offset once the animation finishes; the
        // offsets are absolute pixel deltas from the view's own position.
        objAnimation.setFillAfter(true);
        this.playAnimation(objAnimation);
    }

    /**
     * 透明度动画
     *
     * @param start
     * @param end
     * @param duration
     * @param repeatCont 重复次数
     */
    public void AlphaAnimation(float start, float end, long duration, int repeatCont) {

        // Animates the view's alpha property, so the view's real alpha value changes, unlike the
        // view Animations used above.
        objectAnimator = ObjectAnimator.ofFloat(view, "alpha", start, end);
        objectAnimator.setDuration(duration);
        objectAnimator.setRepeatCount(repeatCont);
        playAnimation(objectAnimator);
    }
    
    /**
     * Three values go from start through middle to end within one duration; for example, 0, 1, 0
     * fades in and then back out.
     */
    public void AlphaAnimation(float start, float middle, float end, long duration, int repeatCont) {

        objectAnimator = ObjectAnimator.ofFloat(view, "alpha", start,middle, end);
        objectAnimator.setDuration(duration);
        objectAnimator.setRepeatCount(repeatCont);
        playAnimation(objectAnimator);
    }

    private void playAnimation(ObjectAnimator objAnimation) {
        objAnimation.start();

        if (notifyListener) {
            objAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mAnimationListener.onAnimaStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mAnimationListener.onAnimaEnd();

                }

            });
        }

    }

    private void playAnimation(Animation objAnimation) {
        view.startAnimation(objAnimation);
        if (notifyListener) {
            objAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mAnimationListener.onAnimaStart();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAnimationListener.onAnimaEnd();

                }
            });
        }

    }

    public void stopAnimation() {
        if (objAnimation != null) {
            objAnimation.cancel();
        }
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }

        view.clearAnimation();
    }

    public interface AnimationListener {
        void onAnimaStart();

        void onAnimaEnd();
    }

    /**
     * Holds the latest alpha animator so stopAnimation can cancel it; each alpha call replaces it.
     */
    private ObjectAnimator objectAnimator;
}
