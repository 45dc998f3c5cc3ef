/*
 * A SQLite wrapper. openDatabase must run before any other method, because db stays null until
 * then. DBHelper.onCreate builds the user, collection and class_unread tables on first open, while
 * exhibition is only created by createExhibitionTable. The user table's flag column marks which
 * saved account logs in automatically.
 */
package com.renlelin.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlelin.bean.UserBean;

import java.util.ArrayList;

/**
 * 本地数据库：登录过的账号（flag "1" 表示下次自动登录）、收藏的课程、
 * 展示页的记录和班级空间的未读动态。
 */
public class DBAdapter {
	private static final String DB_NAME = "syderen.db";
	/**
	 * onUpgrade is empty, so raising this number would not change any existing table.
	 */
	private static final int DB_VERSION = 1;
	private final DBHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		// Uses the application context so the helper does not keep a reference to an activity.
		helper = new DBHelper(context.getApplicationContext());
	}

	public void openDatabase() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/** 登录成功的账号：存下密码并设为自动登录，其余账号取消自动登录。 */
	public void saveUser(String userid, String pass) {
		ContentValues flag = new ContentValues();
		flag.put("flag", "0");
		// Clears every flag first, so afterwards only rows with this userid have flag "1".
		db.update("user", flag, null, null);
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("pass", pass);
		values.put("flag", "1");
		// If no row was updated, a new row is inserted with a new uid. A saved account keeps its
		// first uid, so the uid order follows when an account was first saved.
		if (db.update("user", values, "userid=?", new String[]{userid}) == 0) {
			db.insert("user", null, values);
		}
	}

	/** 自动登录的账号：{账号, 密码, flag}；没有时三项都是空串或 "0"。 */
	public String[] selectByFlag() {
		String[] info = new String[]{"", "", "0"};
		// If more than one row is flagged, the one with the highest uid wins.
		Cursor c = db.query("user", new String[]{"userid", "pass", "flag"}, "flag=?", new String[]{"1"}, null, null, "uid desc");
		if (c.moveToFirst()) {
			info[0] = c.getString(0);
			info[1] = c.getString(1);
			info[2] = c.getString(2);
		}
		c.close();
		return info;
	}

	/** 所有保存过的账号，最近的在前。 */
	public ArrayList<UserBean> orderByUser() {
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		Cursor c = db.query("user", new String[]{"uid", "userid", "pass"}, null, null, null, null, "uid desc");
		while (c.moveToNext()) {
			list.add(new UserBean(c.getInt(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}

	/** 删除一个保存的账号，成功返回 1。 */
	public int deleteUser(int uid) {
		// Returns 1 only when exactly one row was removed; a missing uid gives 0.
		return db.delete("user", "uid=?", new String[]{"" + uid}) == 1 ? 1 : 0;
	}

	/** 退出：所有账号取消自动登录。 */
	public void updateFlag() {
		ContentValues flag = new ContentValues();
		flag.put("flag", "0");
		db.update("user", flag, null, null);
	}

	/** 删除收藏的课程，成功返回 1。 */
	public int deleteCollection(long courseid) {
		return db.delete("collection", "courseid=?", new String[]{"" + courseid}) == 1 ? 1 : 0;
	}

	/** 展示页上传的图片记录。 */
	public void createExhibitionTable() {
		// "if not exists" makes repeat calls harmless.
		db.execSQL("create table if not exists exhibition (id integer primary key autoincrement, resid text, path text)");
	}

	/** 看过一条班级空间动态，从未读里去掉。 */
	public void delSomesonClassNum(int activityId) {
		// Deleting an id that is not there changes nothing.
		db.delete("class_unread", "activityid=?", new String[]{"" + activityId});
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table user (uid integer primary key autoincrement, userid text, pass text, flag text)");
			db.execSQL("create table collection (courseid integer primary key, title text)");
			db.execSQL("create table class_unread (activityid integer primary key)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
