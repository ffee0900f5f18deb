/*
 * Keeps the app's SQLite database file in the app's private database directory and returns an open
 * handle to it. OpenDataBase takes one of three paths: it copies a file left on external storage,
 * copies the bundled raw resource, or keeps the existing private file. The first and third paths
 * upgrade the file when its stored version is below the app's versionCode. An upgrade copies the
 * bundled database to temp.db, moves the line, query and transfer rows from the old file into it,
 * swaps temp.db into place and stamps the version. The file's user version therefore records the
 * app versionCode that last wrote it.
 */
package com.dradelio.nextbus.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dradelio.nextbus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataBase {
    
    private String TAG = "ReleaseDataBaseActivity";
    /**
     * The parent directory of the path Android assigns to the database file, so the file lives in
     * the app's private database directory.
     */
    private final String DATABASE_PATH;
    private final String DATABASE_FILENAME = "qhdbus.db";
    /**
     * A file on external storage, used only when no private copy exists yet.
     */
    private final String LEGACY_DATABASE_FILENAME = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/秦皇岛公交/" + DATABASE_FILENAME;
    private String databaseFilename;
    private Context context;
    
    public DataBase(Context ctx) {
        context = ctx;
        DATABASE_PATH = context.getDatabasePath(DATABASE_FILENAME).getParent();
        databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
    }

    public SQLiteDatabase OpenDataBase(){
        
       SQLiteDatabase db = null;
       try {
        File dir = new File(DATABASE_PATH); 
         // mkdir creates only the last directory level, and its result is not checked.
         if (!dir.exists()){
           dir.mkdir();
           Log.i(TAG,"dir made:"+DATABASE_PATH);
          }else
           Log.i(TAG,"dir exist:"+DATABASE_PATH);

                try {
                    File dbf = new File(databaseFilename);
                    File legacy = new File(LEGACY_DATABASE_FILENAME);
                    // An existing external file is copied byte for byte in 8192-byte chunks, then
                    // upgraded like any older private file.
                    if (!dbf.exists() && legacy.exists()) {// 沿用外部存储中已有的数据库
                        InputStream is = new FileInputStream(legacy);
                        FileOutputStream fos = new FileOutputStream(databaseFilename);
                        byte[] buffer = new byte[8192];
                        int count = 0;
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                        fos.flush();
                        fos.close();
                        is.close();

                        if(needUpdate()){
                            updateDb();
                        }
                    } else if (!dbf.exists()) {// 数据库文件不存在时从资源拷贝
                        Log.e(TAG, "无数据库文件，首次拷贝" + databaseFilename);
                        InputStream is = this.context.getResources()
                                .openRawResource(R.raw.qhdbus);
                        FileOutputStream fos = new FileOutputStream(databaseFilename);
                        byte[] buffer = new byte[8192];
                        int count = 0;
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                        fos.flush();
                        fos.close();
                        is.close();

                        // 设置数据库版本号
                        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(
                                databaseFilename, null);
                        mdb.setVersion(getAppVersion());
                        mdb.close();
                    } else {
                        
                        // For an existing private file, upgrade only when its version is lower;
                        // for example, file version 3 with app versionCode 4 upgrades.
                        if(needUpdate()){
                            Log.i(TAG,"数据库升级中，请稍后");
                            updateDb();
                            Log.i(TAG,"数据库升级完毕");
                        }
                    }
                } catch (FileNotFoundException e) {
                    // Copy errors are logged, not rethrown, so openOrCreateDatabase below still
                    // runs and opens whatever file exists, or creates an empty one.
                    Log.e("Database", "File not found");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e("Database", "IO exception");
                    e.printStackTrace();
                }
                db = SQLiteDatabase.openOrCreateDatabase(databaseFilename,
                        null);
           } catch (Exception e) {
           }
       
        // Stays null when anything in the outer try throws, because that catch discards the
        // exception.
        return db;
    }

    /**
     * 升级数据库
     */
    public void updateDb() {
        // temp.db sits beside the live file, so the later renameTo stays within one directory.
        String temp = DATABASE_PATH + "/" + "temp.db";// 新数据库文件存储地址

        InputStream is = this.context.getResources().openRawResource(R.raw.qhdbus);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            is.close();

            // newDb holds the fresh bundled data and clientDb holds the user's current file; the
            // old DAOs read from clientDb and the new ones write into newDb.
            SQLiteDatabase newDb = SQLiteDatabase.openOrCreateDatabase(temp, null);

            LineInfoDao newLine = new LineInfoDao(newDb);
            QueryInfoDao newQuery = new QueryInfoDao(newDb);
            TransferInfoDao newTransfer = new TransferInfoDao(newDb);

            SQLiteDatabase clientDb = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
            LineInfoDao oldLine = new LineInfoDao(clientDb);
            QueryInfoDao oldQuery = new QueryInfoDao(clientDb);
            TransferInfoDao oldTransfer = new TransferInfoDao(clientDb);

            // Only line, query and transfer rows are carried over; the other tables in the new
            // file keep the bundled contents.
            try {
                // 将旧数据库中数据存入新数据库
                newLine.saveLineInfo(oldLine.getLineInfo());
                newQuery.saveQueryInfo(oldQuery.getQueryInfo());
                newTransfer.saveTransferInfo(oldTransfer.getTransferInfo());
                
            } catch (Exception e) {
                // 转移失败时保留旧数据库，下次启动再升级
                Log.e(TAG, "转移数据出错，保留旧数据库");
                // On failure, the old file and its version are left as they were, so needUpdate
                // stays true and the next open tries again; temp.db is overwritten then.
                newDb.close();
                clientDb.close();
                return;
            }

            // 删除旧数据库文件
            File oldfile = new File(databaseFilename);
            // Deleting and then renaming puts temp.db in place of the old file; the results of
            // delete and renameTo are not checked.
            if (oldfile.exists())
                oldfile.delete();

            // 将临时数据库重命名
            File newfile = new File(temp);
            if (newfile.exists()) {
                newfile.renameTo(new File(databaseFilename));
            }
            
            // 升级完毕后设置数据库版本号
            SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
            // Stamping the renamed file makes needUpdate return false until versionCode rises
            // again.
            mdb.setVersion(getAppVersion());
            Log.e("更新数据库版本", "更新数据库版本");
            newDb.close();
            clientDb.close();
            mdb.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 功能：判断是否需要更新数据库
     */
    public boolean needUpdate() {
        int app = getAppVersion();
        Log.i("---------", "当前程序版本号:" + app);
        // True only when the file's version is strictly lower: file 4 with app 5 upgrades, while
        // equal or higher does nothing.
        return getBaseVersion() < app ? true : false;// 数据库版本和程序版本同步
    }

    /**
     * 功能：返回程序版本号
     */
    public int getAppVersion() {
        int version;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        Log.e(TAG, "getAppVersion:NameNotFoundException");
        // Fallback when the package lookup fails; with 1, only a file whose version is 0 is
        // upgraded.
        version = 1;
        }
        return version;
    }
    
    /**
     * 功能：返回本次数据库版本号
     */
    public int getBaseVersion() {

        SQLiteDatabase mDb;
        mDb = SQLiteDatabase.openOrCreateDatabase(new File(databaseFilename), null);
        Log.i("---------", "本地数据库版本号:" + mDb.getVersion());
        
        int curVersion = mDb.getVersion();
        mDb.close();
        return curVersion;
    }
      
}
