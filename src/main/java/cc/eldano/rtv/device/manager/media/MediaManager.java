/*
 * Plays one media file per book and maps the book's pages to time segments of that file.
 * changeBook finds the book's .mp4, .mp3 or .m4a file and loads it, and setDataSource picks the
 * segment for the current page, setting the start position and pausePos (the segment end).
 * start(page) looks up the segment whose image list names the page and seeks to its start; the
 * player plays after each seek, so this plays the segment. Progress comes back through
 * managerPlayerListener, which pauses once the position passes pausePos and reports page changes.
 * For pages AppUtils.isYjsb accepts, it also replays the segment a number of times from
 * BookManager. State changes are posted to the main thread and forwarded to the outer listener
 * with the current page and index.
 */
package cc.eldano.rtv.device.manager.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import cc.eldano.rtv.R;
import cc.eldano.rtv.common.activity.DownloadActivity;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.sound.SoundManager;
import cc.eldano.utils.ActivityUtils;
import cc.eldano.utils.AppUtils;
import cc.eldano.utils.LogUtils;
import cc.eldano.utils.beans.BookData;

import java.io.File;
import java.util.List;

public class MediaManager {
    /**
     * Chosen once in the constructor from the player type.
     */
    IMediaManager iMediaManager;
    private String mediaPath;
    private int mMusicIndex;
    /**
     * Set true by setDataSource; while true, a click on the page already current makes start
     * return early.
     */
    private boolean mIsPrepairing;
    String mLastPage;
    private BookData mBookData;
    Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayListener outPlayListener;
    /**
     * End time of the last segment, or -1 until a book with segments is loaded; progress reaches
     * the outer listener only once it is set.
     */
    private long endDuration = -1;
    private Context mContext;
    private String playTargetName;
    private String curTargetName;

    BookData.MusicInfoBean mLastInfoBean;

    Runnable playTipsRunable = new Runnable() {
        @Override
        public void run() {
            // Plays the read-end tip only if nothing is playing when the runnable runs.
            if (!isPlaying()) {
                SoundManager.getInstance().playSound(R.raw.tip_read_end);
            }
        }
    };

    Runnable playfinish = new Runnable() {
        @Override
        public void run() {
            SoundManager.getInstance().playSound(R.raw.tip_read_finish);
        }
    };

    private String TAG = "Media";

    private MediaPlayListener managerPlayerListener = new MediaPlayListener() {
        @Override
        public void onPlaying(long pos, final long duration) {
            // After onStop every progress tick pauses, and the rest of the method still runs.
            if (!isStart) {
                LogUtils.e("停止播放");
                pause();
            }
            // Acts only once the position passes the current segment end: with pausePos 12000, pos
            // 12050 triggers and pos 11900 does not. With pausePos -1, any positive position
            // triggers.
            if (pos > pausePos) {
                LogUtils.i(TAG + "播放器：pausePos=" + pausePos + ";pos=" + pos + ";duration=" + duration);
                String targetName = mLastPage;
                if (outPlayListener != null) {
                    // -1 means no segment was chosen at load, so the current page is started
                    // directly. isYjsb pages reload their repeat count; other pages, unless
                    // isLook, announce the page and start as a non-click.
                    if (pausePos == -1) {
                        if (targetName != null && AppUtils.isYjsb(targetName)) {
                            start(targetName, false, -1);
                        } else {
                            LogUtils.i("targetName=" + targetName + ";CurrentItem=" + BookManager.getInstance().getCurrentItem());

                            if (!AppUtils.isLook(targetName)) {
                                outPlayListener.onPageChange(targetName);
                                start(targetName, false);
                            }
                        }
                    } else {
                        LogUtils.i(TAG + "名称：" + targetName);
                        // The page change is not forwarded while DownloadActivity is the top
                        // activity.
                        if (!(ActivityUtils.getTopActivity() instanceof DownloadActivity)) {
                            LogUtils.i(TAG + "传递的名称：" + targetName);
                            outPlayListener.onPageChange(targetName);
                        }
                    }
                }
                pause();
                if (outPlayListener != null) {
                    LogUtils.e("onPlaying:" + pos + "   endDuration:" + endDuration + ";YjsbControl:" + YjsbControl + ";pausePos=" + pausePos);
                    // Progress is forwarded with endDuration as the total, not the player's own
                    // duration.
                    if (endDuration != -1) {
                        outPlayListener.onPlaying(pos, endDuration);

                        if (targetName != null) {
                            if (pos > pausePos) {
                                if (AppUtils.isYjsb(targetName)) {//预接收才循环播放
                                    // YjsbControl counts the remaining repeats. With a count of 2,
                                    // the segment ends and the count drops to 1 and is replayed,
                                    // then drops to 0 and is replayed again, then stops, giving
                                    // three plays in all.
                                    if (YjsbControl > 0) {
                                        YjsbControl--;
                                        playTargetName = targetName;
                                        mHandler.postDelayed(YjsbRun, 500);
                                    }
                                } else if (AppUtils.isRead(targetName)) {
                                    SoundManager.getInstance().playSound(R.raw.tip_page_end);
                                }
                            }
                        }
                    }
                    LogUtils.i("mLastPage=" + mLastPage);
                }
            }
        }

        @Override
        public void onPlayStateChange(final int state, String page, int index) {
            // Forwarded on the main looper with this class's page and index; the page and index
            // passed in are ignored.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (outPlayListener != null) {
                        outPlayListener.onPlayStateChange(state, mLastPage, mMusicIndex);
                    }
                }
            });
        }

        @Override
        public void onPlayStartPos() {
            LogUtils.i("播放起点：" + mStartPostion);
            // Seeks to the chosen segment's start, or 0 if none was ever chosen, and playback
            // begins when the seek completes.
            iMediaManager.seekTo(mStartPostion);
        }
    };

    public void setIsYjsbPlay(boolean isYjsbPlay) {
        this.isYjsbPlay = isYjsbPlay;
    }

    Runnable YjsbRun = new Runnable() {
        @Override
        public void run() {
            // Replays only if the page has not changed since scheduling and yjsb playback is
            // enabled; playTargetName is always set before this is posted.
            if (curTargetName != null && playTargetName.equals(curTargetName) && isYjsbPlay) {
                start(playTargetName, false, YjsbControl);
            }
        }
    };
    private boolean isYjsbPlay = true;
    long pausePos = -1;
    private int YjsbControl = 0;
    private long mStartPostion;

    public MediaManager(Context context, int playerType) {
        mContext = context.getApplicationContext();
        // Type 1 selects the Ijk player; any other value uses MediaPlayerManager.
        if (playerType == 1) {
            iMediaManager = new IjkMediaManager(mContext);
        } else {
            iMediaManager = new MediaPlayerManager(mContext);
        }
        iMediaManager.setMediaPlayerListener(managerPlayerListener);
    }


    public void setDataSource(String dataSource) {
        LogUtils.i("计时器：当前时间--setDataSource=" + BookManager.getInstance().refFormatNowDate());
        SoundManager.getInstance().stop();
        mediaPath = dataSource;
        mIsPrepairing = true;
        BookData.MusicInfoBean bean = null;
        LogUtils.i("初始化mBookData：" + mBookData);
        if (mBookData != null && mBookData.getMusicInfo() != null
                && mBookData.getMusicInfo().size() != 0) {

            // mLastPage must be non-null here. A non-empty value picks the matching segment; an
            // empty one picks the first. A page that no segment lists, such as a cover, picks none
            // and leaves pausePos at -1.
            if (!mLastPage.isEmpty()) {
                bean = getMusicInfoBean(mBookData.getMusicInfo(), mLastPage);
            } else {
                bean = mBookData.getMusicInfo().get(0);
            }
            LogUtils.i("musicInfoBean=" + bean + ";mLastPage.isEmpty()=" + mLastPage.isEmpty());

            // The last segment's end marks the end of the whole book's playback.
            endDuration = mBookData.getMusicInfo().get(mBookData.getMusicInfo().size() - 1).getEndTime();

            mLastInfoBean = bean;
            if (bean != null) {
                // If no segment matches, the start position and pausePos keep their previous
                // values; after changeBook, pausePos is -1.
                mStartPostion = bean.getStartTime();
                pausePos = bean.getEndTime();
            }

            LogUtils.i("初始化PausePos：" + pausePos + "  最后位置：" + endDuration);
        }
        iMediaManager.setDataSource(dataSource);
    }

    public void start(String targetName) {
        start(targetName, true);
    }

    public void start(String targetName, boolean isClick) {
        start(targetName, isClick, -1);
    }

    public void start(String targetName, boolean isClick, int YjsbControl) {
        start(targetName, isClick, YjsbControl, true);
    }

    public void start(String targetName, boolean isClick, int YjsbControl, boolean getReadEndClick) {
        LogUtils.e("MediaManager-->start");
        // A count of -1 marks a fresh request, which records the yjsb page and reloads the repeat
        // count. YjsbRun passes the running count, so it is not reset.
        if (YjsbControl == -1 && AppUtils.isYjsb(targetName)) {
            curTargetName = targetName;
            this.YjsbControl = BookManager.getInstance().getYjsbControl();
        }
        // A repeated click on the same page during preparation is ignored.
        if (targetName.equals(mLastPage) && isClick && mIsPrepairing) {
            return;
        }

        if (mBookData == null || mBookData.getMusicInfo() == null
                || mBookData.getMusicInfo().size() == 0) {
            return;
        }

        LogUtils.i("打开：" + targetName + "  上一页：" + mLastPage + "   pausePos:" + pausePos + "  是否在准备：" + mIsPrepairing + " mBookData:" + mBookData);
        BookData.MusicInfoBean musicInfoBean = getMusicInfoBean(mBookData.getMusicInfo(), targetName);
        // The page is recorded even when no segment lists it.
        mLastPage = targetName;

        if (musicInfoBean != null) {
            // A click on the segment already playing does nothing, while non-click requests
            // restart it. After onStop, requests only update mLastPage.
            if (!musicInfoBean.equals(mLastInfoBean) || !isClick) {
                if (isStart) {
                    // Pauses before seeking; playback resumes when the seek completes.
                    iMediaManager.pause();
                    mLastInfoBean = musicInfoBean;
                    startMedia(mLastInfoBean);
                }
            }
        }
    }

    Runnable startMediaRunnable = new Runnable() {
        @Override
        public void run() {
            startMedia(mLastInfoBean);
        }
    };


    private void startMedia(BookData.MusicInfoBean infoBean) {
        LogUtils.i("播放：" + infoBean);
        SoundManager.getInstance().stop();
        // pausePos is set before the seek so the next progress ticks compare against the new
        // segment's end.
        pausePos = infoBean.getEndTime();
        iMediaManager.seekTo(infoBean.getStartTime());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (outPlayListener != null) {
                    outPlayListener.onPlayStateChange(MediaPlayListener.STATE_PLAYING, mLastPage, mMusicIndex);
                }
            }
        });
    }

    @Nullable
    private BookData.MusicInfoBean getMusicInfoBean(List<BookData.MusicInfoBean> musicInfo, String targetName) {
        BookData.MusicInfoBean musicInfoBean = null;
        for (int i = 0; i < musicInfo.size(); i++) {
            BookData.MusicInfoBean infoBean = musicInfo.get(i);
            List<String> imgPath = infoBean.getReadImgPath();
            for (String path : imgPath) {
                // The page name is the file name without directory or extension, so "img/p12.jpg"
                // gives "p12". Each path must have a '.' after its last '/'.
                String pageName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                LogUtils.i("选页：" + pageName);
                if (pageName.equals(targetName)) {
                    musicInfoBean = infoBean;
                    // break leaves only the inner loop, so when several segments list the page,
                    // the last one wins.
                    break;
                }
            }
        }
        return musicInfoBean;
    }

    public void pause() {
        iMediaManager.pause();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (outPlayListener != null) {
                    outPlayListener.onPlayStateChange(MediaPlayListener.STATE_PAUSE, mLastPage, mMusicIndex);
                }
            }
        });
    }

    public String findMediaPath(String isbn) {
        // Looks inside the current book's books path plus the given isbn. If several media files
        // exist, the last one in File.list order, which is unspecified, is used.
        File file = new File(BookManager.getInstance().getBooksPath(mBookData.getBaseInfo().getIsbn()) + isbn);
        String path = null;
        String[] list = file.list();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                String fileName = list[i];
                if (fileName.endsWith(".mp4") || fileName.endsWith(".mp3") || fileName.endsWith(".m4a")) {
                    path = file.getPath() + File.separator + list[i];
                }
            }
        }
        return path;
    }

    public void changeBook(BookData book, String targetName) {

        LogUtils.i("播放mLastPage=" + targetName);
        mLastPage = targetName;
        // mBookData must be assigned before findMediaPath, which reads its isbn.
        mBookData = book;
        // Reset so a page that no segment lists is handled as "no segment chosen" by the progress
        // callback.
        pausePos = -1;
        mediaPath = findMediaPath(book.getBaseInfo().getIsbn());
        LogUtils.i("多媒体路径：" + mediaPath);
        if (mediaPath != null) {
            setDataSource(mediaPath);
        }
    }

    public String getMediaPath() {
        return mediaPath;
    }


    public void setOutPlayListener(MediaPlayListener outPlayListener) {
        this.outPlayListener = outPlayListener;
    }

    /**
     * Resumes playback without seeking and reports the playing state; onResume uses it.
     */
    private void start() {
        iMediaManager.play();
        if (outPlayListener != null) {
            outPlayListener.onPlayStateChange(MediaPlayListener.STATE_PLAYING, mLastPage, mMusicIndex);
        }
    }

    public boolean isPlaying() {
        return iMediaManager.isPlaying();
    }

    public void resetMusicInfo() {
        // An empty page makes the next setDataSource pick the first segment.
        mLastPage = "";
    }

    public void setCurTargetName(String curTargetName) {
        this.curTargetName = curTargetName;
    }

    public void onResume() {
        start();
    }

    public void onPause() {
        // Drops any pending startMediaRunnable before pausing.
        mHandler.removeCallbacks(startMediaRunnable);
        pause();
    }

    private boolean isStart = true;

    public void onStop() {
        // While false, start skips playback and progress ticks pause the player.
        isStart = false;
    }

    public void onStart() {
        isStart = true;

    }
}
