package com.elbebex.michaeladams.openingtreechess;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Same copy-from-assets pattern as Databasehelper, for ECO opening names read from one table per
 * position hash.
 */
public class EcoDatabaseHelper extends SQLiteOpenHelper {
	
	// The Android's default system path of your application database.
	public static final String DATABASE_PATH = "/data/data/com.elbebex.michaeladams.openingtreechess/databases/";

	private static final String DATABASE_NAME = "testecodatabase10.db.sqlite";
	public static final int DATABASE_VERSION = 1;

	private SQLiteDatabase myDataBase;
	private final Context myContext;
	

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public EcoDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}	

	  /**
	   * Creates a empty database on the system and rewrites it with your own database.
	   * */
	public void createDatabase() throws IOException {
		
		// Existence of the file alone decides whether to copy, so a damaged file is kept.
		boolean dbExist = checkDataBase();

		checkDataBase();
		
		if(dbExist){
			//do nothing - database already exist
		}else{

			//By calling this method and empty database will be created into the default system path
			//of your application so we are going to be able to overwrite that database with our database.
				this.getReadableDatabase();

			// Closed after getReadableDatabase so copyDataBase can overwrite the empty file it
			// created.
			try {
				this.close();
				copyDataBase();
				
			} catch (IOException e) {
				// Copy failures surface as an Error, not an IOException.
				// A partial copy is removed, so the next start copies again.
				db_delete();
				throw new Error("Error copying database");
			}
		}

	}
	
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
		 boolean exists = false;
		 try{
			 exists = new File(DATABASE_PATH + DATABASE_NAME).exists();
		 } catch(SQLiteException e){}
		 return exists;

	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException{
		// Path to the just created empty db
		String outFileName = DATABASE_PATH + DATABASE_NAME;
		//Open the empty db as the output stream and your local db as the input stream; both
		//close when the copy ends or fails
		try (OutputStream myOutput = new FileOutputStream(outFileName);
				InputStream myInput = myContext.getAssets().open(DATABASE_NAME)) {
			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
	}

	

	public void db_delete()
	{
	    File file = new File(DATABASE_PATH + DATABASE_NAME);
	    if(file.exists())
	    {
	        file.delete();
	        System.out.println("delete database file.");
	    }
	}
	
	
	
	public void openDatabase() throws SQLException{
		//Open the database
	        String myPath = DATABASE_PATH + DATABASE_NAME;
	        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

	}

	public synchronized void closeDataBase() throws SQLException {

		if (myDataBase != null) {
			myDataBase.close();
		}

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
		// Deletes only; createDatabase recopies on its next call.
		if ( newVersion > oldVersion ) {
			 Log.v("Database Upgrade", "Database version higher than old.");
			db_delete();
		}
		
	}

	/**
	 * Returns "" when the ECO table has no rows. A missing table raises SQLiteException, a
	 * subclass of SQLException, which is caught and also gives "". hash needs at least two
	 * characters, or the substring below throws outside the catch.
	 */
	public String fetchEco( String hash ) {
		
		String opening = "";

	try {
			
			String hashin = "MOVE" + hash;

			String sql;
			String tableSuffix = hashin.substring(0,6);
			

			// The table name is concatenated from hash, so no parameter binding applies.
			sql = "SELECT * FROM ECO" + hash; 
			
			Cursor cursor = myDataBase.rawQuery(sql, null);
			   
	        if (cursor == null) {
	        	return opening;
	        	
	        } else if (cursor.getCount() == 0) {
	        	cursor.close();
				return opening; 
	        }

		    cursor.moveToFirst();

		    do { 
			
		    	
		    	String eopening = cursor.getString(1);
		    	String ename = cursor.getString(2);
		    	
		    	// Overwritten on each row, so only the last row's opening and name are returned.
		    	opening = eopening + " " + ename;
		    	
		                
		    } while (cursor.moveToNext());
		
		    cursor.close();
						
		} catch (SQLException sqle) {
			

		}
		
		return opening;

	}
	

}
