package com.fenvovel.doudouyou.android.autonavi.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataStore;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DataStoreProcess implements IDataStore {
    static String                    TAG                                                   = DataStoreProcess.class.getSimpleName();
    private SQLiteDatabase           db;
    private DBHelper                 dbHelper;

    private static DataStoreProcess  instance                                              = null;
    public static final String       TEMP_USERMESSAGE_TABLE_NAME                           = "temp_userchat_message";
    public static final String       USERMESSAGE_TABLE_NAME                                = "userchat_message";
    public static final String       USERMESSAGE_LOGIN_USERID_COLUMN                       = "loginuserid";
    public static final String       USERMESSAGE_USERID_COLUMN                             = "userid";
    public static final String       USERMESSAGE_NICKNAME_COLUMN                           = "nickname";
    public static final String       USERMESSAGE_USERTYPE_COLUMN                           = "usertype";
    public static final String       USERMESSAGE_IMAGEURL_COLUMN                           = "imageurl";
    public static final String       USERMESSAGE_SENDERUSERID_COLUMN                       = "senderuserid";
    public static final String       USERMESSAGE_SENDERNICKNAME_COLUMN                     = "sendernickname";
    public static final String       USERMESSAGE_DATETIME_COLUMN                           = "chattime";
    public static final String       USERMESSAGE_MESSAGE_COLUMN                            = "message";
    public static final String       USERMESSAGE_MESSAGE_READSTATE_COLUMN                  = "type";
    public static final String       USERMESSAGE_ROWID_COLUMN                              = "rowid";
    public static final String       USERMESSAGE_MESSAGE_ID                                = "messageid";
    public static final String       USERMESSAGE_MESSAGE_STATE                             = "messagestate";
    public static final String       USERMESSAGE_MESSAGE_TYPE                              = "messagetype";
    public static final String       USERMESSAGE_MESSAGE_REMARK                            = "messageremark";
    public static final String       USERMESSAGE_MEDIA_DURATION                            = "mediaduration";
    public static final String       USERMESSAGE_MEDIA_DESCRIPTION                         = "mediadescription";
    public static final String       USERMESSAGE_MEDIA_EVENTID                             = "mediaeventid";

    /**
     * The autoincrement rowid follows insertion order, and the history queries sort on it to
     * return the newest rows first. The column named "type" holds the read state; the message kind
     * is stored separately in messagetype. Only imageurl, message, messagestate, messageremark and
     * the three media columns may be NULL.
     */
    public static final String       USERMESSAGE_TABLE_CREATE                              = "create table " + USERMESSAGE_TABLE_NAME + "( " + USERMESSAGE_ROWID_COLUMN + " integer primary key autoincrement," + USERMESSAGE_LOGIN_USERID_COLUMN + " long not null," + USERMESSAGE_USERID_COLUMN + " long not null," + USERMESSAGE_NICKNAME_COLUMN + " text not null," + USERMESSAGE_IMAGEURL_COLUMN + " text," + USERMESSAGE_SENDERUSERID_COLUMN + " long not null,"
                                                                     + USERMESSAGE_SENDERNICKNAME_COLUMN + " text not null," + USERMESSAGE_DATETIME_COLUMN + " long not null," + USERMESSAGE_MESSAGE_COLUMN +  " text,"+USERMESSAGE_MESSAGE_READSTATE_COLUMN+" integer not null,"+ USERMESSAGE_USERTYPE_COLUMN + " integer not null,"+ USERMESSAGE_MESSAGE_ID + " text not null," + USERMESSAGE_MESSAGE_STATE + " integer,"+ USERMESSAGE_MESSAGE_TYPE + " integer not null,"+ USERMESSAGE_MESSAGE_REMARK + " text,"+ USERMESSAGE_MEDIA_DURATION + " long,"+ USERMESSAGE_MEDIA_DESCRIPTION + " text,"+ USERMESSAGE_MEDIA_EVENTID + " long)";


    /**
     * Created on first call; every caller then shares this one instance and its database handle.
     */
    public static IDataStore getDataStoreInstance() {
        if (instance == null) {
            instance = new DataStoreProcess(DouDouYouApp.getInstance());
        }
        return instance;
    }

    private DataStoreProcess(Context context) {
        // The database file name and schema version 5 are fixed here. Every instance opens the
        // same file.
        dbHelper = new DBHelper(context, "doudouyou.db", null, 5);
        openIfNecessarily();
    }

    @Override
    public ArrayList<ChatMessage> findHistoryByUserId(long loginUserId,long userId, int userType) {
        ArrayList<ChatMessage> arlChatMessage = new ArrayList<ChatMessage>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  ").append(USERMESSAGE_USERID_COLUMN).append(",")
                .append(USERMESSAGE_NICKNAME_COLUMN).append(",")
                .append(USERMESSAGE_IMAGEURL_COLUMN).append(",")
                .append(USERMESSAGE_SENDERUSERID_COLUMN).append(",")
                .append(USERMESSAGE_SENDERNICKNAME_COLUMN).append(",")
                .append(USERMESSAGE_MESSAGE_COLUMN).append(",")
                .append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append(",")
                .append(USERMESSAGE_DATETIME_COLUMN).append(",")
                .append(USERMESSAGE_USERTYPE_COLUMN).append(",")
                .append(USERMESSAGE_MESSAGE_ID).append(",")
                .append(USERMESSAGE_MESSAGE_STATE).append(",")
                .append(USERMESSAGE_MESSAGE_TYPE).append(",")
                .append(USERMESSAGE_MESSAGE_REMARK).append(",")
                .append(USERMESSAGE_MEDIA_DURATION).append(",")
                .append(USERMESSAGE_MEDIA_DESCRIPTION).append(",")
                .append(USERMESSAGE_MEDIA_EVENTID)
                .append(" from ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN).append("=").append(loginUserId)
                .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
                .append(" AND ").append(USERMESSAGE_USERTYPE_COLUMN).append("=").append(userType)
                .append(" ORDER BY ").append(USERMESSAGE_ROWID_COLUMN).append(" DESC");
        Cursor cursor = db.rawQuery(sql.toString(), new String[] {});
        if (cursor.moveToFirst()) {
            do {
                ChatMessage tempChatMessage = buildChatMessage(cursor);
                arlChatMessage.add(tempChatMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arlChatMessage;
    }

    @Override
    public ArrayList<ChatMessage> findHistoryByUserId(long loginUserId,long userId,int messageState, int userType, long start, int size,long fromTime) {
        ArrayList<ChatMessage> arlChatMessage = new ArrayList<ChatMessage>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  ").append(USERMESSAGE_USERID_COLUMN).append(",")
        .append(USERMESSAGE_NICKNAME_COLUMN).append(",")
        .append(USERMESSAGE_IMAGEURL_COLUMN).append(",")
        .append(USERMESSAGE_SENDERUSERID_COLUMN).append(",")
        .append(USERMESSAGE_SENDERNICKNAME_COLUMN).append(",")
        .append(USERMESSAGE_MESSAGE_COLUMN).append(",")
        .append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append(",")
        .append(USERMESSAGE_DATETIME_COLUMN).append(",")
        .append(USERMESSAGE_USERTYPE_COLUMN).append(",")
        .append(USERMESSAGE_MESSAGE_ID).append(",")
        .append(USERMESSAGE_MESSAGE_STATE).append(",")
        .append(USERMESSAGE_MESSAGE_TYPE).append(",")
        .append(USERMESSAGE_MESSAGE_REMARK).append(",")
        .append(USERMESSAGE_MEDIA_DURATION).append(",")
        .append(USERMESSAGE_MEDIA_DESCRIPTION).append(",")
        .append(USERMESSAGE_MEDIA_EVENTID)
        .append(" from ").append(USERMESSAGE_TABLE_NAME)
        .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN).append("=").append(loginUserId)
        .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId);
        // A messageState of -1 disables the read-state filter.
        if(messageState != -1){
            sql.append(" AND ").append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append("=").append(messageState);
        }
        sql.append(" AND ").append(USERMESSAGE_USERTYPE_COLUMN).append("=").append(userType)
        .append(" AND ").append(USERMESSAGE_DATETIME_COLUMN).append("<").append(fromTime)
        .append(" ORDER BY ").append(USERMESSAGE_ROWID_COLUMN).append(" DESC");
        
        // A size of -1 means no LIMIT. In SQLite, OFFSET is only accepted after a LIMIT clause.
        if (size!=-1) {
            sql.append(" LIMIT "+String.valueOf(size));
        }
        if (start!=-1) {
            // Paging runs over the newest-first order. For example, size 20 and start 40 returns
            // the 41st to 60th newest rows that are older than fromTime.
            sql.append(" Offset "+String.valueOf(start));
        }
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            do {
                ChatMessage tempChatMessage = buildChatMessage(cursor);
                arlChatMessage.add(tempChatMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arlChatMessage;
    }
    
    @Override
    public long findHistoryCountUserId(long loginUserId,long userId, int messageState, int userType) {
        long iResCount = 0;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  ").append("COUNT(*)")
        .append(" from ").append(USERMESSAGE_TABLE_NAME)
        .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN).append("=").append(loginUserId)
        .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
        .append(" AND ").append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append("=").append(messageState)
        .append(" AND ").append(USERMESSAGE_USERTYPE_COLUMN).append("=").append(userType);
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            // The lookup key must match the SQL text exactly, because SQLite names an unaliased
            // result column after the expression as written. Rewording "COUNT(*)" in the query
            // without changing this key makes getColumnIndex return -1.
            iResCount = cursor.getLong(cursor.getColumnIndex("COUNT(*)"));
        }
        cursor.close();
        return iResCount;
    }
    /**
     * Counts the messages a given sender has in one conversation, whatever their read state.
     */
    public long findHistoryCountUserId(long loginUserId,long userId, long sendUserId,int userType){
        long iResCount = 0;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  ").append("COUNT(*)")
        .append(" from ").append(USERMESSAGE_TABLE_NAME)
        .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN).append("=").append(loginUserId)
        .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
        .append(" AND ").append(USERMESSAGE_USERTYPE_COLUMN).append("=").append(userType)
        .append(" AND ").append(USERMESSAGE_SENDERUSERID_COLUMN).append("=").append(sendUserId);
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            iResCount = cursor.getLong(cursor.getColumnIndex("COUNT(*)"));
        }
        cursor.close();
        return iResCount;
    }
    
    @Override
    public ArrayList<ChatMessage> findNewMessage(long loginUserId,long userId, int messageState, int userType, long datetime) {
        ArrayList<ChatMessage> arlChatMessage = new ArrayList<ChatMessage>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  ").append(USERMESSAGE_USERID_COLUMN).append(",")
        .append(USERMESSAGE_NICKNAME_COLUMN).append(",")
        .append(USERMESSAGE_IMAGEURL_COLUMN).append(",")
        .append(USERMESSAGE_SENDERUSERID_COLUMN).append(",")
        .append(USERMESSAGE_SENDERNICKNAME_COLUMN).append(",")
        .append(USERMESSAGE_MESSAGE_COLUMN).append(",")
        .append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append(",")
        .append(USERMESSAGE_DATETIME_COLUMN).append(",")
        .append(USERMESSAGE_USERTYPE_COLUMN).append(",")
        .append(USERMESSAGE_MESSAGE_ID).append(",")
        .append(USERMESSAGE_MESSAGE_STATE).append(",")
        .append(USERMESSAGE_MESSAGE_TYPE).append(",")
        .append(USERMESSAGE_MESSAGE_REMARK).append(",")
        .append(USERMESSAGE_MEDIA_DURATION).append(",")
        .append(USERMESSAGE_MEDIA_DESCRIPTION).append(",")
        .append(USERMESSAGE_MEDIA_EVENTID)
        .append(" from ").append(USERMESSAGE_TABLE_NAME)
        .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN).append("=").append(loginUserId)
        .append(" AND ").append(USERMESSAGE_USERTYPE_COLUMN).append("=").append(userType)
        .append(" AND ").append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append("=").append(messageState);
        // A userId of 0 or less drops the partner filter, so unread rows from every conversation
        // of this login user and type are returned.
        if (userId>0) {
            sql.append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId);
        }
        // A datetime of 0 or less drops the time filter. Otherwise only rows strictly newer than
        // datetime are returned.
        if (datetime>0) {
            sql.append(" AND ").append(USERMESSAGE_DATETIME_COLUMN).append(">").append(datetime);
        }

        // The query has no ORDER BY, so callers get no guaranteed row order.
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            do {
                ChatMessage tempChatMessage = buildChatMessage(cursor);
                arlChatMessage.add(tempChatMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arlChatMessage;
    }
    @Override
    public long findNewMessage(long loginUserId,long userId, int messageState, int userType) {
        long iResCount = 0;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  ").append("COUNT() ")
        .append(" from ").append(USERMESSAGE_TABLE_NAME)
        .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN).append("=").append(loginUserId).append(" AND ")
        .append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
        .append(" AND ").append(USERMESSAGE_USERTYPE_COLUMN).append("=").append(userType)
        .append(" AND ").append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append("=").append(messageState);

        Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            do {
                // The key is "COUNT()" even though the query says "COUNT() ". The column name is
                // the expression text, which does not include the trailing space. An aggregate
                // with no GROUP BY yields exactly one row, so the loop runs once.
                iResCount = cursor.getLong(cursor.getColumnIndex("COUNT()"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return iResCount;
    }

    @Override
    public ArrayList<ChatMessage> findChatUsers(long loginUserId, long start, int size) {
        ArrayList<ChatMessage> arlChatMessage = new ArrayList<ChatMessage>();
        StringBuffer sql = new StringBuffer();
        // GROUP BY userid yields one row per conversation partner. The other selected columns are
        // not aggregated, so SQLite takes them from one row of each group. ORDER BY chattime then
        // sorts the groups by that row's time.
        sql.append("select distinct ").append(USERMESSAGE_USERID_COLUMN).append(",")
                .append(USERMESSAGE_NICKNAME_COLUMN).append(",")
                .append(USERMESSAGE_IMAGEURL_COLUMN).append(",")
                .append(USERMESSAGE_SENDERUSERID_COLUMN).append(",")
                .append(USERMESSAGE_SENDERNICKNAME_COLUMN).append(",")
                .append(USERMESSAGE_MESSAGE_COLUMN).append(",")
                .append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append(",")
                .append(USERMESSAGE_DATETIME_COLUMN).append(",")
                .append(USERMESSAGE_USERTYPE_COLUMN).append(",")
                .append(USERMESSAGE_MESSAGE_ID).append(",")
                .append(USERMESSAGE_MESSAGE_STATE).append(",")
                .append(USERMESSAGE_MESSAGE_TYPE).append(",")
                .append(USERMESSAGE_MESSAGE_REMARK).append(",")
                .append(USERMESSAGE_MEDIA_DURATION).append(",")
                .append(USERMESSAGE_MEDIA_DESCRIPTION).append(",")
                .append(USERMESSAGE_MEDIA_EVENTID)
                .append(" from ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
                .append(" GROUP BY "+USERMESSAGE_USERID_COLUMN)
                .append(" ORDER BY ").append(USERMESSAGE_DATETIME_COLUMN + " DESC");
        // SQLite reads "LIMIT a,b" as offset a, count b. For example, start 20 and size 10 returns
        // groups 21 to 30. Paging applies only when both are set; otherwise every group is
        // returned.
        if (start != -1 && size != -1) {
            sql.append(" LIMIT " + start + "," + size);
        }
        Cursor cursor = db.rawQuery(sql.toString(), new String[] {});
        if (cursor.moveToFirst()) {
            do {
                ChatMessage tempChatMessage = buildChatMessage(cursor);
                arlChatMessage.add(tempChatMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arlChatMessage;
    }

    @Override
    public long findChatUsersCount(long loginUserId) {
        long iResCount = 0;

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  ").append("COUNT(DISTINCT ")
                .append(USERMESSAGE_USERID_COLUMN).append(") ")
                .append(" from ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN).append("=").append(loginUserId);
        Cursor cursor = db.rawQuery(sql.toString(), new String[] {});
        if (cursor.moveToFirst()) {
            // This key has to repeat the query's "COUNT(DISTINCT userid)" text character for
            // character. An alias would remove that coupling.
            iResCount = cursor.getLong(cursor.getColumnIndex("COUNT(DISTINCT "+USERMESSAGE_USERID_COLUMN+")"));
        }
        cursor.close();
        return iResCount;
    }
    
    @Override
    public HashMap<String, Integer> findUserNewMsgCount(long loginUserId) {
        StringBuffer sql = new StringBuffer();
        sql.append("select distinct ")
                .append(USERMESSAGE_USERID_COLUMN).append(",")
                .append("Count("+USERMESSAGE_MESSAGE_READSTATE_COLUMN+") count")
                .append(" from ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
                .append(" AND "+USERMESSAGE_USERTYPE_COLUMN+"="+ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal())
                .append(" AND "+USERMESSAGE_MESSAGE_READSTATE_COLUMN+"=5")
                .append(" GROUP BY "+USERMESSAGE_USERID_COLUMN)
                .append(" ORDER BY ").append(USERMESSAGE_DATETIME_COLUMN + " DESC");
        Cursor cursor = db.rawQuery(sql.toString(), new String[] {});
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        if (cursor.moveToFirst()) {
            do {
                // Keys are the decimal text of userid. A partner with no read-state-5 rows is
                // absent from the map rather than mapped to 0.
                long userId = cursor.getLong(cursor.getColumnIndex(USERMESSAGE_USERID_COLUMN));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                map.put(String.valueOf(userId), count);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return map;
    }
    
    @Override
    public HashMap<String, Integer> findGroupNewMsgCount(long loginUserId) {
        StringBuffer sql = new StringBuffer();
        sql.append("select distinct ")
                .append(USERMESSAGE_USERID_COLUMN).append(",")
                .append("Count("+USERMESSAGE_MESSAGE_READSTATE_COLUMN+") count")
                .append(" from ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
                .append(" AND "+USERMESSAGE_USERTYPE_COLUMN+"="+ConstantUtil.CHAT_MESSAGE_USER_TYPE.GROUP.ordinal())
                .append(" AND "+USERMESSAGE_MESSAGE_READSTATE_COLUMN+"=5")
                .append(" GROUP BY "+USERMESSAGE_USERID_COLUMN)
                .append(" ORDER BY ").append(USERMESSAGE_DATETIME_COLUMN + " DESC");
        Cursor cursor = db.rawQuery(sql.toString(), new String[] {});
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        if (cursor.moveToFirst()) {
            do {
                long userId = cursor.getLong(cursor.getColumnIndex(USERMESSAGE_USERID_COLUMN));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                map.put(String.valueOf(userId), count);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return map;
    }
    
    @Override
    public int findNewMsgCount(long loginUserId,long userId, int userType){
        int count = 0;
        StringBuffer sql = new StringBuffer();
        // The filter fixes userid to a single value, so COUNT(DISTINCT userid) is only ever 0 or
        // 1. It tells whether any read-state-5 row exists for this conversation, not how many
        // there are. For example, 7 such rows still give 1.
        sql.append("select ")
                .append("Count(DISTINCT "+USERMESSAGE_USERID_COLUMN+") count")
                .append(" from ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
                .append(" AND "+USERMESSAGE_USERID_COLUMN+"="+userId)
                .append(" AND "+USERMESSAGE_USERTYPE_COLUMN+"="+userType)
                .append(" AND "+USERMESSAGE_MESSAGE_READSTATE_COLUMN+"=5");
        Cursor cursor = db.rawQuery(sql.toString(), new String[] {});
        if(cursor.moveToFirst()){
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    @Override
    public void updateChatMessage(long loginUserId,long userId,int userType) {
        StringBuffer updateSql = new StringBuffer();
        // Only rows in read state 5 for this conversation move to 0. Rows in any other state are
        // left untouched.
        updateSql.append("UPDATE ").append(USERMESSAGE_TABLE_NAME).append(" SET ")
                .append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append("=").append(0)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
                .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
                .append(" AND ").append(USERMESSAGE_USERTYPE_COLUMN).append("=").append(userType)
                .append(" AND ").append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append("=").append(5);
        db.execSQL(updateSql.toString(),new Object[] {});
    }
    
    @Override
    public void updateChatMessage(long loginUserId, long userId, long senderId, String senderNickname){
        StringBuffer updateSql = new StringBuffer();
        updateSql.append("UPDATE ").append(USERMESSAGE_TABLE_NAME).append(" SET ")
        .append(USERMESSAGE_SENDERNICKNAME_COLUMN).append("=?")
        .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
        .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
        .append(" AND ").append(USERMESSAGE_SENDERUSERID_COLUMN).append("=").append(senderId);
        // String.valueOf turns a null nickname into the text "null". The column is declared not
        // null, so SQL NULL could not be stored there.
        db.execSQL(updateSql.toString(),new Object[] {String.valueOf(senderNickname)});
    }

    @Override
    public void deleteNewMessage(long loginUserId,long userId,String messageId) {
        StringBuffer delSql = new StringBuffer();
        delSql.append("DELETE FROM ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
                .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
                .append(" AND ").append(USERMESSAGE_MESSAGE_ID).append("=?");
        // A null messageId is bound as the text "null", so it only matches rows whose messageid is
        // literally that string.
        db.execSQL(delSql.toString(), new Object[] {String.valueOf(messageId)});
    }
    
    @Override
    public void deleteAllMessage(long loginUserId){
        StringBuffer delSql = new StringBuffer();
        delSql.append("DELETE FROM ").append(USERMESSAGE_TABLE_NAME)
        .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId);
        db.execSQL(delSql.toString(), new Object[] {});
    }

    @Override
    public void deleteNewMessage(long loginUserId, long userId,int userType) {
        StringBuffer delSql = new StringBuffer();
        delSql.append("DELETE FROM ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
                .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
                .append(" AND ").append(USERMESSAGE_USERTYPE_COLUMN).append("=").append(userType);
        db.execSQL(delSql.toString(), new Object[] {});
    }
    
    public void deleteMessageInGroup(long loginUserId,long userId,int userType){
        StringBuffer delSql = new StringBuffer();
        delSql.append("DELETE FROM ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
                .append(" AND ").append(USERMESSAGE_USERTYPE_COLUMN).append("=").append(userType)
                .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId);
        db.execSQL(delSql.toString(), new Object[] {});
    }

    @Override
    public long insertNewMessage(ChatMessage chatMessage) {
        long rowId = -1;
        // Messages not flagged for caching are never stored, and the caller gets -1, the same
        // value as a failed insert.
        if(!chatMessage.isNeedCache()){
            return rowId;
        }
        if (chatMessage!=null) {
            ContentValues ChatMessageValues = new ContentValues();
            ChatMessageValues.put(USERMESSAGE_LOGIN_USERID_COLUMN, chatMessage.getLoginUserId());
            ChatMessageValues.put(USERMESSAGE_USERID_COLUMN, chatMessage.getUserId());
            ChatMessageValues.put(USERMESSAGE_NICKNAME_COLUMN, chatMessage.getNickName());
            ChatMessageValues.put(USERMESSAGE_IMAGEURL_COLUMN, chatMessage.getImageUrl());
            ChatMessageValues.put(USERMESSAGE_SENDERUSERID_COLUMN, chatMessage.getSenderUserId());
            ChatMessageValues.put(USERMESSAGE_SENDERNICKNAME_COLUMN, chatMessage.getSenderNickName());
            ChatMessageValues.put(USERMESSAGE_DATETIME_COLUMN, chatMessage.getChatDatetime());
            ChatMessageValues.put(USERMESSAGE_MESSAGE_COLUMN, chatMessage.getMessage());
            ChatMessageValues.put(USERMESSAGE_MESSAGE_READSTATE_COLUMN, chatMessage.getMessageReadState());
            ChatMessageValues.put(USERMESSAGE_USERTYPE_COLUMN, chatMessage.getUserType());
            ChatMessageValues.put(USERMESSAGE_MESSAGE_ID, chatMessage.getMessageId());
            ChatMessageValues.put(USERMESSAGE_MESSAGE_STATE, chatMessage.getMessageState());
            ChatMessageValues.put(USERMESSAGE_MESSAGE_TYPE, chatMessage.getMessageType());
            ChatMessageValues.put(USERMESSAGE_MESSAGE_REMARK, chatMessage.getMessageRemark());
            ChatMessageValues.put(USERMESSAGE_MEDIA_DURATION, chatMessage.getDuration());
            ChatMessageValues.put(USERMESSAGE_MEDIA_DESCRIPTION, chatMessage.getDescription());
            ChatMessageValues.put(USERMESSAGE_MEDIA_EVENTID, chatMessage.getEventId());
            try {
                // SQLiteDatabase.insert returns -1 on a constraint failure. A thrown exception
                // also leaves rowId at -1, so callers cannot tell a skipped message from a failed
                // one.
                rowId = db.insert(USERMESSAGE_TABLE_NAME, null, ChatMessageValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowId;
        }
        return rowId;
    }

    /**
     * Each column is looked up by name, so the cursor must contain all of them. A missing column
     * gives index -1 and the read fails. Extra columns, such as those from SELECT *, are ignored.
     * loginuserid is never read back.
     */
    private ChatMessage buildChatMessage(Cursor cursor) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setUserId(cursor.getLong(cursor.getColumnIndex(USERMESSAGE_USERID_COLUMN)));
        chatMessage.setImageUrl(cursor.getString(cursor.getColumnIndex(USERMESSAGE_IMAGEURL_COLUMN)));
        chatMessage.setNickName(cursor.getString(cursor.getColumnIndex(USERMESSAGE_NICKNAME_COLUMN)));
        chatMessage.setSenderUserId(cursor.getLong(cursor.getColumnIndex(USERMESSAGE_SENDERUSERID_COLUMN)));
        chatMessage.setSenderNickName(cursor.getString(cursor.getColumnIndex(USERMESSAGE_SENDERNICKNAME_COLUMN)));
        chatMessage.setChatDatetime(cursor.getLong(cursor.getColumnIndex(USERMESSAGE_DATETIME_COLUMN)));
        chatMessage.setMessage(cursor.getString(cursor.getColumnIndex(USERMESSAGE_MESSAGE_COLUMN)));
        chatMessage.setMessageReadState(cursor.getInt(cursor.getColumnIndex(USERMESSAGE_MESSAGE_READSTATE_COLUMN)));
        chatMessage.setUserType(cursor.getInt(cursor.getColumnIndex(USERMESSAGE_USERTYPE_COLUMN)));
        chatMessage.setMessageId(cursor.getString(cursor.getColumnIndex(USERMESSAGE_MESSAGE_ID)));
        // messagestate may be NULL, and getInt returns 0 for NULL, so an unset state reads back as
        // 0.
        chatMessage.setMessageState(cursor.getInt(cursor.getColumnIndex(USERMESSAGE_MESSAGE_STATE)));
        chatMessage.setMessageType(cursor.getInt(cursor.getColumnIndex(USERMESSAGE_MESSAGE_TYPE)));
        chatMessage.setMessageRemark(cursor.getString(cursor.getColumnIndex(USERMESSAGE_MESSAGE_REMARK)));
        // mediaduration may be NULL and then reads back as 0.
        chatMessage.setDuration(cursor.getLong(cursor.getColumnIndex(USERMESSAGE_MEDIA_DURATION)));
        chatMessage.setDescription(cursor.getString(cursor.getColumnIndex(USERMESSAGE_MEDIA_DESCRIPTION)));
        // The column is declared long but is read back as a string.
        chatMessage.setEventId(cursor.getString(cursor.getColumnIndex(USERMESSAGE_MEDIA_EVENTID)));
        return chatMessage;
    }

    public boolean clearUserLoginInfo() {
        return false;
    }

    @Override
    public void close() {
        db.close();

    }

    private void openIfNecessarily(){
        // The handle is reopened only when it is missing or closed, so an existing open handle is
        // reused.
        if(db == null||!db.isOpen()){
            try{
                db = dbHelper.getWritableDatabase();
            }catch(SQLiteException e){
                // If a writable handle cannot be opened, a read-only one is used instead. After
                // that, every insert, update and delete in this class fails.
                db = dbHelper.getReadableDatabase();
            }
        }
    }

    @Override
    public void updateMessageState(long loginUserId, long userId, String messgeId) {
        // Defaults to state 1 and leaves the remark unchanged.
        updateMessageState(loginUserId, userId, messgeId,1,null);
    }
    
    @Override
    public void updateMessageState(long loginUserId, long userId, String messgeId, int state,String url) {
        StringBuffer updateSql = new StringBuffer();
        ArrayList<Object> bindArgs = new ArrayList<Object>();
        updateSql.append("UPDATE ").append(USERMESSAGE_TABLE_NAME).append(" SET ")
                .append(USERMESSAGE_MESSAGE_STATE).append("=").append(state).append(" ");
        // The remark is overwritten only when url is non-empty; otherwise the stored remark is
        // kept. Bind arguments are added in placeholder order: url first, then messageId.
        if(url != null && !url.equals("")){
            updateSql.append(",").append(USERMESSAGE_MESSAGE_REMARK).append("=?");
            bindArgs.add(url);
        }
        updateSql.append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
                .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
                .append(" AND ").append(USERMESSAGE_MESSAGE_ID).append("=?");
        // This is the last placeholder, so it must be the last bound argument.
        bindArgs.add(String.valueOf(messgeId));
        db.execSQL(updateSql.toString(), bindArgs.toArray());
    }

    @Override
    public boolean existChatById(long loginUserId,long userId,String messgeId) {
        boolean exist = false;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  ").append("COUNT(" + USERMESSAGE_MESSAGE_ID + ") ")
                .append(" from ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN + "=").append(loginUserId)
                .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
                .append(" AND ").append(USERMESSAGE_MESSAGE_ID).append("=?");
        Cursor cursor = db.rawQuery(sql.toString(), new String[] {String.valueOf(messgeId)});
        if (cursor.moveToFirst()) {
            // Same naming rule: the key must equal the COUNT expression as written in the query
            // above.
            if (cursor.getLong(cursor.getColumnIndex("COUNT(" + USERMESSAGE_MESSAGE_ID + ")")) != 0) {
                exist = true;
            }
        }
        cursor.close();
        return exist;
    }
    
    @Override
    public ArrayList<ChatMessage> findUnreadAtmeMessageByUserId(long loginUserId,long userId, int userType) {
        ArrayList<ChatMessage> arlChatMessage = new ArrayList<ChatMessage>();
        StringBuffer sql = new StringBuffer();
        // SELECT * is acceptable here because buildChatMessage reads columns by name.
        sql.append("SELECT  ").append("*")
                .append(" from ").append(USERMESSAGE_TABLE_NAME)
                .append(" WHERE ").append(USERMESSAGE_LOGIN_USERID_COLUMN).append("=").append(loginUserId)
                .append(" AND ").append(USERMESSAGE_USERID_COLUMN).append("=").append(userId)
                .append(" AND ").append(USERMESSAGE_USERTYPE_COLUMN).append("=").append(userType)
                .append(" AND ").append(USERMESSAGE_MESSAGE_TYPE).append("=").append(ConstantUtil.MessageType.text_at.ordinal())
                .append(" AND ").append(USERMESSAGE_MESSAGE_READSTATE_COLUMN).append("=").append(5)
                .append(" ORDER BY ").append(USERMESSAGE_ROWID_COLUMN).append(" DESC");
        Cursor cursor = db.rawQuery(sql.toString(), new String[] {});
        if (cursor.moveToFirst()) {
            do {
                ChatMessage tempChatMessage = buildChatMessage(cursor);
                arlChatMessage.add(tempChatMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arlChatMessage;
    }

}
