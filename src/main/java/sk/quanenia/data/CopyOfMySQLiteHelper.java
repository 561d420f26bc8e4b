/*
 * Installs and opens the app's SQLite database of sheet records. On construction it fixes the
 * database name. If no connection is held yet, it copies the bundled asset sheets.db into the
 * app's database path when no file exists there, opens it and stamps the schema version. The
 * connection lives in a static field shared by all instances, so only the first constructor after
 * start-up or after close() does the copy and version check; later instances reuse the connection
 * through getWritableDatabase(). Static helpers convert stored numbers to Calendar or boolean
 * values and back, and copyDbToSdCard exports the file to external storage.
 */
package sk.quanenia.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class CopyOfMySQLiteHelper {

	  private final String TAG = getClass().getCanonicalName();	
	  public static final String TABLE_SHEETS = "sheets";
	  public static final String COLUMN_TABLE_ID = "_id";	  
	  public static final String COLUMN_SHEET_ID = "sheet_id";	  
	  public static final String COLUMN_SHEET_NAME = "sheet_name";
	  public static final String COLUMN_SHEET_PERFORMER = "sheet_performer";
	  public static final String COLUMN_SHEET_MY_RATING = "sheet_my_rating";
	  public static final String COLUMN_SHEET_RATING = "sheet_rating";	  
	  public static final String COLUMN_SHEET_PAGES = "sheet_pages";
	  public static final String COLUMN_SHEET_THUMB_FILE="sheet_promo_thumb_file";
	  public static final String COLUMN_SHEET_PDF_FILE = "sheet_pdf_file";
	  public static final String COLUMN_SHEET_LINK = "link";
	  public static final String COLUMN_SHEET_CATEGORY = "category";
	  public static final String COLUMN_SHEET_SCORED_FOR = "scored_for";
	  public static final String COLUMN_SHEET_LANGUAGE = "language";
	  

	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table " +
			  TABLE_SHEETS + "(" + 
			  COLUMN_TABLE_ID + " integer primary key autoincrement, "
			  + COLUMN_SHEET_ID + " integer, "
			  + COLUMN_SHEET_NAME + " text not null, "
			  + COLUMN_SHEET_PERFORMER + " text , "
			  + COLUMN_SHEET_RATING + " FLOAT , "
			  + COLUMN_SHEET_MY_RATING + " FLOAT , "
			  + COLUMN_SHEET_PAGES + " INTEGER , "
			  + COLUMN_SHEET_THUMB_FILE + " text , "
			  + COLUMN_SHEET_PDF_FILE + " text ,  "
			  + COLUMN_SHEET_LINK + " text,  "
			  + COLUMN_SHEET_CATEGORY + " text,  "
			  + COLUMN_SHEET_SCORED_FOR + " text,  "
			  + COLUMN_SHEET_LANGUAGE + " text " 
			  + " );";


	  /**
	   * Shared by every instance; null means no connection is held, which makes the next
	   * constructor run openDatabase and the version check again.
	   */
	  private static SQLiteDatabase database;


	private Context context;


	/**
	 * Set by setDatabaseName and resolved through context.getDatabasePath by every method that
	 * touches the file, so it must be set before openDatabase runs.
	 */
	private String DATABASE_NAME; 
	private static final String DATABASE_FILE_FILE_FROM_ASSETS = "sheets.db"; 
	/**
	 * Written into a freshly copied file and compared by isActualDatabaseVersion; raising it makes
	 * handleDatabaseVersion call onUpgrade once for each existing file.
	 */
	private static final int DATABASE_VERSION = 1;

	  public CopyOfMySQLiteHelper(Context context, String selectedServer){
		  this.context=context;
		  // Must come before openDatabase, which reads DATABASE_NAME.
		  setDatabaseName(selectedServer);
		  if (database==null) {
			  database=openDatabase();
			  handleDatabaseVersion(database);
		  }
	  }

	    /**
	     * A file whose stored version differs from DATABASE_VERSION, for example 0 on a file that
	     * copyDatabase never stamped, goes through onUpgrade and is then stamped, so the check
	     * passes on the next start.
	     */
	    private void handleDatabaseVersion(SQLiteDatabase db) {
	        if (!isActualDatabaseVersion(db)) {
	            onUpgrade(db, db.getVersion(), DATABASE_VERSION);
	            db.setVersion(DATABASE_VERSION);
	        }
	    }

	    // No upgrade steps exist for the current schema version.
	    private void onUpgrade(SQLiteDatabase database, int oldVersion,
	            int newVersion) {
	    }

	    /**
	     * Treats time as milliseconds since the epoch and builds the Calendar in the default time
	     * zone and locale.
	     */
	    public static Calendar convertTimeToCalendar(long time){
	    	Calendar calendar = Calendar.getInstance();
	    	calendar.setTimeInMillis(time);
	    	return calendar;
	    }
	    public static long convertCalendarToTime(Calendar calendar){
	    	return calendar.getTimeInMillis();
	    }
	    
	    /**
	     * Any non-zero value counts as true, so 2 and -1 both give true, while
	     * convertBooleanToNumber only ever writes 1 or 0.
	     */
	    public static boolean convertNumberToBoolean(int value){
	    	return value!=0;
	    }
	    
	    public static int convertBooleanToNumber(boolean value){
	    	return value?1:0;
	    }
	
	    /**
	     * Copies only when no file exists, so an existing database, including rows added later, is
	     * not overwritten here. On an IOException during the copy it deletes the partly written
	     * file so that a later attempt sees no file and copies again, then throws an Error instead
	     * of returning a connection.
	     */
	    private SQLiteDatabase openDatabase() {
	     try {
	    	 if (!existsDatabase()) {
	    		 copyDatabase();
	    	 }
	     } catch (IOException e) {
	    	 try {		    	
	 				// Any failure in this cleanup is ignored, so the Error below is still thrown.
	 				SQLiteDatabase tempdatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE,null);
	 				File databaseFile=context.getDatabasePath(DATABASE_NAME);
	 				tempdatabase.close();
	 				databaseFile.delete();		
	 			}catch (Exception e2){}
		    	 throw new Error("Error copying database");
	     }
	     return context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);				 
	    }

	    private boolean existsDatabase() {
	    	File databaseFile=context.getDatabasePath(DATABASE_NAME);
	        return databaseFile.exists();
		}

		/**
		 * Opening and closing the database first creates the file at getDatabasePath, and the
		 * asset bytes then overwrite it completely.
		 */
		private void copyDatabase() throws IOException {
			   SQLiteDatabase tempdatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE,null);
			      File databaseFile=context.getDatabasePath(DATABASE_NAME);       
			      
			      tempdatabase.close();
			      InputStream dbFile = context.getAssets().open(DATABASE_FILE_FILE_FROM_ASSETS);
			      // Open the empty db as the output stream
			      OutputStream myOutput = null;
				
					myOutput = new FileOutputStream(databaseFile);
			      
			      
			 
			      // Transfer byte to inputfile to outputfile
			      byte[] buffer = new byte[1024];
			      int length;
			      // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
			      while((length = dbFile.read(buffer))>0)
			      {
			        myOutput.write(buffer,0,length);
			      }
			 
			      myOutput.flush();
			      myOutput.close();
			      dbFile.close();
			      // Reopens the copied file only to stamp DATABASE_VERSION, so
			      // handleDatabaseVersion finds nothing to upgrade on the first open.
			      tempdatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE,null);
			      tempdatabase.setVersion(DATABASE_VERSION);			      
			      tempdatabase.close();
						
						
		}

		private boolean isActualDatabaseVersion(SQLiteDatabase db) {
	        return db.getVersion() == DATABASE_VERSION;
	    }	  
	    
	    /**
	     * Reopens the shared connection if it is missing or was closed elsewhere; unlike the
	     * constructor, it neither copies the asset nor checks the version.
	     */
	    public synchronized SQLiteDatabase getWritableDatabase() throws SQLException
	    {
	      if (database==null || !database.isOpen()){
	            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);	    	  
	      }
	      return database;
	    }

	    /**
	     * Closes the connection shared by every instance and clears it, so the next constructor
	     * repeats the open and the version check.
	     */
	    public synchronized void close()
	    {
	      if(database!=null){
	    	  database.close();
	    	  database = null;
	      }
	    }

		public String getDATABASE_NAME() {
			return DATABASE_NAME;
		}

		/**
		 * The argument is not read; the name is always sivus_sheets.db.
		 */
		public void setDatabaseName(String selectedServer) {
			DATABASE_NAME = "sivus_sheets.db";
		}

		/**
		 * Writes the current database file to sivus/sivus_sheets.db under external storage. Any
		 * exception is printed and swallowed, so the caller gets no signal that the export failed.
		 */
		public void copyDbToSdCard() {
			String databaseTarget = Environment.getExternalStorageDirectory().getAbsolutePath();
			databaseTarget = databaseTarget + "/sivus/sivus_sheets.db";
			File fileTo = new File(databaseTarget);
			// mkdirs creates the sivus directory and also a directory named sivus_sheets.db. The
			// delete then removes that empty last directory, or an earlier exported file, and
			// leaves the parent in place for the copy.
			fileTo.mkdirs();
			fileTo.delete();
			try {
			
			      // Open your local db as the input stream
			      File databaseFile=context.getDatabasePath(DATABASE_NAME);
			      InputStream dbFile = new FileInputStream(databaseFile);
			      // Open the empty db as the output stream
			      OutputStream myOutput = null;
					myOutput = new FileOutputStream(databaseTarget);			      
			      
			 
			      // Transfer byte to inputfile to outputfile
			      byte[] buffer = new byte[1024];
			      int length;
			      while((length = dbFile.read(buffer))>0)
			      {
			        myOutput.write(buffer,0,length);
			      }
			 
			      myOutput.flush();
			      myOutput.close();
			      dbFile.close();				
			} catch (Exception e) 
			{
				e.printStackTrace();
			}		
		}

	  

}
