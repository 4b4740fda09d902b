/*
 * Mutable bean for one row of DbHelper's books table. Each field maps to the column of the same
 * name, written by values() and read back by read().
 */
package cc.eldano.rtv.device.db.beans;

/**
 * 本地已下载书籍的信息，downloadLength 为加密资源包的长度，用于判断资源是否完整
 */
public class DBBookData {

    private String isbn;
    private String name;
    private String downloadUrl;
    private String faceImage;
    private String version;
    /**
     * Stays 0 until set; it is stored in the INTEGER column downloadLength.
     */
    private long downloadLength;

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    @Override
    public String toString() {
        // Leaves out faceImage.
        return "DBBookData{isbn=" + isbn + ", name=" + name + ", version=" + version
                + ", downloadUrl=" + downloadUrl + ", downloadLength=" + downloadLength + '}';
    }
}
