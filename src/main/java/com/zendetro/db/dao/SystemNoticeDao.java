/*
 * Reads and writes system notices, and a single per-user stamp value, in the database behind
 * SystemNoticeDBOpenHelper. Rows are always tied to UserInfo.userId: the write methods first call
 * LoginDao.findUserId when that value is empty, while the readers use it as is. Each notice insert
 * calls notifyChange on URIManager.SYSTEM_NOTICE, so observers registered on that URI can reload.
 * The stamp lives in notices_stamp, where inserStamp replaces the user's row and findStamp reads
 * it back.
 */
package com.zendetro.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendetro.db.SystemNoticeDBOpenHelper;
import com.zendetro.domain.SystemNotice;
import com.zendetro.utils.URIManager;
import com.zendetro.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeDao {
    /**
     * Opens the database that holds the notices and notices_stamp tables.
     */
    private SystemNoticeDBOpenHelper helper;
    private Context context;

    public SystemNoticeDao(Context context) {
        super();
        this.context = context;
        helper = new SystemNoticeDBOpenHelper(context);
    }

    /**
     * Returns the current user's notices in whatever order SQLite yields, since the query has no
     * ORDER BY; findNotices is the sorted variant.
     */
    public List<SystemNotice> findAll() {
        List<SystemNotice> notices = new ArrayList<SystemNotice>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Binds UserInfo.userId without the empty-id lookup the write methods perform.
        Cursor cursor = db.rawQuery("select * from notices where userid = ?", new String[] { UserInfo.userId });
        while (cursor.moveToNext()) {
            SystemNotice notice = new SystemNotice();
            notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
            notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            notice.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
            notice.setReceiver(cursor.getString(cursor.getColumnIndex("receiver")));
            notice.setDate(cursor.getString(cursor.getColumnIndex("date")));
            notice.setType(cursor.getInt(cursor.getColumnIndex("type")));
            notice.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));

            notices.add(notice);
        }
        cursor.close();
        return notices;
    }

    public List<SystemNotice> findNotices(int type) {
        List<SystemNotice> notices = new ArrayList<SystemNotice>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // The int type is bound as text, for example 2 becomes "2"; results are newest first by
        // date.
        Cursor cursor = db.rawQuery("select * from notices where userid = ? and type = ? order by date desc", new String[] { UserInfo.userId, type + "" });
        while (cursor.moveToNext()) {
            SystemNotice notice = new SystemNotice();
            notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
            notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            notice.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
            notice.setReceiver(cursor.getString(cursor.getColumnIndex("receiver")));
            notice.setDate(cursor.getString(cursor.getColumnIndex("date")));
            notice.setType(cursor.getInt(cursor.getColumnIndex("type")));
            notice.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));

            notices.add(notice);
        }
        cursor.close();
        return notices;
    }

    /**
     * @param title	 标题
     * @param content 内容
     * @param date 发送时间
     * @param sender 发送者id
     * @param receiver 接收者id
     *
     */
    public void insertNotice(String title, String content, String date, int sender, String receiver) {
        String userid = UserInfo.userId;
        LoginDao dao = new LoginDao(context);
        if (TextUtils.isEmpty(userid))
            dao.findUserId();

        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            // type and uuid are not in the column list, so those columns receive whatever the
            // table supplies for missing values.
            db.execSQL("insert into notices(title,content,date,sender,receiver, userid) values(?,?,?,?,?,?)", new Object[] { title, content, date, sender, receiver, UserInfo.userId });
        }
        // This overload closes the handle after writing; the other write methods leave it open.
        db.close();
        context.getContentResolver().notifyChange(URIManager.SYSTEM_NOTICE, null);
    }


    /**
     * @param sNoticeList sql批量插入
     */
    public void insertNotices(List<SystemNotice> sNoticeList) {
        String userid = UserInfo.userId;
        LoginDao dao = new LoginDao(context);
        if (TextUtils.isEmpty(userid))
            dao.findUserId();

        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            // Each row is a separate statement with no enclosing transaction. If one insert
            // throws, the rows already inserted stay and the notification below is skipped.
            for (int i = 0; i < sNoticeList.size(); i++) {
                SystemNotice sNotice = sNoticeList.get(i);
                db.execSQL("insert into notices(title,content,date,sender,receiver,type,uuid,userid) values(?,?,?,?,?,?,?,?)",
                        new Object[]{
                                sNotice.getTitle(),
                                sNotice.getContent(),
                                sNotice.getDate(),
                                sNotice.getSender(),
                                sNotice.getReceiver(),
                                sNotice.getType(),
                                sNotice.getUuid(),
                                UserInfo.userId
                });
            }
        }
        // Sent once after the whole list, not per row, even when the list is empty.
        context.getContentResolver().notifyChange(URIManager.SYSTEM_NOTICE, null);
    }


    /**
     * @param receiver 提醒的接收方
     * @param type 提醒类型
     */
    public void insertNotice(String title, String content, String date, int sender, String receiver, int type, String uuid) {
        String userid = UserInfo.userId;
        LoginDao dao = new LoginDao(context);
        if (TextUtils.isEmpty(userid))
            dao.findUserId();

        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("insert into notices(title,content,date,sender,receiver,type,uuid,userid) values(?,?,?,?,?,?,?,?)", new Object[] { title, content, date, sender, receiver, type, uuid, UserInfo.userId });
        }
        context.getContentResolver().notifyChange(URIManager.SYSTEM_NOTICE, null);
    }


    /**
     * 插入标志位stamp
     */
    public void inserStamp(int stamp) {
        String userid = UserInfo.userId;
        LoginDao dao = new LoginDao(context);
        if (TextUtils.isEmpty(userid))
            dao.findUserId();

        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            // Deleting before inserting keeps one stamp row per user, so findStamp sees the latest
            // value. The two statements are not in a transaction.
            db.execSQL("delete from notices_stamp where userid = ?", new Object[] { UserInfo.userId });
            db.execSQL("insert into notices_stamp(stamp,userid) values(?,?)", new Object[] { stamp, UserInfo.userId });
        }
    }

    public int findStamp() {
        // -1 is returned when the user has no stamp row; if several rows exist, the loop keeps the
        // last one read.
        int stamp = -1;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select stamp from notices_stamp where userid = ?", new String[] { UserInfo.userId });
        while (cursor.moveToNext()) {
            stamp = cursor.getInt(0);
        }
        cursor.close();
        return stamp;
    }

}
