/*
 * Stores letters and notifications in two SQLite tables through one shared DbHelper and filters
 * them by the signed-in account. Inserts tag each row's "ticket" column with the account's
 * userName and start the row unread and not deleted. The list queries return only rows whose tag
 * equals the current userName and whose isDelete is not 1. Read and deleted states are flags set
 * by message ID with an update, so rows stay in the tables.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.account.AccountHelper;
import app.account.DbHelper;

import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.LetterMessage;
import com.selrovan.usersdk.model.Message;
import com.selrovan.usersdk.model.NotifyMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
	private static MessageDao instance;
	private DbHelper dbHelper;
	
	/**
	 * Creates the instance lazily; only the context from the first call reaches DbHelper.
	 */
	public static MessageDao getInstance(Context context){
		if(instance==null)
			instance=new MessageDao(context);
		return instance;
	}
	
	private MessageDao(Context context){
		dbHelper = new DbHelper(context);
	}
	
	public List<Message> queryLetters(){
		List<Message> ms = new ArrayList<Message>();
		Account account = AccountHelper.getAccount();
		if(account==null)
			return ms;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Reads the whole table and filters by account in Java, keeping rows in the order SQLite
		// returns them.
		Cursor c = db.query("letter_tb", null, null, null, null, null, null);
		while(c.moveToNext()){
			String ticket = c.getString(c.getColumnIndex("ticket"));
			String userName = account.userName;
			// A row is kept only when both the ticket tag and the userName are non-empty and
			// equal.
			if(!TextUtils.isEmpty(ticket)&&!TextUtils.isEmpty(userName)){
				if(TextUtils.equals(ticket, userName)){
					//我的信息
					LetterMessage m = new LetterMessage();
					
					m.content = c.getString(c.getColumnIndex("content"));
					// The letter title is stored in the "subtitle" column, matching insertLetter.
					m.title = c.getString(c.getColumnIndex("subtitle"));
					m.sublink = c.getString(c.getColumnIndex("sublink"));
					m.id = c.getLong(c.getColumnIndex("mid"));
					m.time = c.getString(c.getColumnIndex("time"));
					m.isRead = c.getInt(c.getColumnIndex("isRead"));
					m.isDelete = c.getInt(c.getColumnIndex("isDelete"));
					// Soft-deleted rows are skipped after being read, so markLetterDeleted hides a
					// letter from this list without removing it.
					if(m.isDelete==1)
						continue;
					ms.add(m);
				}
			}
		}
		c.close();
		return ms;
	}

	
	/**
	 * Filters the same way as queryLetters, over notify_tb with the "title" and "nid" columns and
	 * no sublink.
	 */
	public List<Message> queryNotifies(){
		List<Message> ms = new ArrayList<Message>();
		Account account = AccountHelper.getAccount();
		if(account==null)
			return ms;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query("notify_tb", null, null, null, null, null, null);
		while(c.moveToNext()){
			String ticket = c.getString(c.getColumnIndex("ticket"));
			String userName = account.userName;
			if(!TextUtils.isEmpty(ticket)&&!TextUtils.isEmpty(userName)){
				if(TextUtils.equals(ticket, userName)){
					NotifyMessage m = new NotifyMessage();

					m.content = c.getString(c.getColumnIndex("content"));
					m.title = c.getString(c.getColumnIndex("title"));
					m.id = c.getLong(c.getColumnIndex("nid"));
					m.time = c.getString(c.getColumnIndex("time"));
					m.isRead = c.getInt(c.getColumnIndex("isRead"));
					m.isDelete = c.getInt(c.getColumnIndex("isDelete"));
					if(m.isDelete==1)
						continue;
					ms.add(m);
				}
			}
		}
		c.close();
		return ms;
	}
	
	/**
	 * Returns -1 when there is no account and 0 otherwise, whatever db.insert reports.
	 */
	int insertNotify(NotifyMessage notify){
		Account account = AccountHelper.getAccount();
		if(account==null)
			return -1;
		String ticket = account.userName;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("ticket", ticket);
		values.put("isRead", 0);
		values.put("isDelete", 0);
		values.put("content", notify.content);
		values.put("title", notify.title);
		values.put("nid", notify.id);
		values.put("time", notify.time);
		
		db.insert("notify_tb", "id", values);
		return 0;
	}
	
	/**
	 * Mirrors insertNotify for letter_tb, storing the title in "subtitle" and the ID in "mid".
	 */
	int insertLetter(LetterMessage letter){
		Account account = AccountHelper.getAccount();
		if(account==null)
			return -1;
		String ticket = account.userName;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("ticket", ticket);
		values.put("isRead", 0);
		values.put("isDelete", 0);
		values.put("content", letter.content);
		values.put("sublink", letter.sublink);
		values.put("subtitle", letter.title);
		values.put("mid", letter.id);
		values.put("time", letter.time);
		
		db.insert("letter_tb", "id", values);
		return 0;
	}
	
	/**
	 * 根据消息的id设置状态为已读
	 */
	public int markNotifyRead(Message m){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		// Matches on nid alone, so a message with the same ID under another account is marked too;
		// returns the number of rows changed, 0 when none match.
		return db.update("notify_tb", values, "nid=?",new String[]{""+m.id});
	}

	public int markLetterRead(Message m){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		// Works like markNotifyRead, but keyed on mid in letter_tb.
		return db.update("letter_tb", values, "mid=?",new String[]{""+m.id});
	}

	public int markNotifyDeleted(Message m){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isDelete", 1);
		// Sets the soft-delete flag that the list queries check; nothing is removed from the
		// table.
		return db.update("notify_tb", values, "nid=?",new String[]{""+m.id});
	}
	
	public int markLetterDeleted(Message m){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isDelete", 1);
		return db.update("letter_tb", values, "mid=?",new String[]{""+m.id});
	}

	/**
	 * 查询最后一条推送
	 */
	NotifyMessage queryLastNotify(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Account account = AccountHelper.getAccount();
		if(account==null)
			return null;
		// Here the account filter runs in SQL, but deleted rows are not excluded.
		Cursor c = db.query("notify_tb", null, "ticket=?", new String[]{account.userName}, null, null, null);
		NotifyMessage n=null;
		// With no ORDER BY, the last row is the last in the order SQLite returns; null comes back
		// when the account has no notifications.
		if(c.moveToLast()){
			n = new NotifyMessage();
			n.content = c.getString(c.getColumnIndex("content"));
			n.title = c.getString(c.getColumnIndex("title"));
			n.id = c.getLong(c.getColumnIndex("nid"));
			n.time = c.getString(c.getColumnIndex("time"));
			n.isRead = c.getInt(c.getColumnIndex("isRead"));
			n.isDelete = c.getInt(c.getColumnIndex("isDelete"));
		}
		c.close();
		return n;
	}

	/**
	 * Works like queryLastNotify over letter_tb, mapping "subtitle" to title and also reading
	 * sublink.
	 */
	LetterMessage queryLastLetter(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Account account = AccountHelper.getAccount();
		if(account==null)
			return null;
		Cursor c = db.query("letter_tb", null, "ticket=?", new String[]{account.userName}, null, null, null);
		LetterMessage n=null;
		if(c.moveToLast()){
			n = new LetterMessage();
			n.content = c.getString(c.getColumnIndex("content"));
			n.title = c.getString(c.getColumnIndex("subtitle"));
			n.sublink = c.getString(c.getColumnIndex("sublink"));
			n.id = c.getLong(c.getColumnIndex("mid"));
			n.time = c.getString(c.getColumnIndex("time"));
			n.isRead = c.getInt(c.getColumnIndex("isRead"));
			n.isDelete = c.getInt(c.getColumnIndex("isDelete"));
		}
		c.close();
		return n;
	}
}
