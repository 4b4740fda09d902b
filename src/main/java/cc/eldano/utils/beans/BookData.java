/*
 * Models a book's configuration: base info, audio segments and video segments, plus a download
 * address. The nested beans only hold values. With no setters or constructors taking arguments,
 * the fields are filled by reflection, so each field name must match its JSON key, and a list
 * missing from the JSON stays null.
 */
package cc.eldano.utils.beans;

import java.util.List;

/**
 * 图书数据，即书包中 config.json 的内容（也是服务器 getBookInfoByIbsn 的 data）。
 */
public class BookData extends BaseBean {

    private BaseInfoBean baseInfo;
    private List<MusicInfoBean> musicInfo;
    /**
     * Read from the key movieInfo but holds VideoInfoBean entries, the same type that the
     * getMovieInfo list returns.
     */
    private List<VideoInfoBean> movieInfo;
    private String downloadUrl;

    public BaseInfoBean getBaseInfo() {
        return baseInfo;
    }

    public List<MusicInfoBean> getMusicInfo() {
        return musicInfo;
    }

    public List<VideoInfoBean> getMovieInfo() {
        return movieInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public static class BaseInfoBean extends BaseBean {
        private String isbn;
        private String bookName;
        private String faceImg;
        private String version;

        public String getIsbn() {
            return isbn;
        }

        public String getBookName() {
            return bookName;
        }

        public String getFaceImg() {
            return faceImg;
        }

        public String getVersion() {
            return version;
        }
    }

    /** 一段音频：起止时间（毫秒）及其对应的页面图片 */
    public static class MusicInfoBean extends BaseBean {
        private long startTime;
        private long endTime;
        private List<String> readImgPath;

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public List<String> getReadImgPath() {
            return readImgPath;
        }
    }

    /** 一段视频：文件路径及其对应的页面图片 */
    public static class VideoInfoBean extends BaseBean {
        private String dataPath;
        private List<String> readImgPath;

        public String getDataPath() {
            return dataPath;
        }

        public List<String> getReadImgPath() {
            return readImgPath;
        }
    }
}
