/*
 * Keeps one shared SQLite database for sleep sessions, their detail rows and snore samples, and
 * provides every read and write the app does on them. On first use the singleton copies a prebuilt
 * database file, bundled as a class-loader resource, into DB_PATH if it cannot be opened there,
 * then opens it writable into the static db field that every other method uses. Schema growth for
 * older installs is applied in onUpgrade by comparing the stored version against fixed thresholds.
 * Writers stamp UpdatedDate with MyDateUtil's current time and delete by setting IsDeleted to 1,
 * which lets the incremental "UpdatedDate > ?" queries find changed and deleted rows. Query
 * methods return open Cursors that the caller must close.
 */
package com.garberia.cmdsbase.util.dbhelp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;
import com.garberia.cmdsbase.util.entity.SnoreEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DBHelper4Sleep extends SQLiteOpenHelper {
    /**
     * Shared by all methods and reassigned during opening: checkDataBase leaves a closed probe
     * connection here, and createDataBase then replaces it with the helper's writable database.
     */
    private static SQLiteDatabase db = null;
    /**
     * Set once by getInstance; close does not clear it, so later getInstance calls return this
     * same helper.
     */
    private static DBHelper4Sleep dbHelper = null;
    /**
     * Directory prefix that DB_NAME is appended to directly, so the value must end with a path
     * separator.
     */
    private static String DB_PATH = SetData.DB_PATH;
    private static final String TAG = "DBHelper4Sleep";

    /**
     * The super constructor opens nothing; calling createDataBase here means db is already open
     * and usable when getInstance returns.
     */
    private DBHelper4Sleep(Context context, int version, String DB_NAME) {
        super(context, DB_NAME, null, version);
        createDataBase(this, context, DB_NAME);
    }

    /**
     * Double-checked lock so concurrent first calls build one helper; the DB_NAME passed on the
     * first call wins, and later calls with another name still get the first database.
     */
    public static DBHelper4Sleep getInstance(Context context, String DB_NAME) {
        if (dbHelper == null) {
            synchronized (DBHelper4Sleep.class) {
                if (dbHelper == null) {
                    // The app's version code becomes the schema version, so a higher version code
                    // triggers onUpgrade on the next open.
                    int version = SoftParam.getVersionCode(context);
                    dbHelper = new DBHelper4Sleep(context,
                            version, DB_NAME);
                }
            }

        }
        return dbHelper;
    }

    /**
     * 复制数据库
     */
    private static void copydatabase(Context context, String DB_NAME) {
        try {
            // Reads a file of the same name from the class-loader resources and writes it to
            // DB_PATH + DB_NAME.
            InputStream inputStream = context.getClassLoader()
                    .getResourceAsStream(DB_NAME);
            String outfilename = DB_PATH + DB_NAME;
            OutputStream outputStream = new FileOutputStream(outfilename);
            byte[] buffer = new byte[2 * 1024];
            int length;
            // Copies in 2 KB chunks until read reports end of stream with -1.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "copydatabase::" + e.getMessage(), e);
            // Removes the partly written file so the next check does not open a truncated
            // database.
            new File(DB_PATH + DB_NAME).delete();
        }
    }

    /**
     * 创建数据库
     *
     * @param dbHelper
     * @param context
     */
    private static void createDataBase(DBHelper4Sleep dbHelper, Context context,
                                       String DB_NAME) {
        // Trace on a first run: the directory is missing, so the check returns false; the file is
        // copied and opened writable; db is then non-null, so the recursive call checks again.
        // That check now opens and closes the copied file, and the else branch sets db to the
        // writable helper database.
        boolean dbExist = checkDataBase(DB_NAME);
        if (!dbExist) {
            copydatabase(context, DB_NAME);
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // The recursion runs only once in the trace above, because the second check finds
                // the copied file and takes the else branch.
                createDataBase(dbHelper, context, DB_NAME);
            }
        } else {
            db = dbHelper.getWritableDatabase();
        }

    }

    /**
     * 检查数据库
     *
     * @return
     */
    private static boolean checkDataBase(String DB_NAME) {
        // Reports whether a database is available by looking at the static db field afterwards,
        // not at the file itself.
        File file = new File(DB_PATH);
        if (!file.exists()) {
            // When the directory has to be created here, no open is tried, so the result depends
            // on whatever db already held.
            file.mkdir();
        } else {
            try {
                // Opens and closes the file only to probe it; an exception leaves db with its
                // previous value, which is printed and swallowed.
                db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                        SQLiteDatabase.OPEN_READWRITE);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return db != null;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper calls this only when the opened file has no stored schema version, so a
        // copied file that already has a version skips it.
        creatNewTable(database, 0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "onUpgrade::oldVersion::" + oldVersion);
        Log.e(TAG, "onUpgrade::newVersion::" + newVersion);

        StringBuilder sqlBuilder = new StringBuilder();
        // Each block runs when the stored version is at or below its threshold, so an install at
        // 470 skips the first two blocks and runs the 477 and 486 blocks.
        if (oldVersion <= 464) {
            // Each block has its own try, so a failing statement (for example a column that
            // already exists) skips only the rest of that block and later blocks still run.
            try {
                sqlBuilder.setLength(0);
                sqlBuilder
                        .append("ALTER TABLE Medix_Pub_Sync_Sleep ADD COLUMN qqHealth INT");
                db.execSQL(sqlBuilder.toString());
                sqlBuilder.setLength(0);
                sqlBuilder
                        .append("UPDATE Medix_Pub_Sync_Sleep SET qqHealth = 0");
                db.execSQL(sqlBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion <= 469) {
            Log.e(TAG, "3");
            try {
                Log.e(TAG, "SleepSnore not exist");
                sqlBuilder.setLength(0);
                // insertToSnore inserts positionally, so its value order must match this column
                // order; SnoreID is the primary key that REPLACE in insertOrUpdate2Snore keys on.
                sqlBuilder.append("CREATE TABLE SleepSnore (")
                        .append("ID INTEGER,")
                        .append("SleepID TEXT,")
                        .append("SnoreID TEXT,")
                        .append("MemberID INTEGER,")
                        .append("Decibels TEXT,").append("SampleCount INTEGER,")
                        .append("SnoreCount INTEGER,")
                        .append("RecordDate TEXT,")
                        .append("CreatedDate TEXT,")
                        .append("UpdatedDate TEXT,")
                        .append("isDeleted INTEGER,")
                        .append("PRIMARY KEY (SnoreID))");
                db.execSQL(sqlBuilder.toString());
                Log.e(TAG, "SleepSnore is create");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Strict comparison: a stored version of 476 gets these columns, 477 does not.
        if (oldVersion < 477) {
            try {
                sqlBuilder.setLength(0);
                sqlBuilder.append(
                        "ALTER TABLE Medix_Pub_Sync_Sleep ADD COLUMN DeviceName TEXT");
                db.execSQL(sqlBuilder.toString());
                sqlBuilder.setLength(0);
                sqlBuilder.append(
                        "ALTER TABLE Medix_Pub_Sync_Sleep ADD COLUMN SourceType INTEGER");
                db.execSQL(sqlBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion <= 486) {
            try {
                sqlBuilder.setLength(0);
                sqlBuilder.append("ALTER TABLE Medix_Pub_Sync_Sleep ADD COLUMN SnoreTime INT");
                db.execSQL(sqlBuilder.toString());
                sqlBuilder.setLength(0);
                sqlBuilder.append("ALTER TABLE Medix_Pub_Sync_Sleep ADD COLUMN SnoreCount INT");
                db.execSQL(sqlBuilder.toString());
                sqlBuilder.setLength(0);
                sqlBuilder.append("ALTER TABLE Medix_Pub_Sync_Sleep ADD COLUMN BreathRate INT");
                db.execSQL(sqlBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only called with 0, so the download_info statement is the one executed.
     */
    private void creatNewTable(SQLiteDatabase db, int oldVersion) {
        // 创建数据表
        db.execSQL(oldVersion == 0
                ? "create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos integer, end_pos integer, compelete_size integer,url char)"
                : "");
    }

    /**
     * Medix_Pub_Sync_SleepDetail数据操作开始
     **/
    private StringBuilder sqlBuilder;

    /**
     * 插入详细睡眠
     *
     * @param sleepDetail
     */
    public void insertMendaleSleep(Medix_Pub_Sync_SleepDetail sleepDetail,
                                   String getSyncSleepDetailTable) {
        // One timestamp serves as both date values, so CreatedDate and UpdatedDate are equal on
        // the new row.
        String updatedDate = MyDateUtil.getDateFormatToString(null);
        sqlBuilder = new StringBuilder();
        // Positional VALUES: the table must have eleven columns, a leading one set to NULL
        // followed by the ten columns named in the list overload in that order; the last value
        // forces IsDeleted to 0. The scratch sqlBuilder field is recreated here and holds nothing
        // between calls.
        sqlBuilder.append("INSERT INTO ").append(getSyncSleepDetailTable)
                .append(" VALUES(null,").append(sleepDetail.getMemberID())
                .append(",?,?,'")
                .append(sleepDetail.getSleepQuality()).append("' ,")
                .append(sleepDetail.getSampleCount()).append(",")
                .append(sleepDetail.getActCount()).append(",")
                .append(sleepDetail.getTurnCount()).append(",?,?,0)");
        // SleepID and SleepDetailID are bound rather than inlined; MemberID, the quoted
        // SleepQuality and the counts are written into the SQL text.
        db.execSQL(sqlBuilder.toString(), new Object[]{
                String.valueOf(sleepDetail.getSleepID()),
                String.valueOf(sleepDetail.getSleepDetailID()),
                updatedDate, updatedDate});
    }

    /**
     * 插入详细睡眠
     *
     * @param sleepDetail
     */
    public void InsertorUpdateMendaleSleep(
            Medix_Pub_Sync_SleepDetail sleepDetail, String table) {
        String updatedDate = MyDateUtil.getDateFormatToString(null);
        int memberID = sleepDetail.getMemberID();
        String sleepID = sleepDetail.getSleepID();
        String sleepDetailID = sleepDetail.getSleepDetailID();
        float sleepQuality = sleepDetail.getSleepQuality();
        int sampleCount = sleepDetail.getSampleCount();
        int actCount = sleepDetail.getActCount();
        int turnCount = sleepDetail.getTurnCount();
        String createdDate = sleepDetail.getCreatedDate();
        int isDeleted = sleepDetail.getIsDeleted();
        // REPLACE deletes any row that conflicts on a unique key and inserts this one, so this
        // works as an upsert. Unlike insertMendaleSleep it keeps the entity's CreatedDate and
        // IsDeleted; a null CreatedDate is bound as the text "null" by String.valueOf.
        db.execSQL("Replace INTO " + table + " VALUES(null," + memberID
                + ",?,?,'" + sleepQuality
                + "' ," + sampleCount + "," + actCount + "," + turnCount
                + ",?,?," + isDeleted + ")", new Object[]{
                String.valueOf(sleepID), String.valueOf(sleepDetailID),
                String.valueOf(createdDate), updatedDate});
    }

    /**
     * 插入详细睡眠
     *
     * @param sleepList
     */
    public void InsertorUpdateMendaleSleep(
            List<Medix_Pub_Sync_SleepDetail> sleepList, String table) {
        // All rows of the batch share this UpdatedDate.
        String updatedDate = MyDateUtil.getDateFormatToString(null);
        StringBuilder insertData = new StringBuilder();
        insertData
                .append("Replace INTO ")
                .append(table)
                .append("(MemberID,SleepID,SleepDetailID,SleepQuality,SampleCount,ActCount,TurnCount,CreatedDate,UpdatedDate,IsDeleted)")
                .append(" VALUES( ?," + "?, " + "?, " + "?, " + "?,"
                        + "?, " + "?, " + "?, " + "?," + "?)");
        // One transaction for the whole list: if any row throws, for instance because bindString
        // rejects a null SleepID or date, the exception is printed, setTransactionSuccessful is
        // skipped and the entire batch rolls back. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (Medix_Pub_Sync_SleepDetail sleepDetail : sleepList) {
                // Compiled once per element from the same SQL text; the leading id column is not
                // listed, so each inserted row gets its default.
                SQLiteStatement stat = db.compileStatement(insertData
                        .toString());
                stat.bindLong(1, sleepDetail.getMemberID());
                stat.bindString(2, sleepDetail.getSleepID());
                stat.bindString(3, sleepDetail.getSleepDetailID());
                stat.bindDouble(4, sleepDetail.getSleepQuality());
                stat.bindLong(5, sleepDetail.getSampleCount());
                stat.bindLong(6, sleepDetail.getActCount());
                stat.bindLong(7, sleepDetail.getTurnCount());
                stat.bindString(8, sleepDetail.getCreatedDate());
                stat.bindString(9, updatedDate);
                stat.bindLong(10, sleepDetail.getIsDeleted());
                stat.execute();
            }
            db.setTransactionSuccessful();// 设置事务执行成功，否者回滚
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据SleepID和MemberID，获取该次睡眠的详细数据
     *
     * @param sleepID
     * @param memberID
     * @return
     */
    public Cursor findDayMendaleSleep(String table, String sleepID,
                                      int memberID) {
        sqlBuilder = new StringBuilder();
        sqlBuilder.append("select * from ").append(table)
                .append(" where IsDeleted = 0 and memberID =")
                .append(memberID).append(" and SleepID = ?")
                .append(" ORDER BY CreatedDate");
        // Returns only non-deleted detail rows of one sleep for one member, oldest CreatedDate
        // first.
        return db.rawQuery(sqlBuilder.toString(), new String[]{String.valueOf(sleepID)});
    }

    /**
     * No IsDeleted filter, so soft-deleted detail rows are included.
     */
    public Cursor findMendaleSleepDetailByMemberId(String table, int memberId) {
        sqlBuilder = new StringBuilder();
        sqlBuilder.append("select * from ").append(table)
                .append(" where memberID =").append(memberId);

        return db.rawQuery(sqlBuilder.toString(), null);
    }

    public Cursor findMendaleSleepDetailByMemberId(String table, int memberId,
                                                   String updatedDate) {
        sqlBuilder = new StringBuilder();
        sqlBuilder.append("select * from ").append(table)
                .append(" where memberID =").append(memberId)
                .append(" and UpdatedDate>?");

        // UpdatedDate is compared as text, so this selects rows changed after the given time only
        // when both sides use the same fixed-width date format; deleted rows are included so the
        // caller also sees deletions.
        return db.rawQuery(sqlBuilder.toString(), new String[]{String.valueOf(updatedDate)});

    }

    @Override
    public synchronized void close() {
        // Closes the helper's database but leaves the static db and dbHelper fields set.
        super.close();
    }

    /**
     * Medix_Pub_Sync_SleepDetail数据操作结束
     **/

    /**
     * Medix_Pub_Sync_Sleep数据操作开始
     **/

    public void InsertorUpdateMendaleSleepAll(String table,
                                              Medix_Pub_Sync_Sleep sleep) {
        // Timestamp used for UpdatedDate, and for CreatedDate when the entity has none.
        String updatedDate = MyDateUtil.getDateFormatToString(null);
        StringBuilder sb = new StringBuilder();
        sb.append("Replace INTO ")
                .append(table)
                .append("(SleepID,MemberID,InBedTime,SleepTime,DeepSleepTime,ActCount,TurnCount,SleepScore,Remark,WakeupState,StartDate,EndDate,CreatedDate,UpdatedDate,IsDeleted,qqHealth,DeviceName,SourceType,SnoreTime,SnoreCount,BreathRate)")
                .append(" VALUES(?,"
                        + "?, " + "?, " + "?, " + "?,"
                        + "?, " + "?, " + "?, " + "?, " + "?," + "?, " + "?,"
                        + "?, " + "?, " + "?,"
                        + "?," + "?," + "?," + "?," + "?," + "?)");
        // Upsert of one session by REPLACE across 21 named columns; a null SleepID, Remark,
        // StartDate or EndDate makes bindString throw, and the catch then ends the transaction
        // unsuccessfully so nothing is written.
        try {
            db.beginTransaction();
            SQLiteStatement stat = db.compileStatement(sb.toString());
            stat.bindString(1, sleep.getSleepID());
            stat.bindLong(2, sleep.getMemberID());
            stat.bindLong(3, sleep.getInBedTime());
            stat.bindLong(4, sleep.getSleepTime());
            stat.bindLong(5, sleep.getDeepSleepTime());
            stat.bindLong(6, sleep.getActCount());
            stat.bindLong(7, sleep.getTurnCount());
            stat.bindLong(8, sleep.getSleepScore());
            stat.bindString(9, sleep.getRemark());
            stat.bindLong(10, sleep.getWakeupState());
            stat.bindString(11, sleep.getStartDate());
            stat.bindString(12, sleep.getEndDate());
            // Keeps the original creation time on updates and uses now only for a session without
            // one.
            if (sleep.getCreatedDate() == null) {
                stat.bindString(13, updatedDate);
            } else {
                stat.bindString(13, sleep.getCreatedDate());
            }
            stat.bindString(14, updatedDate);
            stat.bindLong(15, sleep.getIsDeleted());
            stat.bindLong(16, sleep.getQqHealth());
            // A missing device name falls back to the running device's model string.
            if (sleep.getDeviceName() == null) {
                stat.bindString(17, android.os.Build.MODEL);
            } else {
                stat.bindString(17, sleep.getDeviceName());
            }
            // A source type of 0 is stored as 1, so the table never receives 0 from this method.
            if (sleep.getSourceType() == 0) {
                stat.bindLong(18, 1);
            } else {
                stat.bindLong(18, sleep.getSourceType());
            }
            stat.bindLong(19, sleep.getSnoreTime());
            stat.bindLong(20, sleep.getSnoreCount());
            stat.bindLong(21, sleep.getBreathRate());
            stat.execute();
            db.setTransactionSuccessful();// 设置事务执行成功，否者回滚
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void InsertorUpdateMendaleSleepAll(String table,
                                              List<Medix_Pub_Sync_Sleep> sleeps) {
        // In this batch variant every row gets this timestamp as CreatedDate, whatever the entity
        // holds.
        String updatedDate = MyDateUtil.getDateFormatToString(null);
        StringBuilder sb = new StringBuilder();
        sb.append("Replace INTO ")
                .append(table)
                .append("(SleepID,MemberID,InBedTime,SleepTime,DeepSleepTime,ActCount,TurnCount,SleepScore,Remark,WakeupState,StartDate,EndDate,CreatedDate,UpdatedDate,IsDeleted,qqHealth,DeviceName,SourceType,SnoreTime,SnoreCount,BreathRate)")
                .append(" VALUES(?," + "?, " + "?, " + "?, " + "?,"
                        + "?, " + "?, " + "?, " + "?, " + "?," + "?, " + "?,"
                        + "?, " + "?, " + "?,"
                        + "?," + "?," + "?," + "?," + "?," + "?)");
        // Same all-or-nothing rule as the detail batch: one failing row rolls back the whole list.
        db.beginTransaction();
        try {
            for (Medix_Pub_Sync_Sleep sleep : sleeps) {
                SQLiteStatement stat = db.compileStatement(sb.toString());
                stat.bindString(1, sleep.getSleepID());
                stat.bindLong(2, sleep.getMemberID());
                stat.bindLong(3, sleep.getInBedTime());
                stat.bindLong(4, sleep.getSleepTime());
                stat.bindLong(5, sleep.getDeepSleepTime());
                stat.bindLong(6, sleep.getActCount());
                stat.bindLong(7, sleep.getTurnCount());
                stat.bindLong(8, sleep.getSleepScore());
                stat.bindString(9, sleep.getRemark());
                stat.bindLong(10, sleep.getWakeupState());
                stat.bindString(11, sleep.getStartDate());
                stat.bindString(12, sleep.getEndDate());
                stat.bindString(13, updatedDate);
                // UpdatedDate is written as an empty string here, unlike the single-row variant,
                // which writes the current time.
                stat.bindString(14, "");
                stat.bindLong(15, sleep.getIsDeleted());
                stat.bindLong(16, sleep.getQqHealth());
                if (sleep.getDeviceName() == null) {
                    stat.bindString(17, android.os.Build.MODEL);
                } else {
                    stat.bindString(17, sleep.getDeviceName());
                }
                if (sleep.getSourceType() == 0) {
                    stat.bindLong(18, 1);
                } else {
                    stat.bindLong(18, sleep.getSourceType());
                }
                stat.bindLong(19, sleep.getSnoreTime());
                stat.bindLong(20, sleep.getSnoreCount());
                stat.bindLong(21, sleep.getBreathRate());
                stat.execute();
            }
            db.setTransactionSuccessful();// 设置事务执行成功，否者回滚
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void updateWakeUpState(String table, int wake_up_type,
                                  String sleepid, String endtime, int memberId) {
        sqlBuilder = new StringBuilder();
        // The wake-up type is written as a quoted literal; EndDate and SleepID are bound.
        // UpdatedDate is left unchanged.
        sqlBuilder.append("UPDATE ").append(table)
                .append(" SET WakeupState = '").append(wake_up_type)
                .append("',EndDate=?")
                .append(" where MemberID = ").append(memberId)
                .append(" and SleepID = ?");
        db.execSQL(sqlBuilder.toString(), new Object[]{String.valueOf(endtime), String.valueOf(sleepid)});
    }

    /**
     * 获取最近的睡眠数据
     *
     * @return
     */
    public Cursor findSleepAllID(String table, int limit, int memberID) {
        sqlBuilder = new StringBuilder();
        // Up to limit non-deleted sessions, newest CreatedDate first; with limit 5 and eight
        // sessions, the five newest come back.
        sqlBuilder.append("SELECT * from  ").append(table)
                .append("  where  MemberID = ").append(memberID)
                .append(" and IsDeleted = 0 ORDER BY CreatedDate desc LIMIT ").append(limit);
        return db.rawQuery(sqlBuilder.toString(), null);
    }

    public Cursor findTotal(String table, int memberid) {
        // The inner GROUP BY collapses duplicate SleepIDs, so the count is of distinct sessions:
        // rows with SleepIDs a, a, b give Count 2.
        String sql = "select count(SleepID) as Count from( "
                + " select *  from  " + table + " where  MemberID = "
                + memberid + " and IsDeleted = 0 GROUP BY SleepID )";
        return db.rawQuery(sql, null);
    }

    public Cursor AllInBed(String table, int memberid) {
        // Returns one row; SUM yields NULL when the member has no non-deleted rows, so the caller
        // reads Count as null in that case.
        String aSql = "select sum(InBedTime) as Count  from  " + table
                + " where MemberID = " + memberid + "  and IsDeleted = 0";
        return db.rawQuery(aSql, null);
    }

    public Cursor findLastDate(String table, int memberid, String ID) {
        // At most one row: the newest by CreatedDate among non-deleted rows with that SleepID.
        return db.rawQuery("select * from  " + table + " where MemberID = "
                + memberid + " and IsDeleted =0 and SleepID = ?"
                + " ORDER BY CreatedDate DESC LIMIT 1", new String[]{String.valueOf(ID)});
    }

    public void updateTime(String table, String sleepid, int bedTime,
                           int sleepTime, int deepTime, int score, int memberid) {
        Log.v(TAG, "updateTime::1");
        String updateDate = MyDateUtil.getDateFormatToString(null);
        sqlBuilder = new StringBuilder();
        // Resetting qqHealth to 0 puts the session back into the findByQQHealth result after its
        // totals change; soft-deleted sessions are not updated.
        sqlBuilder.append("UPDATE ").append(table)
                .append(" set InBedTime = ").append(bedTime)
                .append(",SleepTime = ").append(sleepTime)
                .append(",DeepSleepTime = ").append(deepTime)
                .append(",SleepScore = ").append(score)
                .append(",UpdatedDate = ?")
                .append(", qqHealth = 0 where SleepID = ?")
                .append(" and MemberID = ")
                .append(memberid).append(" and IsDeleted = 0 ");
        Log.v(TAG, "updateTime::" + sqlBuilder.toString());
        db.execSQL(sqlBuilder.toString(), new Object[]{updateDate, String.valueOf(sleepid)});
    }

    public Cursor findDateTime(String table, int memberid) {
        // Yields distinct year-month strings from StartDate, newest first; the inner alias reuses
        // the name StartDate, so the outer GROUP BY and ORDER BY act on the year-month text. A
        // StartDate that strftime cannot parse becomes NULL and forms its own group.
        String time = "SELECT * from ( " + "select strftime('%Y-%m', "
                + "StartDate)" + " as  StartDate " + "" + " from " + table
                + " where  " + "IsDeleted = 0 and MemberID = " + memberid
                + " ) GROUP BY StartDate ORDER BY StartDate Desc ";
        return db.rawQuery(time, null);
    }

    public Cursor findDateTimeASC(String table, int memberid) {
        // Same distinct year-month list as findDateTime, sorted oldest first.
        String time = "SELECT * from ( " + "select strftime('%Y-%m', "
                + "StartDate)" + " as  StartDate " + "" + " from " + table
                + " where  " + "IsDeleted = 0 and MemberID = " + memberid
                + " ) GROUP BY StartDate ORDER BY StartDate ASC ";
        return db.rawQuery(time, null);
    }

    public Cursor findMonthSleep(String table, String time, int memberid) {
        // Prefix match: passing a year-month string returns that month's sessions, assuming
        // StartDate starts with the same format; any % or _ in time also acts as a wildcard.
        String sql = "select * from " + table + " where IsDeleted = 0 and "
                + "MemberID = " + memberid + " and " + "StartDate" + " LIKE ?"
                + " ORDER BY StartDate Desc";
        return db.rawQuery(sql, new String[]{time + "%"});
    }

    public Cursor findSleepByID(String table, String sleepid, int memberid) {
        sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT * from  ").append(table)
                .append(" where IsDeleted = 0 and MemberID = ").append(memberid)
                .append(" and SleepID =  ?");
        // Excludes soft-deleted sessions; String.valueOf turns a null sleepid into "null", which
        // matches no real ID.
        return db.rawQuery(sqlBuilder.toString(), new String[]{String.valueOf(sleepid)});
    }

    public Cursor findSleepByMemberId(String table, int memberId,
                                      String updatedDate) {
        sqlBuilder = new StringBuilder();
        sqlBuilder.setLength(0);
        sqlBuilder.append("SELECT * from ").append(table)
                .append(" where MemberID = ").append(memberId)
                .append(" and UpdatedDate>?");
        // Includes soft-deleted sessions, so callers syncing by UpdatedDate also get deletions.
        return db.rawQuery(sqlBuilder.toString(), new String[]{String.valueOf(updatedDate)});
    }

    public Cursor findSleepByMemberId(String table, int memberId) {
        sqlBuilder = new StringBuilder();
        sqlBuilder.setLength(0);
        sqlBuilder.append("SELECT * from  ").append(table)
                .append(" where MemberID = ").append(memberId);
        // Every session of the member, deleted ones included.
        return db.rawQuery(sqlBuilder.toString(), null);
    }

    public void updateSleepByID(String table, String detailTable,
                                String sleepID, int memberid) {
        String updatedDate = MyDateUtil.getDateFormatToString(null);
        // Both soft deletes share one transaction and timestamp, so a session and its detail rows
        // are marked deleted together or not at all; an exception is swallowed without logging and
        // rolls both back.
        db.beginTransaction();
        try {
            sqlBuilder = new StringBuilder();
            sqlBuilder.append("UPDATE ").append(table)
                    .append("  set  IsDeleted = 1 ,UpdatedDate = ?")
                    .append(" where  MemberID = ")
                    .append(memberid).append(" and SleepID = ?");
            db.execSQL(sqlBuilder.toString(), new Object[]{updatedDate, String.valueOf(sleepID)});

            sqlBuilder = new StringBuilder();
            sqlBuilder.append("UPDATE ").append(detailTable)
                    .append("  set  IsDeleted = 1 ,UpdatedDate = ?")
                    .append(" where MemberID = ")
                    .append(memberid).append(" and SleepID = ?");
            db.execSQL(sqlBuilder.toString(), new Object[]{updatedDate, String.valueOf(sleepID)});

            db.setTransactionSuccessful();// 设置事务执行成功，否者回滚
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    public Cursor findPostionByTime(String table, String time, int memberid) {
        // Counts non-deleted sessions starting strictly later than time; with three later sessions
        // the result is 3, and sessions with an equal StartDate are not counted.
        return db.rawQuery("select count(SleepID) as count from  " + table
                + "  where  StartDate >?"
                + " and MemberID = " + memberid + " and IsDeleted = 0", new String[]{String.valueOf(time)});
    }

    public Cursor findSleepIDByMemberId(String table, int memberId) {
        // All SleepIDs of the member, deleted ones included.
        return db.rawQuery("select SleepID from " + table
                + " where MemberID = " + memberId, null);
    }

    public Cursor findByQQHealth(String table, int memberId) {
        // Sessions whose qqHealth flag is still 0, including soft-deleted ones.
        return db.rawQuery("select * from " + table + " where MemberID = "
                + memberId + " and qqHealth = 0", null);
    }

    public Cursor findBySleepID(String table, int memberId, String sleepId) {
        // No IsDeleted filter, unlike findSleepByID.
        return db.rawQuery("select * from " + table + " where MemberID = "
                + memberId + " and SleepID = ?", new String[]{String.valueOf(sleepId)});
    }

    public void updateQQHealthBySleepID(String table, int memberId,
                                        String sleepId, int isHealth) {
        // Changes only the flag; UpdatedDate stays as it was, so this change does not show up in
        // the UpdatedDate-based queries.
        db.execSQL("UPDATE " + table + " SET qqHealth = " + isHealth
                + " WHERE SleepID = ? and MemberID = "
                + memberId, new Object[]{String.valueOf(sleepId)});
    }

    /**
     * Medix_Pub_Sync_Sleep数据操作结束
     **/

    /**
     * SnoreEntity操作开始
     */
    public void insertToSnore(int memberId, SnoreEntity snore) {
        try {
            String date = MyDateUtil.getDateFormatToString(null);
            StringBuilder sqlBuilder = new StringBuilder();
            // Positional insert matching the SleepSnore column order from onUpgrade: NULL ID,
            // SleepID, SnoreID, the entity's MemberID, Decibels, SampleCount, SnoreCount, three
            // dates and isDeleted. A SnoreID that already exists violates the primary key; the
            // exception is printed and no row is written.
            sqlBuilder
                    .append("INSERT INTO SleepSnore ")
                    .append("VALUES(")
                    .append("NULL,")
                    .append("?,")
                    .append("?,")
                    .append(snore.getMemberID())
                    .append(",")
                    .append("?,")
                    .append(snore.getSampleCount())
                    .append(",")
                    .append(snore.getSnoreCount())
                    .append(",")
                    .append("?,").append("?,").append("?,")
                    .append(snore.getIsDeleted()).append(")");
            // Each missing date falls back to the current time, so a sample without dates gets the
            // same value in all three.
            db.execSQL(sqlBuilder.toString(), new Object[]{
                    String.valueOf(snore.getSleepID()),
                    String.valueOf(snore.getSnoreID()),
                    String.valueOf(snore.getDecibels()),
                    snore.getRecordDate() == null ? date : snore.getRecordDate(),
                    snore.getCreatedDate() == null ? date : snore.getCreatedDate(),
                    snore.getUpdateDate() == null ? date : snore.getUpdateDate()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Cursor findSnoreBySleepID(String sleepId) {
        // Returns null instead of throwing when the query fails, so callers must null-check before
        // using the cursor.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM SleepSnore WHERE SleepID = ?"
                    + " ORDER BY RecordDate", new String[]{String.valueOf(sleepId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor findSnoreByMemberID(int memberId, String updatedDate) {
        Cursor cursor = null;
        try {
            // Same null-on-failure contract as findSnoreBySleepID; the text comparison on
            // UpdatedDate selects samples changed after the given time.
            cursor = db.rawQuery(
                    "SELECT * from SleepSnore where MemberID = " + memberId
                            + " and UpdatedDate>?", new String[]{String.valueOf(updatedDate)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;

    }

    /**
     * 插入数据或更新数据到SleepSnore表里
     *
     * @param snoreList
     */
    public void insertOrUpdate2Snore(List<SnoreEntity> snoreList) {
        String date = MyDateUtil.getDateFormatToString(null);
        StringBuilder sb = new StringBuilder();
        // REPLACE keyed on the SnoreID primary key overwrites an existing sample; ID is not listed
        // and gets its default.
        sb.append("REPLACE INTO SleepSnore(SleepID,SnoreID,MemberID,Decibels,SampleCount,SnoreCount,RecordDate,CreatedDate,UpdatedDate,isDeleted) ");
        sb.append("VALUES(?,?,?,?,?,?,?,?,?,?)");

        db.beginTransaction();
        try {
            // The whole list is one transaction; a null SleepID, SnoreID or Decibels makes
            // bindString throw and rolls back every sample in the batch.
            for (SnoreEntity entity : snoreList) {
                SQLiteStatement stat = db.compileStatement(sb
                        .toString());
                stat.bindString(1, entity.getSleepID());
                stat.bindString(2, entity.getSnoreID());
                stat.bindLong(3, entity.getMemberID());
                stat.bindString(4, entity.getDecibels());
                stat.bindLong(5, entity.getSampleCount());
                stat.bindLong(6, entity.getSnoreCount());
                stat.bindString(7, entity.getRecordDate() == null ? date
                        : entity.getRecordDate());
                stat.bindString(8, entity.getCreatedDate() == null ? date
                        : entity.getCreatedDate());
                stat.bindString(9, entity.getUpdateDate() == null ? date
                        : entity.getUpdateDate());
                stat.bindLong(10, entity.getIsDeleted());
                stat.execute();
            }
            db.setTransactionSuccessful();// 设置事务执行成功，否者回滚
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * SnoreEntity操作结束
     */


    public void updateStartTime2Sleep(String sleepID, String startDateTime) {
        // Matches on SleepID alone, across all members, and leaves UpdatedDate unchanged.
        db.execSQL("UPDATE Medix_Pub_Sync_Sleep SET StartDate = ? WHERE SleepID = ?",
                new Object[]{String.valueOf(startDateTime), String.valueOf(sleepID)});
    }

    public Cursor findSleepIDAndStartDate(int memberID) {
        // Non-deleted sessions of one member in ascending StartDate order, with only the ID and
        // start time per row.
        return db.rawQuery("SELECT SleepID,StartDate FROM Medix_Pub_Sync_Sleep WHERE MemberID = " + memberID
                + " AND IsDeleted = 0 ORDER BY StartDate", null);
    }

    public Cursor findDay4month(int memberID, String nowDate) {
        StringBuilder sqlBuilder = new StringBuilder();
        // Returns the distinct two-digit days of the month that have a session; because strftime
        // pads days to two digits ("01" to "31"), the text sort also gives numeric order. nowDate
        // is used as a LIKE prefix, normally a year-month string.
        sqlBuilder.append("SELECT DISTINCT strftime('%d', StartDate) AS StartDate ")
                .append("FROM Medix_Pub_Sync_Sleep WHERE MemberID = ")
                .append(memberID).append(" AND IsDeleted = 0")
                .append(" AND ").append("StartDate").append(" LIKE ?")
                .append(" ORDER BY StartDate ASC");

        Log.v(TAG, "findDay4month::" + sqlBuilder.toString());
        return db.rawQuery(sqlBuilder.toString(), new String[]{nowDate + "%"});
    }

    public Cursor findNewestSleepID(int memberID) {
        StringBuilder sqlBuilder = new StringBuilder();
        // At most one row, the session with the latest StartDate; the cursor is empty when the
        // member has no non-deleted session.
        sqlBuilder.append("SELECT SleepID FROM Medix_Pub_Sync_Sleep ")
                .append("WHERE MemberID = ").append(memberID)
                .append(" AND IsDeleted = 0")
                .append(" ORDER BY StartDate DESC LIMIT 1");

        Log.v(TAG, "findNewestSleepID::" + sqlBuilder.toString());
        return db.rawQuery(sqlBuilder.toString(), null);
    }

    public Cursor findNewestSleepIDByDate(int memberID, String date) {
        StringBuilder sqlBuilder = new StringBuilder();
        // Same as findNewestSleepID but limited to sessions whose StartDate begins with date.
        sqlBuilder.append("SELECT SleepID FROM Medix_Pub_Sync_Sleep ")
                .append("WHERE MemberID = ").append(memberID)
                .append(" AND IsDeleted = 0")
                .append(" AND ")
                .append("StartDate").append(" LIKE ?")
                .append(" ORDER BY StartDate DESC LIMIT 1");

        Log.v(TAG, "findNewestSleepIDByDate::" + sqlBuilder.toString());
        return db.rawQuery(sqlBuilder.toString(), new String[]{date + "%"});
    }

    /**
     * 更新体动次数
     *
     * @param sleepID
     * @param memberID
     * @param turnCount
     */
    public void updateTurnCount(String sleepID, int memberID, int turnCount) {
        String dateTime = MyDateUtil.getDateFormatToString(null);

        StringBuilder sqlBuilder = new StringBuilder();
        // Also stamps UpdatedDate so the incremental queries pick up the change; soft-deleted rows
        // are updated as well.
        sqlBuilder.append("UPDATE Medix_Pub_Sync_Sleep SET ")
                .append("TurnCount = ").append(turnCount)
                .append(", UpdatedDate = ?")
                .append(" WHERE SleepID = ?")
                .append(" AND MemberID = ").append(memberID);

        Log.v(TAG, "updateTurnCount::" + sqlBuilder.toString());
        db.execSQL(sqlBuilder.toString(), new Object[]{dateTime, String.valueOf(sleepID)});
    }

    /**
     * APP统计后5个关于打鼾的字段
     * @param sleepID
     * @param memberID
     * @param snoreTime 打鼾时间
     * @param snoreCount 打鼾次数
     * @param breathRate 呼吸率
     * @param actCount 活动次数
     * @param turnCount 体动次数
     */
    public void updateSnore(String sleepID, int memberID, int snoreTime
            , int snoreCount, int breathRate, int actCount, int turnCount) {
        String dateTime = MyDateUtil.getDateFormatToString(null);

        StringBuilder sqlBuilder = new StringBuilder();
        // Writes the five counters from the app's own snore analysis in one statement and stamps
        // UpdatedDate; only the row matching both SleepID and MemberID changes.
        sqlBuilder.append("UPDATE Medix_Pub_Sync_Sleep SET ")
                .append("ActCount = ").append(actCount).append(" , ")
                .append("SnoreCount = ").append(snoreCount).append(" , ")
                .append("BreathRate = ").append(breathRate).append(" , ")
                .append("TurnCount = ").append(turnCount).append(" , ")
                .append("SnoreTime = ").append(snoreTime)
                .append(", UpdatedDate = ?")
                .append(" WHERE SleepID = ?")
                .append(" AND MemberID = ").append(memberID);

        Log.v(TAG, "updateSnore::" + sqlBuilder.toString());
        db.execSQL(sqlBuilder.toString(), new Object[]{dateTime, String.valueOf(sleepID)});
    }
}
