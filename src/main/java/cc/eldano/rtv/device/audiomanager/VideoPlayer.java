/*
 * Plays the video tied to a book page through an IjkVideoManager and reports loading, start and
 * end to a MyVideoPlayLinstener. changeBook stores the book and finds the page's video with
 * getVideoInfoBean. getVideoPath turns that video's dataPath into a local file path, and loadVideo
 * passes the path to the view. start(targetName) repeats the lookup on the stored book. The outer
 * listener is called without a null check, so setOutPlayListener must come before loadVideo or any
 * player callback.
 */
package cc.eldano.rtv.device.audiomanager;

import cc.eldano.rtv.device.BookManager;
import cc.eldano.utils.LogUtils;
import cc.eldano.utils.beans.BookData;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer {
    private IjkVideoManager ijkPlayer;
    private BookData mBookData;


    private MyVideoPlayLinstener outPlayerListener;

    public VideoPlayer(IjkVideoManager ijkPlayer){
        this.ijkPlayer = ijkPlayer;
        try {
            // Loads the native libraries and starts profiling; an exception here is only logged.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        }catch (Exception e){
            LogUtils.i("视频播放器初始化异常");
        }
        // Set before any player exists, so createPlayer attaches every callback of this listener.
        ijkPlayer.setListener(videoPlayerListener);
    }

    private String LastPath;

    public void loadVideo(String path,String targetName) {
        LogUtils.i("视频播放器：path="+path+";LastPath="+LastPath);
        // Target names ending in "_0" skip the loading notice: "p3_0" stays silent, "p3_1" calls
        // playLoad.
        if(!targetName.endsWith("_0")){
            outPlayerListener.playLoad();
        }
        LastPath = path;
        // The view skips reloading when the path equals the one it already plays.
        ijkPlayer.setVideoPath(path);
    }

    public void start(){
        ijkPlayer.start();
    }

    public void resume(){
        ijkPlayer.resume();
    }

    public void pause(){
        ijkPlayer.pause();
    }

    public void stop(){
        ijkPlayer.stop();
    }

    public void release(){
        ijkPlayer.release();
    }

    public boolean isPlaying(){
        return ijkPlayer.isPlaying();
    }

    /**
     * Clears the remembered path, then releases the view's player and surface.
     */
    public void onDestory(){
        LastPath = null;
        release();
    }



    VideoPlayerListener videoPlayerListener = new VideoPlayerListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Forwards the view's prepared event as the outer playStart.
            outPlayerListener.playStart();
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {

        }

        @Override
        public void onCompletion(IMediaPlayer mp) {

            // Forwards completion as the outer playOver.
            outPlayerListener.playOver();
            LogUtils.i("播放状态："+ijkPlayer.isPlaying());
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onSeekComplete(IMediaPlayer mp) {

        }
    };

    public void changeBook(BookData bookData,String targetName){
        LogUtils.i("播放targetName="+targetName);
        this.mBookData = bookData;
        String videoPath = getVideoPath(bookData, targetName);
        if (videoPath != null) {
            loadVideo(videoPath,targetName);
        }
    }

    /**
     * Reuses the book from the last changeBook; does nothing before one has been set.
     */
    public void start(String targetName){
        if(mBookData!=null){
            String videoPath = getVideoPath(mBookData, targetName);
            if (videoPath != null) {
                loadVideo(videoPath,targetName);
            }
        }
    }
    private String getVideoPath(BookData bookData, String pageName) {
        BookData.VideoInfoBean videoInfoBean = getVideoInfoBean(bookData, pageName);
        if(videoInfoBean==null)return null;
        String dataPath = videoInfoBean.getDataPath();
        LogUtils.i("视频路径1："+dataPath);
        // The first two path segments are dropped: "a/b/video/x.mp4" gives slashes at 1 and 3 and
        // the path readPath + "/books/" + isbn + "/video/x.mp4"; fewer than two slashes yields
        // null.
        int firstSlash = dataPath.indexOf("/");
        int secondSlash = dataPath.indexOf("/", firstSlash + 1);
        if(secondSlash==-1){
            return null;
        }else{
            String videoPath = BookManager.getInstance().getReadPath() + "/books/" + bookData.getBaseInfo().getIsbn()
                    + dataPath.substring(secondSlash);
            LogUtils.i("视频路径："+videoPath);
            return videoPath;
        }
    }


    /**
     * Returns the first video where any readImgPath file name without extension equals pageName,
     * for example "imgs/p12.jpg" matches "p12". Paths lacking a slash or dot are skipped, and null
     * means no match.
     */
    private BookData.VideoInfoBean getVideoInfoBean(BookData bookData, String pageName){

        for(int j = 0; j<bookData.getMovieInfo().size();j++){
            BookData.VideoInfoBean videoInfoBean = bookData.getMovieInfo().get(j);
            List<String> readImgPath = videoInfoBean.getReadImgPath();
            for(String path:readImgPath){
                LogUtils.i("视频比对路径：path:"+path);
                int slash = path.lastIndexOf("/");
                int dot = path.lastIndexOf(".");
                if(slash==-1||dot==-1){
                    continue;
                }
                String imgName = path.substring(slash+1, dot);
                LogUtils.i("视频比对文件名称：pageName:"+imgName);
                if(imgName.equals(pageName)){
                    return videoInfoBean;
                }
            }
        }
        return null;
    }

    public void setOutPlayListener(MyVideoPlayLinstener listener){
        outPlayerListener = listener;
    }
}
