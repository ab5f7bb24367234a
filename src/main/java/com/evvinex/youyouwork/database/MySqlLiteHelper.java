/*
 * Creates the msgTable schema that MySqlDispose reads and writes, through SQLiteOpenHelper, which
 * calls onCreate once when the database file does not yet exist.
 */
package com.evvinex.youyouwork.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqlLiteHelper extends SQLiteOpenHelper {

    /**
     * Stays null when the given name is null or empty, otherwise holds that name.
     */
    String dataBaseName;

    public MySqlLiteHelper(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version,
                           DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version,errorHandler);
        if(name!=null&&name.length()>0){
            dataBaseName = name;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite fills it when an insert leaves it out; isRead
        // holds 1 for read and -1 for unread.
        String sql = "CREATE TABLE IF NOT EXISTS msgTable" + "(" +
                "id INTEGER PRIMARY KEY," +
                "msgId TEXT," +
                "msgContent TEXT," +
                "applyId TEXT," +
                "hiringTitle TEXT," +
                "applyStatus TEXT," +
                "desc TEXT," +
                "addTime TEXT," +
                "msgType TEXT," +
                "msgFrom TEXT," +
                "userId TEXT," +
                "isTag INTEGER," +
                "isRead INTEGER" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Does nothing, so raising the version keeps the existing table and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
