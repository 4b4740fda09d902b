/*
 * Shows one shared screen for getting a book or card in one of four categories, driven by the
 * category index and state held in the BookManager singleton. onStart reads that state and picks
 * one of three panels: the download panel when a target was recognized, the video panel for an
 * audio target, or an animated scan prompt otherwise. While resumed, the screen registers a load
 * listener, a device-state listener and a network receiver, and onPause removes all three.
 * Download callbacks move the UI from prompt to progress, and a finished download or an existing
 * book ends in jump(), which opens the category's screen or goes back and always finishes this
 * activity.
 */
package cc.eldano.rtv.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.eldano.easyar.WebArManager;
import cc.eldano.easyar.remotecamera.StateListener;
import cc.eldano.rtv.AppContants;
import cc.eldano.rtv.MainActivity;
import cc.eldano.rtv.R;
import cc.eldano.rtv.audio.MyAudioActivity;
import cc.eldano.rtv.common.view.FZTextView;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.activity.ConnectFailedDialogActivity;
import cc.eldano.rtv.device.audiomanager.IjkVideoManager;
import cc.eldano.rtv.device.audiomanager.MyVideoPlayLinstener;
import cc.eldano.rtv.device.audiomanager.VideoPlayer;
import cc.eldano.rtv.education.EducationActivity;
import cc.eldano.rtv.look.ui.BookListActivity;
import cc.eldano.rtv.look.ui.LookActivity;
import cc.eldano.rtv.look.view.MocnProgressBar;
import cc.eldano.rtv.read.ReadActivity;
import cc.eldano.rtv.u3d.UnityPlayerActivity;
import cc.eldano.rtv.util.AnimationManager;
import cc.eldano.rtv.util.FrameAnimation;
import cc.eldano.rtv.util.NetUtils;
import cc.eldano.rtv.util.ToastUtil;
import cc.eldano.rtv.util.TweenAnimation;
import cc.eldano.sound.SoundManager;
import cc.eldano.utils.ActivityUtils;
import cc.eldano.utils.AppUtils;
import cc.eldano.utils.ImageUtils;
import cc.eldano.utils.LogUtils;

/**
 * @desc 通用的下载界面；
 * 它随着下载目标的不同而动态化内容；
 *
 */

public class DownloadActivity extends BaseActivity {
    /**
     * Views are filled by ButterKnife.bind in onCreate and are null before it. The screen has
     * three panels: clPrompt for the scan prompt, clDownload for the cover, name, button and
     * progress, and clVudio for the video player.
     */
    @BindView(R.id.iv_example_book)
    ImageView ivExampleBook;
    @BindView(R.id.iv_scan_light)
    ImageView ivScanLight;
    @BindView(R.id.iv_frame)
    ImageView ivFrame;
    @BindView(R.id.iv_text_prompt)
    ImageView ivTextPrompt;
    @BindView(R.id.iv_device_state)
    ImageView ivDevice;
    @BindView(R.id.iv_wifi_state)
    ImageView ivWifi;
    @BindView(R.id.iv_camera)
    ImageView ivCamera;
    @BindView(R.id.cl_prompt)
    ConstraintLayout clPrompt;
    @BindView(R.id.down_book_cover_iv)
    ImageView downBookCoverIv;
    @BindView(R.id.down_book_cover_bg_iv)
    ImageView downBookCoverBgIv;
    @BindView(R.id.down_book_name_tv)
    FZTextView downBookNameTv;
    @BindView(R.id.iv_download)
    ImageView ivDownload;
    @BindView(R.id.tv_prompt)
    TextView tvPrompt;
    @BindView(R.id.cl_download)
    ConstraintLayout clDownload;
    @BindView(R.id.down_book_progress)
    MocnProgressBar downBookProgress;
    @BindView(R.id.ijk_play)
    IjkVideoManager ijkVideoManager;
    @BindView(R.id.ijk_play_bg)
    ImageView ivIjkPlayBg;
    @BindView(R.id.ijk_reset_play)
    ImageView ivIjkResetPlay;
    @BindView(R.id.cl_vudio)
    ConstraintLayout clVudio;
    @BindView(R.id.tv_test)
    TextView tvTest;



    /**
     * 通用的背景
     */
    private int bgImages[] = {
            R.drawable.bg_lan,
            R.drawable.bg_huang,
            R.drawable.bg_zi,
            R.drawable.bg_lv
    };
    /**
     * 通用的提示文字
     */
    private int promptImages[] = {
            R.drawable.read_prompt,
            R.drawable.look_prompt,
            R.drawable.yjsb_prompt,
            R.drawable.u3d_prompt
    };
    /**
     * 范例的图书
     */
    private int exampleBook[] = {
            R.drawable.read_example_book,
            R.drawable.look_example_book,
            R.drawable.yjsb_example_card1,
            R.drawable.u3d_example_card
    };
    /**
     * 扫描框
     */
    private int scanImages[] = {
            R.drawable.read_scan,
            R.drawable.look_scan,
            R.drawable.yjsb_scan,
            R.drawable.u3d_scan
    };
    /**
     * 边框：下载封面时用的那个框
     */
    private int frameImages[] = {
            R.drawable.frame_lan,
            R.drawable.frame_huang,
            R.drawable.frame_zi,
            R.drawable.frame_lv
    };

    /**
     * A new receiver is made and registered on every onResume and unregistered in onPause, so
     * exactly one is live while the screen is resumed.
     */
    NetworkChangeReceiver networkChangeReceiver;
    /**
     * Only set after the example-card slide ends in the YJSB category, so it can be null when
     * closeAnimation runs.
     */
    private FrameAnimation cardAn;
    private TweenAnimation scanAn;
    /**
     * Category index read from BookManager. It selects an entry from each of the five four-entry
     * image arrays and the branch in jump, playMusic and the state listener.
     */
    private int currentItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_download);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        // Keeps the display on for the whole time this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Creates the player only for READ (or a category below it), and only once per activity
     * instance because of the null check. The player and its listener are handed to BookManager,
     * which drives playback from then on.
     */
    public void creatVideoPlayer(){
        LogUtils.e("DownloadActivity-->onCreate;currentItem=" + currentItem);
        // A negative category is handled like READ here, just as downInit and downStart clamp it
        // to index 0.
        if (currentItem < 0 || currentItem == AppContants.READ) {
            if (videoPlayer == null) {
                videoPlayer = new VideoPlayer(ijkVideoManager);
                BookManager.getInstance().setVideoPlayer(videoPlayer);
                BookManager.getInstance().setVideoPlayerListener(myVideoPlayLinstener);
            }
        }
    }

    /**
     * Stays null unless the category is READ or negative. onDestroy checks it before releasing it
     * directly.
     */
    VideoPlayer videoPlayer;

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e("DownloadActivity-->onStart()");
        // Refreshed on every start because creatVideoPlayer and the panel choice below both read
        // it.
        currentItem = BookManager.getInstance().getCurrentItem();
        creatVideoPlayer();

        // A recognized target goes straight to the download panel. Otherwise the current target
        // name decides between the video panel and the scan prompt.
        if (BookManager.getInstance().getIsRecognition()) {
            downStart();
        } else {
            String isbn = BookManager.getInstance().getCurTargetName();
            LogUtils.i("下载界面onStart()：isbn=" + isbn);
            if (isbn != null && AppUtils.isAudio(isbn))
                showClVudio();
            else
                downInit();
        }
        // Runs after the UI is set up, so the chosen panel is already shown when BookManager is
        // disposed for a missing socket.
        if (!BookManager.getInstance().isSocketConnected()) {
            BookManager.getInstance().dispose(true);
        }

    }

    /**
     * Listens for connectivity broadcasts so the wifi icon follows the network state.
     */
    private void setNetworkChangeReceiver() {
        IntentFilter networkChangeFilter = new IntentFilter();
        networkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, networkChangeFilter);
    }


    /**
     * 下载界面的首次加载
     */
    private void downInit() {
        // The index must lie in 0..3 to fit the image arrays, so a negative value falls back to
        // the first entry.
        currentItem = BookManager.getInstance().getCurrentItem();
        if (currentItem < 0)
            currentItem = 0;
        clPrompt.setBackgroundResource(bgImages[currentItem]);
        ivTextPrompt.setBackgroundResource(promptImages[currentItem]);
        ivExampleBook.setBackgroundResource(exampleBook[currentItem]);
        ivScanLight.setBackgroundResource(scanImages[currentItem]);
        ivFrame.setBackgroundResource(frameImages[currentItem]);

        // The prompt sound plays only when the flag is set. onPause clears it, so coming back to
        // this screen later stays silent.
        if (BookManager.getInstance().getIsMainActivity())
            playMusic(currentItem);
        showPrompt();

        //扫描框
        scanAn = new TweenAnimation(ivScanLight);
        scanAn.ScaleAnimation(0.6f, 1.2f, 0.6f, 1.2f, 0.5f, 0f, 2000, -1);

        // The example book slides down by this dimension over 2000 ms, and the listener below runs
        // when the slide ends.
        int dp370 = (int) getResources().getDimension(R.dimen.dp_m_370);
        TweenAnimation an = new TweenAnimation(ivExampleBook, true);
        an.TranslateAnimation(0, 0, 0, dp370, 2000);
        an.SetAnimationListener(new TweenAnimation.AnimationListener() {
            @Override
            public void onAnimaStart() {

            }

            @Override
            public void onAnimaEnd() {
                // Only YJSB swaps to a frame animation once the slide ends. It is kept in
                // cardAn so closeAnimation can pause it.
                if (currentItem == AppContants.YJSB) {
                    cardAn = new FrameAnimation(ivExampleBook, AnimationManager.getInstance().getRes("yjsb_example_card"), 3000, true);
                }
            }
        });
    }

    /**
     * An index that matches none of the four cases plays no sound.
     */
    private void playMusic(int item) {
        switch (item) {
            case AppContants.READ:
                SoundManager.getInstance().playSound(R.raw.tip_part_prompt_read);
                break;
            case AppContants.LOOK:
                SoundManager.getInstance().playSound(R.raw.tip_part_prompt_look);
                break;
            case AppContants.YJSB:
                SoundManager.getInstance().playSound(R.raw.tip_part_prompt_yjsb);
                break;
            case AppContants.U3D:
                SoundManager.getInstance().playSound(R.raw.tip_part_prompt_animal);
                break;
        }
    }

    /**
     * 关闭动画效果
     */
    private void closeAnimation() {
        // Each animation is stopped and its view's animation is also cleared. The null checks
        // cover a pause before downInit has run or outside YJSB.
        if (scanAn != null) {
            scanAn.stopAnimation();
            ivScanLight.clearAnimation();
        }
        if (cardAn != null) {
            cardAn.pauseAnimation();
            ivExampleBook.clearAnimation();
        }
    }

    /**
     * The progress bar and the download button with its text take turns in the same place.
     * hideProgress reverses this.
     */
    private void showProgress() {
        downBookProgress.setVisibility(View.VISIBLE);
        ivDownload.setVisibility(View.GONE);
        tvPrompt.setVisibility(View.GONE);
    }

    private void hideProgress() {
        downBookProgress.setVisibility(View.GONE);
        ivDownload.setVisibility(View.VISIBLE);
        tvPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * The prompt and download panels take turns being visible, and hidePromtp swaps them back.
     */
    private void showPrompt() {
        clPrompt.setVisibility(View.VISIBLE);
        clDownload.setVisibility(View.GONE);
    }

    private void hidePromtp() {
        clPrompt.setVisibility(View.GONE);
        clDownload.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.iv_download)
    public void download() {
        loadORlook();
    }

    /**
     * 跟点击下载按钮的作用一样
     */
    public void loadORlook() {
        // Does nothing while a load is running, so repeated clicks or Enter presses cannot start a
        // second download.
        if (!BookManager.getInstance().getIsloading()) {
            // A book that is not yet there is downloaded with the bar reset to 0, and progress
            // then arrives through the listener. A book already there opens at once.
            if (!BookManager.getInstance().getIsExsit()) {
                showProgress();
                downBookProgress.setProgress(0);
                // The load flag is set before loadBook so BookManager knows the request came from
                // this screen.
                BookManager.getInstance().setIsLoad(true);
                BookManager.getInstance().loadBook();
            } else {
                BookManager.getInstance().setIsLoad(false);
                // Passes a fixed non-null value, so jump takes its open-the-category-screen branch
                // instead of going back.
                jump("21");
            }
        }
    }

    private void downStart() {
        LogUtils.i("显示下载图书界面");
        currentItem = BookManager.getInstance().getCurrentItem();
        if (currentItem < 0)
            currentItem = 0;
        clDownload.setBackgroundResource(bgImages[currentItem]);
        hidePromtp();
        // LOOK checks two keys derived from the ebook isbn; isbn "123" gives "123" and
        // "123_0".
        if (currentItem == AppContants.LOOK) {
            String isbn = BookManager.getInstance().getEbookIsbn();
            BookManager.getInstance().checkBooksData(isbn, isbn + "_0");
        }
        // If onFaceLoad has just set a fresh cover, the stored face bitmap is not applied over it,
        // and the flag is reset for the next call.
        if (!isSetting) {
            setCover(BookManager.getInstance().getFaceBitmap());
        }else
            isSetting =false;
        String name = BookManager.getInstance().getBookName();
        LogUtils.i("返回的书名：" + name);
        // setBookName ignores null, so a missing name leaves the previous text in place.
        setBookName(name);
    }

    /**
     * 显示视频播放和控制器
     */
    private void showClVudio() {
        LogUtils.e("显示视频播放控制器");
        clVudio.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭视频播放和控制器
     */
    private void hideClVudio() {
        LogUtils.e("隐藏视频播放控制器");
        // Closing the panel also hides the replay controls and pauses playback, so nothing keeps
        // playing out of sight.
        hideVudioContorl();
        clVudio.setVisibility(View.GONE);
        BookManager.getInstance().videoPause();
    }

    /**
     * 显示视频播放之后的控制器
     */
    private void showVudioContorl() {
        ivIjkPlayBg.setVisibility(View.VISIBLE);
        ivIjkResetPlay.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏视频播放之后的控制器
     */
    private void hideVudioContorl() {
        ivIjkPlayBg.setVisibility(View.GONE);
        ivIjkResetPlay.setVisibility(View.GONE);
    }

    /**
     * 设置封面
     *
     * @param bitmap
     */
    private void setCover(Bitmap bitmap) {
        // A null bitmap leaves the current cover unchanged.
        if (bitmap != null) {
            int dp80 = (int) getResources().getDimension(R.dimen.d80);
            int dp5 = (int) getResources().getDimension(R.dimen.d5);
            int dp290 = (int) getResources().getDimension(R.dimen.d290);
            // Scales to a height of dp290 while keeping the aspect ratio. For example, a 600x900
            // bitmap with dp290 = 290 becomes 290*600/900 = 193 wide, using integer math that
            // multiplies before it divides.
            bitmap = ImageUtils.zoomImg(bitmap, dp290 * bitmap.getWidth() / bitmap.getHeight(), dp290);
            downBookCoverIv.setImageBitmap(ImageUtils.getCircleAvatar(bitmap, dp80, dp5));
        }

    }

    private void setBookName(String name) {
        if (name != null) {
            // Wraps the name in Chinese book-title marks before showing it.
            name = "《" + name + "》";
            downBookNameTv.setText(name);
        }
    }

    /**
     * Set by onFaceLoad right before it sets the cover, and read and cleared by the next
     * downStart.
     */
    private boolean isSetting = false;

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i("DownloadActivity-->onResume");
        // Each registration here is undone in onPause, and the listeners are keyed by TAG so
        // unregistering removes only this screen's ones.
        BookManager.getInstance().setIsRecognt(true);
        BookManager.getInstance().registLoadBookListener(TAG, listener);
        BookManager.getInstance().sendMessage((byte) 3,null);
        BookManager.getInstance().setIsJump(true);

        // Called on every resume because onPause unregisters the receiver. Registering it again
        // brings a fresh wifi icon from the sticky connectivity broadcast.
        setNetworkChangeReceiver();
        WebArManager.getInstance().registStateListener(TAG, mStateListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i("DownloadActivity-->onPause");
        BookManager.getInstance().setIsRecognt(false);
        BookManager.getInstance().unRegistLoadBookListener(TAG);
        BookManager.getInstance().setIsMainActivity(false);
        closeAnimation();
        BookManager.getInstance().videoPause();
        // Pairs with setNetworkChangeReceiver in onResume. Calling this without a matching
        // registration would throw.
        unregisterReceiver(networkChangeReceiver);
        WebArManager.getInstance().unRegistStateListener(TAG);
    }

    StateListener mStateListener = new StateListener() {

        @Override
        public void onStateChange(int state, boolean needCallback) {

            // Only STATE_CONNECT_SUCCESS and STATE_CONNECT_FAILED change the device icon; other
            // states are ignored.
            if (state == StateListener.STATE_CONNECT_SUCCESS) {
                ivDevice.setBackgroundResource(R.drawable.device_yes);
            } else if (state == StateListener.STATE_CONNECT_FAILED) {
                ivDevice.setBackgroundResource(R.drawable.device_no);
                // In LOOK a failed connection updates only the icon. In every other category
                // the failure dialog is also started, and FLAG_ACTIVITY_NEW_TASK lets it start
                // from the shared context.
                if (currentItem != AppContants.LOOK) {
                    LogUtils.i(TAG + "连接失败");
                    Intent failIntent = new Intent(mContext, ConnectFailedDialogActivity.class);
                    failIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(failIntent);
                }
            }
        }
    };

    /**
     * Replay hides the replay controls first. playOver shows them again when the video ends.
     */
    @OnClick(R.id.ijk_reset_play)
    public void resetPlay() {
        hideVudioContorl();
        BookManager.getInstance().videoReplay();
    }

    /**
     * Given to BookManager only in creatVideoPlayer, so it receives events only for READ or a
     * negative category.
     */
    MyVideoPlayLinstener myVideoPlayLinstener = new MyVideoPlayLinstener() {
        @Override
        public void playStart() {
            LogUtils.i("myVideoPlayLinstener--playStart()");
            // Stops the category prompt sound so it does not overlap the video.
            SoundManager.getInstance().stop();
            hideVudioContorl();
        }

        // Loading a video opens the video panel, even from the scan prompt.
        @Override
        public void playLoad() {
            showClVudio();
            LogUtils.i("myVideoPlayLinstener--playLoad()");
        }

        @Override
        public void playOver() {
            LogUtils.i("myVideoPlayLinstener--playOver()");
            showVudioContorl();
        }
    };

    /**
     * 网络变化的广播
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        /**
         * Checks the network on every broadcast, not the intent extras, and switches the wifi icon
         * to match.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetUtils.checkNetWork(mContext)) {
                ivWifi.setBackgroundResource(R.drawable.wifi_no);
            } else {
                ivWifi.setBackgroundResource(R.drawable.wifi_yes);
            }
        }

    }

    /**
     * Registered in onResume and removed in onPause, so download callbacks update this UI only
     * while the screen is resumed.
     */
    BookManager.LoadBookListener listener = new BookManager.LoadBookListener() {

        @Override
        public void onStart(String isbn) {
            LogUtils.i("下载界面：下载开始");
            bookIsbn = isbn;
            // A new download closes and pauses any video so the progress panel takes over.
            hideClVudio();
            downBookProgress.setProgress(0);
        }

        @Override
        public void onProgress(String isbn, int all, int current) {
            // Shows the bar on every progress event, so progress is visible even if the load did
            // not start from this screen's button. The bar is set from the current value.
            showProgress();
            downBookProgress.setProgress(current);
        }

        @Override
        public void onNameLoad(String isbn, String name) {
            LogUtils.i("下载界面：书名：" + name);
            setBookName(name);
            // Stores the name in BookManager so a later downStart shows it through getBookName.
            BookManager.getInstance().setBookName(name);
        }

        @Override
        public void onFaceLoad(String isbn, boolean isDown, Bitmap bitmap, String targetName) {
            LogUtils.i("下载界面：文件是否存在：" + isDown + ";bitmap=" + bitmap);
            // An already-downloaded u3d target skips the download panel and opens its screen at
            // once (a yjsb pack on disk is opened by BookManager). Look targets keep the current
            // panel but still get the cover.
            if (isDown && AppUtils.isU3d(isbn)) {
                jump(isbn);
            } else {
                if (!AppUtils.isLook(isbn))
                    downStart();
                // Set before setCover so the next downStart keeps this cover instead of the stored
                // face bitmap.
                isSetting = true;
                setCover(bitmap);
            }
        }

        @Override
        public void onFailed(String isbn, int code, String message) {
            super.onFailed(isbn, code, message);
            hideClVudio();
            // Rebuilds the scan prompt and its animations, so the user can scan again after the
            // failure toast.
            downInit();
            showPrompt();
            ToastUtil.showToast(DownloadActivity.this, "下载失败，请检查网络和存储空间");
        }


        @Override
        public void onFinish(String isbn) {
            LogUtils.e("DownloadActivity-->onFinish(String isbn)；isbn=" + isbn);
            // Audio targets stay on this screen and play in the video panel. Every other finished
            // target opens its category screen.
            if (!AppUtils.isAudio(isbn))
                jump(isbn);
            else
                showClVudio();
        }

    };

    private boolean readyload = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back clears the jump flag before leaving, and jump(null) returns to MainActivity, or
            // to BookListActivity in LOOK.
            case KeyEvent.KEYCODE_BACK:
                BookManager.getInstance().setIsJump(false);
                SoundManager.getInstance().stop();
                jump(null);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The flag is cleared before loading so that one press can start at most one load.
                if (readyload) {
                    readyload = false;
                    loadORlook();
                }
                // The replay control is only visible after playOver, so Enter replays the video
                // only once it has ended.
                if (ivIjkResetPlay.isShown()) {
                    hideVudioContorl();
                    BookManager.getInstance().videoReplay();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Back, Enter and D-pad center are consumed here, and any other key goes to the default
        // handling.
        return true;
    }

    /**
     * 当前图书的isbn
     */
    private String bookIsbn;


    /**
     * 跳转界面
     *
     * @param isbn 图书isbn
     */
    private void jump(String isbn) {
        LogUtils.i("下载界面启动---》isbn：" + isbn + ";currentItem=" + currentItem);
        Intent intent = null;
        // A non-null isbn opens the category's screen, and categories U3D and above all go to
        // UnityPlayerActivity. In READ an audio isbn gets no intent, so the screen simply
        // closes.
        if (isbn != null) {
            if (currentItem == AppContants.READ) {
                if (!AppUtils.isAudio(isbn))
                    intent = new Intent(mContext, ReadActivity.class);
            } else if (currentItem == AppContants.LOOK) {
                intent = new Intent(mContext, LookActivity.class);
            } else if (currentItem == AppContants.YJSB) {
                intent = new Intent(mContext, EducationActivity.class);
            } else {
                intent = new Intent(mContext, UnityPlayerActivity.class);
            }
        } else {
            if (currentItem != AppContants.LOOK)
                intent = new Intent(mContext, MainActivity.class);
            else
                intent = new Intent(mContext, BookListActivity.class);
        }
        if (intent != null) {
            // Reuses an existing instance of the target activity when there is one.
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ActivityUtils.startActivity(intent);
        }
        // Runs even when no intent was built, so an audio isbn in READ simply closes this screen.
        finish();
    }

    @Override
    protected void onStop() {
        // Stops the prompt sound and closes the video panel whenever the screen is no longer
        // visible.
        super.onStop();
        LogUtils.i("DownloadActivity-->onStop");
        SoundManager.getInstance().stop();
        hideClVudio();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("DownloadActivity-->onDestroy");
        // MyAudioActivity, opened by test(), has handed BookManager its own player by now; then only this
        // screen's player is released.
        if (!(ActivityUtils.getTopActivity() instanceof MyAudioActivity))
            BookManager.getInstance().videoDestory();
        else if (videoPlayer != null)
            videoPlayer.onDestory();
        // Leaving while a download is still running cancels the connection through BookManager.
        if (BookManager.getInstance().getIsloading()) {
            LogUtils.e("下载界面：结束下载");
            BookManager.getInstance().cancleConnet();
        }
    }

    @OnClick(R.id.tv_test)
    public void test() {
        // Opens MyAudioActivity and finishes this screen. onDestroy then sees it on top and
        // releases only this screen's player.
        Intent intent = new Intent(mContext, MyAudioActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityUtils.startActivity(intent);
        finish();
    }

}
