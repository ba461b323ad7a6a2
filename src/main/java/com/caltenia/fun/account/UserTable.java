/*
 * Names the user table and its columns, which User's Cursor constructor reads through the same
 * constants, and creates the table when onCreate is given a database.
 */
package com.caltenia.fun.account;

import android.database.sqlite.SQLiteDatabase;

public class UserTable {
    /*
    name	string	用户名称
    avatar	string	头像地址
    uid	int64	用户ID
    eid	string	用户EID
    sex	int32	性别
    birth	string	生日
    mobile	string	手机号码
    */
    public static final String NAME = "tq_user";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_EID = "eid";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SORT_KEY = "sort_key";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_SEX = "sex";
    public static final String COLUMN_BIRTH = "birth";

    /**
     * IF NOT EXISTS makes onCreate harmless on an existing table. There is no primary key or
     * unique constraint, so one uid can appear in several rows. uid, eid, name and mobile are NOT
     * NULL without defaults and must be supplied on insert, and SQLite does not enforce the
     * declared CHAR and VARCHAR lengths.
     */
    private static final String TABLE_CREATE =
            "create table IF NOT EXISTS " + NAME +
            "("
                    + COLUMN_UID + " LONG NOT NULL,"
                    + COLUMN_EID + " CHAR(32) NOT NULL,"
                    + COLUMN_AVATAR + " VARCHAR(255) NOT NULL DEFAULT '',"
                    + COLUMN_NAME + " VARCHAR(64) NOT NULL,"
                    + COLUMN_SORT_KEY + " VARCHAR(64) NOT NULL DEFAULT '',"
                    + COLUMN_SEX + " TINYINT NOT NULL DEFAULT 0,"
                    + COLUMN_MOBILE + " VARCHAR(32) NOT NULL,"
                    + COLUMN_BIRTH + " VARCHAR(255) NOT NULL DEFAULT ''"
                    + ");";
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }
}
