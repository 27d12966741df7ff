/*
 * Opens a prepackaged SQLite database instead of building one. The constructor looks for the file
 * under SetData.DB_PATH, copies it from a classpath resource when it can't be opened, and keeps
 * the resulting handle in the db field. find then runs two equality queries on one column against
 * that handle and maps the rows to Entity objects, and close shuts both the helper's own
 * connection and db. The schema comes only from the copied file, so onCreate and onUpgrade leave
 * it untouched.
 */
package com.garberia.cmdsbase.util.dbhelp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garberia.cmdsbase.util.entity.Entity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBHelper4SuperHypnotist extends SQLiteOpenHelper {

    /**
     * Handle used by find and close; it is set either by the direct open in checkDataBase or by
     * getWritableDatabase after a copy.
     */
    private SQLiteDatabase db;
    private Context myContext;
    private static String DB_PATH = SetData.DB_PATH;
    private static String DB_NAME = SetData.DATATBASE_NAME_SuperHypnotist;

    public DBHelper4SuperHypnotist(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        // Runs in the constructor so db is set before any call to find.
        createDataBase();

    }

    private void createDataBase() {
        boolean exist = checkDataBase();
        // A false result means the directory had to be created or the file couldn't be opened; in
        // both cases the bundled file is written to DB_PATH + DB_NAME.
        if (!exist) {
            this.copydatabase();
            // After a copy, db is the helper's own connection, opened by name rather than through
            // DB_PATH.
            db = this.getWritableDatabase();
        }
    }

    /**
     * Check if the database exists and open it.
     */
    private boolean checkDataBase() {

        // DB_PATH is the directory. A missing directory is created here so copydatabase has
        // somewhere to write, and the method then reports false without trying to open anything.
        File file = new File(DB_PATH);
        boolean b = false;
        if (!file.exists()) {
            file.mkdir();
            b = false;
        } else {
            try {
                db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                        SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An open failure is only printed and leaves db null, so the result is false and the
            // caller copies the file.
            if (db != null) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Copy the bundled database into DB_PATH.
     * */
    private void copydatabase() {
        // Open your local db as the input stream
        InputStream myInput;
        try {
            // Loaded by name from the root of the class loader's resources.
            myInput = myContext.getClassLoader().getResourceAsStream(DB_NAME);
            String outFileName = DB_PATH + DB_NAME;
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[2048];
            int length;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read, up to 2048.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            Log.e("test", e.getMessage());
            // Deletes the partly written file so a later construction does not find and open a
            // truncated database.
            new File(DB_PATH + DB_NAME).delete();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * 通过表名取出两组数据，分别对应 comds[0] 与 comds[1]
     **/
    @SuppressWarnings("null")
    public ArrayList<ArrayList<Entity>> find(String tablename, String[] cols,
                                             String comd, String[] comds) {
        // Holds at most two lists: index 0 for rows matching comds[0] and index 1 for comds[1].
        // Example: comd "type" with comds {"a","b"} gives the rows where type='a', then the rows
        // where type='b'.
        ArrayList<ArrayList<Entity>> lists = new ArrayList<ArrayList<Entity>>();
        ArrayList<Entity> list = new ArrayList<Entity>();
        ArrayList<Entity> list2 = new ArrayList<Entity>();
        try {
            // The selection is comd + "=?" with the value bound as an argument. cols must include
            // _id, title and content, or reading a row throws and the catch ends the method.
            Cursor cursor = db.query(tablename, cols, comd + "=?",
                    new String[]{String.valueOf(comds[0])}, null, null, null);
            while (cursor.moveToNext()) {
                Entity entity = new Entity();
                int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String path = cursor.getString(cursor.getColumnIndexOrThrow("content"));

                entity.setId(_id);
                entity.setTitle(title);
                entity.setContent(path);
                list.add(entity);
            }
            if (cursor != null) {
                cursor.close();
                lists.add(list);
            }

            Cursor cursor2 = db.query(tablename, cols, comd + "=?",
                    new String[]{String.valueOf(comds[1])}, null, null, null);
            while (cursor2.moveToNext()) {
                Entity entity = new Entity();
                int _id = cursor2.getInt(cursor2.getColumnIndexOrThrow("_id"));
                String title = cursor2.getString(cursor2.getColumnIndex("title"));
                String path = cursor2.getString(cursor2.getColumnIndexOrThrow("content"));

                entity.setId(_id);
                entity.setTitle(title);
                entity.setContent(path);
                list2.add(entity);
            }
            if (cursor2 != null) {
                lists.add(list2);
                cursor2.close();
            }

        } catch (Exception e) {
            // 查询出错时返回已取到的数据
        }
        // Any exception, including comds with fewer than two entries, returns whatever was added
        // so far: no list, or only the first one.
        return lists;
    }


    @Override
    public synchronized void close() {
        // super.close closes the connection SQLiteOpenHelper opened. db may be a separate handle
        // from the direct open in checkDataBase, so it is also closed when still open.
        super.close();
        if (db.isOpen()) {
            db.close();
        }
    }

}
