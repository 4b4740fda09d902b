/*
 * Stand-in for LitePal (org.litepal, an Android ORM library not served here): the calls RTV makes,
 * done over Android's SQLite. One table per model class (named after the class), an auto "id" column,
 * and a column per non-static, non-transient field (String TEXT; long, int, boolean INTEGER; double, float REAL;
 * others are not stored); where clauses are the caller's SQL with bound args. Database file: databases/litepal.db.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void initialize(Context c) {
        if (db != null) db.close();
        db = null;
        tables.clear();
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static int count(Class<?> c) {
        Cursor cur = db(c).rawQuery("SELECT COUNT(*) FROM " + c.getSimpleName(), null);
        try {
            return cur.moveToFirst() ? cur.getInt(0) : 0;
        } finally {
            cur.close();
        }
    }

    public static <T> T findFirst(Class<T> c) {
        List<T> l = find(c, new String[0], " LIMIT 1");
        return l.isEmpty() ? null : l.get(0);
    }

    public static int deleteAll(Class<?> c, String... conditions) {
        return db(c).delete(c.getSimpleName(), clause(conditions), args(conditions));
    }

    /** Used by LitePalSupport.saveOrUpdate: updates the rows matching the conditions, else inserts. */
    public static boolean save(LitePalSupport m, String... conditions) {
        Class<?> c = m.getClass();
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(c)) {
                Object o = f.get(m);
                if (o == null) v.putNull(f.getName());
                else if (o instanceof Boolean) v.put(f.getName(), (Boolean) o ? 1 : 0);
                else if (o instanceof Float || o instanceof Double) v.put(f.getName(), ((Number) o).doubleValue());
                else if (o instanceof Number) v.put(f.getName(), ((Number) o).longValue());
                else v.put(f.getName(), o.toString());
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        SQLiteDatabase d = db(c);
        if (conditions.length > 0 && d.update(c.getSimpleName(), v, clause(conditions), args(conditions)) > 0) return true;
        return d.insert(c.getSimpleName(), null, v) != -1;
    }

    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> c) {
            return LitePal.find(c, conditions, "");
        }
    }

    private static <T> List<T> find(Class<T> c, String[] conditions, String limit) {
        String w = clause(conditions);
        Cursor cur = db(c).rawQuery("SELECT * FROM " + c.getSimpleName() + (w == null ? "" : " WHERE " + w)
                + " ORDER BY id" + limit, args(conditions));
        List<T> list = new ArrayList<>();
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            while (cur.moveToNext()) {
                T t = k.newInstance();
                for (Field f : fields(c)) {
                    int i = cur.getColumnIndex(f.getName());
                    if (i < 0 || cur.isNull(i)) continue;
                    Class<?> y = f.getType();
                    if (y == String.class) f.set(t, cur.getString(i));
                    else if (y == long.class || y == Long.class) f.set(t, cur.getLong(i));
                    else if (y == int.class || y == Integer.class) f.set(t, cur.getInt(i));
                    else if (y == boolean.class || y == Boolean.class) f.set(t, cur.getInt(i) != 0);
                    else if (y == double.class || y == Double.class) f.set(t, cur.getDouble(i));
                    else if (y == float.class || y == Float.class) f.set(t, cur.getFloat(i));
                }
                list.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cur.close();
        }
        return list;
    }

    /** The model's stored fields: declared on it and its superclasses below LitePalSupport. */
    private static List<Field> fields(Class<?> c) {
        List<Field> l = new ArrayList<>();
        for (; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.getName().equalsIgnoreCase("id")
                        || type(f.getType()) == null) continue;
                f.setAccessible(true);
                l.add(f);
            }
        return l;
    }

    private static String type(Class<?> y) {
        if (y == String.class) return "TEXT";
        if (y == float.class || y == Float.class || y == double.class || y == Double.class) return "REAL";
        if (y == long.class || y == Long.class || y == int.class || y == Integer.class || y == boolean.class || y == Boolean.class)
            return "INTEGER";
        return null;
    }

    /** The database, with the model's table created on first use. */
    private static synchronized SQLiteDatabase db(Class<?> c) {
        if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        // The file name is always litepal.db, and each model's table is created on its first use
        // in this process and never altered afterwards, so fields added to a model later get no
        // column. Real LitePal instead takes the database name, version and mapped classes from
        // litepal.xml, and it upgrades the tables when that version rises.
        if (db == null) db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        if (tables.add(c)) {
            StringBuilder s = new StringBuilder("CREATE TABLE IF NOT EXISTS " + c.getSimpleName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(c)) s.append(", ").append(f.getName()).append(' ').append(type(f.getType()));
            db.execSQL(s.append(')').toString());
        }
        return db;
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }
}
