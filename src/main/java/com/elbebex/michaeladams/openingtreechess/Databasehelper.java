package com.elbebex.michaeladams.openingtreechess;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;

/**
 * Copies a prebuilt opening book from assets on first use, then fills movesView with a
 * Move/Win/Draw/Loss/% table for a position hash.
 */
public class Databasehelper extends SQLiteOpenHelper {
	
	// The Android's default system path of your application database.
	public static final String DATABASE_PATH = "/data/data/com.elbebex.michaeladams.openingtreechess/databases/";

	private static final String DATABASE_NAME = "iosopeningbook21.db";
	public static final int DATABASE_VERSION = 1;

	private SQLiteDatabase myDataBase;
	private final Context myContext;
	
	
	public CustomList movesView = null;

	Connection connection = null;
	

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public Databasehelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}	

	  /**
	   * Creates a empty database on the system and rewrites it with your own database.
	   * */
	public void createDatabase() throws IOException {
		
		// Only checks that the file exists, so a stale file counts as present and is never
		// recopied.
		boolean dbExist = checkDataBase();

		checkDataBase();
		
		if(dbExist){
			//do nothing - database already exist
		}else{

			//By calling this method and empty database will be created into the default system path
			//of your application so we are going to be able to overwrite that database with our database.
				this.getReadableDatabase();

			// getReadableDatabase above creates the databases directory and an empty file. The
			// helper is closed before the copy overwrites that file.
			try {
				this.close();
				copyDataBase();
				
			} catch (IOException e) {
				// IOException becomes an Error, which catch (Exception) blocks do not catch.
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
			// read returns -1 at end of stream, so the loop stops on anything not positive.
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
	        // Call after createDatabase so the file exists; fetchMoves reads through this handle.
	        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * Closes both the directly opened handle and any handle SQLiteOpenHelper opened.
	 */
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
		
		// Only deletes the file. The next createDatabase sees it missing and copies the asset
		// again.
		if ( newVersion > oldVersion ) {
			
			db_delete();
		}
		
	}

	/**
	 * move_num counts half-moves from 0. m_num is the full-move number: 0 gives "1 ", 1 gives
	 * "1..", 4 gives "3 ".
	 */
	public void fetchMoves( String hash, int move_num ) {

		lastKey = hash;
		lastHashMoveTop = move_num;
		
		try {

			int m_num = move_num / 2 + 1;
			String sk = m_num + " ";
			
			if ( move_num % 2 == 1 ) {
				
				sk = m_num + "..";
				
			}

			if ( movesView != null ) {
			
				// Clears the previous table; each return path below adds the header row again.
				movesView.text.clear();
				movesView.from.clear();
				movesView.to.clear();

				
			}

			
			String hashin = "MOVE" + hash;

			String sql = "select * from bookmoves";
			// The table name is "bookmoves" + "MOVE" + the first two characters of hash, e.g. hash
			// "3f9a" reads table bookmovesMOVE3f. A hash shorter than two characters throws
			// StringIndexOutOfBoundsException, which the SQLException catch does not handle.
			String tableSuffix = hashin.substring(0,6);


			Cursor cursor;
			
			
			// On odd half-moves, unless scoreBookAsWhite is set, the LOSS column sorts first and
			// columns 4 and 5 swap roles below. Keep both conditions identical.
			if ( move_num % 2 != 0 && MainActivity.mysquares.mySettings.scoreBookAsWhite == false ) {
			
				// Only the hash is bound as a parameter; the table name is concatenated.
				sql += ( tableSuffix + " where hash = ? " + " ORDER BY CAST(LOSS AS INTEGER) DESC, CAST(DRAW AS INTEGER) DESC" );
				cursor = myDataBase.rawQuery(sql, new String[] { hashin });
	
			} else {

				sql = "select * from bookmoves" + tableSuffix + " where hash = ? " + " ORDER BY CAST(WIN AS INTEGER) DESC, CAST(DRAW AS INTEGER) DESC";
				cursor = myDataBase.rawQuery(sql, new String[] { hashin });

			}

			if (cursor == null) {
				addMovesViewHeader();
				return ; 	

			} else if (cursor.getCount() == 0) {
				// No book moves: the grid shows the header alone.
				cursor.close();
				moves_array.clear();
				addMovesViewHeader();
				if ( movesView != null ) movesView.notifyDataSetChanged();
				return ; 
			}

			cursor.moveToFirst();

			// getCellText and the justify methods read moves_array.
			moves_array.clear();
	
			do { 
				
				AMoveClass amove = new AMoveClass();
				
				// Columns are read by index: 1 from, 2 to, 3 move text, 4 and 5 win/loss, 6 draw.
				// Every bookmoves table must keep this order.
				amove.move = sk + cursor.getString(3);
				amove.movefrom = cursor.getInt(1);
				amove.moveto = cursor.getInt(2);
				
				// from and to get one entry per move, parallel to moves_array, while text gets
				// five cells per move after the header.
				if ( movesView != null ) {
					
					movesView.from.add(amove.movefrom);
					movesView.to.add(amove.moveto);
					
				}
				
				int wins;
				int draws;
				int losses;
				
				if ( move_num % 2 != 0 && MainActivity.mysquares.mySettings.scoreBookAsWhite == false ) { // loss to win

					amove.win = condenseThousands( "" + cursor.getInt(5), sk);
					wins = cursor.getInt(5);
					amove.draw = condenseThousands( "" + cursor.getInt(6), sk);
					draws = cursor.getInt(6);
					amove.loss = condenseThousands( "" + cursor.getInt(4), sk);
					losses = cursor.getInt(4);
					
				} else {

					amove.win = condenseThousands( "" + cursor.getInt(4), sk);
					wins = cursor.getInt(4);
					amove.draw = condenseThousands( "" + cursor.getInt(6), sk);
					draws = cursor.getInt(6);
					amove.loss = condenseThousands( "" + cursor.getInt(5), sk);
					losses = cursor.getInt(5);

				}
				

				try {

					// Score is (wins + draws / 2) / total * 100 to one decimal, e.g. 60/20/20
					// gives "70.0". A zero total divides to NaN and prints "NaN" without throwing.
					// String.format uses the default locale, so the separator may be a comma.
					float sum = Float.parseFloat("" + wins ) + Float.parseFloat("" + draws ) + Float.parseFloat("" + losses );

					amove.percent = String.format("%.1f", ( Float.parseFloat("" + wins ) + Float.parseFloat("" + draws ) * 0.5f ) / sum * 100.0f );

				} catch ( Exception e ) {

					
				}

				
				moves_array.add( amove );

			} while (cursor.moveToNext());

			// The header must come before the move cells, matching CustomList's header test on
			// positions 0-4.
			addMovesViewHeader();
			
			for ( int ti = 0; ti < moves_array.size(); ti++ ) {
			
				AMoveClass amove = moves_array.get(ti);
				
				movesView.text.add( amove.move );
				movesView.text.add( amove.win );
				movesView.text.add( amove.draw );
				movesView.text.add( amove.loss );
				movesView.text.add( amove.percent );

			}
			cursor.close();
			
		} catch (SQLException sqle) {
			

		}

		// Reached after a filled table or an SQLException; the empty result notifies above.
		if ( movesView != null) {
			
			movesView.notifyDataSetChanged();
			
		}
	     
	}

	void addMovesViewHeader() {

		if ( movesView != null ) {

			movesView.text.add( "Move" );
			movesView.text.add( "Win" );
			movesView.text.add( "Draw" );
			movesView.text.add( "Loss" );
			movesView.text.add( "%" );

		}

	}
	
	/**
	 * Last requested hash and move number; -1 and "" mean nothing fetched yet.
	 */
	int lastHashMoveTop = -1;
	String lastKey = "";
	
	class AMoveClass {

		int movefrom = 0;
		int moveto = 0;
		String move = "";
		String win = "0";
		String loss = "0";
		String draw = "0";
		String percent = "";
		
		AMoveClass() {
			
			
		}
		
	}

	ArrayList<AMoveClass> moves_array = new ArrayList<AMoveClass>();

	
	
	/**
	 * Builds one text line for move ti from moves_array, so call it only after fetchMoves. Moves
	 * starting "1..", "2.." or "3.." get no space after W, D and L.
	 */
	String getCellText( int ti ) {
		
		AMoveClass amove = moves_array.get(ti);

		String moveLabel = amove.move;

				String line = "";
				
				if ( moveLabel.startsWith("1..") || moveLabel.startsWith("2..") || moveLabel.startsWith("3..")  ) {
					
						line += justifyMove( moveLabel );

						line += " W";
						line += justifyWin( amove.win );
						line += " D";
						line += justifyDraw( amove.draw );
						line += " L";
						line += justifyLoss( amove.loss );

					
				} else { 
					
						line += justifyMove( moveLabel );

						line += " W ";
						line += justifyWin( amove.win );
						line += " D ";
						line += justifyDraw( amove.draw );
						line += " L ";
						line += justifyLoss( amove.loss );

				}
				
				
				if ( amove.percent.equals( "1.00" )) {
					
					line += ( "  1.0");	
					
				} else if ( amove.percent.length() > 2 ) {
					
					line += ( "  " + amove.percent );					
					
				} else {
					
					line += ( " " + amove.percent );					
					
				}
				
			return line;
			
	}
	

	/**
	 * Right-pads with spaces to the longest win string in moves_array, e.g. "12" becomes "12  "
	 * when another entry is "3.4k". The maximum is recomputed on every call.
	 */
	String justifyWin( String in ) {

		int mlen = 0;
		
		for ( int i = 0; i < moves_array.size(); i++ ) {
			
			
			AMoveClass amove = moves_array.get(i);

			
			if ( amove.win.length() > mlen ) {
				
				mlen = amove.win.length();
				
				
			}			
			
		}
		
		
		String ret = in;
		
		
		if ( in.length() < mlen ) {
			
			
			for ( int i = in.length(); i < mlen; i++ ) {
				
				ret += " ";
				
			}
			
			
		}
		
	
		return ret;
		
	}
	

	/**
	 * Same padding as justifyWin, using the draw strings.
	 */
	String justifyDraw( String in ) {

		int mlen = 0;
		
		for ( int i = 0; i < moves_array.size(); i++ ) {
			
			
			AMoveClass amove = moves_array.get(i);

			
			if ( amove.draw.length() > mlen ) {
				
				mlen = amove.draw.length();
				
				
			}			
			
		}
		
		
		String ret = in;
		
		
		if ( in.length() < mlen ) {
			
			
			for ( int i = in.length(); i < mlen; i++ ) {
				
				ret += " ";
				
			}
			
			
		}
		
	
		return ret;
		
	}
	
	/**
	 * Same padding as justifyWin, using the loss strings.
	 */
	String justifyLoss( String in ) {

		int mlen = 0;
		
		for ( int i = 0; i < moves_array.size(); i++ ) {
			
			
			AMoveClass amove = moves_array.get(i);

			
			if ( amove.loss.length() > mlen ) {
				
				mlen = amove.loss.length();
				
				
			}			
			
		}
		
		
		String ret = in;
		
		
		if ( in.length() < mlen ) {
			
			
			for ( int i = in.length(); i < mlen; i++ ) {
				
				ret += " ";
				
			}
			
			
		}
		
	
		return ret;
		
	}

	/**
	 * Same padding as justifyWin, using the move labels.
	 */
	String justifyMove( String in ) {

		int mlen = 0;
		
		for ( int i = 0; i < moves_array.size(); i++ ) {
			
			
			AMoveClass amove = moves_array.get(i);

			
			if ( amove.move.length() > mlen ) {
				
				mlen = amove.move.length();
				
				
			}			
			
		}
		
		
		String ret = in;
		
		
		if ( in.length() < mlen ) {
			
			
			for ( int i = in.length(); i < mlen; i++ ) {
				
				ret += " ";
				
			}
			
			
		}
		
	
		return ret;
		
	}

	
	String condenseThousands( String in, String sk ) {
		
		int count = 0;
		
		try
		{
			// Non-numeric input parses as 0 and is returned unchanged.
			count = Integer.parseInt( in );
		} 
		catch(Exception ex)
		{
		}		
		
		// 10000-99999 becomes whole thousands, truncated: 45678 gives "45k".
		if (count > 9999 && count < 100000 ) {
			
			return ( count / 1000 ) + "k";
			
		}
	    	   			
		// 1000-9999 becomes one decimal, truncated: 1299 / 100 = 12, so "1.2k". Values of 100000
		// and above pass through unchanged.
		if (count > 999 && count < 10000) {

			return String.format( "%.1f", ( count / 100) / 10.0f   ) + "k";
			
	    } 
		
		return in;
		
	}	

}
