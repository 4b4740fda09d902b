/*
 * Holds the data part of the 3D resource response, which NetUtils.getData parses for get3DSrc;
 * Gson fills these fields.
 */
package cc.eldano.utils.beans;

/** U3D 资源信息 */
public class Source3DBean extends BaseBean {

    private String bookId;
    private String version;
    private String fileUrl;

    public String getBookId() {
        return bookId;
    }

    public String getVersion() {
        return version;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
