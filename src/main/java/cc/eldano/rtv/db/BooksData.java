/*
 * LitePal row caching one server book lookup: the isbn, the response text and the save time, which
 * is compared later to tell whether the cache has expired.
 */
package cc.eldano.rtv.db;

import org.litepal.crud.LitePalSupport;

/**
 * 服务器书籍查询结果的缓存（LitePal），bookTime 为保存时间，用于判断是否过期
 */
public class BooksData extends LitePalSupport {

    private String bookIsbn;
    private String bookData;
    private long bookTime;

    public String getBookIsbn() {
        return bookIsbn;
    }

    public void setBookIsbn(String bookIsbn) {
        this.bookIsbn = bookIsbn;
    }

    public String getBookData() {
        return bookData;
    }

    public void setBookData(String bookData) {
        this.bookData = bookData;
    }

    public long getBookTime() {
        return bookTime;
    }

    public void setBookTime(long bookTime) {
        this.bookTime = bookTime;
    }

    @Override
    public String toString() {
        // Prints the whole cached response text.
        return "BooksData{bookIsbn=" + bookIsbn + ", bookTime=" + bookTime + ", bookData=" + bookData + '}';
    }
}
