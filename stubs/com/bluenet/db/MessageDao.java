// Stand-in for the camera SDK's message store (com.bluenet.db): pictures, videos and alarms in SQLite.
package com.bluenet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bluenet.camManager.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends SQLiteOpenHelper {
    private static MessageDao instance;

    private MessageDao(Context context) {
        super(context, "bluenet_message.db", null, 1);
    }

    public static synchronized MessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, msg_type INTEGER,"
                + " message TEXT, time INTEGER, local_path TEXT, device_name TEXT, alarm_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public synchronized long insert(MessageBean bean) {
        ContentValues values = new ContentValues();
        values.put("did", bean.getDid());
        values.put("msg_type", bean.getMsgType());
        values.put("message", bean.getMessage());
        values.put("time", bean.getTime());
        values.put("local_path", bean.getLocalPath());
        values.put("device_name", bean.getDeviceName());
        values.put("alarm_type", bean.getAlarmType());
        return getWritableDatabase().insert("message", null, values);
    }

    public synchronized boolean delete(int id) {
        return getWritableDatabase().delete("message", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public synchronized List<MessageBean> queryMessage(String did, int msgType) {
        List<MessageBean> list = new ArrayList<MessageBean>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, message, time, local_path, device_name, alarm_type"
                + " FROM message WHERE did = ? AND msg_type = ? ORDER BY time DESC", new String[]{did, String.valueOf(msgType)});
        try {
            while (c.moveToNext()) {
                MessageBean bean = new MessageBean();
                bean.setId(c.getInt(0));
                bean.setMessage(c.getString(1));
                bean.setTime(c.getLong(2));
                bean.setLocalPath(c.getString(3));
                bean.setDeviceName(c.getString(4));
                bean.setAlarmType(c.getInt(5));
                bean.setDid(did);
                bean.setMsgType(msgType);
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int getPictureCount(String did) {
        return count(did, 1);
    }

    public int getVideoCount(String did) {
        return count(did, 2);
    }

    private synchronized int count(String did, int msgType) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM message WHERE did = ? AND msg_type = ?",
                new String[]{did, String.valueOf(msgType)});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
