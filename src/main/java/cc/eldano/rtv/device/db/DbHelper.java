/*
 * Singleton over the SQLite file rtv.db with two tables keyed by isbn. Each Table subclass maps
 * one bean type to ContentValues and reads a cursor row back into the bean. load, insert, update
 * and insertOrReplace build the SQL from those two mappings. init must run before any Table
 * method, because each of them dereferences mHelper.
 */
package cc.eldano.rtv.device.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.eldano.rtv.device.db.beans.BookRecord;
import cc.eldano.rtv.device.db.beans.DBBookData;

import java.util.Date;

/**
 * 本地数据库 rtv.db：books 存已下载书籍的信息，records 存阅读记录，都以 isbn 为主键
 */
public class DbHelper {

    private static DbHelper instance;
    private SQLiteOpenHelper mHelper;

    /**
     * The instance exists before init; the tables are usable only after init.
     */
    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    /**
     * Only the first call creates the helper. It holds the application context, not the one passed
     * in.
     */
    public synchronized void init(Context context) {
        if (mHelper != null) {
            return;
        }
        // onCreate runs only when the database file does not exist yet, at version 1.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "rtv.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Column names must match the keys used by values() and read() below.
                db.execSQL("CREATE TABLE books (isbn TEXT PRIMARY KEY, name TEXT, downloadUrl TEXT, faceImage TEXT, version TEXT, downloadLength INTEGER)");
                db.execSQL("CREATE TABLE records (isbn TEXT PRIMARY KEY, createDate INTEGER, updateDate INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private final Table<DBBookData> books = new Table<DBBookData>("books") {
        @Override
        ContentValues values(DBBookData b) {
            ContentValues v = new ContentValues();
            v.put("isbn", b.getIsbn());
            v.put("name", b.getName());
            v.put("downloadUrl", b.getDownloadUrl());
            v.put("faceImage", b.getFaceImage());
            v.put("version", b.getVersion());
            v.put("downloadLength", b.getDownloadLength());
            return v;
        }

        @Override
        DBBookData read(Cursor c) {
            DBBookData b = new DBBookData();
            b.setIsbn(c.getString(c.getColumnIndex("isbn")));
            b.setName(c.getString(c.getColumnIndex("name")));
            b.setDownloadUrl(c.getString(c.getColumnIndex("downloadUrl")));
            b.setFaceImage(c.getString(c.getColumnIndex("faceImage")));
            b.setVersion(c.getString(c.getColumnIndex("version")));
            b.setDownloadLength(c.getLong(c.getColumnIndex("downloadLength")));
            return b;
        }
    };

    private final Table<BookRecord> records = new Table<BookRecord>("records") {
        @Override
        ContentValues values(BookRecord r) {
            ContentValues v = new ContentValues();
            v.put("isbn", r.getIsbn());
            // Dates are stored as epoch milliseconds; a record with a null date throws
            // NullPointerException here.
            v.put("createDate", r.getCreateDate().getTime());
            v.put("updateDate", r.getUpdateDate().getTime());
            return v;
        }

        @Override
        BookRecord read(Cursor c) {
            // Rebuilds both Dates from the stored milliseconds.
            return new BookRecord(c.getString(c.getColumnIndex("isbn")),
                    new Date(c.getLong(c.getColumnIndex("createDate"))), new Date(c.getLong(c.getColumnIndex("updateDate"))));
        }
    };

    public Table<DBBookData> books() {
        return books;
    }

    public Table<BookRecord> records() {
        return records;
    }

    /**
     * 一张以 isbn 为主键的表
     */
    public abstract class Table<T> {
        /**
         * Table name, used in every query.
         */
        private final String name;

        Table(String name) {
            this.name = name;
        }

        abstract ContentValues values(T obj);

        abstract T read(Cursor c);

        /** 没有记录时返回 null */
        public T load(String isbn) {
            // Selects all columns of rows matching the isbn; the primary key allows at most one.
            Cursor c = mHelper.getReadableDatabase().query(name, null, "isbn = ?", new String[]{isbn}, null, null, null);
            try {
                // The cursor is closed in finally, even if read throws.
                return c.moveToFirst() ? read(c) : null;
            } finally {
                c.close();
            }
        }

        public void insert(T obj) {
            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint error, so
            // inserting an existing isbn leaves the old row unchanged without error.
            mHelper.getWritableDatabase().insert(name, null, values(obj));
        }

        public void update(T obj) {
            ContentValues v = values(obj);
            // Takes the key from the same values, so only the row with the object's isbn changes;
            // if there is none, nothing is written.
            mHelper.getWritableDatabase().update(name, v, "isbn = ?", new String[]{v.getAsString("isbn")});
        }

        public void insertOrReplace(T obj) {
            // CONFLICT_REPLACE deletes a row with the same isbn and inserts this one, so a new row
            // is created when none exists.
            mHelper.getWritableDatabase().insertWithOnConflict(name, null, values(obj), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
