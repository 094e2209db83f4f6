/*
 * Serves the prirotor_device table through a content provider under the authority
 * com.prirotor.app. A static UriMatcher maps the table URI to a single code, and query, insert and
 * delete switch on that code before working on a database opened through the inner DBCipherHelper,
 * which creates the table the first time the file is opened. onCreate builds that helper, so it
 * has to run before any other method. Insert and delete notify the ContentResolver when rows
 * change, and query ties its cursor to the requested URI so observers of the table can refresh.
 */
package com.prirotor.app.api;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.prirotor.app.datamodel.Snippet.prirotor_device;

/**
 * PriroTor Content Provider
 * */
public class PriroTorContentProvider extends ContentProvider {

    private static final String AUTHORITY = "com.prirotor.app";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final int URI_TYPE_PRIROTOR_DEVICE = 1;
    public static final Uri CONTENT_URI_PRIROTOR_DEVICE = Uri.parse("content://" + AUTHORITY + "/" + prirotor_device.TABLE_NAME);

    private static final UriMatcher mUriMatcher;

    private String TAG = "ContentProvider";

    DBCipherHelper dbHelper = null;

    static {
        // NO_MATCH is what match returns for any URI not added below; query and delete turn it
        // into an exception, and insert turns it into a null result.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        mUriMatcher.addURI(AUTHORITY, prirotor_device.TABLE_NAME, URI_TYPE_PRIROTOR_DEVICE);
    }

    @Override
    public boolean onCreate() {

        // getReadableDatabase on the next line opens prirotor.db, and on a new file this runs
        // DBCipherHelper.onCreate to build the table.
        dbHelper = new DBCipherHelper(getContext());

        //透過getReadableDatabase()創建資料庫，回傳一個SQLiteDatabase物件。
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        //透過getReadableDatabase()取得資料庫，回傳一個SQLiteDatabase物件。
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor;

        // Only the table URI itself is served, so a row URI such as .../prirotor_device/5 does not
        // match and throws.
        switch (mUriMatcher.match(uri)) {
            case URI_TYPE_PRIROTOR_DEVICE:
                qb.setTables(prirotor_device.TABLE_NAME);
                // Group-by and having are null; the selection goes to SQLite with its ?
                // placeholders bound from selectionArgs.
                cursor = qb.query(db, projection, selection, selectionArgs, null, null,
                        sortOrder);
                // The cursor comes back already on its first row, or past the end when nothing
                // matched.
                cursor.moveToFirst();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        //指定Cursor關心的是CR的Uri，如果有資料改變時，就會自動刷新Cursor的狀況
        cursor.setNotificationUri(getContext().getContentResolver(),uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {

        // There is no case here, so every URI, the table URI included, ends in the exception.
        switch (mUriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri newUri =null;

        switch (mUriMatcher.match(uri)) {

            case URI_TYPE_PRIROTOR_DEVICE:
                {

                    long rowid = db.insert(prirotor_device.TABLE_NAME, null, values);
                    if (rowid > 0) {
                        newUri = ContentUris.appendId(uri.buildUpon(), rowid).build();
                        getContext().getContentResolver().notifyChange(newUri, null);
                    }
                }
                break;

            default:
                // An unmatched URI inserts nothing and returns null instead of throwing.
                break;
        }
        return newUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        switch (mUriMatcher.match(uri)) {

            case URI_TYPE_PRIROTOR_DEVICE:
                // A null where removes every row, and count is the number removed.
                count = db.delete(prirotor_device.TABLE_NAME, where, whereArgs);
                // Observers of the URI are notified only when at least one row went.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                throw new SQLException("Failed to delete row into" + uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        //透過getWritableDatabase()取得資料庫，回傳一個SQLiteDatabase物件。
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return 0;
    }

    /**
     * Opens prirotor.db at version 1; SQLiteOpenHelper calls onCreate once when the file is
     * missing and onUpgrade when the stored version is lower.
     */
    public class DBCipherHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "prirotor.db";
        private static final int DB_VERSION = 1;
        private static final String DB_PWD = "DB_PASSWORD_PLACEHOLDER";

        /**
         * The one-argument constructor fills in the default file name, no cursor factory and
         * DB_VERSION.
         */
        public DBCipherHelper(final Context context, final String name,
                        final SQLiteDatabase.CursorFactory factory, final int version)
        { super(context, name, factory, version); }

        public DBCipherHelper(final Context context)
        { this(context, DB_NAME, null, DB_VERSION); }

        /**
         * The columns match the prirotor_device names: an auto-increment _id key, text name, and
         * integer pm_number and sort.
         */
        @Override public void onCreate(final SQLiteDatabase db)
        {
            // create tables
            db.execSQL("CREATE TABLE " + prirotor_device.TABLE_NAME + " "
                       + "("
                       + prirotor_device._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                       + prirotor_device.NAME + " TEXT, "
                       + prirotor_device.PM_NUMBER + " INTEGER, "
                       + prirotor_device.SORT + " INTEGER"
                       + "); ");
        }

        /**
         * With DB_VERSION at 1 this is not reached; a higher version would call it, and as written
         * it leaves the schema unchanged.
         */
        @Override public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                        final int newVersion)
        {
        }
    }
}
