/*
 * A screen that shows three images for a recognised card and plays its media through BookManager.
 * onResume turns on recognition, passes in a tracker listener and a media-state listener, and
 * starts the current target if one is already set; onPause undoes all of this and closes the media
 * manager. Each newly tracked target starts its media and is turned by changeName into a base
 * name, and the images are looked up by reflection in R.drawable as d_<name>_l, _c and _r. When
 * media enters the playing state, ivPronuncia scales at once and ivWord scales 1.5 s later unless
 * the screen has paused by then.
 */
package cc.eldano.rtv.education;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cc.eldano.easyar.TrackerListener;
import cc.eldano.rtv.R;
import cc.eldano.rtv.common.activity.BaseActivity;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.manager.media.MediaPlayListener;
import cc.eldano.utils.LogUtils;

import java.lang.reflect.Field;

public class EducationActivity extends BaseActivity {

    @BindView(R.id.iv_pronuncia)
    ImageView ivPronuncia;
    @BindView(R.id.iv_picture)
    ImageView ivPicture;
    @BindView(R.id.iv_word)
    ImageView ivWord;
    @BindView(R.id.cl_studying)
    ConstraintLayout clStudying;

    /**
     * Read by runAnimation so the delayed ivWord animation is skipped once onPause has run.
     */
    private boolean isPause;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The same target reported again is ignored until onFailed clears this value or a different
     * target arrives.
     */
    String lastTargetName;
    Field drawableField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education);
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持亮屏
    }

    /**
     * The left image goes to ivPronuncia, the centre image to ivPicture and the right image to
     * ivWord; callers check only the centre id before calling this.
     */
    private void setBackground(String showName){
        ivPronuncia.setBackgroundResource(getDrawableId(showName,"d_","_l"));
        ivPicture.setBackgroundResource(getDrawableId(showName,"d_","_c"));
        ivWord.setBackgroundResource(getDrawableId(showName,"d_","_r"));
    }

    /**
     * Reads the public static int field of R.drawable with the given name; for name "A_3", prefix
     * "d_" and suffix "_c" it looks up d_A_3_c. Any failure, such as there being no such field, is
     * caught and gives -1.
     */
    public int getDrawableId(String name, String prefix, String suffix) {
        try {
            drawableField = R.drawable.class.getField(prefix + name + suffix);
            int drawableId = drawableField.getInt(null);
            LogUtils.i("name=" + name + ";prefix=" + prefix + ";Suffix=" + suffix + ";id=" + drawableId);
            return drawableId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 播放动画
     */
    boolean isAnimation=true;
    /**
     * Loaded again in each onResume; the same Animation object is started on ivPronuncia and later
     * on ivWord.
     */
    Animation animation;
    /**
     * STATE_PLAYING animates only once per stretch of that state. Any other state re-arms
     * isAnimation for the next one.
     */
    MediaPlayListener mediaPlayListener=new MediaPlayListener() {
        @Override
        public void onPlayStateChange(int state, String targetName, int index) {
            LogUtils.i("播放的状态：state="+state+";targetName="+targetName+";是否可以播放动画："+isAnimation);
            if (state==MediaPlayListener.STATE_PLAYING){
                if (isAnimation) {
                    isAnimation=false;
                    // Drops any ivWord animation still pending from an earlier play, so only the
                    // newly scheduled one runs.
                    mHandler.removeCallbacks(runAnimation);
                    setScaleAnimation(ivPronuncia, 500, 0);
                    mHandler.postDelayed(runAnimation, 1500);
                }
            }else {
                isAnimation=true;
            }
        }
    };

    private void setScaleAnimation(View view, int duration, int startOffset) {
        view.startAnimation(animation);
    }

    Runnable runAnimation = new Runnable() {
        @Override
        public void run() {
            if (!isPause) {
                setScaleAnimation(ivWord, 500, 0);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        isPause=false;
        animation =AnimationUtils.loadAnimation(EducationActivity.this,R.anim.scale_yjsb);
        // Listeners are set on every resume because onPause clears them, so each return to this
        // screen needs them again.
        BookManager.getInstance().setIsRecognt(true);
        BookManager.getInstance().setTrackListenner(mTrackerListener);
        BookManager.getInstance().setMediaPlayListener(mediaPlayListener);
        BookManager.getInstance().setIsYjsbPlay(true);
        String targetName=BookManager.getInstance().getCurTargetName();
        LogUtils.i("EducationActivity:传递结果targetName="+targetName);
        if (targetName == null)
            return;
        // 首张卡片在本界面监听之前就已开始播放：这里补上它的重复播放次数
        BookManager.getInstance().startMustic(targetName);
        String showName=changeName(targetName);
        // Images change only when the centre drawable exists; otherwise the previous images stay.
        if (getDrawableId(showName, "d_", "_c") != -1)
            setBackground(showName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause=true;
        BookManager.getInstance().setTrackListenner(null);
        // Clearing the current target means the next resume returns early unless something sets a
        // target again.
        BookManager.getInstance().setCurTargetName(null);
        BookManager.getInstance().colseMediaManager();
        BookManager.getInstance().setMediaPlayListener(null);
        BookManager.getInstance().setIsYjsbPlay(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is consumed and sent to backToDownload instead of the default handling.
                backToDownload();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private TrackerListener mTrackerListener = new TrackerListener() {
        @Override
        public void onTracked(final String targetName) {
            if (targetName != null && !targetName.equals(lastTargetName)) {
                LogUtils.i("EducationActivity:扫描结果targetName=" + targetName);
                BookManager.getInstance().startMustic(targetName);
                lastTargetName = targetName;
                final String showName = changeName(targetName);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getDrawableId(showName, "d_", "_c") != -1){
                            setBackground(showName);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailed() {
            // Losing the target lets the same card, once seen again, restart its media and images.
            lastTargetName = null;
        }
    };

    /**
     * Splits at the last '_', parses the tail as an int and, for two fixed prefixes, lowers it by
     * an offset only when the tail is larger than that offset. "2300000000001_50" gives 50 - 47 =
     * 3, so "2300000000001_3"; "2300000000001_40" stays as it is, since 40 is not above 47;
     * "2300000000002_12" gives "2300000000002_2". Other prefixes keep their number. A tail that is
     * not an integer throws NumberFormatException.
     */
    private String changeName(String targetName){
        LogUtils.i("需要修改的识别结果："+targetName);
        String endName=targetName.substring(targetName.lastIndexOf("_")+1,targetName.length());
        String newTargetName,newEndName;
        int fixNumber=0;
        int endInt,newEndInt;
        newTargetName=targetName.substring(0,targetName.lastIndexOf("_")+1);
        endInt = Integer.parseInt(endName);
        if (newTargetName.startsWith("2300000000001")){
            fixNumber=47;
        }else if (newTargetName.startsWith("2300000000002")){
            fixNumber=10;
        }
        if (endInt>fixNumber) {
            newEndInt = endInt - fixNumber;
        } else {
            newEndInt = endInt;
        }
        newEndName=String.valueOf(newEndInt);
        LogUtils.i("targetName="+newTargetName+";newEndName="+newEndName+";endInt="+endInt+";newEndInt="+newEndInt);
        return newTargetName+newEndName;
    }
}
