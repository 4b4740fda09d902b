/*
 * Keeps at most five book resources on disk, tracked by isbn in an LruCache whose eviction deletes
 * that book's directory, cover image and origin file. init builds the cache and refills it from a
 * JSON set of isbns kept in SharedPreferences, skipping books whose directory is gone.
 * onBookChange marks a book as most recently used and persists the key set through save. Every
 * file is deleted by first renaming it with a timestamp suffix.
 */
package cc.eldano.rtv.device.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LruCache;

import cc.eldano.rtv.device.BookManager;
import cc.eldano.utils.AppUtils;
import cc.eldano.utils.LogUtils;
import cc.eldano.utils.beans.BookData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 文件管理
 */

public class FileManager {
    /**
     * Each entry has size 1 (see sizeOf), so this counts books, not bytes.
     */
    public static final int MAX_SIZE = 5;

    private static final String SP_KEY_BOOK_LIST = "sp_book_list";
    private static FileManager instance;
    SharedPreferences fileSp;
    LruCache<String, String> mCache;

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private FileManager() {
        fileSp = BookManager.getInstance().getSharedPreferences("file_sp");
    }

    public void init() {
        mCache = new LruCache<String, String>(MAX_SIZE) {
            @Override
            protected int sizeOf(String key, String value) {
                return 1;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, String oldValue, String newValue) {
                LogUtils.i("evicted:" + evicted + "   key:" + key + "   old:" + oldValue + "   newValue:" + newValue);
                if (evicted) {
                    deleteBook(key);
                }
            }
        };
        String bookListJson = fileSp.getString(SP_KEY_BOOK_LIST, "");
        if (!TextUtils.isEmpty(bookListJson)) {
            LogUtils.i("初始化资源：" + bookListJson);
            Gson gson = new Gson();
            // Entries are put in HashSet iteration order, so recency after reload follows that
            // order, not the order the books were last used.
            Set<String> books = gson.fromJson(bookListJson, new TypeToken<HashSet<String>>() {
            }.getType());
            for (String isbn : books) {
                // The isbn is appended directly, so getBooksPath must return a path ending in a
                // separator.
                File file = new File(BookManager.getInstance().getBooksPath(isbn) + isbn);
                if (file.exists() && file.isDirectory()) {
                    mCache.put(isbn, isbn);
                } else {
                    LogUtils.w("资源被意外删除了：" + isbn);
                }
            }
        }
    }

    public void deleteBook(String isbn) {
        File bookFile = new File(BookManager.getInstance().getBooksPath(isbn) + isbn);
        if (bookFile.exists() && bookFile.isDirectory()) {
            deleteDirectory(bookFile);
        }

        File faceFile = new File(BookManager.getInstance().getFacesPath(isbn) + isbn + ".jpg");
        String append = ".mocn";
        // Audio resources use "_H.mocn" and others ".mocn"; for an audio isbn X the origin file is
        // X_H.mocn.
        if (AppUtils.isAudio(isbn)) {//如果是音频资源
            append = "_H" + append;
        }
        File mocnJmFile = new File(BookManager.getInstance().getOriginPath(isbn) + isbn + append);

        deleteFile(faceFile);
        deleteFile(mocnJmFile);
    }

    public void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    deleteFile(files[i]);
                }
            }
            boolean delete = dir.delete();
            LogUtils.i("删除资源：" + dir.getName() + "   结果：" + delete);
        }else {
            deleteFile(dir);
        }
    }

    public void save() {
        if (mCache != null) {
            // LruCache.snapshot orders keys from least to most recently accessed, and that order
            // is written to the JSON.
            Set<String> books = mCache.snapshot().keySet();
            Gson gson = new Gson();
            String json = gson.toJson(books);
            // commit writes synchronously, so the list is stored before this returns.
            fileSp.edit().putString(SP_KEY_BOOK_LIST, json).commit();
            LogUtils.i("保存书籍：" + json);
        }
    }

    public void onBookChange(BookData book) {
        if (mCache == null) {
            // Lazy init lets a book change arrive before init was called.
            init();
        }
        String isbn = book.getBaseInfo().getIsbn();
        mCache.put(isbn, isbn);
        save();
    }

    public void deleteMocn(String currentPath) {
        LogUtils.i("删除的加密文件:" + currentPath);
        deleteFile(new File(currentPath));
    }

    public void deleteFile(File file) {
        if (file.exists()) {
            // The file is renamed to its path plus the current milliseconds before deletion. If
            // the rename fails, the new path does not exist, delete returns false and the original
            // stays.
            File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(to);
            boolean delete = to.delete();
            LogUtils.i("删除资源：" + to.getName() + "   结果：" + delete);
        }
    }
}
