/*
 * Creates the SQLite message database with two tables, one for pushed notifications and one for
 * letters. Each row has an autoincrement id, a ticket, and read and delete flags.
 */
package app.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息数据库: notify_tb 存推送, letter_tb 存私信
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "yyh_message.db";
    /**
     * Existing installs run onUpgrade instead of onCreate when this number rises, so any schema
     * change has to be written there.
     */
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notify_tb (id INTEGER PRIMARY KEY AUTOINCREMENT, ticket TEXT, title TEXT,"
                + " content TEXT, nid INTEGER, time TEXT, isRead INTEGER, isDelete INTEGER)");
        // Unlike notify_tb, letter_tb has subtitle and sublink instead of title, and mid instead
        // of nid.
        db.execSQL("CREATE TABLE letter_tb (id INTEGER PRIMARY KEY AUTOINCREMENT, ticket TEXT, subtitle TEXT,"
                + " content TEXT, sublink TEXT, mid INTEGER, time TEXT, isRead INTEGER, isDelete INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
