/*
 * Keeps the app's local SQLite store of audio tracks, mixes, the audio that makes up each mix and
 * the sync records for mixes, and seeds it from a database file bundled with the app. The
 * constructor first makes sure that file exists at DB_PATH, copying it from the class loader when
 * it cannot be opened, and then asks SQLiteOpenHelper for a writable handle, which runs onUpgrade
 * when the stored version is below DB_VERSION. Every query and write method then works through the
 * one shared db field, so the helper must be constructed before use and closed only after its last
 * call. Most finders return an open Cursor that the caller must close.
 */
package com.garberia.cmdsbase.util.dbhelp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudio;
import com.garberia.cmdsbase.util.entity.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Used to reach the bundled database through the class loader and, in onUpgrade, to look up
	 * string resources by name.
	 */
	private  Context myContext;
	/**
	 * The single handle shared by every method. checkDataBase sets it to a direct open of the
	 * file, and createDataBase replaces it with the helper-managed writable database.
	 */
	private SQLiteDatabase db; 
	/**
	 * Joined to DB_NAME with no separator in between, so it has to end with a path separator for
	 * the joined path to point inside the directory.
	 */
	private static String DB_PATH = SetData.DB_PATH;
	private static String DB_NAME = "Audio4.db";
	
//	----------audioId-------------声音的Id，唯一标识
//	----------localId-------------声音的localId，本地id
//	----------memberId--------------会员Id
//	----------name-----------------声音的名字，中文
//	----------type-----------------声音的类型
//	----------url------------------声音的地址，接口返回
//	----------path-----------------声音的地址，本地地址
//	----------status---------------在线声音的status	
	
	private static final int DB_VERSION = 6;

	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
		// Runs during construction, so by the time the constructor returns, the database file has
		// been copied if needed and db holds an open writable handle.
		createDataBase();
	}

	/**
	 * The order matters: the existence check can leave db open on the raw file, so it is closed
	 * before getWritableDatabase opens the helper-managed handle that the rest of the class uses.
	 */
	private void createDataBase() {
		boolean result = checkDataBase();
		if (!result) {
			copydatabase();
		}
		if (db != null) {
			db.close();
		}
		db=this.getWritableDatabase();
	}
	/**
	 * Returns true only when the file could be opened read-write. When the directory is absent, it
	 * is created (only its last path component, via mkdir) and false is returned, so a fresh
	 * install always takes the copy path.
	 */
	private boolean checkDataBase() {
		File f = new File(DB_PATH);
		boolean result = f.exists();
		if (!result) {
			f.mkdir();	
		}else {
			try {
				// A missing or unreadable file throws here; the exception is printed and db stays
				// null, which turns into a false result.
				db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return db != null ? true : false;
	}
	
	/**
	 * Streams the bundled resource named DB_NAME into DB_PATH + DB_NAME in 2048-byte chunks. Any
	 * failure, such as the resource not being found, ends in the catch block.
	 */
	private void copydatabase() {
		try {
			InputStream myInput = myContext.getClassLoader().getResourceAsStream(DB_NAME);
			String outFileName = DB_PATH + DB_NAME;
			Log.e("test", "数据库   outFileName     "+outFileName);
			OutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[2048];
			int length;
			// read returns -1 at end of stream, which stops the loop; a 0 would also stop it.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
				Log.e("test", "复制数据库       ");
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (Exception e) {
			Log.e("test", "异常。。。。   "+e.getMessage());
			// Removes a partly written copy, so the next construction sees no file and copies
			// again.
			new File(DB_PATH + DB_NAME).delete();
		}
	}
	
	/**
	 * Left empty because the schema and seed rows come from the copied file rather than being
	 * created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.e("test", "onUpgrade is running ");
		Log.e("test", "oldVersion="+oldVersion);
		Log.e("test", "newVersion="+newVersion);
		// The cases fall through from the highest version downward, and each block guards itself
		// with oldVersion, so only the steps newer than the stored version run. Example:
		// oldVersion 4 and newVersion 6 enter case 6, run the audioId 37 update (4 < 5), skip case
		// 4 (4 < 4 is false), skip case 3 (oldVersion is not 2), then run the version-6 inserts
		// below.
		switch (newVersion) {
		case 6:
		case 5:
			if (oldVersion < 5) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("UPDATE audio_new SET name_en = 'Chirping Of cicada'");
				stringBuilder.append(" WHERE audioId = "+37);
				db.execSQL(stringBuilder.toString());
			}
			
		case 4:
			if (oldVersion < 4) {
				StringBuilder bBuilder = new StringBuilder();
				
				bBuilder.append("ALTER TABLE audio_new ADD COLUMN name_en TEXT");
 				db.execSQL(bBuilder.toString());
				
				int audioId = 1;
				
				// Fills name_en for audio ids 1 to 45 except 33 and 34, from string resources
				// named db_4_audio_name_<id>. getString throws for a missing name, so each of
				// those resources must exist.
				for (int i = 1; i <= 45; i++) {
					audioId = i;
					if (audioId != 33 && audioId != 34) {
						bBuilder.setLength(0);
						int resId = myContext.getResources().getIdentifier("db_4_audio_name_" + audioId, "string", myContext.getPackageName());
						String name_en = myContext.getString(resId);
						
						// The resource text is placed between single quotes as it stands, so it
						// must not contain an apostrophe for the statement to parse.
						bBuilder.append("UPDATE audio_new SET name_en = '");
						bBuilder.append(name_en);
						bBuilder.append("' WHERE audioId = ");
						bBuilder.append(audioId);
						
						db.execSQL(bBuilder.toString());
					}
				}
				
				bBuilder.setLength(0);
				bBuilder.append("ALTER TABLE mix ADD COLUMN name_en TEXT");
				db.execSQL(bBuilder.toString());
				
				// Same step for the mix table: ids 1 to 7 read their English name from
				// db_4_mix_name_<id>.
				for (int i = 1; i <= 7; i++) {
					bBuilder.setLength(0);
					int resId = myContext.getResources().getIdentifier("db_4_mix_name_" + i, "string", myContext.getPackageName());
					String name_en = myContext.getString(resId);
					
					bBuilder.append("UPDATE mix SET name_en = '");
					bBuilder.append(name_en);
					bBuilder.append("' WHERE id = ");
					bBuilder.append(i);
					
					db.execSQL(bBuilder.toString());
				}
			}

		case 3:
			// Runs only when upgrading from exactly version 2. It adds the mix 5 / audio 7 link at
			// volume 0.5 unless that pair is already present.
			if (oldVersion == 2) {
				StringBuilder sbBuilder = new StringBuilder();
				sbBuilder.append("SELECT * FROM mix_audio WHERE mix_id = 5 and audio_id = 7");
				Cursor c = db.rawQuery(sbBuilder.toString(), null);
				if (c.getCount() <= 0) {
					sbBuilder.setLength(0);
					sbBuilder.append("INSERT INTO mix_audio (mix_id , audio_id , volume) VALUES(5,7,0.5)");
					db.execSQL(sbBuilder.toString());
				}
				c.close();
			}
		}
		// Kept outside the switch and guarded by both versions, so the version-6 rows are added
		// once, whichever case the switch entered. The VALUES lists are positional and depend on
		// the column order of the mix, mix_audio and audio_new tables.
		if (newVersion >= 6 && oldVersion < 6) {
			db.execSQL("INSERT INTO mix VALUES(10,8,'呼吸','bbt10hz','Breathing');");
			db.execSQL("INSERT INTO mix_audio VALUES(17,8,1,0.10000);");
			db.execSQL("INSERT INTO mix_audio VALUES(18,8,46,0.80000);");
			db.execSQL("INSERT INTO mix_audio VALUES(19,8,27,0.30000);");
			db.execSQL("INSERT INTO audio_new VALUES(46,46,46,null,'呼吸',3,'bbt10hz',null,'breathing',null,'Breaathing');");
		}
    }
    //----------------------------------------------------------------
    /**
     * 查找数据
     * @param tabName
     * @param columns
     * @return 返回字段查询后的表
     */
    public Cursor find(String tabName, String []columns){
		try {
			// Returns every row of the table with the given columns; a null columns array selects
			// all columns. Any exception, such as an unknown table, becomes a null result.
			return db.query(tabName, columns, null, null, null, null, null);
		} catch (Exception e) {
			return null;
		}
	}
    
    /**
     * 查找数据
     * @param tabName
     * @param columns
     * @param condition
     * @param value
     * @return 返回字段查询后的表
     */
	public Cursor find(String tabName, String []columns, String condition, Object value){
		try {

			// Builds a single equality filter with value bound as text. A null value throws on
			// toString inside the try, so the method returns null.
			return db.query(tabName, columns, condition + "=?", new String[] { value.toString() }, null, null, null);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	  * @description  将指定混音的所有记录设置成已删除
	 */
	public void updateMixAudioSyncIsDeleted(String tabName,String mixAudioIds,int isDeleted,String isDeleteDate){
		// isDeleted and mixAudioIds are written into the SQL text, while only the date is bound.
		// Every row of the given mix gets the same flag and record_date.
		StringBuilder stringBuilder=new StringBuilder();
		stringBuilder.append("UPDATE ");
		stringBuilder.append(tabName);
		stringBuilder.append(" set is_deleted = ");
		stringBuilder.append(isDeleted);
		stringBuilder.append(", record_date = ?");
		
		stringBuilder.append(" where mix_id = ");
		stringBuilder.append(mixAudioIds);
		db.execSQL(stringBuilder.toString(), new Object[] { String.valueOf(isDeleteDate) });
	}
	
	/**
	 * 删除数据
	 * @param tabName
	 * @param ID
	 * @return boolean
	 */
	public boolean delete(String tabName,Integer ID ){
		try {
			// This one table is keyed by superhypnotistId; every other table is deleted from by
			// its id column. A null ID turns into "id=null", which matches no row, so the result
			// is false.
			if(tabName.equals("SuperHypnotist_favorites")){
				return db.delete(tabName, "superhypnotistId" + "=" + ID, null)>0;
			}
			return db.delete(tabName, "id" + "=" + ID, null)>0;
		} catch (Exception e) {
			Log.e("删除出错",e.toString());
			return false;
		}
	}
	
	public boolean deleteMixAudio(String tabName,Integer ID ){
		boolean b;
		try {
			// Removes all rows linked to one mix and reports whether at least one was deleted;
			// errors give false.
			b=db.delete(tabName, "mix_id" + "=" + ID, null)>0;
		} catch (Exception e) {
			b=false;
		}
		return b;
	}
	
	public boolean delete(String tabName,String whereClause,String [] whereArgs ){
		boolean b;
		try {
			// Reports true only when at least one row was removed; errors give false.
			b=db.delete(tabName, whereClause,whereArgs)>0;
		} catch (Exception e) {
			b=false;
		}
		return b;
	}
	
	@Override
	public synchronized void close() {
		// super.close closes the handle the helper opened; the isOpen check then skips a second
		// close when db is that same, already closed handle.
		super.close();
		if (db.isOpen()) {
			db.close();
		}
	}
	
	
	
	/**
	 * The return value depends on the path: with a uid it is the count of updated rows, without
	 * one it is the new row id (or -1 if insert fails), and any exception gives -1.
	 */
	public long InsertOrUpdateSave1(String tabName,Integer uid,  String name, String icon) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", name);
		initialValues.put("icon", icon);
		try {
			long i = 0;
			if (uid != null) {
				i=db.update(tabName, initialValues, "id" + "=" + uid, null);
			} else {
				i=db.insert(tabName, null, initialValues);
			}
			return i;
		} catch (Exception e) {
			Log.e("插入或更新出错",e.toString());
			return -1;
		}
	}
	

	
	public boolean InsertOrUpdateMixSave(String tabName, Integer uid, int mix_id, String audio_id,float volume) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("mix_id", mix_id);
		initialValues.put("audio_id", audio_id);
		initialValues.put("volume", volume);
		try {
			long i = 0;
			if (uid != null) {
				i=db.update(tabName, initialValues, "id" + "=" + uid, null);
			} else {
				i=db.insert(tabName, null, initialValues);
			}
			// Both paths count as success only when the result is above zero: at least one updated
			// row, or a valid new row id.
			return i > 0 ? true : false;
		} catch (Exception e) {
			Log.e("插入或更新出错", e.toString());
			return false;
		}
	}
	
	
	
	/**
	 * 添加音频到audio_new表中
	 * @param song
	 * @param context
	 * @throws IOException
	 */
	public void insertLocalMusic(Song song,Context context) throws IOException{
		StringBuilder sBulder=new StringBuilder();
		
		// Eleven positional values. Slots 1, 2, 7, 8 and 11 are always NULL, and the six bound
		// values fill the rest in the order given below, so the list depends on audio_new's column
		// order.
		sBulder.append("insert or replace into audio_new values( null,null,?,?,?,?,null,null,?,?,null)");
		
		String sql=sBulder.toString();
		System.out.println("sql="+sql);
		db.execSQL(sql, new Object[] {
				String.valueOf(song.getLocalId()),
				SharedPreferencesUtil.getMemberId(context),
				String.valueOf(song.getName()),
				song.getType(),
				String.valueOf(song.getPath()),
				song.getStatus() });
	}
	
	/**
	 * 查找audio_new表中是否存在此音频
	 * @param name
	 * @param type
	 * @param context
	 * @return
	 */
	public boolean findLocalMusicExist(String name,String type,Context context){
		StringBuilder stringBuilder=new StringBuilder();
		stringBuilder.append("select * from audio_new where name=?");
		stringBuilder.append(" and type=?");
		stringBuilder.append(" and memberId=?");
		Cursor mCursor=null;
		String sql=stringBuilder.toString();
		System.out.println("sql="+sql);
		// Matches on name, type and the member id stored in preferences. The cursor is used only
		// for its row count and is closed on both outcomes.
		mCursor=db.rawQuery(sql,new String[] { name, String.valueOf(type),
				String.valueOf(SharedPreferencesUtil.getMemberId(context)) });
		if (mCursor!=null) {
			if (mCursor.getCount()>0) {
				System.out.println("存在音频::true");
				mCursor.close();
				return true;
			}
		}
		if (mCursor!=null) {
			mCursor.close();
		}
		System.out.println("不存在音频::false");
		return false;
	}

	/**
	 * 查找本地音乐名称
	 * @param table 表名
	 * @param name  音频名称
	 * @param type  音频type
	 * @param memberId 用户id
	 * @return
	 */
	public Cursor findLocalMusicName(String table, String name,String type,int memberId){
		
		// type and memberId are placed into the SQL text unquoted, and rows are selected only by
		// these two. The caller owns and must close the returned cursor.
		Cursor mCursor = db.rawQuery("select * from " + table + " where type = " + type + " and memberId = " + memberId , null);
		if (mCursor == null) {
			return null;
		}
		return mCursor;
	}
	
	/**
	 * 查找音频
	 * @param table
	 * @param audioId
	 * @param type
	 * @return
	 */
	public Cursor findLocalMusicPathById(String table,String audioId,String type){
		// The same value is compared with both audioId and localId, so a row matches by either id,
		// and type narrows the result.
		Cursor cursor = db.rawQuery("select * from "+ table +" where ( audioId = "+audioId+" or localId = "+audioId+" ) and type = "+type, null);
		if (cursor == null) {
			return null;
		}
		return cursor;
	}

	
	/**
	 * 查找全部
	 * @param tab
	 * @return 表
	 */
	public Cursor findAll(String tab) {
		// Returns every row of the table; the caller closes the cursor.
		String sqlAll = "select * from " + tab ;
		
		return db.rawQuery(sqlAll, null);
	}
	
	/**
	 * 插入或更新记录到Audio_New数据库
	 * @param tableName
	 * @param audioId
	 * @param memberId
	 * @param type
	 * @param name
	 * @param url
	 * @param status
	 */
	public void InsertOrUpdateAudio_New(String tableName, String audioId, int memberId, String type, String name, String url, int status){
		// Looks up an existing row by audioId so that the REPLACE below can reuse its id. REPLACE
		// deletes the conflicting row and inserts a new one, so columns not listed here go back to
		// their defaults.
		String sql = "select id from " + tableName + " where audioId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { audioId });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			db.beginTransaction();
			// bindString throws on null, so name, type and url must be non-null on both paths.
			SQLiteStatement statement = db.compileStatement("Replace INTO " + tableName + "(id,audioId,memberId,name,type,url,status) VALUES( ?,?,?,?, ?, ?, ?)");
			
			statement.bindLong(1, id);
			statement.bindString(2, audioId);
			statement.bindLong(3, memberId);
			statement.bindString(4, name);
			statement.bindString(5, type);
			statement.bindString(6, url);
			statement.bindLong(7, status);
			
			statement.execute();
			db.setTransactionSuccessful();
			db.endTransaction();
		}else{
			db.beginTransaction();
			SQLiteStatement statement = db.compileStatement("Replace INTO " + tableName + "(audioId,memberId,name,type,url,status) VALUES( ?,?,?, ?, ?, ?)");
			
			statement.bindString(1, audioId);
			statement.bindLong(2, memberId);
			
			statement.bindString(3, name);
			statement.bindString(4, type);
			statement.bindString(5, url);
			statement.bindLong(6, status);
			
			statement.execute();
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		cursor.close();
	}
	
	/**
	  * @description  保存自定义音频到audio_new表中:audioId不存在时,按localId更新已有记录或插入新记录
	 */
	public void insertOrUpdateAudio_New(String tableName, int memberId, String audioId, int type) {
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("select id from ");
		stringBuilder.append(tableName);
		stringBuilder.append(" where audioId = ");
		stringBuilder.append(audioId);
		Cursor cursor=db.rawQuery(stringBuilder.toString(), null);
		
		// Acts only when no row has this audioId yet. It then looks for a row whose localId equals
		// the value: if found, that row is rewritten under its own id; if not, a new row is added.
		if (cursor.getCount() <= 0) {
			stringBuilder.setLength(0);
			
			stringBuilder.append("select id from ");
			stringBuilder.append(tableName);
			stringBuilder.append(" where localId = ");
			stringBuilder.append(audioId);
			Cursor cursor2 =db.rawQuery(stringBuilder.toString(), null);
			
			if (cursor2.getCount() > 0) {
				cursor2.moveToFirst();
				int id = cursor2.getInt(cursor2.getColumnIndexOrThrow("id"));
				db.beginTransaction();
				// Because this is a REPLACE, the matched row keeps its id but loses every column
				// other than memberId, localId and type.
				SQLiteStatement statement = db.compileStatement("Replace INTO " + tableName + "(id,memberId,localId,type) VALUES( ?, ?,?, ?)");
				
				statement.bindLong(1, id);
				statement.bindLong(2, memberId);
				statement.bindString(3, audioId);
				statement.bindLong(4, type);
				
				statement.execute();
				db.setTransactionSuccessful();
				db.endTransaction();
			}else{
				db.beginTransaction();
				SQLiteStatement statement = db.compileStatement("Replace INTO " + tableName + "(localId,memberId,type) VALUES(?, ?,?)");
				
				statement.bindString(1, audioId);
				statement.bindLong(2, memberId);
				statement.bindLong(3, type);
				
				statement.execute();
				db.setTransactionSuccessful();
				db.endTransaction();
			}

			cursor2.close();
		}
		cursor.close();
	}
	
	
	/**
	  * @description  若audio_new表中不存在该音频则加入,存在则不加入
	 */
	public void insertOrUpdateAudio_New2(String tableName, int memberId, String audioId, int type) {
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("select id from ");
		stringBuilder.append(tableName);
		stringBuilder.append(" where audioId = ");
		stringBuilder.append(audioId);
		Cursor cursor=db.rawQuery(stringBuilder.toString(), null);
		
		// Adds a row only when the audioId is absent, with status fixed at 4; an existing row is
		// left untouched.
		if (cursor.getCount() <= 0) {
			db.beginTransaction();
			SQLiteStatement statement = db.compileStatement("Replace INTO " + tableName + "(audioId,memberId,type,status) VALUES(?,?, ?,?)");
			
			statement.bindString(1, audioId);
			statement.bindLong(2, memberId);
			statement.bindLong(3, type);
			statement.bindLong(4, 4);
			
			statement.execute();
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		cursor.close();
	}

	
	/**
	 * 查找混音同步表中的记录
	 */
	public Cursor findMixAudioSyncByMemberId(String tabName,int memberId,String date){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("UPDATE ");
		stringBuilder.append(tabName);
		stringBuilder.append(" SET memberId = ");
		stringBuilder.append(memberId);
		// Before reading, rows saved without a member (memberId -1) are moved to the given member.
		// Example: with memberId 12, rows at -1 become 12 and are then included in the select.
		stringBuilder.append(" WHERE memberId = -1");//memberId为-1的记录重新赋当前memberId值
		db.execSQL(stringBuilder.toString());
		
		stringBuilder.setLength(0);
		stringBuilder.append("select * from ");
		stringBuilder.append(tabName);
		stringBuilder.append(" where memberId =");
		stringBuilder.append(memberId);
		// The date is bound as text, so only rows whose record_date compares greater than it are
		// returned.
		stringBuilder.append(" and record_date>?");
		String sql = stringBuilder.toString();
		return db.rawQuery(sql, new String[] { String.valueOf(date) });
	}
	
	/**
	  * @description  插入mix到数据库 
	 */
	public int insertMixCustom(String tabName,String name,String icon){
		// An icon value without a dot is stored as an empty string. Example: "a.png" is kept,
		// while "a" or null becomes "".
		if (icon == null || !icon.contains(".")) {
			icon = "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("INSERT INTO ");
		stringBuilder.append(tabName);
		stringBuilder.append(" (");
		stringBuilder.append("name");
		stringBuilder.append(",");
		stringBuilder.append("icon");
		stringBuilder.append(") ");
		
		stringBuilder.append("VALUES(?,?)");
		
		// String.valueOf turns a null name into the text "null", and the same text is used in the
		// lookup below, so the two statements stay consistent.
		String nameValue = String.valueOf(name);
		db.execSQL(stringBuilder.toString(), new Object[] { nameValue, icon });

		stringBuilder.setLength(0);
		stringBuilder.append("select id from ");
		stringBuilder.append(tabName);
		stringBuilder.append(" WHERE name = ?");
		stringBuilder.append(" AND ");
		stringBuilder.append("icon = ?");
		// Rows with the same name and icon can repeat, so the highest id is read back as the id of
		// the row just inserted.
		stringBuilder.append(" ORDER BY id DESC");
		Cursor cursor = db.rawQuery(stringBuilder.toString(), new String[] { nameValue, icon });

		cursor.moveToFirst();
		int maxID=cursor.getInt(0);
		cursor.close();
		return maxID;
	}
	
	/**
	  * @description  在数据库混音musicToMix音频的volume值,有该记录就update一下,无就insert一下
	 */
	public void insertOrUpdateMixCustomAudio(String tabName,int mix_id,String audio_id,int volume){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Replace INTO ");
		stringBuilder.append(tabName);
		stringBuilder.append("(mix_id,audio_id,volume) VALUES(?,?,?)");
		
		String sql=stringBuilder.toString();
		// The volume arrives as a percentage and is stored as a fraction. Example: 50 becomes 50 /
		// 100f = 0.5. REPLACE only overwrites an existing row if the table has a uniqueness
		// constraint that the new row conflicts with; otherwise each call adds a row.
		db.execSQL(sql, new Object[] { String.valueOf(mix_id), String.valueOf(audio_id),
				String.valueOf((float)volume/100f) });
	}
	
	/**
	  * @description  保存用户的混音到mix_audio_sync表中
	 */
	public void insertOrUpdateMixAudioSync(String tableName, int memberId, Medix_Pub_Sync_MixAudio medix_Pub_Sync_MixAudio, int mixId) {
		String mix_audio_id = medix_Pub_Sync_MixAudio.getMixAudioId();
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("select id from ");
		stringBuilder.append(tableName);
		stringBuilder.append(" where mix_audio_id = ?");
		
		// Finds an existing sync row for this mix_audio_id so that the REPLACE below keeps its id.
		Cursor cursor = db.rawQuery(stringBuilder.toString(), new String[] { String.valueOf(mix_audio_id) });
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			db.beginTransaction();
			SQLiteStatement statement = db.compileStatement("Replace INTO " + tableName + "(id,memberId,mix_id,mix_audio_id,icon_url,record_date,is_deleted,type) VALUES( ?,?, ?, ?, ?,?, ?,?)");
			
			statement.bindLong(1, id);
			statement.bindLong(2, memberId);
			statement.bindLong(3, mixId);
			statement.bindString(4, medix_Pub_Sync_MixAudio.getMixAudioId());
			// A missing icon URL is stored as the literal text "null" because bindString rejects
			// null. getMixAudioId and getRecordDate have no such fallback, so they must be
			// non-null.
			statement.bindString(5, medix_Pub_Sync_MixAudio.getIconUrl() == null ? "null" : medix_Pub_Sync_MixAudio.getIconUrl());
			statement.bindString(6, medix_Pub_Sync_MixAudio.getRecordDate());
			statement.bindLong(7, medix_Pub_Sync_MixAudio.getIsDeleted());
			statement.bindLong(8, medix_Pub_Sync_MixAudio.getType());
			
			statement.execute();
			db.setTransactionSuccessful();
			db.endTransaction();
		}else{
			db.beginTransaction();
			SQLiteStatement statement = db.compileStatement("Replace INTO " + tableName + "(memberId,mix_id,mix_audio_id,icon_url,record_date,is_deleted,type) VALUES( ?,?, ?, ?, ?,?, ?)");
			
			statement.bindLong(1, memberId);
			statement.bindLong(2, mixId);
			statement.bindString(3, medix_Pub_Sync_MixAudio.getMixAudioId());
			statement.bindString(4, medix_Pub_Sync_MixAudio.getIconUrl() == null ? "null" : medix_Pub_Sync_MixAudio.getIconUrl());
			statement.bindString(5, medix_Pub_Sync_MixAudio.getRecordDate());
			statement.bindLong(6, medix_Pub_Sync_MixAudio.getIsDeleted());
			statement.bindLong(7,medix_Pub_Sync_MixAudio.getType());
			statement.execute();
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		cursor.close();
	}
	
	/**
	  * @description  查找数据
	  * @return	Cursor mCursor
	 */
	public Cursor findMixAudioSync(String tableName,int type,int audioId){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("select * from ");
		stringBuilder.append(tableName);
		stringBuilder.append(" where mix_id = ");
		// The audioId argument is compared with the mix_id column, and type narrows the rows.
		stringBuilder.append(audioId);
		stringBuilder.append(" and type = ");
		stringBuilder.append(type);
		
		String sql=stringBuilder.toString();
		return db.rawQuery(sql, null);
	}


	
	
	/**
	  * @description  查找数据
	 */
	public Cursor findMixAudioSync(String tableName,int audioIdOrLocalId){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("select * from ");
		stringBuilder.append(tableName);
		stringBuilder.append(" where mix_id = ");
		// Returns all sync rows for one mix id, whatever their type.
		stringBuilder.append(audioIdOrLocalId);

		String sql=stringBuilder.toString();
		return db.rawQuery(sql, null);
	}
	
	/**
	  * @description  查找数据
	 */
	public Cursor findByAudioIdOrLocalId(String tableName,String condition, String value){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("select * from ");
		stringBuilder.append(tableName);
		// value is written unquoted and matched against both audioId and localId.
		stringBuilder.append(" where audioId = ");
		stringBuilder.append(value);
		stringBuilder.append(" or localId = ");
		stringBuilder.append(value);
		

		String sql=stringBuilder.toString();
		return db.rawQuery(sql, null);
	}

	
	
	/**
	  * @description  删除混音修改同步表
	 */
	public void deleteMixAudioSync(String tableName,String condition, String value){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("delete from ");
		stringBuilder.append(tableName);
		stringBuilder.append(" where mix_id = ? and type = ?");
		
		String sql=stringBuilder.toString();
		// condition is bound to mix_id and value to type, in that order.
		db.execSQL(sql, new Object[] { condition, value });
	}
	
	
	/**
	 * sql查找数据
	 */
	public Cursor findForSql(String sql){
		// Runs the given SQL as is; the caller supplies the full statement and closes the cursor.
		return db.rawQuery(sql, null);
	}
	
	/**
	 * sql执行增删修数据
	 */
	public void doSomethingForSql(String sql){
		// For statements that return no rows; execSQL throws SQLException on invalid SQL.
		db.execSQL(sql);
	}
	
	
	/**
	  * @description  根据localId字段修改表中对应的audioId字段
	 */
	public void updateAudioIdByLocalId(String tabName,int audioId,String localId){
		ContentValues contentValues =new ContentValues();
		contentValues.put("audioId", audioId);
		// localId is written into the clause unquoted, and every matching row receives the new
		// audioId.
		db.update(tabName, contentValues, "localId"+"="+localId,null);
	}
	
	
	/**
	  * @description  查找以"混音"开头的名称中编号最大的一个
	 */
	public Cursor findMixCustomName(String tabName ) {
		// substr is 1-based, so substr(name,4) drops the first three characters. abs() orders the
		// remainders by number rather than as text, so a suffix of 10 ranks above 2. At most one
		// row is returned.
		String sql = "select substr(name,4) from " + tabName + " where name like '混音%' ORDER BY abs(substr(name,4)) DESC LIMIT 1";
		return db.rawQuery(sql, null);
	}
    
    
    public void deleteByAudioID(String tableName, int value){
    	StringBuilder stringBuilder = new StringBuilder();
    	stringBuilder.append("delete from ");
    	stringBuilder.append(tableName);
    	stringBuilder.append(" where audioId=");
    	stringBuilder.append(value);
    	// Deletes every row with this audioId.
    	db.execSQL(stringBuilder.toString());
    }
    
    
    public void deleteByLocalID(String tableName, String value){
    	StringBuilder stringBuilder = new StringBuilder();
    	stringBuilder.append("delete from ");
    	stringBuilder.append(tableName);
    	// SQLite matches column names without regard to case, so localID refers to the same column
    	// as localId elsewhere.
    	stringBuilder.append(" where localID=?");
    	db.execSQL(stringBuilder.toString(), new Object[] { String.valueOf(value) });
    }
    
    public void UpdateSongStatus(String table, Song song, int status, int clickCount){
    
    }
    
    
    
    
    /**
     * 查询bbt音效 icon
     * @param tableName
     * @param value
     * @return
     */
    public String findBBTIcon(String tableName,String value){
    	StringBuilder stringBuilder = new StringBuilder();
    	// The first query accepts only linked audio of type 1. If none is found, the second query
    	// drops the type filter and takes the icon of any linked audio. Null is returned when the
    	// mix has no linked audio at all.
    	stringBuilder.append("SELECT audio_new.icon FROM audio_new, ");
    	stringBuilder.append(tableName);
    	stringBuilder.append(" WHERE ");
    	stringBuilder.append("audio_new.type = 1");
    	stringBuilder.append(" AND ");
    	stringBuilder.append(tableName+".mix_id = "+value);
    	stringBuilder.append(" AND audio_new.audioId = ");
    	stringBuilder.append(tableName+".audio_id");
    	
    	
    	Cursor mCursor = db.rawQuery(stringBuilder.toString(), null);
    	if (mCursor.getCount()>0) {
    		mCursor.moveToFirst();
    		String icon = mCursor.getString(mCursor.getColumnIndexOrThrow("icon"));
    		mCursor.close();
    		return icon;
    	}
    	mCursor.close();
    	
    	stringBuilder.setLength(0);
    	stringBuilder.append("SELECT audio_new.icon FROM audio_new, ");
    	stringBuilder.append(tableName);
    	stringBuilder.append(" WHERE ");
    	stringBuilder.append(tableName+".mix_id = "+value);
    	stringBuilder.append(" AND audio_new.audioId = ");
    	stringBuilder.append(tableName+".audio_id");
    	mCursor = db.rawQuery(stringBuilder.toString(), null);
    	if (mCursor.getCount()>0) {
    		mCursor.moveToFirst();
    		String icon = mCursor.getString(mCursor.getColumnIndexOrThrow("icon"));
    		mCursor.close();
    		return icon;
    	}
    	
    	mCursor.close();
    	
    	return null;
    }
    
    /**
     * 查询混音中是否有音效
     * @param tableName
     * @param value
     * @return
     */
    public String findMixAudioSyncType(String tableName,String value){
    	StringBuilder stringBuilder = new StringBuilder();
    	stringBuilder.append("select type from ");
    	stringBuilder.append(tableName);
    	stringBuilder.append(" where mix_id = ");
    	stringBuilder.append(value);
    	Cursor mCursor = db.rawQuery(stringBuilder.toString(), null);
    	// Returns the type of the first matching row as text, or "0" when the mix has no sync row.
    	String type="0";
    	if (mCursor.getCount()>0) {
    		mCursor.moveToFirst();
    		type = mCursor.getString(mCursor.getColumnIndexOrThrow("type"));
    	}
    	mCursor.close();
		return type;
    }
    
    /**
	  * @description  更新audio_new表中指定音频的url
	 */
	public  void  UpdateAudioNewURL(String tableName,String audioId, String name) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("UPDATE ");
		stringBuilder.append(tableName);
		// The parameter called name is what gets bound to url; audioId is written into the SQL
		// text.
		stringBuilder.append(" SET url = ?");
		stringBuilder.append(" WHERE audioId = ");
		stringBuilder.append(audioId);
		db.execSQL(stringBuilder.toString(), new Object[] { String.valueOf(name) });
	}
	
	/**
	 *  清空指定表
	 */
	public void cleanTable(String table){
		try {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("DELETE FROM ");
			stringBuilder.append(table);
			db.execSQL(stringBuilder.toString());
			
			stringBuilder.setLength(0);
			// Also clears this table's AUTOINCREMENT counter so that new ids start again from 1.
			// If no table in the database uses AUTOINCREMENT, sqlite_sequence does not exist; that
			// error is caught and printed after the rows are already gone.
			stringBuilder.append("DELETE FROM sqlite_sequence WHERE name = ?");
			db.execSQL(stringBuilder.toString(), new Object[] { table });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void inserUpdate20190102(Context context){
		// A second helper instance goes through the same copy-and-open steps as this one before
		// the lookup.
		DBHelper myDbHelper= new DBHelper(context);//创建数据库连接对象 
		Cursor mCursor = myDbHelper.find("mix", null,"name", "呼吸");
		// Checks whether a mix row with this name exists; the cursor and the second helper are
		// closed on both branches.
		if (mCursor!=null&&mCursor.getCount()>0) {
			mCursor.close();
			myDbHelper.close();//关闭数据库连接
			Log.e("---------------", "initView: "+mCursor.getCount());
		}else {
			if (mCursor!=null) {
				mCursor.close();			
			}
			myDbHelper.close();
		}
	}
}
