/*
 * Shows a picture book as page images from a per-ISBN folder, plays each page's audio through
 * BookManager and turns pages automatically, with remote keys for manual turns, pause/resume and
 * leaving. onStart reaches onOkDown, which on its first call (isPrepare false) loads the sorted
 * image names into the PageWidget and may post firstPageRun; later calls toggle playback. Each
 * PageWidget end callback plays the audio named after the shown image, and BookManager's
 * onPageChange posts turnPageRun one second later. On the last page a random end tip plays, then
 * runBack returns to the book list. Timed work shares one main-thread Handler, gated by flags such
 * as isPause, isPrepare and isTurn.
 */
package cc.eldano.rtv.look.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.eldano.rtv.R;
import cc.eldano.rtv.common.activity.BaseActivity;
import cc.eldano.rtv.common.view.FZTextView;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.manager.media.MediaPlayListener;
import cc.eldano.rtv.look.adapter.PageWidgetAdapter;
import cc.eldano.rtv.look.view.PageWidget;
import cc.eldano.rtv.util.FrameAnimation;
import cc.eldano.sound.SoundManager;
import cc.eldano.utils.ActivityUtils;
import cc.eldano.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class LookActivity extends BaseActivity {

    private PageWidgetAdapter adapter;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    //控制播放状态
    private boolean isPrepare = false;
    /**
     * Set when BookManager reports a page change and cleared once the PageWidget finishes a turn;
     * onOkDown reads it to decide whether a pending automatic turn is cancelled on resume.
     */
    private boolean isTurn = false;
    //控制状态
    private boolean isFirstPlaying = false;

    /**
     * Posted from reading only when BookManager is neither loading nor already playing; the flags
     * are checked again at run time because onPause may have set isPause in between.
     */
    Runnable firstPageRun = new Runnable() {
        @Override
        public void run() {
            LogUtils.i("控制器:isPrepare=" + isPrepare + ";isPause=" + isPause + ";isFirstPlaying=" + isFirstPlaying);
            // 不是刚下载完成且没有在播放时（书已在本地）从第一页的音频开始；已暂停或没有页时不播放
            if (!isPause && !mapsPath.isEmpty()) {
                isFirstPlaying = true;
                // The audio name is the image file name without its extension, e.g. "p_01.png"
                // becomes "p_01"; the page callback uses the same mapping.
                BookManager.getInstance().startMustic(getFileNameNoEx(mapsPath.get(0)), false);
            }
        }
    };

    /**
     * Registered in onResume and removed in onPause, so page-change events only arrive while the
     * screen is in front. Each event marks a turn as pending and delays the actual turn by 1000
     * ms.
     */
    MediaPlayListener mediaPlayListener = new MediaPlayListener() {
        @Override
        public void onPageChange(String targetName) {
            LogUtils.e("isPrepare=" + isPrepare + ";targetName=" + targetName + ";isFirstPlaying=" + isFirstPlaying);
            isTurn = true;
            mainHandler.postDelayed(turnPageRun, 1000);
        }
    };

    /*
    *自动翻到下一页，到最后一页时播放结束提示
    */
    Runnable turnPageRun = new Runnable() {
        @Override
        public void run() {
            // Pausing with OK does not remove an already posted turn (only onPause and the arrow
            // keys do), so the flag is checked here instead.
            if (isPause) {
                return;
            }
            pageWidget.nextView();

            // curPage is set only in the PageWidget end callback, so this compares against the
            // page recorded there.
            if (curPage == mapsPath.size() - 1) {
                LogUtils.i("播放最后一页");
                //播放最后一页
                int rendom = new Random().nextInt(3);
                int tipSound = 0;
                if (rendom == 0) {
                    tipSound = R.raw.tip_look_over_prompt1;
                } else if (rendom == 1) {
                    tipSound = R.raw.tip_look_over_prompt2;
                } else if (rendom == 2) {
                    tipSound = R.raw.tip_look_over_prompt3;
                }
                SoundManager.getInstance().playSound(tipSound, new SoundManager.CallBack() {
                    @Override
                    public void end() {
                        // Returns to the book list 10 seconds after the tip ends unless a left key
                        // press or onPause removes runBack first; not posted once the screen has
                        // finished (it finishes on stop).
                        if (!isFinishing()) {
                            mainHandler.postDelayed(runBack, 1000 * 10);
                        }
                    }
                });
                // Clearing isDown blocks the right key for 2000 ms while the end tip starts; the
                // check skips scheduling when it is already false, so only one restore is pending
                // from here.
                if (isDown) {
                    isDown = false;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDown = true;
                        }
                    }, 2000);
                }
            }
        }
    };

    /**
     * >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>---初始化---<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
     **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look);

        //keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run before onStart, since lookstart and reading use the views looked up here.
        setView();
    }

    //控件
    private ConstraintLayout clLoad, clLooking;
    private LinearLayout llWaiting;
    private ImageView ivCover, ivCoverBg, ivSuccess, ivHourglass;
    private FZTextView tvName, tvTime, tvSuccess, tvBack;
    private PageWidget pageWidget;
    private ImageView ivTransparentBg;
    private ImageView ivPlaying;
    private FrameAnimation faHourglass;

    private void setView() {
        clLoad = findViewById(R.id.look_load_cl);
        llWaiting = findViewById(R.id.look_waiting_ll);
        ivCover = findViewById(R.id.look_book_cover_iv);
        ivCoverBg = findViewById(R.id.look_book_cover_bg_iv);
        ivSuccess = findViewById(R.id.look_load_success_iv);
        tvSuccess = findViewById(R.id.look_load_success_tv);
        ivHourglass = findViewById(R.id.look_hourglass_iv);
        tvName = findViewById(R.id.look_book_name_tv);
        tvTime = findViewById(R.id.look_back_time_tv);
        tvBack = findViewById(R.id.look_back_prompt_tv);
        clLooking = findViewById(R.id.looking_layout_cl);
        pageWidget = findViewById(R.id.look_pageWidget);
        ivTransparentBg = findViewById(R.id.iv_transparent_bg);
        ivPlaying = findViewById(R.id.iv_playing);
    }

    /**
     * Index of the page last reported by the PageWidget callback; reset to 0 on each load and
     * compared with mapsPath.size() - 1 to detect the last page.
     */
    private int curPage;
    private String bookIsbn;
    private String imgPath;

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i("LookActivity--onStart");
        lookstart();
    }

    /**
     * The ISBN comes from the target name BookManager holds now; onOkDown then loads the book
     * unless isPrepare is already true, in which case it toggles playback instead.
     */
    private void lookstart() {
        String curTargetName = BookManager.getInstance().getCurTargetName();
        bookIsbn = BookManager.getInstance().getIsbn(curTargetName);
        onOkDown();
    }

    private void reading(String imgPath) {

        LogUtils.i("LookActivity图书路径" + imgPath);

        mapsPath = getBitmapFromSD(imgPath);
        adapter = new PageWidgetAdapter(this, mapsPath, imgPath);
        pageWidget.setAdapter(adapter);
        // From here on, OK and ENTER toggle playback instead of reloading the book; onPause resets
        // it.
        isPrepare = true;
        //如果不是通过识别跳转过来
        if (!BookManager.getInstance().getIsLoad() && !BookManager.getInstance().getMediaMangerState()) {
            // Posted to the main handler rather than run directly, so a right key press can still
            // remove it before it plays.
            mainHandler.post(firstPageRun);
        }

        //获取当前页
        pageWidget.setCallback(new PageWidget.Callback() {
            @Override
            public void end(int page) {
                LogUtils.i("当前页=" + page + ";总页数" + mapsPath.size());
                // A finished turn clears the pending-turn flag even when paused, so a later resume
                // does not cancel a turn that already happened.
                isTurn = false;
                isFirstPlaying = true;
                if (isPause) {
                    return;
                }
                // Guards against indices outside the list, including every index when the book has
                // no pages.
                if (page >= 0 && page < mapsPath.size()) {
                    curPage = page;
                    LogUtils.i("LookActivity播放音频名=" + getFileNameNoEx(mapsPath.get(page)));
                    BookManager.getInstance().startMustic(getFileNameNoEx(mapsPath.get(page)));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LogUtils.e("LookActivity:back");
                SoundManager.getInstance().stop();
                jump();
                return true;
            // Right cancels pending automatic turns so a manual turn is not followed by a second
            // one.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // isDown is false for 2 seconds after the last-page tip starts, so the right key
                // does nothing then.
                if (!isPause && isDown) {
                    mainHandler.removeCallbacks(firstPageRun);
                    mainHandler.removeCallbacks(turnPageRun);
                    pageWidget.nextView();
                }
                return true;
            // Left also cancels runBack, so stepping back from the last page stops the automatic
            // return.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!isPause) {
                    mainHandler.removeCallbacks(runBack);
                    mainHandler.removeCallbacks(turnPageRun);
                    pageWidget.lastView();
                }
                return true;
            case KeyEvent.KEYCODE_ENTER:
                onOkDown(); //Ok键
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                onOkDown();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets BookManager's state and recognition flag, then brings BookListActivity forward and
     * finishes this screen; used by BACK and by runBack.
     */
    private void jump() {
        BookManager.getInstance().reset();
        BookManager.getInstance().setIsRecogntion(false);
        Intent intent = new Intent();
        intent.setClass(mContext, BookListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityUtils.startActivity(intent);
        finish();
    }

    /**
     * 按键状态
     */
    private boolean isDown = true;


    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<控制音频播放>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    //播放时间控制
    Runnable runBack = new Runnable() {
        // Fires 10 s after the end tip finishes, or 2 s after resuming on the last page via
        // onOkDown.
        @Override
        public void run() {
            jump();
        }
    };

    /**
     * Set on the first resume after a turn was flagged, so that the next resume re-posts the turn.
     */
    boolean isclose;

    /**
     * When prepared, toggles BookManager's media manager: a running one is closed, isPause set and
     * the paused overlay shown; otherwise it is opened and the overlay hidden. Before the first
     * load it switches to the reading layout and loads the book.
     */
    private void onOkDown() {
        if (isPrepare) {
            if (BookManager.getInstance().getMediaMangerState()) {
                BookManager.getInstance().colseMediaManager();
                isPause = true;
                showIvPlaying();
            } else {
                BookManager.getInstance().openMeidaManger();
                isPause = false;
                hideIvPlaying();
                // Resuming on the last page returns to the book list after 2 s unless a left key
                // press removes runBack.
                if (curPage == mapsPath.size() - 1) {
                    mainHandler.postDelayed(runBack, 2000);
                }
                // Trace: after onPageChange sets isTurn, the first resume removes turnPageRun and
                // sets isclose; the next resume posts turnPageRun again after 1 s and clears both
                // flags, so the isTurn check below is then skipped.
                if (isclose) {
                    LogUtils.e("一秒后翻页");
                    mainHandler.postDelayed(turnPageRun, 1000);
                    isclose = false;
                    isTurn = false;
                }
                if (isTurn) {
                    LogUtils.e("关闭翻页");
                    mainHandler.removeCallbacks(turnPageRun);
                    isclose = true;
                }
            }

        } else {
            //初始化
            viewControl("reading");
            curPage = 0;
            LogUtils.i("书籍书号：bookIsbn=" + bookIsbn);
            // Without an ISBN no book loads and isPrepare stays false, so each OK press retries
            // the load.
            if (bookIsbn != null) {
                imgPath = getImgPath(bookIsbn);
                reading(imgPath);
            }
        }
    }

    /**
     * >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>---页面状态控制---<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
     **/

    private void viewControl(String viewState) {
        // "reading" hides the loading panel and pause overlay and shows the pages; "read_start"
        // and "read_end" show the loading panel with either the success icon or the waiting row
        // and back prompt; other values change nothing.
        switch (viewState) {
            case "read_start":
                clLoad.setVisibility(View.VISIBLE);
                clLooking.setVisibility(View.GONE);
                ivSuccess.setVisibility(View.VISIBLE);
                llWaiting.setVisibility(View.GONE);
                tvBack.setVisibility(View.GONE);
                break;
            case "reading":
                clLoad.setVisibility(View.GONE);
                hideIvPlaying();
                clLooking.setVisibility(View.VISIBLE);
                break;
            case "read_end":
                clLoad.setVisibility(View.VISIBLE);
                clLooking.setVisibility(View.GONE);
                ivSuccess.setVisibility(View.GONE);
                llWaiting.setVisibility(View.VISIBLE);
                tvBack.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void showIvPlaying() {
        ivPlaying.setVisibility(View.VISIBLE);
        ivTransparentBg.setVisibility(View.VISIBLE);
    }

    private void hideIvPlaying() {
        ivPlaying.setVisibility(View.GONE);
        ivTransparentBg.setVisibility(View.GONE);
    }

    private String getImgPath(String bookIsbn) {
        StringBuffer sb = new StringBuffer();
        // Example: look path "/sdcard/look" and ISBN "123" give "/sdcard/look/books/123/img" on
        // Android, where the separator is "/".
        sb.append(BookManager.getInstance().getLookPath()).append("/books").append(File.separator).append(bookIsbn).append(File.separator).append("img");
        return sb.toString();
    }

    List<String> mapsPath;

    private List<String> getBitmapFromSD(String path) {
        LogUtils.i("LookActivity获取到的路径" + path);
        File file = new File(path);
        // A missing directory (File.list() returns null) gives no pages. Entries are bare file
        // names; the adapter receives the directory separately.
        String[] names = file.list();
        // Arrays.asList gives a fixed-size list backed by the array; sorting in place works on it,
        // and the copy at the end gives callers a resizable list.
        List<String> list = Arrays.asList(names != null ? names : new String[0]);

        // 按最后一个'_'之后部分的哈希值排序，起始位置各取自己的
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // With no '_', lastIndexOf returns -1, so the whole name is the key; for
                // "cover_2.jpg" the key is "2.jpg".
                String s1 = lhs.substring(lhs.lastIndexOf('_') + 1, lhs.length());
                String s2 = rhs.substring(rhs.lastIndexOf('_') + 1, rhs.length());

                // Orders by the absolute hash of each suffix, not by its text, so the order
                // follows String.hashCode rather than alphabetical or numeric page order.
                return Math.abs(s1.hashCode()) - Math.abs(s2.hashCode());
            }
        });

        return new ArrayList<>(list);
    }

    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // dot < length always holds once a dot is found; ".jpg" gives the empty string, and a
            // name without a dot, null or "" comes back unchanged.
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<生命周期>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>B
    boolean isPause = false;

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("LookActivity--onResume");
        // Cleared here so posted runnables and the page callback act again after the screen
        // returns.
        isPause = false;
        //开启识别
        BookManager.getInstance().setIsRecognt(true);
        BookManager.getInstance().setMediaPlayListener(mediaPlayListener);
        BookManager.getInstance().startMeida();
        // When BookManager flags a failed connection, the book is treated as loaded and playback
        // reopened without reloading, and the flag is cleared so this runs once.
        if (BookManager.getInstance().getLookToConnectFail()) {
            isFirstPlaying = true;
            isPrepare = true;
            BookManager.getInstance().openMeidaManger();
            BookManager.getInstance().setLookToConnectFail(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("LookActivity--onPause");
        // Clearing isPrepare makes the next onOkDown, from onStart, reload the book; removing
        // runBack and turnPageRun stops timed turns and the return to the list while in the
        // background.
        isPrepare = false;
        isPause = true;
        isFirstPlaying = false;
        mainHandler.removeCallbacks(runBack);
        mainHandler.removeCallbacks(turnPageRun);
        //暂停识别
        BookManager.getInstance().stopMeida();
        //播放停止
        BookManager.getInstance().colseMediaManager();
        BookManager.getInstance().setMediaPlayListener(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e("LookActivity--onStop");
        BookManager.getInstance().startMeida();
        //播放停止
        BookManager.getInstance().colseMediaManager();
        // closebitmap runs before the widget and adapter references are dropped, since pageWidget
        // is null afterwards.
        pageWidget.closebitmap();

        pageWidget.setCallback(null);
        pageWidget = null;
        adapter = null;

        Runtime.getRuntime().gc();

        // Finishing on every stop means this screen never comes back from the stopped state;
        // isFinishing() then keeps the end-tip callback from posting runBack.
        finish();
    }

}
