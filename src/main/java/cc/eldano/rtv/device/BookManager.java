/*
 * Connects AR page recognition to book resources and media playback for one app-wide singleton.
 * The tracker listener receives target names of the form isbn_page, keeps only those that fit the
 * current mode (currentItem), and skips a repeat of mLastTargetName. A new ISBN goes to
 * onBookChange; another page of the loaded book starts audio, video or the Unity bridge.
 * onBookChange shows cached DB data, then checkBooksData uses a 24-hour LitePal cache or asks the
 * server. getBook then opens local files, extracts a stored archive, or downloads (60% of progress
 * for the download, 40% for extraction). The volatile isLoading flag keeps loads from overlapping,
 * mLoadBookListener sends load events to every registered listener, and init(Context) must run
 * before getInstance().
 */
package cc.eldano.rtv.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import cc.eldano.easyar.TrackerListener;
import cc.eldano.easyar.WebArManager;
import cc.eldano.rtv.AppContants;
import cc.eldano.rtv.R;
import cc.eldano.rtv.audio.MyAudioActivity;
import cc.eldano.rtv.common.activity.DownloadActivity;
import cc.eldano.rtv.common.activity.SplashActivity;
import cc.eldano.rtv.db.BooksData;
import cc.eldano.rtv.device.audiomanager.MyVideoPlayLinstener;
import cc.eldano.rtv.device.audiomanager.VideoPlayer;
import cc.eldano.rtv.device.db.DbHelper;
import cc.eldano.rtv.device.db.beans.BookRecord;
import cc.eldano.rtv.device.db.beans.DBBookData;
import cc.eldano.rtv.device.jni.JniHelper;
import cc.eldano.rtv.device.manager.FileManager;
import cc.eldano.rtv.device.manager.media.MediaManager;
import cc.eldano.rtv.device.manager.media.MediaPlayListener;
import cc.eldano.rtv.education.EducationActivity;
import cc.eldano.rtv.look.ui.LookActivity;
import cc.eldano.rtv.read.ReadActivity;
import cc.eldano.rtv.u3d.U3DBridge;
import cc.eldano.rtv.u3d.UnityPlayerActivity;
import cc.eldano.rtv.util.NetUtils;
import cc.eldano.sound.SoundManager;
import cc.eldano.utils.ActivityUtils;
import cc.eldano.utils.AppUtils;
import cc.eldano.utils.LogUtils;
import cc.eldano.utils.WebConfig;
import cc.eldano.utils.beans.BaseResult;
import cc.eldano.utils.beans.BookData;
import cc.eldano.utils.beans.Source3DBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 负责书本下载、初始化、管理媒体的播放及ar识别
 */
public class BookManager {

    /**
     * Bound to the main looper. Listener callbacks from tracker, network and extraction threads
     * are posted through it so they run on the main thread. It also holds the delayed reset
     * runnable, which cancelResetReconize removes again.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /** 服务器域名 */
	private String serverDomain = "http://data.bookar.example/";

    /**
     * Key under which the tracker listener is registered and unregistered, so connectAr and
     * releaseAr must use the same value.
     */
    private String TAG = getClass().getSimpleName();
    private Context mContext;

    /**
     * Plays page audio for the loaded book. Created once in the constructor and never replaced.
     */
    MediaManager mMeidaManager;

    // 记录isbn编号
    public String mLastBookISBN;

    /**
     * Set only when a book is actually loaded (changeBook after parsing config, U3D download
     * finish, setEbookIsbn). mLastBookISBN is set as soon as a new ISBN is seen. readOver and the
     * default-cover fallback in loadFace report under this value.
     */
    public String mLastISBN;
    /**
     * Most recently accepted target name.
     */
    public String mCurTargetName;
    /**
     * Used to skip repeated targets in onTracked. It becomes "" through mResetLastTargetName,
     * reset() and onPause, so the next recognition of any page counts as new.
     */
    public String mLastTargetName;

    /**
     * Set to 1 whenever a recognised ISBN counts as a yjsb book and read through getYjsbControl.
     * In this class 1 is the only value ever assigned.
     */
    private int YjsbControl = 1;
    String ebookIsbn;
    /**
     * Per-mode storage roots, set from app-specific external directories in the constructor.
     * getBooksPath, getOriginPath and getFacesPath build every book path from them.
     */
    private String lookPath;
    private String readPath;
    private String u3dPath;
    private String yjsbPath;
    /**
     * Last cover bitmap delivered by loadFace. It is stored even when isJump suppresses the
     * callback.
     */
    private Bitmap mFaceBitmap;
    /**
     * Parsed config of the current book. It is null before the first load, after a failed config
     * read, and after onPause. The readOver percentage divides by its music info size.
     */
    private BookData mBookData;
    /** 记录识别失败次数 */
    private int count = 0;
    /** 开始重置标记 */
    private boolean isRun = false;

    /** getIsExsit()单独用于确定资源是否存在,不用于其他用途 */
    private boolean isexsit = false;

    /**
     * Distinct target names played for the current book. Its size is the numerator of the readOver
     * percentage, and changeBook empties it.
     */
    private HashSet<String> pageRecordSet = new HashSet<>();

    private byte designative_type_0 = 4;
    private byte designative_type_1 = 11;

    /**
     * Receives AR tracker results. Both methods are synchronized on this anonymous object, so a
     * tracked result and a failure never interleave.
     */
    private TrackerListener mTrackerListener = new TrackerListener() {

        @Override
        public synchronized void onTracked(String targetName) {
            isDesignative();
            LogUtils.i("发现："+targetName +" 是否在下载："+isLoading+"  lastTarget:"+mLastTargetName);
            LogUtils.i("当前Item:currentItem="+currentItem+";isRecognit="+isRecognit);

            // Any successful track resets the counter, so onFailed only counts failures in a row.
            count = 0;
            // Nothing is handled during a download or decryption, or while recognition is off.
            // isRecognit starts false, so setIsRecognt(true) must be called before any target is
            // handled.
            if (isLoading || !isRecognit){
                return;
            }
            // 识别目标与当前模式匹配且与上一次不同时才处理
            if ((AppUtils.isLook(targetName) && currentItem==AppContants.LOOK || AppUtils.isYjsb(targetName)&& currentItem==AppContants.YJSB || AppUtils.isU3d(targetName) && currentItem==AppContants.U3D || (AppUtils.isRead(targetName) ||(AppUtils.isAudio(targetName) && isDesignative())) && currentItem==AppContants.READ) && !targetName.equals(mLastTargetName)) {
                // Accepting a new target turns jumps back on after setIsJump(false), so screen
                // launches, cover callbacks and playback start in changeBook resume.
                isJump=true;
                LogUtils.i("计时器：当前时间--OnTarcked="+refFormatNowDate());
                // 取消重置计时
                cancelResetReconize();
                // This sets only the field; setCurTargetName, by contrast, forwards the name to
                // the media manager.
                setmCurTargetName(targetName);
                mLastTargetName = targetName;

                // getIsbn returns the text before the first underscore, e.g. "abc_12" gives "abc".
                // A name with no underscore gives null, which the check below handles.
                String isbn = getIsbn(targetName);

                LogUtils.i("识别到的：isbn="+isbn+";mLastBookISBN="+mLastBookISBN);

                if(AppUtils.isYjsb(isbn)){
                    // Only yjsb ISBNs touch this flag, and they set it back to 1.
                    YjsbControl=1;
                }

                if (null != isbn) {

                    // A different ISBN that is not the U3D folder name starts a book change. A
                    // repeated ISBN, or the U3D folder, is treated as a page of the book already
                    // loaded.
                    if (!isbn.equals(mLastBookISBN)&&!isbn.equals(SplashActivity.U3DFOLD)) {

                        // Set before onBookChange starts, so later frames of the same book do not
                        // start the change again while it loads. resetBookIsbn and cancleConnet
                        // clear it.
                        mLastBookISBN = isbn;
                        //如果正在播放其他先停止
                        colseMediaManager();
                        // Pauses audio and stops video from the previous book before the new one
                        // begins loading.
                        videoStop();
                        onBookChange(isbn,targetName);

                    } else {
                        // U3D targets go to the Unity bridge; every other target is played here.
                        if (!AppUtils.isU3d(targetName)) {
                            LogUtils.i("识别到的：targetName=" + targetName);
                            if(AppUtils.isAudio(targetName)) {
                                // Audio-type targets play through the injected video player and do
                                // nothing when setVideoPlayer has not been called.
                                if(videoPlayer!=null) {
                                    videoPlayer.start(targetName);
                                }
                            }else{
                                // In LOOK mode, recognising another page of the loaded book plays
                                // nothing and notifies no one.
                                if (currentItem!= AppContants.LOOK) {
                                    // 直接播放
                                    LogUtils.e("bookManager启动播放器：单参");
                                    // Yjsb books start no page audio here, but the page is still
                                    // recorded and passed to the outer listener.
                                    if(!AppUtils.isYjsb(isbn)){
                                        mMeidaManager.start(targetName);
                                    }

                                    // Recorded for the read-progress percentage sent when audio
                                    // ends.
                                    pageRecordSet.add(targetName);
                                    // Posted so the outer listener is called on the main thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mOutTrackerListener != null) {
                                                mOutTrackerListener.onTracked(targetName);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            LogUtils.i("识别到的：BookManager-->给U3D发信息targetName="+targetName);
                            // Pages of an already-known U3D target are sent to the Unity side
                            // instead of being played here.
                            U3DBridge.onTrack(targetName);
                        }
                    }
                } else {
                    LogUtils.i("获取不到ISBN");
                }
            }
        }

        @Override
        public synchronized void onFailed() {

            // 连续失败10次后重置识别目标并通知外部
            if (!isLoading && !mMeidaManager.isPlaying() && count < 10) {
                // Counts only while no load and no playback is running. When the 10th failure in a
                // row arrives, count is 10 and the reset fires. On the 11th, count < 10 is false,
                // so nothing happens until onTracked sets count to 0. The reset therefore fires
                // once per failure streak, and only if a target was seen before.
                count++;
                if (count == 10 && mLastTargetName != null) {

                    // Without an outer listener nothing is reset, even after 10 failures.
                    if (mOutTrackerListener !=null){
                        resetReconize();
                        mOutTrackerListener.onFailed();
                    }
                }
            }
        }

    };

    // 延迟清空上一次识别目标
    Runnable mResetLastTargetName = new Runnable() {

        // Runs 3000 ms after resetReconize unless cancelResetReconize removes it first, for
        // example when a new target is accepted.
        @Override
        public void run() {

            // An empty value, rather than null, lets onTracked compare against it, and the same
            // page shown again is then treated as new.
            mLastTargetName = "";
            mMeidaManager.resetMusicInfo();
        }
    };
    /**
     * Gate for screen launches, cover callbacks and playback start in changeBook. Starts true;
     * setIsJump changes it and onTracked sets it back.
     */
    private boolean isJump=true;
    /**
     * Created only by init. getInstance throws until then.
     */
    private static BookManager instance;

    /**
     * Listeners keyed by string. A key equal to one of the three class-name strings below also
     * controls which cover and name events it receives.
     */
    HashMap<String, LoadBookListener> mLoadBookListeners = new HashMap<String, LoadBookListener>();

    /**
     * These three strings are compared with listener keys in onFaceLoad and onNameLoad. A listener
     * registered under one of them gets only the events of its own mode.
     */
    private String Look = "cc.eldano.rtv.look.ui.LookActivity";
    private String read = "cc.eldano.rtv.read.ReadActivity";
    private String down = "cc.eldano.rtv.common.activity.DownloadActivity";

    /**
     * 加载图书回调接口
     *
     */
    public static class LoadBookListener {
        /**
         * Empty defaults let a subclass override only the events it needs. Called when a download
         * starts.
         */
        public void onStart(String isbn) {
        }

        /**
         * The download paths always pass total 100 with progress 0..100. Disk extraction passes
         * the entry count as total and the entry index as progress.
         */
        public void onProgress(String isbn, int total, int progress) {
        }

        /**
         * isFirstLoad holds the result of isBookDataExist taken before the cover request, so it is
         * true when extracted files were already on disk.
         */
        public void onFaceLoad(String isbn, boolean isFirstLoad, Bitmap mFaceBitmap, String targetName) {
        }

        public void onNameLoad(String isbn, String name) {
        }

        /**
         * Codes used here include 600 for a failed disk extraction, 0 for a generic or server
         * failure, 5005 for a timeout or exception, an HTTP status, or the server's own code.
         */
        public void onFailed(String isbn, int code, String message) {
        }

        public void onFinish(String isbn) {
        }

        /**
         * Called when bookRecord creates the first record for an ISBN.
         */
        public void firstAdd(String isbn) {

        }
        /**
         * Sent when audio playback reaches its end.
         */
        public void readOver(String targetName, int precent){
            ///0-100 返回音频读完的百分比
        }

    }

    /**
     * Internal fan-out: each method forwards the event to every listener in mLoadBookListeners.
     */
    private LoadBookListener mLoadBookListener = new LoadBookListener() {

        @Override
        public void onStart(String isbn) {
            for (String key : mLoadBookListeners.keySet()) {
                mLoadBookListeners.get(key).onStart(isbn);
            }
        }

        @Override
        public void onProgress(String isbn, int total, int progress) {
            for (String key : mLoadBookListeners.keySet()) {
                mLoadBookListeners.get(key).onProgress(isbn, total, progress);
            }
        }

        @Override
        public void onFaceLoad(String isbn,boolean isFirstLoad, Bitmap mFaceBitmap, String targetName) {
            for (String key : mLoadBookListeners.keySet()) {
                // && binds tighter than ||. An event is sent when isbn is null, when a look book
                // meets the Look key, when a read book meets the read key, or to the down key for
                // any book. Example: a look ISBN reaches the Look and down keys but not the read
                // key, and reaches no other key.
                if (isbn == null || AppUtils.isLook(isbn) && key.equals(Look) || AppUtils.isRead(isbn) && key.equals(read) || key.equals(down)) {
                    mLoadBookListeners.get(key).onFaceLoad(isbn, isFirstLoad, mFaceBitmap, targetName);
                }

            }
        }

        @Override
        public void onNameLoad(String isbn, String name) {
            for (String key : mLoadBookListeners.keySet()) {
                // Uses the same mode filter as onFaceLoad.
                if (isbn == null || AppUtils.isLook(isbn) && key.equals(Look) || AppUtils.isRead(isbn) && key.equals(read) || key.equals(down)) {
                    mLoadBookListeners.get(key).onNameLoad(isbn, name);
                }

            }
        }

        @Override
        public void onFailed(String isbn, int code, String message) {
            for (String key : mLoadBookListeners.keySet()) {
                mLoadBookListeners.get(key).onFailed(isbn, code, message);
            }
        }

        @Override
        public void onFinish(String isbn) {
            for (String key : mLoadBookListeners.keySet()) {
                mLoadBookListeners.get(key).onFinish(isbn);
            }
        }


        @Override
        public void readOver(String targetName, int precent) {
            for (String key : mLoadBookListeners.keySet()) {
                mLoadBookListeners.get(key).readOver(targetName, precent);
            }
        }

        @Override
        public void firstAdd(String isbn) {
            for (String key : mLoadBookListeners.keySet()){
                mLoadBookListeners.get(key).firstAdd(isbn);
            }
        }
    };

    /**
     * Volatile because it is written and read from the tracker thread, the download and extraction
     * threads, and the main thread. It is set true before every download or decryption and false
     * in loadFinish or setIsloading(false).
     */
    private volatile boolean isLoading;

    /**
     * Private: instances come only from init, and keep the application context so the singleton
     * holds no activity.
     */
    private BookManager(Context context) {
        mContext = context.getApplicationContext();
        // Four separate roots under the app's external files directory, one per content mode.
        lookPath = context.getExternalFilesDir("look").getPath();
        readPath = context.getExternalFilesDir("read").getPath();
        u3dPath = context.getExternalFilesDir("u3d").getPath();
        yjsbPath=context.getExternalFilesDir("yjsb").getPath();

        // Sound, database and HTTP setup run once here, because init creates only one instance.
        SoundManager.init(mContext);
        DbHelper.getInstance().init(mContext);
        //初始化Vise网络请求
        ViseHttp.init(mContext);
        mMeidaManager = new MediaManager(mContext, 1);
        // ViseHttp.init must come before CONFIG() sets the base URL.
        ViseHttp.CONFIG().baseUrl("https://pgc.bookar.example");
    }

    /**
     * Null until a book config has been parsed, and again after onPause.
     */
    public BookData getBookData() {
        return mBookData;
    }

    /**
     * 获得服务器域名
     *
     * @return 获得服务器域名
     */
    public String getServerDomain() {
        return serverDomain;
    }

    /**
     * 设置服务器
     *
     * @param serverDomain
     */
    public void setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
    }

    public SharedPreferences getSharedPreferences(String sp) {
        // Private mode, so only this app can read these preferences.
        return mContext.getSharedPreferences(sp, Context.MODE_PRIVATE);
    }

    /**
     * 获取BookManager实例
     *
     * @return BookManager
     */
    public static BookManager getInstance() {

        if (instance == null) {
            // init(Context) must run first; the message refers to the setup call by another name.
            throw new RuntimeException("请先调用初始化方法:BookTurnManager.initAR()");
        }

        return instance;
    }

    /**
     * 初始化书籍管理工具类对象
     *
     * @param context
     */
    public static synchronized void init(Context context) {
        // Synchronized lazy creation. Later calls, even with another context, keep the first
        // instance.
        if (instance == null) {
            instance = new BookManager(context);
        }
    }

    /**
     * 连接ar
     */
    public void connectAr() {
        // Called from onResume. releaseAr removes the listener again using the same TAG key.
        WebArManager.getInstance().registTrackerListener(TAG, mTrackerListener);
    }

    /**
     * 设置播放的监听
     *
     */
    public void setMediaPlayListener(final MediaPlayListener listener) {

        // A null listener leaves any out-listener set earlier in place.
        if (listener == null) {
            return;
        }

        // Wraps the caller's listener so the end of an audio track also reports read progress.
        mMeidaManager.setOutPlayListener(new MediaPlayListener() {

            @Override
            public void onPlaying(long currentTime, long totalTime) {

                listener.onPlaying(currentTime, totalTime);

                //音频结束读取页数信息
                if (currentTime >= totalTime ) {
                    // At the end of a track (currentTime >= totalTime) the percentage is 100 ×
                    // distinct pages ÷ music entries, in integer division. Example: 7 pages of 20
                    // entries gives 700 / 20 = 35. mBookData must still be loaded when this runs.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //需要计算百分比
                            if(mLoadBookListener!=null) {
                                mLoadBookListener.readOver(mLastISBN, 100*pageRecordSet.size()/mBookData.getMusicInfo().size());
                            }
                        }
                    });

                }

            }

            @Override
            public void onPlayStateChange(int state, String targetName, int index) {

                listener.onPlayStateChange(state, targetName, index);
            }

            @Override
            public void onPageChange(String targetName) {
                // 回调页码改变
                listener.onPageChange(targetName);

                LogUtils.i("接收的：targetName="+targetName+";mLastTargetName="+mLastTargetName);
            }
        });

    }

    /**
     * One outer tracker listener, replaced on each setTrackListenner call, and told about accepted
     * targets and about failure streaks.
     */
    TrackerListener mOutTrackerListener;

    /**
     * 设置识别外调方法
     */
    public void setTrackListenner(TrackerListener listener) {
        mOutTrackerListener = listener;
    }

    /**
     * 获取ibsn 当targetName无下划线时返回为空
     *
     * @return
     */
    public String getIsbn(String targetName) {

        // split drops trailing empty strings. "abc_" gives ["abc"] of length 1, so the result is
        // null. "_x" gives ["", "x"], so the result is "". "a_b_c" gives "a".
        String[] array = targetName.split("_");
        String ibsn = null;
        if (array.length > 1) {
            ibsn = array[0];
        }
        return ibsn;
    }


    /**
     * 当前识别的目标
     */
    public String getCurTargetName() {
        return mCurTargetName;
    }

    /**
     * Sets the field only. setCurTargetName further down forwards the name to the media manager
     * instead.
     */
    public void setmCurTargetName(String targetName) {
        mCurTargetName = targetName;
    }

    public void startMustic(String targetName) {
        mMeidaManager.start(targetName);
    }

    public void startMustic(String targetName, boolean imgaudio) {
        // The image-audio overload passes -1 and false as the media manager's other arguments.
        mMeidaManager.start(targetName, imgaudio, -1, false);
    }



    public int getYjsbControl() {
        return YjsbControl;
    }
    // 控制计时器运行
    private void resetReconize() {

        // 记录这次ar标志
        isRun = true;
        // 延迟清数据的请求
        mHandler.postDelayed(mResetLastTargetName, 3000);

    }
    // 停止清理残留数据的计时器
    private void cancelResetReconize() {
        // Removes the pending reset only if resetReconize scheduled one, then clears the flag.
        if (isRun) {
            isRun = false;
            mHandler.removeCallbacks(mResetLastTargetName);
        }
    }

    /**
      切换图书
     */
    public synchronized void onBookChange(final String isbn, final String targetName) {

        // Synchronized on the manager. The isLoading check makes it return while another load or
        // decryption is still running.
        LogUtils.i("计时器：当前时间--onBookChange="+refFormatNowDate()+";isLoading="+isLoading);
        if(isLoading){
            return;
        }
        // This one ISBN in LOOK mode plays an explanation tip and loads nothing.
        if (isbn.equals("2100000000000")&&currentItem==AppContants.LOOK) {
            SoundManager.getInstance().playSound(R.raw.tip_look_book_explain);
            return;
        }

        // When a local row exists, its name and cover are shown at once, before any network check.
        final DBBookData dbBookData = DbHelper.getInstance().books().load(isbn);

        if (null != dbBookData) {
            // 存在图书,发送通知
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if(mLoadBookListener!=null) {
                        mLoadBookListener.onNameLoad(isbn, dbBookData.getName());
                    }
                }
            });

            LogUtils.i("有缓存：图片路径"+dbBookData.getFaceImage());
            // The cover is fetched again from the server domain plus the stored relative path.
            loadFace(isbn, dbBookData.getFaceImage(),targetName);

        }

        // Network is needed even when the book is cached. Without it, nothing beyond the cached
        // name and cover happens.
        if(NetUtils.checkNetWork(mContext)){
            LogUtils.i("准备下载");
            checkBooksData(isbn, targetName);
        }else{
            Toast.makeText(mContext, "需要连接网络才能翻读这个绘本哦!", Toast.LENGTH_SHORT).show();
        }
    }

    private void getBookFromDisk(String isbn){
        getBookFromDisk(isbn,null);
    }
    /**
     * Plays a tip, then decrypts and extracts the stored archive from the origin folder into the
     * books folder on a new thread. Progress and the result are posted back to the main thread.
     */
    private void getBookFromDisk(final String isbn,BookData data){
        SoundManager.getInstance().playSound(R.raw.tip_finding_book);
        String urlAddress = data.getDownloadUrl();
        // The archive name is the last URL segment including its leading slash, e.g. "a/b/c.zip"
        // gives "/c.zip". It is added to the origin path.
        String name = urlAddress.substring(urlAddress.lastIndexOf("/"),urlAddress.length());
        LogUtils.e("解密资源文件路径：name="+name);
        // Set before the thread starts, so recognition is already paused when decryption begins.
        setIsloading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //解压并解密资源文件地址
                ArUtils.encrypt(getOriginPath(isbn)+name,isbn,getBooksPath(isbn), new ArUtils.FileProcessCallback() {

                    @Override
                    public void onFailed() {
                        // 解压错误
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the loading flag is cleared before listeners hear
                                // code 600.
                                loadFinish();
                                if (null != mLoadBookListener) {
                                    mLoadBookListener.onFailed(isbn, 600, "解压失败");
                                }
                            }
                        });
                    }

                    @Override
                    public void onCompress(String temPath, final int size, final int temIndex) {

                        // One progress event per entry, with the entry count as total.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (null != mLoadBookListener) {
                                    mLoadBookListener.onProgress(isbn, size, temIndex);
                                }
                            }
                        });

                        // 如果解压完成
                        if (temIndex == size) {
                            // When the last entry is done (index == size), changeBook parses the
                            // config and starts playback before onFinish, so listeners see the
                            // loaded mBookData.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadFinish();
                                    if (null != mLoadBookListener) {
                                        changeBook(isbn);
                                        mLoadBookListener.onFinish(isbn);
                                    }

                                }
                            });

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 更换图书
     *
     * @param isbn
     */
    public void changeBook(String isbn) {

        // Forces a config reload from disk.
        changeBook(isbn, true);
    }

    /**
     * 书本切换逻辑
     *
     * @param isbn
     * @param force 是否强制加载本地
     */
    public void changeBook(String isbn, boolean force) {

        // Uses the last recognised target as the page to start on.
        changeBook(isbn, force, mLastTargetName);
    }

    /**
     * 书本切换逻辑
     *
     * @param isbn
     * @param force
     * @param targetName
     */
    public void changeBook(String isbn, boolean force, String targetName) {

        LogUtils.i("计时器：当前时间--changeBook="+refFormatNowDate());
        LogUtils.i("书号："+isbn);
        // The config is re-read when forced or when nothing is loaded. With force false, the
        // current mBookData is kept even if it belongs to another ISBN.
        if (force || null == mBookData) {
            mBookData = getBookData(isbn);
        }

        //换书的时候暂停播放
        if (mMeidaManager.isPlaying()) {
            // Pauses the media manager only if it is playing.
            mMeidaManager.pause();
        }

        if (null != pageRecordSet) {
            // Read progress starts again for each book.
            pageRecordSet.clear();
        }

        LogUtils.i("视频控制器："+videoPlayer);
        //换书的时候停掉视频
        if (null != videoPlayer&&videoPlayer.isPlaying()) {
            // Stops video only if a player is set and currently playing.
            videoStop();
        }
        if(AppUtils.isYjsb(isbn)){
            // Yjsb books send the last target to the outer listener again after the switch.
            sendTargetName();
        }

        pageRecordSet = new HashSet<String>();
        if (null != mBookData) {

            LogUtils.e("播放音频：mLastTargetName="+targetName+";isJump="+isJump);
            // Playback starts only when jumps are on. Audio books use the video player when one is
            // set; all other books use the media manager.
            if(isJump) {

                if (AppUtils.isAudio(isbn) && videoPlayer != null) {
                    videoPlayer.changeBook(mBookData, targetName);
                } else {
                    LogUtils.e("开始播放");

                    mMeidaManager.changeBook(mBookData, targetName);

                }
            }
            // These updates run only when the config parsed. A failed parse leaves mLastISBN
            // unchanged and shows a toast.
            mLastISBN = isbn;
            FileManager.getInstance().onBookChange(mBookData);
            bookRecord(isbn);
        } else {
            // Reached when config.json is missing or unreadable; mBookData is then null.
            Toast.makeText(mContext, "加载资源失败", Toast.LENGTH_SHORT).show();
        }

    }

    private void sendTargetName() {
        // Posted so the outer listener gets the target on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mOutTrackerListener!=null){
                    LogUtils.i("识别后：mLastTargetName="+mLastTargetName);
                    mOutTrackerListener.onTracked(mLastTargetName);
                }
            }
        });
    }

    /**
     * 记录书籍资源的读取情况
     *
     * @param isbn
     */
    private void bookRecord(String isbn) {

        // The first load of an ISBN creates a record with both dates set to now and sends
        // firstAdd. Later loads only update the update date.
        BookRecord bookRecord = DbHelper.getInstance().records().load(isbn);

        if (bookRecord == null) {
            bookRecord = new BookRecord(isbn, new Date(), new Date());
            if(mLoadBookListener!=null){
                mLoadBookListener.firstAdd(isbn);
            }
        } else {
            bookRecord.setUpdateDate(new Date());
        }

        // The same call saves both a new record and an updated one.
        DbHelper.getInstance().records().insertOrReplace(bookRecord);
    }

    /**
     * 加载封面
     *
     * @param isbn
     * @param faceImage
     * @param targetName
     */
    private void loadFace(final String isbn, String faceImage, final String targetName) {

        // Read before the cover download starts, so it shows whether extracted files were present
        // at the time of the request.
        final boolean isFirstLoad = isBookDataExist(isbn);
        LogUtils.i( "文件是否存在："+isFirstLoad);
        String facePath = getFacesPath(isbn);
        // The server returns a relative cover path; it is added to the current server domain.
        String url = getServerDomain() + faceImage;
        NetUtils.downloadStartPage(isbn, url, facePath, new NetUtils.LoadBitmapCallback() {
            @Override
            public void onLoad(Bitmap bm) {

                // The bitmap is kept even when isJump is false; only the callback is skipped then.
                mFaceBitmap = bm;
                LogUtils.i("loadFace加载封面：" + bm.isRecycled()+"  回调："+mLoadBookListener);
                if(mLoadBookListener!= null&&isJump) {
                    mLoadBookListener.onFaceLoad(isbn, isFirstLoad, mFaceBitmap, targetName);
                }
            }

            @Override
            public void onFailed(String message) {
                //加载失败，加载默认图片

                if(mLoadBookListener!= null&&isJump&&mLastISBN!=null) {
                    // A failed download shows the default cover, reported under mLastISBN rather
                    // than the requested ISBN. It is skipped when no book has loaded yet.
                    Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.pic_book_default);
                    mLoadBookListener.onFaceLoad(mLastISBN, isFirstLoad, bm, targetName);
                }

            }
        });

    }

    private BookData getBookData(String isbn) {

        // The config lives at books/<isbn>/config.json under the mode root chosen by getBooksPath.
        File bookPathConfig = new File(getBooksPath(isbn)+isbn+File.separator+"config.json");
        if(bookPathConfig.exists()){
            try {
                FileInputStream fis = new FileInputStream(bookPathConfig);
                //创建一个Buffer字符串
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                //每次读取的字符串长度，如果为-1，代表全部读取完毕
                int len = 0;
                //定义一个字节数组，用来存储读取的内容
                byte[] buffer = new byte[200*1024];
                //分段读取文件中所有的内容
                while (true) {
                    // Reads in 200 KB chunks until read returns -1.
                    len = fis.read(buffer);
                    //如果全部读取完毕，返回-1
                    if (len == -1) {
                        break;
                    }
                    // The whole buffer is passed through JniHelper.encryptByte, but only the first
                    // len bytes of the result are kept, so each chunk is transformed on its own.
                    bos.write(JniHelper.encryptByte(buffer), 0, len);
                }
                fis.close();

                // Decodes with the platform default charset. Any read, transform or JSON error
                // falls through to return null.
                return new Gson().fromJson(new String(bos.toByteArray()), BookData.class);
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }



    public String getReadPath() {
        return readPath;
    }

    public void setReadPath(String Path) {
        // Changing a root affects only paths built afterwards; files already stored are not moved.
        readPath = Path;
    }

    public String getLookPath() {
        return lookPath;
    }

    public void setLookPath(String lookPath) {
        this.lookPath = lookPath;
    }

    public String getU3dPath() {
        return u3dPath;
    }

    public void setU3dPath(String u3dPath) {
        this.u3dPath = u3dPath;
    }

    public String getYjsbPath() {
        return yjsbPath;
    }

    public void setYjsbPath(String yjsbPath) {
        this.yjsbPath = yjsbPath;
    }

    public Bitmap getFaceBitmap() {
        return mFaceBitmap;
    }

    public void setmFaceBitmap(Bitmap mFaceBitmap) {
        this.mFaceBitmap = mFaceBitmap;
    }

    public void reset(){
        LogUtils.i("重置：mLastBookISBN");
        // Clears book and target tracking. Setting mLastTargetName to "" makes the next recognised
        // target count as new.
        mLastBookISBN = null;
        mCurTargetName = null;
        mLastTargetName = "";
        LogUtils.i("reset-->mLastTargetName置空");
    }

    public void resetBookIsbn(){
        // The next recognition of the same book then starts onBookChange again.
        mLastBookISBN = null;
    }

    public void check3dAssert(final String isbn, final NetUtils.DownLoadCallback callback,final SharedPreferences mSp) {

        //判断u3d资源是否需要更新
        // 向服务器发送请求,获取目标的u3d版本

        NetUtils.get3DSrc(isbn, new ACallback<Source3DBean>() {

            @Override
            public void onSuccess(Source3DBean data) {

                LogUtils.i("数据信息："+data);
                if (null != data) {

                    final String serverVersion = data.getVersion();
                    // The local version is stored in the given preferences under the server's book
                    // id; "-1" means none has been saved yet.
                    String localVersion = mSp.getString(data.getBookId(), "-1");

                    LogUtils.i("资源是版本：" + "serverVersion=" + serverVersion + "；localVersion=" + localVersion);
                    LogUtils.i("判断信息："+(!serverVersion.equals(localVersion))+";"+!isU3dDataExist(isbn));

                    // 服务器和本地版本不一致或者数据不存在
                    if (!serverVersion.equals(localVersion) || !isU3dDataExist(isbn)) {
                        // 开始更新
                        callback.onUpdate(true);
                        // The new version is saved only when the download and extraction finish,
                        // so an interrupted update is retried next time.
                        downloadU3D(isbn, data.getFileUrl(), new NetUtils.DownLoadCallback() {

                            @Override
                            public void onProgress(String isbn, int progress) {

                                callback.onProgress(isbn, progress);
                            }

                            @Override
                            public void onFinish(String filePath) {

                                LogUtils.i("更新U3D资源完成");
                                // commit writes synchronously before the caller hears onFinish.
                                mSp.edit().putString(data.getBookId(), serverVersion).commit();
                                callback.onFinish(filePath);
                            }

                            @Override
                            public void onFailed(String isbn, int code, String message) {

                                callback.onFailed(isbn, code, message);
                            }

                            @Override
                            public void onStart(String isbn, long length) {

                                callback.onStart(isbn, length);
                            }

                            @Override
                            public void onUpdate(boolean needLoad) {

                                callback.onUpdate(needLoad);
                            }
                        });
                    } else {
                        // 不更新
                        callback.onUpdate(false);
                    }
                } else {
                    // 不更新,
                    callback.onUpdate(false);
                }
            }

            @Override
            public void onFail(int code, String message) {

                // Request failures are reported under the requested ISBN.
                callback.onFailed(isbn, code, message);
            }
        });
    }

    /**
     * 从服务器获取图书
     *
     * @param isbn       图书编号
     * @param targetName
     */
    private void getBookFromServer(final String isbn, final String targetName) {

        // Builds the ISBN query. The image type is chosen in order: U3D → "3D", yjsb or read →
        // "256", otherwise "base". Audio books also send movieCategory "2".
        Map<String, String> value = new HashMap<>();
        value.put("isbn", isbn);
        String imgType;
        if(AppUtils.isU3d(isbn)){
            imgType="3D";
        }else if(AppUtils.isYjsb(isbn) || AppUtils.isRead(isbn)) {
            imgType="256";
        }else{
            imgType="base";
        }
        value.put("imgType", imgType);
        if(AppUtils.isAudio(isbn)){
            value.put("movieCategory","2");
        }
        // The response is parsed as raw JSON first, so the code can be checked before the full
        // model is parsed.
        NetUtils.get(WebConfig.URL_GET_BOOK_ISBN, value, new ACallback<String>() {

            @Override
            public void onSuccess(String data) {

                LogUtils.i("返回结果："+data);
                try {
                    JSONObject jb = new JSONObject(data);
                    int code = jb.getInt("code");

                    LogUtils.i("返回结果：code="+code);
                    // 1000 is the success code. Any other code is sent to listeners unchanged with
                    // an empty message.
                    if (code == 1000) {

                        // Cached first, so for 24 hours checkBooksData can skip the network for
                        // this ISBN.
                        setBooksData(isbn,data);
                        getBook(data,isbn,targetName);
                    } else {
                        if (null != mLoadBookListener) {
                            mLoadBookListener.onFailed(isbn, code, "");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Malformed JSON and request failures both clear loading and report code 0.
                    loadFinish();
                    if (null != mLoadBookListener) {
                        mLoadBookListener.onFailed(isbn, 0, "");
                    }
                }

            }
            @Override
            public void onFail(int code, String message) {
                LogUtils.i("下载失败");
                loadFinish();
                if (null != mLoadBookListener) {
                    mLoadBookListener.onFailed(isbn, 0, "");
                }

            }
        });
    }

    /**
     * 获取图书操作
     *
     * @param data
     * @param isbn
     * @param targetName
     */
    private void getBook(String data,final String isbn,final String targetName){
        BaseResult<BookData> result = null;
        Gson gson = new Gson();
        try {

            // Any parse error leaves result null, which leads to the failure branch at the end.
            result = gson.fromJson(data, new TypeToken<BaseResult<BookData>>() {}.getType());
        } catch (Exception ex) {
            LogUtils.e("结果数据有误");
            ex.printStackTrace();
        }

        LogUtils.i("上一次ISBN:"+ mLastISBN);

        // Going on requires data and a download URL; anything less plays the failure tip.
        if (null != result && result.getData() != null && result.getData().getDownloadUrl() != null) {
            // The cover is refreshed from the server data on every call.
            loadFace(isbn, result.getData().getBaseInfo().getFaceImg(),targetName);
            final BaseResult<BookData> finalResult = result;

            DBBookData dbBookData = DbHelper.getInstance().books().load(isbn);
            //u3d有zip资源的特殊处理
            if(AppUtils.isU3d(isbn) ) {
                // A U3D book opens directly only when its extracted folder exists, a DB row exists
                // and the versions match. Otherwise it shows the download screen and downloads.
                if(isU3dDataExist(isbn)&&dbBookData!=null&&dbBookData.getVersion().equals(result.getData().getBaseInfo().getVersion())){
                    toU3D();
                }else {
                    // The download screen opens before the isLoading check, so it can appear while
                    // another load is running.
                    toDownLoad(result.getData());
                    if(isLoading){
                        return;
                    }
                    setIsloading(true);
                    downloadU3D(isbn, result.getData().getDownloadUrl(), new NetUtils.DownLoadCallback() {
                        @Override
                        public void onStart(String u3disbn, long contentLength) {
                            LogUtils.i("开始下载isLoading="+isLoading);
                            // Remembered so cancleConnet can delete the half-extracted folder.
                            u3dIsbn = u3disbn;
                            DBBookData dbBookData = DbHelper.getInstance().books().load(u3disbn);
                            if (dbBookData != null) {
                                // The content length is stored on the DB row when one exists.
                                dbBookData.setDownloadLength(contentLength);
                                DbHelper.getInstance().books().update(dbBookData);
                            }

                        }

                        @Override
                        public void onProgress(String isbn, int progress) {
                            if (null != mLoadBookListener) {
                                mLoadBookListener.onProgress(isbn, 100, progress);
                            }
                            // 100 is reached only when extraction ends, because downloadU3D maps
                            // download to 0..60 and extraction to 60..100.
                            if (progress == 100) {
                                loadFinish();
                                LogUtils.i("下载完成isLoading="+isLoading);

                                mLastISBN = isbn;
                                // The U3D book data comes from the server response, not from a
                                // local config file.
                                mBookData = finalResult.getData();
                                if (null != mLoadBookListener) {
                                    mLoadBookListener.onFinish(isbn);
                                }
                            }
                        }

                        @Override
                        public void onFailed(String isbn, int code, String message) {
                            loadFinish();
                            if (code == 0) {
                                LogUtils.e("服务器忙，请稍后重试");
                            } else if (code == 5005) {
                                LogUtils.e("网络慢");
                            } else {
                                LogUtils.e("资源下载失败,返回码：" + code);
                            }

                            if (null != mLoadBookListener) {
                                mLoadBookListener.onFailed(isbn, code, message);
                            }
                            // 清除该资源
                            deleteBook(isbn);
                        }
                    });
                }
                // The DB row gets the server version right away; the folder check above still
                // decides whether a matching version must download again.
                updateDbBookData(result, isbn);
            } else {

                // Reset on each non-U3D call and set true only when extracted files or a complete
                // archive are found; read through getIsExsit.
                isexsit = false;
                // 检查本地版本和服务器版本差异
                if (null != dbBookData && dbBookData.getDownloadUrl() != null && dbBookData.getVersion().equals(result.getData().getBaseInfo().getVersion())) {

                    // 服务器和本地版本一致，应该加载，并且如果本地资源不存在，应该提示下载
                    boolean isBookExist = isBookDataExist(isbn);

                    LogUtils.i(  "更换书籍："+isbn + "  资源是否存在："+isBookExist);

                    // Same version and extracted files present: open the mode's screen, then load
                    // the config and start playback.
                    if (isBookExist) {
                        // 数据存在
                        isexsit = true;
                        // 加载
                        LogUtils.i("版本一样，加载本地资源");
                        // jump gets the ISBN as its targetName, so its audio check tests the ISBN.
                        jump(result.getData(),isbn);
                        changeBook(isbn);

                    } else {
                        //判断加密资源是否完好无损
                        boolean isBookEncryptExist = isBookEncryptDataExist(isbn,dbBookData);
                        LogUtils.i(  "更换书籍："+isbn + "  加密资源是否存在："+isBookEncryptExist);
                        // The archive counts as complete when its file length equals the
                        // downloadLength recorded when its download started.
                        if(isBookEncryptExist) {
                            //数据存在
                            isexsit = true;
                            // 解压完成后由 onFinish 跳转（先跳转会与之重复打开界面）
                            getBookFromDisk(isbn,result.getData());
                        }else {
                            // 数据不存在
                            if (isLoading) {
                                return;
                            }
                            // Claims the loading flag right before the download; a load already
                            // running makes this call return.
                            setIsloading(true);
                            downloadBooks(result.getData(),targetName);

                        }

                    }
                } else {
                    // 版本不一样
                    if (isLoading) {
                        return;
                    }
                    // A version mismatch or a missing local row always downloads again, guarded by
                    // the same flag.
                    setIsloading(true);
                    downloadBooks(result.getData(),targetName);
                }
            }
            // The DB row is written even when a download was skipped because another load was
            // running.
            updateDbBookData(result, isbn);
        } else {
            // Any unusable result plays the failure tip, clears loading and reports code 0.
            SoundManager.getInstance().playSound(R.raw.tip_failed);
            loadFinish();
            if (null != mLoadBookListener) {
                mLoadBookListener.onFailed(isbn, 0, "");
            }
        }
    }


    public boolean getIsExsit(){

        // Meaningful only after getBook has run for a non-U3D book.
        return isexsit;
    }

    @NonNull
    private DBBookData updateDbBookData(BaseResult<BookData> result, String isbn) {

        DBBookData dbBookData = DbHelper.getInstance().books().load(isbn);
        if (null == dbBookData) {
            dbBookData = new DBBookData();
            dbBookData.setIsbn(isbn);
            dbBookData.setName(result.getData().getBaseInfo().getBookName());
            dbBookData.setDownloadUrl(result.getData().getDownloadUrl());
            dbBookData.setFaceImage(result.getData().getBaseInfo().getFaceImg());
            dbBookData.setVersion(result.getData().getBaseInfo().getVersion());

            DbHelper.getInstance().books().insert(dbBookData);
        } else {

            dbBookData.setIsbn(isbn);
            dbBookData.setDownloadUrl(result.getData().getDownloadUrl());
            dbBookData.setFaceImage(result.getData().getBaseInfo().getFaceImg());
            dbBookData.setName(result.getData().getBaseInfo().getBookName());
            dbBookData.setVersion(result.getData().getBaseInfo().getVersion());

            DbHelper.getInstance().books().update(dbBookData);
        }
        return dbBookData;
    }

    /**
     * 下载并解压U3D资源
     */
    private void downloadU3D(final String isbn, final String surl, final NetUtils.DownLoadCallback callback) {

        // A local main-looper handler that hides the field of the same name.
        final Handler mHandler = new Handler(Looper.getMainLooper());

        // Downloads into the U3D root and then extracts into the app's external files root.
        NetUtils.download(isbn, surl, getU3dPath(), new NetUtils.DownLoadCallback() {

            @Override
            public void onStart(String u3disbn, long contentLength) {

                callback.onStart(u3disbn, contentLength);
            }

            @Override
            public void onProgress(String isbn, int progress) {

                // 60以下进度为下载中的资源
                progress = progress * 60 / 100;
                // Download progress is scaled to 0..60; e.g. 50 becomes 50 × 60 / 100 = 30.
                publicProgress(isbn, progress);
            }

            // Posts progress to the main thread, and only when a callback was given.
            private void publicProgress(final String isbn, final int progress) {

                if (null != callback) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            callback.onProgress(isbn, progress);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String isbn, int code, String message) {

                // Download failures go to the callback directly, without posting to the main
                // thread.
                callback.onFailed(isbn, code, message);
            }

            @Override
            public void onFinish(final String filePath) {

                // Extraction failure is posted as code 0.
                ArUtils.decompress3DSrc(filePath, mContext.getExternalFilesDir(null).getPath(), new ArUtils.FileProcessCallback() {
                    @Override
                    public void onFailed() {
                        if (null != callback) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(isbn, 0 , "解压错误");
                                }
                            });

                        }
                    }

                    @Override
                    public void onCompress(String temPath, int size, int index) {

                        // 占了60 - 100的进度
                        int progress = (int) (index * 40L / size + 60L);
                        // Extraction fills 60..100 with long arithmetic: entry 5 of 20 gives 5 ×
                        // 40 / 20 + 60 = 70.
                        publicProgress(isbn, progress);

                        if (index == size) {
                            // onFinish is called from the extraction callback directly, not
                            // posted.
                            callback.onFinish(filePath);
                        }
                    }
                });
            }

        });
    }
    /**
     * 启动U3D
     */
    private void toU3D(){
        LogUtils.i("BookManager：启动U3D。" + isJump);
        // Starts the Unity activity when it is not on top and jumps are on. Otherwise the last
        // target is sent to the Unity bridge, and only when one is known.
        if(!(ActivityUtils.getTopActivity() instanceof UnityPlayerActivity) && isJump){
            Intent u3dIntent = new Intent(mContext, UnityPlayerActivity.class);
            u3dIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ActivityUtils.startActivity(u3dIntent);
        }else{
            if(mLastTargetName!=null) {
                U3DBridge.onTrack(mLastTargetName);
            }
        }
    }
    /**
     * 下载界面：启动下载
     */
    private void toDownLoad(BookData data){
        // Sets the recognition flag read by getIsRecognition, not the isRecognit gate that
        // onTracked uses.
        setIsRecogntion(true);
        LogUtils.i("下载界面：启动下载="+data);
        // 调用下载界面
        if(isJump) {
            // The book name is stored for the download screen, and the screen opens only if it is
            // not already on top.
            bookName = data.getBaseInfo().getBookName();
            if (!(ActivityUtils.getTopActivity() instanceof DownloadActivity)) {
                Intent downLoadIntent = new Intent(mContext, DownloadActivity.class);
                downLoadIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                ActivityUtils.startActivity(downLoadIntent);
            }
        }
    }
    public String getBookName(){

        return bookName;
    }

    public  void setBookName(String bookName){

        this.bookName=bookName;
    }

    String bookName; //存放书籍的名字

    public void setEbookIsbn(String ebookIsbn) {
        // Sets the loaded ISBN and a current target with page suffix "_0", so
        // getIsbn(getCurTargetName()) gives back this ISBN.
        this.ebookIsbn = ebookIsbn;
        mLastISBN = ebookIsbn;
        mCurTargetName = ebookIsbn + "_0";
    }

    public String getEbookIsbn() {
        return ebookIsbn;
    }

    private void toplayaudio(String targetName){
        // MyAudioActivity plays video pages in its own player, as DownloadActivity does.
        if (!(ActivityUtils.getTopActivity() instanceof DownloadActivity || ActivityUtils.getTopActivity() instanceof MyAudioActivity)) {
            LogUtils.e("toplayaudio--创建DownloadActivity");
            // Opening the download screen for an audio book turns the recognition flag off.
            setIsRecogntion(false);
            // 调用下载界面
            Intent downLoadIntent = new Intent(mContext, DownloadActivity.class);
            downLoadIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ActivityUtils.startActivity(downLoadIntent);
        }else{
            LogUtils.e("toplayaudio--发送onFinish");
            // When the download or audio screen is already on top, onFinish is sent with the
            // target name in the ISBN slot.
            mLoadBookListener.onFinish(targetName);
        }
    }

    private void toRead(String targetName) {
        // Each launcher below opens its screen only when that screen is not already on top.
        if (!(ActivityUtils.getTopActivity() instanceof ReadActivity)) {
            // 调用点读界面
            Intent downLoadIntent = new Intent(mContext, ReadActivity.class);
            downLoadIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ActivityUtils.startActivity(downLoadIntent);
        }
    }

    private void toAudio() {
        if (!(ActivityUtils.getTopActivity() instanceof MyAudioActivity)) {

            Intent downLoadIntent = new Intent(mContext, MyAudioActivity.class);
            downLoadIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ActivityUtils.startActivity(downLoadIntent);

        }
    }
    /**
     * 启动电子绘本
     */
    private void toLook(){
        LogUtils.i("BookManager：启动电子绘本");
        if(!(ActivityUtils.getTopActivity() instanceof LookActivity)) {
            // 调用看的界面
            Intent downLoadIntent = new Intent(mContext, LookActivity.class);
            downLoadIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ActivityUtils.startActivity(downLoadIntent);
        }
    }
    /**
     * 启动幼教三宝
     */
    private void toYjsb(){
        LogUtils.i("BookManager：启动幼教三宝");
        if(!(ActivityUtils.getTopActivity() instanceof EducationActivity)) {
            Intent downLoadIntent = new Intent(mContext, EducationActivity.class);
            downLoadIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ActivityUtils.startActivity(downLoadIntent);
        }
    }
    public void setIsJump(boolean isJump) {
        this.isJump = isJump;
    }
    /**
     * Chooses the screen for the current mode, only when jumps are on: LOOK opens the download
     * screen, YJSB opens education, READ opens audio or read depending on the value given. U3D
     * mode is handled in getBook.
     */
    private void jump(BookData data,String targetName) {

        LogUtils.i("计时器：当前时间--jump="+refFormatNowDate());
        // 根据当前模式跳转界面
        bookName=data.getBaseInfo().getBookName();
        LogUtils.i("跳转控制器："+isJump);

        if (currentItem == AppContants.LOOK&&isJump) {
            // 调用下载界面
            toDownLoad(data);
        }else if(currentItem == AppContants.YJSB&&isJump){
            toYjsb();
        }else if(currentItem == AppContants.READ&&isJump){
            if (AppUtils.isAudio(targetName)) {
                toplayaudio(targetName);
            }else {
                toRead(targetName);
            }
        }
    }
    /**
     * The single place, besides setIsloading, that clears the loading flag.
     */
    private void loadFinish() {

        LogUtils.e("结束下载");
        isLoading = false;
    }

    /**
     * The most recent download client, kept so cancleConnet can cancel its calls.
     */
    OkHttpClient httpClient;
    /**
     * ISBN of the most recent book download, deleted on cancel and then cleared.
     */
    String  downloadIsbn;
    String  u3dIsbn;
    /**
     * Server data of the last book download started; loadBook downloads it and the progress
     * callback assigns it to mBookData.
     */
    private BookData currentResult;
    /**
     * Only stored and returned by the accessors below.
     */
    private boolean isLoad;

    private void downloadBooks(BookData result, String targetName) {

        toDownLoad(result);
        String isbn = result.getBaseInfo().getIsbn();
        // Old files are deleted before the new download, so stale data cannot pass
        // isBookDataExist.
        FileManager.getInstance().deleteBook(isbn);

        LogUtils.i("下载监听："+mLoadBookListener);
        if (null != mLoadBookListener) {
            mLoadBookListener.onStart(isbn);
            mLoadBookListener.onNameLoad(isbn, result.getBaseInfo().getBookName());
        }

        loadFace(isbn, result.getBaseInfo().getFaceImg(),targetName);
        // Kept so loadBook, which is public, can also restart this download later.
        currentResult=result;

        SoundManager.getInstance().playSound(R.raw.tip_finding_book);
        LogUtils.i("当前isbn="+isbn+";currentItem="+currentItem);

        loadBook();

    }

    public void setIsLoad(boolean isLoad){
        this.isLoad=isLoad;
    }

    public boolean getIsLoad(){
        return isLoad;
    }

    public void loadBook(){
        LogUtils.i("下载图书：开始:isLoading="+isLoading);
        SoundManager.getInstance().playSound(R.raw.tip_downloading);
        // Needs currentResult, which downloadBooks sets; downLoadBooks returns without any
        // callback when the URL is null.
        downLoadBooks(currentResult, new NetUtils.DownLoadCallback() {
            @Override
            public void onStart(String isbn, long contentLength) {
                // 在这里记入书籍的长度,用于后续判断资源是否完整
                DBBookData dbBookData = DbHelper.getInstance().books().load(isbn);
                LogUtils.i("下载图书：dbBookData="+dbBookData);
                if (dbBookData != null) {
                    // The length stored here is what isBookEncryptDataExist compares the archive
                    // file against later.
                    dbBookData.setDownloadLength(contentLength);
                    DbHelper.getInstance().books().update(dbBookData);
                }
            }

            @Override
            public void onProgress(String isbn, int progress) {
                if (null != mLoadBookListener) {
                    mLoadBookListener.onProgress(isbn, 100, progress);
                }

                // 100 arrives only after the last extracted entry (60 + 40).
                if (progress == 100) {

                    // 完成并改变当前图书下载请求

                    LogUtils.i("下载完成");
                    // The server data is assigned first, then changeBook(isbn, true) replaces it
                    // with the parsed config. A config that cannot be read leaves mBookData null
                    // and shows a toast.
                    mBookData = currentResult;
                    loadFinish();
                    if (null != mLoadBookListener) {
                        mLoadBookListener.onFinish(isbn);
                    }

                    changeBook(isbn, true);
                    LogUtils.i("mLoadBookListener=" + mLoadBookListener);
                }
            }

            @Override
            public void onFinish(String isbn) {

                loadFinish();
            }

            @Override
            public void onFailed(String isbn, int code, String message) {

                // On failure the files and the cached server JSON are both deleted, so the next
                // recognition asks the server again.
                loadFinish();
                if (code == 0) {
                    LogUtils.e("服务器忙，请稍后重试");
                } else if (code == 5005) {
                    LogUtils.e("网络慢");
                } else {
                    LogUtils.e("资源下载失败,返回码：" + code);
                }

                if (null != mLoadBookListener) {
                    mLoadBookListener.onFailed(isbn, code, message);
                }
                FileManager.getInstance().deleteBook(isbn);
                //删除数据库的链接
                LogUtils.i("删除无效链接");
                LitePal.deleteAll(BooksData.class, "bookIsbn=?", isbn);
            }
        });
    }

    public void setIsloading(boolean isloading){
        LogUtils.i("给isLoading赋值："+isloading);
        // Also used by cancleConnet and by getBook before each download.
        isLoading = isloading;
    }
    /**
     * 判断是否正在下载
     *
     * @return
     */
    public boolean getIsloading() {
        LogUtils.i("下载图书的控制器："+isLoading);
        return isLoading;
    }

    /**
     * Makes onPause do its release work once until the next onResume.
     */
    boolean isPasue;
    public void onResume() {

        isPasue = false;
        // Registers the tracker again after a pause.
        connectAr();

    }

    public void stop() {
        // Unregisters the tracker first, then pauses the media manager.
        releaseAr();
        if(null!=mMeidaManager) {
            mMeidaManager.onPause();
        }
    }

    public boolean getMediaMangerState() {

        return mMeidaManager.isPlaying();
    }
    public void colseMediaManager() {
        if(null!=mMeidaManager) {
            // Pauses rather than stops; openMeidaManger resumes.
            mMeidaManager.onPause();
        }
    }

    public void openMeidaManger() {

        if(null!=mMeidaManager) {

            mMeidaManager.onResume();
        }
    }

    public void stopMeida() {
        if(null!=mMeidaManager) {
            mMeidaManager.onStop();
        }
    }

    public void startMeida() {

        if(null!=mMeidaManager) {
            mMeidaManager.onStart();
        }
    }

    public void setCurTargetName(String targetName) {
        // Forwards to the media manager only. The target field is set by setmCurTargetName.
        if(null!=mMeidaManager) {
            mMeidaManager.setCurTargetName(targetName);
        }
    }


    public void onPause() {

        // Book and target state is cleared on every call, even a repeated one. Only the first call
        // since onResume releases AR and pauses media.
        mLastTargetName="";
        mLastBookISBN=null;
        mLastISBN=null;
        mBookData=null;

        if (isPasue) {
            return;
        }
        LogUtils.i(TAG + "  onPause");
        isPasue = true;
        stop();
    }


    public void releaseAr() {

        LogUtils.i(TAG + "  releaseAr");
        // Removes the listener registered by connectAr under the same TAG.
        WebArManager.getInstance().unRegistTrackerListener(TAG);
    }

    /**
     * 判断本地书籍资源目录中是否存在文件
     */
    public boolean isBookDataExist(String isbn) {

        //鹦鹉学舌有一些资源包是视频，判断存在的资源根据特定格式的文件路径决定搜索路径
        String filePath = AppUtils.isAudio(isbn)? "/movie" :"/img";

        // Audio books look for books/<isbn>/movie, others for books/<isbn>/img. The result is true
        // only for a directory with at least one entry.
        File file = new File(getBooksPath(isbn)+isbn+filePath);
        return file.exists() && file.isDirectory() && null != file.listFiles() && file.listFiles().length > 0;
    }

    public boolean isU3dDataExist(String isbn) {

        // True only when the U3D folder for this ISBN exists and has at least one entry.
        File file = new File(getU3dPath() + "/" + isbn);
        LogUtils.i("u3d资源路径："+file.getPath());
        return file.exists() && file.isDirectory() && null != file.listFiles() && file.listFiles().length > 0;
    }

    /**
     * 断开ar连接
     */
    public void dispose(boolean remind) {
        // Disconnects the AR connection; remind is passed to the tracker manager unchanged.
        WebArManager.getInstance().disconnect(remind);
    }

    public String getBooksPath(String isbn){
        // Look ISBNs use the look root and yjsb ISBNs the yjsb root. Every other ISBN, including
        // read, audio and U3D, uses the read root.
        return AppUtils.isLook(isbn)? getLookPath() +"/books/" : AppUtils.isYjsb(isbn)?
                getYjsbPath() +"/books/":getReadPath() +"/books/";
    }
    public String getOriginPath(String isbn){
        // Holds downloaded archives before they are decrypted and extracted into books/.
        return  AppUtils.isLook(isbn)? getLookPath() +"/origin/" : AppUtils.isYjsb(isbn)?
                getYjsbPath() +"/origin/":getReadPath() +"/origin/";
    }
    public String getFacesPath(String isbn){
        // Covers for each mode go in a face folder under that mode's books folder.
        return  AppUtils.isLook(isbn)? getLookPath() +"/books/face/" : AppUtils.isYjsb(isbn)?
                getYjsbPath() +"/books/face/":getReadPath() +"/books/face/";
    }

    public boolean isBookEncryptDataExist(String isbn,DBBookData dbBookData) {

        String urlAddress = dbBookData.getDownloadUrl();
        // dbBookData must not be null. The archive name is the URL's last segment with its leading
        // slash, matching how downLoadBooks names the file.
        String name = urlAddress.substring(urlAddress.lastIndexOf("/"),urlAddress.length());
        String originPath = getOriginPath(isbn)+name;
        File file = new File(originPath);
        LogUtils.i("加密资源路径："+file.getPath());
        // A file whose length differs from the recorded download length, including a partial
        // download, is treated as missing.
        return file.exists() && file.length() == dbBookData.getDownloadLength();
    }

    /**
     * 取消下载
     */
    public void cancleConnet(){
        LogUtils.e("执行了取消下载方法");
        // Resets extraction, cancels all calls on the last HTTP client and every NetUtils request,
        // then deletes partial results.
        ArUtils.reset();

        if (httpClient!=null){
            httpClient.dispatcher().cancelAll();
        }
        NetUtils.cancleConnet();

        if(u3dIsbn!=null){
            // Deletes only the U3D folder, through deleteBook.
            deleteBook(u3dIsbn);
            u3dIsbn = null;
        }
        if (currentResult!=null && downloadIsbn != null){
            // Book files are deleted only when a book download has been started.
            FileManager.getInstance().deleteBook(downloadIsbn);
            downloadIsbn=null;
        }
        // Clears loading and the recognised ISBN, so showing the same book again starts loading
        // again.
        setIsloading(false);
        resetBookIsbn();
    }

    /**
     * 下载zip文件的处理
     */
    public void downLoadBooks(final BookData result, final NetUtils.DownLoadCallback callback){

        // Downloads the archive with OkHttp into the origin folder, then decrypts and extracts it
        // into books/. Every callback is posted to the main thread.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        String url = result.getDownloadUrl();
        // A null URL returns without calling the callback.
        if(url == null){
            return;
        }
        final Request request = new Request.Builder()
                .url(url)
                .build();
        LogUtils.i("下载文件的路径:"+url);

        // A new client for each download; cancleConnet reaches only the newest one.
        httpClient=new OkHttpClient();
        final String isbn=result.getBaseInfo().getIsbn();
        // Remembered so cancleConnet can delete this book's files.
        downloadIsbn=isbn;
        // Callbacks run on an OkHttp background thread, so the file work below runs off the main
        // thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtils.i("下载失败："+e.getMessage());
                if (null != callback) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onFailed(isbn, 0, e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                //下载文件
                FileOutputStream fos = null;
                InputStream is = null;
                byte[] buffer = new byte[200*1024];

                try{
                    // Any status other than 200 is reported with that status as the code and no
                    // file is written.
                    if (response.code() != 200) {
                        LogUtils.i("下载失败："+response.code());
                        if (null != callback) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(isbn, response.code(), "");
                                }
                            });
                        }
                        response.close();
                        return;
                    }
                    is = response.body().byteStream();

                    // The file name is the URL's last segment with its leading slash.
                    String fileName = url.substring(url.lastIndexOf("/"));

                    //创建文件
                    File file = new File(getOriginPath(result.getBaseInfo().getIsbn())+fileName);
                    // Creates the origin folder on the first download.
                    if(!file.getParentFile().exists()){
                        file.getParentFile().mkdirs();
                    }
                    fos = new FileOutputStream(file);

                    // The length goes to onStart, which stores it for the completeness check in
                    // isBookEncryptDataExist.
                    final long total = response.body().contentLength();
                    if (null != callback) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onStart(isbn, total);
                            }
                        });
                    }

                    long current = 0;
                    int len;
                    while((len = is.read(buffer)) != -1 ){
                        fos.write(buffer, 0, len);
                        current += len;
                        // Download progress is current × 60 ÷ total; e.g. 3 MB of 10 MB gives 18.
                        // Only values below 60 are published here; 60 is published once after the
                        // loop.
                        int temProgress = (int) ((current * 60) / total);

                        if (temProgress < 60) {
                            publicProgress(temProgress);
                        }
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                    // 下载完成占总进度的60%
                    publicProgress(60);

                    //解压zip文件
                    ArUtils.encrypt(file.getPath(), result.getBaseInfo().getIsbn(),getBooksPath(result.getBaseInfo().getIsbn()), new ArUtils.FileProcessCallback() {

                        @Override
                        public void onFailed() {
                            if (null != callback) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        // Reports response.code(), which is 200 at this point,
                                        // with an extraction-failed message.
                                        callback.onFailed(isbn, response.code(), "解压失败");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCompress(String temPath, int size, int index) {

                            // 解压占剩余的40%
                            int temProgress = (int) (index * 40L / size + 60L);
                            // Extraction fills 60..100; the last entry gives exactly 100, which
                            // loadBook treats as completion.
                            publicProgress(temProgress);
                        }

                    });
                }catch(SocketTimeoutException io) {
                    try {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                // A timeout is reported as 5005, the code loadBook logs as a slow
                                // network.
                                callback.onFailed(isbn, 5005, "下载失败");
                            }
                        });

                        io.printStackTrace();
                    } finally {

                        if (null != fos) {
                            try {
                                fos.close();
                            } catch (IOException fe) {
                                fe.printStackTrace();
                            }
                        }

                        if (null != is) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    try {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Any other exception during download or extraction setup is also
                                // reported as 5005.
                                callback.onFailed(isbn, 5005, "下载失败");
                            }
                        });

                        e.printStackTrace();
                    } finally {
                        if (null != fos) {
                            try {
                                fos.close();
                            } catch (IOException io) {
                                io.printStackTrace();
                            }
                        }

                        if (null != is) {
                            try {
                                is.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }finally {
                    // Closes the streams again after any path; closing a file stream twice has no
                    // effect.
                    if(fos!=null){
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(is!=null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            private void publicProgress(final int temProgress) {
                // Posts progress to the main thread, and only when a callback was given.
                if (null != callback) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onProgress(isbn, temProgress);
                        }
                    });
                }
            }
        });
    }

    /**
     * 监听书籍资源状况
     *
     * @param key
     * @param listener
     */
    public void registLoadBookListener(String key, LoadBookListener listener) {

        // Registering a key again replaces its earlier listener.
        if (mLoadBookListeners.containsKey(key)) {
            mLoadBookListeners.remove(key);
        }

        mLoadBookListeners.put(key, listener);
    }

    // 去掉监听书籍资源
    public void unRegistLoadBookListener(String key) {

        mLoadBookListeners.remove(key);
    }

    public void setIsRecognt(boolean isRecognt) {
        // This is the gate onTracked checks; it is separate from isRecognition.
        isRecognit = isRecognt;
    }
    private boolean isRecognit=false;

    public void setCurrentItem(int currentItem) {
        // Stores the mode and sends message type 5 with one byte: 0 for READ, 1 for LOOK, 2 for
        // YJSB, 3 for U3D. Any other value is stored but sends nothing.
        this.currentItem = currentItem;
        switch (currentItem){
            case AppContants.READ:
                sendMessage((byte) 5, new byte[]{0});
                break;
            case AppContants.LOOK:
                sendMessage((byte) 5, new byte[]{1});
                break;
            case AppContants.YJSB:
                sendMessage((byte) 5, new byte[]{2});
                break;
            case AppContants.U3D:
                sendMessage((byte) 5, new byte[]{3});
                break;
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * READ is the default mode.
     */
    private int currentItem=AppContants.READ;
    private boolean isRecognition=false;
    public void setIsRecogntion(boolean isRecognition) {
        this.isRecognition = isRecognition;
    }
    public boolean getIsRecognition() {
        return this.isRecognition ;
    }

    /**
     * 清除数据
     *
     * @param isbn
     */
    public void deleteBook(String isbn) {

        // Deletes only the U3D folder for the ISBN; book folders are deleted through FileManager
        // instead.
        File dir = new File(getU3dPath() + "/" + isbn);
        if (dir.exists() && dir.isDirectory()) {
            FileManager.getInstance().deleteDirectory(dir);
        }
    }

    public void setIsYjsbPlay(boolean isYjsbPlay) {
        mMeidaManager.setIsYjsbPlay(isYjsbPlay);
    }

    public void sendMessage(byte type, byte[] data) {
        LogUtils.i("传递的数据："+data);
        // Forwards the type and data bytes to the AR tracker manager unchanged.
        WebArManager.getInstance().sendMessage(type, data);
    }

    /**
     * 返回当前时间毫秒数
     *
     */
    public long refFormatNowDate() {

        // Epoch milliseconds, used only in the timing logs.
        return System.currentTimeMillis();
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the time a cached server response stays valid.
     */
    private long overtime=24*60*60*1000;

    /**
     * 查询服务器上一次请求缓存数据是否还在有效期
     *
     * @param isbn
     * @param targetName
     */
    public void checkBooksData(final String isbn, final String targetName){

        // Looks up the cached server JSON for this ISBN.
        List<BooksData> booksDatas = LitePal.where("bookIsbn = ?", isbn).find(BooksData.class);

        if(booksDatas.size()>0){
            LogUtils.i("查询存储的数据信息："+booksDatas.get(0).toString());
            long saveTime = booksDatas.get(0).getBookTime();
            long elapsedTime = System.currentTimeMillis()-saveTime;

            LogUtils.i("存储时间："+saveTime +";超出时间："+ elapsedTime+";过期时间："+overtime);
            // Example: a response saved 25 h ago gives 90,000,000 ms > 86,400,000, so the server
            // is asked again. Anything newer reuses the cached JSON without a request.
            if(elapsedTime>overtime){
                getBookFromServer(isbn,targetName);
            }else{
                getBook(booksDatas.get(0).getBookData(),isbn,targetName);
            }
        }else{
            getBookFromServer(isbn,targetName);
        }
    }
    /**
     * The most cached server responses kept before the first row is deleted.
     */
    private static int LITEPAL_SIZE = 50;
    private void setBooksData(String isbn,String data){

        BooksData bd = new BooksData();
        bd.setBookData(data);
        bd.setBookIsbn(isbn);
        bd.setBookTime(System.currentTimeMillis());
        // Inserts or updates the row for this ISBN, with the current time as the cache time.
        bd.saveOrUpdate("bookIsbn = ?", isbn);

        int count = LitePal.count(BooksData.class);
        LogUtils.i("存储了--"+count+"--条数据。");
        // Above 50 rows, the row LitePal returns first is deleted. One row goes per save, so 51
        // rows become 50.
        if(count > LITEPAL_SIZE){
            BooksData books = LitePal.findFirst(BooksData.class);
            LitePal.deleteAll(BooksData.class, "bookIsbn = ?", books.getBookIsbn());
        }
    }

    public boolean isSocketConnected(){
        // Asks the AR tracker manager directly.
        return WebArManager.getInstance().isSocketConnected();
    }

    public byte getDeviceType() {
        return WebArManager.getInstance().getDeviceType();
    }

    /**
     * A volatile flag that this class only stores and returns.
     */
    private volatile boolean isLookToConnectFail = false;
    public void setLookToConnectFail(boolean lookToConnectFail) {
        isLookToConnectFail = lookToConnectFail;
    }
    public boolean getLookToConnectFail() {
        return this.isLookToConnectFail;
    }

    /**
     * A volatile flag, true by default, that this class only stores and returns.
     */
    private volatile boolean isMainActivity = true;
    public void setIsMainActivity(boolean isMainActivity) {
        this.isMainActivity = isMainActivity;
    }
    public boolean getIsMainActivity() {
        return this.isMainActivity;
    }

    public boolean isDesignative(){
        // Always true, so in onTracked an audio target in READ mode depends only on isAudio.
        return true;
    }

    /**
     * Injected through setVideoPlayer. Each video method below does nothing while it is null.
     */
    private VideoPlayer videoPlayer;
    public void videoResume() {

        if (null != videoPlayer) {
            videoPlayer.resume();
        }
    }

    public void videoPause() {
        if (null != videoPlayer) {
            videoPlayer.pause();
        }
    }

    public void videoStop() {

        if (null != videoPlayer) {
            videoPlayer.stop();
        }
    }

    public void videoReplay() {
        if (null != videoPlayer) {
            videoPlayer.start();
        }
    }
    public void videoDestory() {
        // Stops and destroys the player, then drops it, so later video calls do nothing until
        // setVideoPlayer is called again.
        if (null != videoPlayer) {
            videoPlayer.stop();
            videoPlayer.onDestory();
            videoPlayer=null;
        }
    }

    MyVideoPlayLinstener videoPlayLinstener;

    public void setVideoPlayerListener(MyVideoPlayLinstener videoPlayLinstener) {

        this.videoPlayLinstener = videoPlayLinstener;

        // Needs a player set by setVideoPlayer first. The wrapper calls the base behaviour, then
        // the caller's listener.
        videoPlayer.setOutPlayListener(new MyVideoPlayLinstener() {

            @Override
            public void playOver() {

                super.playOver();
                BookManager.this.videoPlayLinstener.playOver();
            }

            @Override
            public void playStart() {

                super.playStart();
                BookManager.this.videoPlayLinstener.playStart();
            }
            @Override
            public void playLoad() {

                super.playLoad();
                BookManager.this.videoPlayLinstener.playLoad();
            }
        });
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        // Must be called before setVideoPlayerListener and before any audio-book playback.
        this.videoPlayer = videoPlayer;
    }

    /**
     * 分页获取电子书列表
     * @param pageNum
     * @param pageSize
     * @param callBack
     */
    public void getBookList(int pageNum,int pageSize, final CallBack callBack){
        // Sends the page number and page size as strings.
        Map<String, String> value = new HashMap<>();
        value.put("pageNum",String.valueOf(pageNum));
        value.put("pageSize",String.valueOf(pageSize));
        NetUtils.get("m-server/api/app/listElecBookPage", value, new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("返回结果："+data);
                try {
                    JSONObject jb = new JSONObject(data);
                    int code = jb.getInt("code");
                    LogUtils.i("返回结果：code="+code);
                    // On code 1000, data.list is passed on as a raw JSON string together with
                    // data.count. Any other code, a parse error or a request failure calls fail().
                    if (code == 1000) {
                        JSONObject dataobj = jb.getJSONObject("data");
                        String list = dataobj.getString("list");
                        int count = dataobj.getInt("count");
                        callBack.success(list,count);
                    }else{
                        callBack.fail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.fail();
                }
            }

            @Override
            public void onFail(int i, String s) {
                callBack.fail();
            }
        });
    }
    /**
     * Callback for getBookList: success gets the list JSON and the total count.
     */
    public interface CallBack{
        void success(String json,int count);
        void fail();
    }


}
