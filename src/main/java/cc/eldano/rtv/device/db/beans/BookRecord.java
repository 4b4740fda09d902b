/*
 * Reading record for one isbn, with the first and the latest open time; only updateDate can change
 * after construction.
 */
package cc.eldano.rtv.device.db.beans;

import java.util.Date;

/**
 * 书籍的阅读记录：首次和最近一次打开的时间
 */
public class BookRecord {

    private String isbn;
    private Date createDate;
    private Date updateDate;

    /**
     * No null checks; DbHelper's records table calls getTime on both dates when saving.
     */
    public BookRecord(String isbn, Date createDate, Date updateDate) {
        this.isbn = isbn;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

    public String getIsbn() {
        return isbn;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
