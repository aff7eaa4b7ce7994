/*
 * Replacement for LitePal (org.litepal, not served here): a small ORM over android.database.sqlite.
 */
package org.litepal;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Models extend LitePalSupport. Each model class has a table named after its simple class name in
 * the database "litepal.db": a row id column "litepal_id" plus one column per non-static,
 * non-transient field of the class and its superclasses below LitePalSupport whose type is a
 * primitive, a boxed primitive or a String (fields of other types are not stored). The table is
 * made on first use, and columns for fields added later are added then.
 * <p>
 * The Context is the one given to initialize(), or else the running Application. A new Context
 * (a new Application, as in each test) gets its own database.
 */
public class LitePal {

    /**
     * Uses a fixed database name here, and below a fixed version 1 with an empty onUpgrade.
     * LitePal instead takes the name, version and model list from assets/litepal.xml and upgrades
     * the tables when that version rises.
     */
    private static final String DB_NAME = "litepal.db";
    /**
     * The row id column is named litepal_id here, unlike LitePal, whose tables keep the id in a
     * column named id. Raw SQL run on getDatabase() must use this name.
     */
    private static final String ID_COLUMN = "litepal_id";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;
    private static final Set<String> sReadyTables = new HashSet<>();

    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = context();
        if (sHelper == null || sHelperContext != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelperContext = context;
            sReadyTables.clear();
            sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * Deletes every row of the model's table; returns how many.
     */
    public static synchronized int deleteAll(Class<?> modelClass) {
        SQLiteDatabase db = getDatabase();
        String table = ensureTable(db, modelClass);
        // Always clears the whole table. LitePal's deleteAll also takes optional where conditions
        // to delete only matching rows, and this stub has no parameter for them.
        return db.delete(table, "1", null);
    }

    /**
     * Saves every model in one transaction: true when all were saved.
     */
    public static synchronized <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                if (!save(model)) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every row of the model's table, in the order they were saved.
     */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = getDatabase();
        String table = ensureTable(db, modelClass);
        List<Field> fields = storedFields(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(table, null, null, null, null, null, ID_COLUMN + " ASC")) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, readValue(cursor, index, field.getType()));
                    }
                }
                if (model instanceof LitePalSupport) {
                    setId((LitePalSupport) model, cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN)));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't read " + modelClass.getName(), e);
        }
        return result;
    }

    /**
     * Inserts the model, or updates its row when it has an id.
     */
    public static synchronized boolean save(LitePalSupport model) {
        SQLiteDatabase db = getDatabase();
        String table = ensureTable(db, model.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : storedFields(model.getClass())) {
                putValue(values, field.getName(), field.get(model));
            }
            long id = getId(model);
            if (id > 0 && db.update(table, values, ID_COLUMN + " = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            long newId = db.insert(table, null, values);
            if (newId == -1) {
                return false;
            }
            setId(model, newId);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't save " + model.getClass().getName(), e);
        }
    }

    private static Context context() {
        if (sContext != null) {
            return sContext;
        }
        Application app = null;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (app == null) {
            throw new IllegalStateException("LitePal has no Context: call LitePal.initialize");
        }
        return app;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /**
     * Makes the table, or adds the columns it lacks; returns its name.
     */
    private static String ensureTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = tableName(modelClass);
        if (sReadyTables.contains(table)) {
            return table;
        }
        List<Field> fields = storedFields(modelClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                .append("\" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", \"").append(field.getName()).append("\" ").append(columnType(field.getType()));
        }
        db.execSQL(sql.append(")").toString());

        Set<String> columns = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        }
        for (Field field : fields) {
            if (!columns.contains(field.getName())) {
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + field.getName() + "\" "
                        + columnType(field.getType()));
            }
        }
        sReadyTables.add(table);
        return table;
    }

    private static List<Field> storedFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Only primitives, their boxed types and String get a column here, so java.util.Date and
     * byte[] fields are quietly left unstored. LitePal maps both of those types to columns.
     */
    private static String columnType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String || value instanceof Character) {
            values.put(column, value.toString());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? '\0' : s.charAt(0);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else {
            return cursor.getDouble(index);
        }
    }

    private static long getId(LitePalSupport model) throws ReflectiveOperationException {
        Method getter = LitePalSupport.class.getDeclaredMethod("getBaseObjId");
        getter.setAccessible(true);
        return (Long) getter.invoke(model);
    }

    private static void setId(LitePalSupport model, long id) throws ReflectiveOperationException {
        Method setter = LitePalSupport.class.getDeclaredMethod("setBaseObjId", long.class);
        setter.setAccessible(true);
        setter.invoke(model, id);
    }
}
