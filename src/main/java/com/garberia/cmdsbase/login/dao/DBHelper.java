/*
 * Holds one process-wide SQLite helper and one static database handle for a database shipped as a
 * class-path resource. getInstance builds the helper on its first call. The constructor checks
 * whether the file already opens under DB_PATH and, if it does not, copies the resource there
 * before opening it. Later calls return the same helper whatever name they pass. The query,
 * update, delete and insert methods all run against the static handle, so getInstance must have
 * run first, and with empty schema callbacks the table layout comes only from the copied file.
 */
package com.garberia.cmdsbase.login.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.data.StringUtill;
import com.garberia.cmdsbase.util.dbhelp.SetData;
import com.garberia.cmdsbase.util.dbhelp.SoftParam;
import com.garberia.cmdsbase.util.entity.Family;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

@SuppressLint("NewApi")
class DBHelper extends SQLiteOpenHelper {

	private static DBHelper dbHelper;
	private static SQLiteDatabase db;
	private static String DB_PATH = SetData.DB_PATH;

	private DBHelper(Context context, int softVersion, String fileName) {
		super(context, fileName, null, softVersion);
		DBHelper.createDataBase(this, context, fileName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Left empty so that a version code lower than the file's stored version does not raise
	 * SQLiteOpenHelper's default downgrade exception.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	static DBHelper getInstance(Context context, String name) {
		// Once an instance exists, the context and name passed in are ignored.
		if (dbHelper != null) {
			return dbHelper;
		}
		int numVersion = SoftParam.getVersionCode(context);
		dbHelper = new DBHelper(context, numVersion, name);
		return dbHelper;
	}

	private static void copydatabase(Context context, String db) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = context.getClassLoader().getResourceAsStream(db);
			String outFileName = DB_PATH + db;
			outputStream = new FileOutputStream(outFileName);
			byte buffer[] = new byte[2 * 1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			// Removes a partly written file so that an incomplete copy is not left at the target
			// path.
			new File(DB_PATH + db).delete();
			throw new RuntimeException("Unable to copy database " + db, e);
		}
	}

	private static void createDataBase(DBHelper dbHelper, Context context,
			String db) {
		if (!checkDataBase(db)) {
			copydatabase(context, db);
			DBHelper.db = dbHelper.getReadableDatabase();
		} else {
			// The file opened, so the read-write handle from checkDataBase is closed and replaced
			// by one obtained through the helper.
			if (DBHelper.db != null) {
				DBHelper.db.close();
				DBHelper.db = dbHelper.getReadableDatabase();
			}
		}
	}

	private static boolean checkDataBase(String dbName) {
		File dir = new File(DB_PATH);
		// A missing directory is created and no open is tried, so the result then rests only on
		// whether db was already set.
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			try {
				String myPath = DB_PATH + dbName;
				Log.v("DBHelper::checkDataBase", "myPath=" + myPath);
				db = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {
				dir.mkdirs();
			}
		}
		if (db != null) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * 查询所有
	 * 
	 * @param tableName
	 * @return
	 */
	Cursor findAll(String tableName) {
		String sql = "select * from " + tableName;
		return db.rawQuery(sql, null);
	}

	/**
	 * 更新
	 * 
	 * @param tableName
	 * @param key
	 * @param keyString
	 * @param keyInt
	 * @param keyFloat
	 * @param where
	 * @param whereInt
	 */
	void update(String tableName, String[] key, String[] keyString,
			int[] keyInt, float[] keyFloat, String where, int whereInt) {
		StringBuilder sql = new StringBuilder();
		sql.append(" update " + tableName + " set ");
		// Keys take values in order: first the keyString values, bound as ?, then keyInt and
		// keyFloat values written inline; key.length must not exceed the three lengths summed. For
		// example, key {a,b,c}, keyString {x}, keyInt {5}, keyFloat {1.5}, where id, 3 gives
		// update T set a = ? , b = 5 , c = 1.5 where id = 3, with x bound.
		for (int i = 0; i < key.length; i++) {
			sql.append(key[i]);
			if (i < keyString.length) {
				sql.append(" = ?");
			} else if (i >= keyString.length && i < keyString.length + keyInt.length) {
				sql.append(" = " + keyInt[i - keyString.length]);
			} else {
				sql.append(" = " + keyFloat[i - keyString.length - keyInt.length]);
			}
			if (i != key.length - 1) {
				sql.append(" , ");
			}
		}
		sql.append(" where " + where + " = " + whereInt);
		// Only as many strings as there are ? marks are bound, so a keyString longer than key
		// passes no extra arguments.
		db.execSQL(sql.toString(), Arrays.copyOf(keyString, Math.min(key.length, keyString.length), Object[].class));
	}

	/**
	 * 删除表
	 * 
	 * @param tableName
	 */
	void deleteTable(String tableName) {
		// Removes every row; the table itself remains.
		String sql = "delete from " + tableName;
		db.execSQL(sql);
	}

	/**
	  * 插入成员列表
	  * @param family
	  */
	 void insertFamily(Family family){
		 String date = MyDateUtil.getDateFormatToString(null);
		 String username = family.getName();//用户名
		 // With no column list, the fourteen values must follow the table's column order after the
		 // null first column, and the same date string fills two of them.
		 String sql = "insert into Family values( null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		 Object[] args = new Object[] { family.getFamilyId(), family.getMemberId(), username, family.getRealName(),
				 family.getHeight(), family.getWeight(), family.getBirthday(), family.getGender(), family.getWaistline(),
				 family.getHipline(), family.getAvatar(), date, date, family.getPhone() };
		 System.out.println("sql="+sql);
		 db.execSQL(sql, args);
	 }
}
