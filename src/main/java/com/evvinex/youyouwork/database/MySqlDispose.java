/*
 * Keeps message records in the local SQLite table msgTable and turns rows back into
 * WorkMessageData objects. Each public method asks MySqlLiteHelper for a database, runs one
 * statement and closes the database again, so no connection is held between calls and the methods
 * can be called in any order. The UnRead flag is written as the integer isRead: false becomes 1
 * and true becomes -1. Readers map it back in two ways: the lookup by id and the per-application
 * list treat only 1 as read, while the newest-message and per-user readers treat only -1 as
 * unread, so any other stored value reads differently depending on the method.
 */
package com.evvinex.youyouwork.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvinex.youyouwork.datamodle.WorkMessageData;

import java.util.ArrayList;

public class MySqlDispose {

    /**
     * 获取数据库Helper
     */
    private MySqlLiteHelper dbOpenHandler;

    /**
     * 创建构造函数，同时创建或连接数据库
     */
    public MySqlDispose(Context context){
        // Opens or creates youyouDB.db at schema version 1 with the default cursor factory and
        // error handler; the table is only created when the file is first made, so a schema change
        // needs a higher version here and matching work in the helper's onUpgrade.
        dbOpenHandler = new MySqlLiteHelper(context, "youyouDB.db", null, 1, null);
    }

    /**
     *添加WorkMessageData数据到数据库
     */
    public void insertWorkMsg(WorkMessageData workMessageData){
        try{
            // -1 stands for unread and 1 for read; e.g. UnRead true keeps -1, UnRead false stores
            // 1.
            int isUnRead = -1;
            if(!workMessageData.UnRead){
                isUnRead = 1;
            }
            SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
            // Bound arguments fill the twelve placeholders in column order; id is left out so
            // SQLite assigns the integer primary key, and nothing here stops the same msgId from
            // being stored twice.
            db.execSQL("insert into msgTable (msgId,msgContent,applyId,hiringTitle,applyStatus,desc,addTime,msgType,msgFrom,userId,isTag,isRead) values(?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{workMessageData.msgId, workMessageData.msgContent, workMessageData.applyId, workMessageData.hiringTitle,
                            workMessageData.applyStatus, workMessageData.desc, workMessageData.addTime, workMessageData.msgType,
                            workMessageData.msgFrom, workMessageData.userId, workMessageData.isTag,isUnRead});
            db.close();
        }catch (Exception e){
            // Any failure, including opening the database, is only printed, so callers cannot tell
            // whether the row was written.
            e.printStackTrace();
        }
    }

    /**
     *通过msgId删除一个数据
     */
    public void deleteWorkMsg(String msgId){
        // Removes every row carrying this msgId, not just one, and changes nothing if none match;
        // unlike insert, errors propagate to the caller.
        SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
        db.execSQL("delete from msgTable where msgId=?", new Object[] { msgId });
        db.close();
    }

    /**
     *通过msgId更新一个数据
     */
    public void updateWorkMsg(WorkMessageData workMessageData){
        // Same flag mapping as insertWorkMsg, so a message updated here reads back the same as one
        // inserted.
        int isUnRead = -1;
        if(!workMessageData.UnRead){
            isUnRead = 1;
        }
        SQLiteDatabase db = dbOpenHandler.getWritableDatabase();
        // All columns except id and msgId are overwritten from the object, and the last argument
        // selects rows by msgId, so every row sharing that msgId gets the same values.
        db.execSQL("update msgTable set msgContent = ?,applyId = ?,hiringTitle = ?,applyStatus = ?,desc = ?,addTime = ?," +
                "msgType = ?,msgFrom = ?,userId = ?,isTag = ?,isRead = ?" +
                "where msgId=?",
                new Object[]{workMessageData.msgContent, workMessageData.applyId, workMessageData.hiringTitle,
                        workMessageData.applyStatus, workMessageData.desc, workMessageData.addTime, workMessageData.msgType,
                        workMessageData.msgFrom, workMessageData.userId, workMessageData.isTag,isUnRead,workMessageData.msgId});
        db.close();
    }

    /**
     *通过id找到一个数据
     */
    public WorkMessageData findWorkMsg(String id){
        boolean isUnRead = false;
        WorkMessageData workMessageData = null;
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        // Matches on the integer primary key column id, not on msgId, so the caller must pass the
        // row number SQLite assigned at insert time.
        Cursor cursor = db.rawQuery("select * from msgTable where id=?", new String[]{id});
        // Only the first matching row is used; with no match the method returns null.
        if (cursor.moveToFirst()) {
            workMessageData = new WorkMessageData();
            // Here any isRead other than 1 counts as unread, e.g. a stored 0 gives UnRead true.
            if(1 == cursor.getInt(cursor.getColumnIndex("isRead"))){
                isUnRead = false;
            }else{
                isUnRead = true;
            }
            workMessageData.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
            workMessageData.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
            workMessageData.applyId = cursor.getString(cursor.getColumnIndex("applyId"));
            workMessageData.hiringTitle = cursor.getString(cursor.getColumnIndex("hiringTitle"));
            workMessageData.applyStatus = cursor.getString(cursor.getColumnIndex("applyStatus"));
            workMessageData.desc = cursor.getString(cursor.getColumnIndex("desc"));
            workMessageData.addTime = cursor.getString(cursor.getColumnIndex("addTime"));
            workMessageData.msgType = cursor.getString(cursor.getColumnIndex("msgType"));
            workMessageData.msgFrom = cursor.getString(cursor.getColumnIndex("msgFrom"));
            workMessageData.userId = cursor.getString(cursor.getColumnIndex("userId"));
            workMessageData.isTag = cursor.getInt(cursor.getColumnIndex("isTag"));
            workMessageData.UnRead = isUnRead;
        }
        db.close();
        return workMessageData;
    }

    /**
     * Returns all messages of one user for one applyId, newest addTime first, as a new list that
     * is empty when nothing matches.
     */
    public ArrayList<WorkMessageData> findAllWorkMsg(String userId,String applyId){
        boolean isUnRead = false;
        WorkMessageData workMessageData = null;
        ArrayList<WorkMessageData> arrayList = new ArrayList<WorkMessageData>();
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        // addTime is a TEXT column, so ordering compares strings; it is newest first only when the
        // stored times sort as text in time order, such as fixed-width timestamps.
        Cursor cursor = db.rawQuery("select * from msgTable where userId = ? and applyId = ?order by addTime desc", new String[]{userId,applyId});
        while (cursor.moveToNext()) {
            workMessageData = new WorkMessageData();
            if(1 == cursor.getInt(cursor.getColumnIndex("isRead"))){
                isUnRead = false;
            }else {
                isUnRead = true;
            }
            workMessageData.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
            workMessageData.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
            workMessageData.applyId = cursor.getString(cursor.getColumnIndex("applyId"));
            workMessageData.hiringTitle = cursor.getString(cursor.getColumnIndex("hiringTitle"));
            workMessageData.applyStatus = cursor.getString(cursor.getColumnIndex("applyStatus"));
            workMessageData.desc = cursor.getString(cursor.getColumnIndex("desc"));
            workMessageData.addTime = cursor.getString(cursor.getColumnIndex("addTime"));
            workMessageData.msgType = cursor.getString(cursor.getColumnIndex("msgType"));
            workMessageData.msgFrom = cursor.getString(cursor.getColumnIndex("msgFrom"));
            workMessageData.userId = cursor.getString(cursor.getColumnIndex("userId"));
            workMessageData.isTag = cursor.getInt(cursor.getColumnIndex("isTag"));
            workMessageData.UnRead = isUnRead;
            arrayList.add(workMessageData);
        }
        db.close();
        return arrayList;
    }

    /**
     * Returns the newest message of a user by addTime, or an object with default fields, never
     * null, when the user has none or the query throws.
     */
    public WorkMessageData findNewTimeMsg(String userId){
        boolean isUnRead = false;
        WorkMessageData workMessageData = null;
        try{
            // Created before the query so that an empty result or a caught exception still returns
            // an object instead of null.
            workMessageData = new WorkMessageData();
            SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from msgTable where userId=? order by addTime desc", new String[]{userId});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Only -1 marks unread here, so a stored 0 reads as read, the opposite of
                    // findWorkMsg.
                    if( -1 == cursor.getInt(cursor.getColumnIndex("isRead"))){
                        isUnRead = true;
                    }else {
                        isUnRead = false;
                    }
                    workMessageData.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                    workMessageData.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
                    workMessageData.applyId = cursor.getString(cursor.getColumnIndex("applyId"));
                    workMessageData.hiringTitle = cursor.getString(cursor.getColumnIndex("hiringTitle"));
                    workMessageData.applyStatus = cursor.getString(cursor.getColumnIndex("applyStatus"));
                    workMessageData.desc = cursor.getString(cursor.getColumnIndex("desc"));
                    workMessageData.addTime = cursor.getString(cursor.getColumnIndex("addTime"));
                    workMessageData.msgType = cursor.getString(cursor.getColumnIndex("msgType"));
                    workMessageData.msgFrom = cursor.getString(cursor.getColumnIndex("msgFrom"));
                    workMessageData.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    workMessageData.isTag = cursor.getInt(cursor.getColumnIndex("isTag"));
                    workMessageData.UnRead = isUnRead;
                }
            }
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return workMessageData;
    }

    /**
     *通过userId找到所有的数据，每个applyId只取最新的一条
     */
    public ArrayList<WorkMessageData> findAllWorkMsg(String userId){
        boolean isUnRead = false;
        WorkMessageData workMessageData = null;
        ArrayList<WorkMessageData> arrayList = new ArrayList<WorkMessageData>();
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        // Rows come newest first, so the first row seen for each applyId is its latest message;
        // e.g. rows A at time 3, B at time 2, A at time 1 give the list A(3), B(2).
        Cursor cursor = db.rawQuery("select * from msgTable where userId=? order by addTime desc", new String[]{userId});
        while (cursor.moveToNext()) {
            boolean hasApplyId = true;
            // Linear scan over the list built so far, so work grows with the square of the row
            // count; each kept applyId is compared with equals against the current row's text.
            for(WorkMessageData item:arrayList){
                if(item.applyId.equals(cursor.getString(cursor.getColumnIndex("applyId")))){
                    hasApplyId = false;
                }
            }
            // Older rows for an applyId already in the list are skipped.
            if(hasApplyId){
                workMessageData = new WorkMessageData();
                if(-1 == cursor.getInt(cursor.getColumnIndex("isRead"))){
                    isUnRead = true;
                }else {
                    isUnRead = false;
                }
                workMessageData.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                workMessageData.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
                workMessageData.applyId = cursor.getString(cursor.getColumnIndex("applyId"));
                workMessageData.hiringTitle = cursor.getString(cursor.getColumnIndex("hiringTitle"));
                workMessageData.applyStatus = cursor.getString(cursor.getColumnIndex("applyStatus"));
                workMessageData.desc = cursor.getString(cursor.getColumnIndex("desc"));
                workMessageData.addTime = cursor.getString(cursor.getColumnIndex("addTime"));
                workMessageData.msgType = cursor.getString(cursor.getColumnIndex("msgType"));
                workMessageData.msgFrom = cursor.getString(cursor.getColumnIndex("msgFrom"));
                workMessageData.userId = cursor.getString(cursor.getColumnIndex("userId"));
                workMessageData.isTag = cursor.getInt(cursor.getColumnIndex("isTag"));
                workMessageData.UnRead = isUnRead;
                arrayList.add(workMessageData);
            }
        }
        db.close();
        return arrayList;
    }

    /**
     *获得记录总数
     */
    public long getCount(String userId){
        // Counts all rows for the user, duplicates included.
        SQLiteDatabase db = dbOpenHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from msgTable where userId=?", new String[]{userId});
        // count(*) always yields exactly one row, so a user with no messages gives 0 rather than
        // an empty cursor.
        cursor.moveToFirst();
        db.close();
        return cursor.getLong(0);
    }

}
