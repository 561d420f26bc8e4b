/*
 * Installs and opens the app's SQLite database of sheet records, choosing a bundled copy by device
 * language. On construction it fixes the database name. If the static shared connection is null,
 * it copies an asset database into the app's database path when no file exists there, opens it and
 * stamps the schema version. That first copy also places sample PDFs for the chosen language in
 * the pdfs folder of the app's files directory. Later instances reuse the shared connection
 * through getWritableDatabase until close() clears it, and static helpers convert stored numbers
 * to Calendar or boolean values and back.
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
import java.util.Locale;

public class MySQLiteHelper {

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
	   * Shared by every instance; while it is non-null, new instances skip the copy and the
	   * version check entirely.
	   */
	  private static SQLiteDatabase database;


	private Context context;


	/**
	 * Set by setDatabaseName and used with context.getDatabasePath to locate the file, so the
	 * constructor sets it before openDatabase.
	 */
	private String DATABASE_NAME; 
	private static final String DATABASE_FILE_FILE_FROM_ASSETS = "sheets.db"; 
	/**
	 * Stamped into each newly copied file; a file holding any other version goes through onUpgrade
	 * and is restamped.
	 */
	private static final int DATABASE_VERSION = 1;

	  public MySQLiteHelper(Context context, String selectedServer){
		  this.context=context;
		  setDatabaseName(selectedServer);
		  if (database==null) {
			  database=openDatabase();
			  handleDatabaseVersion(database);
		  }
	  }

	    /**
	     * For example, a file reporting version 0 triggers onUpgrade(db, 0, 1) and is then set to
	     * 1, so later starts skip this branch.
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

	    public static Calendar convertTimeToCalendar(long time){
	    	Calendar calendar = Calendar.getInstance();
	    	calendar.setTimeInMillis(time);
	    	return calendar;
	    }
	    public static long convertCalendarToTime(Calendar calendar){
	    	return calendar.getTimeInMillis();
	    }
	    
	    /**
	     * Non-zero means true, e.g. 2 gives true; the reverse conversion yields only 1 or 0.
	     */
	    public static boolean convertNumberToBoolean(int value){
	    	return (value!=0);
	    }
	    
	    public static int convertBooleanToNumber(boolean value){
	    	return (value?1:0);
	    }
	
	    /**
	     * The copy runs only when no file exists yet, so user rows in an existing database survive
	     * restarts. If copying throws an IOException, the partial file is removed so the next
	     * attempt copies again, and an Error is thrown instead of returning a connection.
	     */
	    private SQLiteDatabase openDatabase() {
	     try {
	    	 if (!existsDatabase()) {
	    		 copyDatabase();
	    	 }
	     } catch (IOException e) {
	    	 try {		    	
	 				// Failures while cleaning up are ignored so that the Error below is still
	 				// thrown.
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
		 * Creates an empty database file first, then overwrites it with the asset chosen by the
		 * default locale's language code, so sk and cs devices get their own data and PDFs.
		 */
		private void copyDatabase() throws IOException {
			   SQLiteDatabase tempdatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE,null);
			      File databaseFile=context.getDatabasePath(DATABASE_NAME);       
			      tempdatabase.close();
			      InputStream dbFile;
			      
			      // Pick the localized bundled database and sample PDFs; fall back to the default database
			      if (Locale.getDefault().getLanguage().equals("sk")) {
			    	  // The PDFs are copied before the localized database is opened, so an
			    	  // IOException from any PDF also skips the localized file and the root
			    	  // sheets.db is used instead; PDFs copied before the failure stay on disk.
			    	  try {
			    		  copySkPdfsToDevice();
				    	  dbFile = context.getAssets().open("sk/"+DATABASE_FILE_FILE_FROM_ASSETS);
			    	  } catch (IOException ex){
			    		  ex.printStackTrace();
			    		  // If this fallback open also fails, the IOException reaches
			    		  // openDatabase, which deletes the file and throws an Error.
			    		  dbFile = context.getAssets().open(DATABASE_FILE_FILE_FROM_ASSETS);
			    	  }
			      }else if (Locale.getDefault().getLanguage().equals("cs")) {
			    	  // Same pattern for the cs assets.
			    	  try {
			    		  copyCsPdfsToDevice();
				    	  dbFile = context.getAssets().open("cs/"+DATABASE_FILE_FILE_FROM_ASSETS);
			    	  } catch (IOException ex){
			    		  ex.printStackTrace();
			    		  dbFile = context.getAssets().open(DATABASE_FILE_FILE_FROM_ASSETS);
			    	  }
			      }else {
			    	  // Any language other than sk or cs takes the en assets.
			    	  try {
			    		  copyEnPdfsToDevice();
				    	  dbFile = context.getAssets().open("en/"+DATABASE_FILE_FILE_FROM_ASSETS);
			    	  } catch (IOException ex){
			    		  ex.printStackTrace();
			    		  dbFile = context.getAssets().open(DATABASE_FILE_FILE_FROM_ASSETS);
			    	  }			    	  
			      }

			      
			      // Open the empty db as the output stream
			      OutputStream myOutput = null;
				
					// Overwrites the file created above with the chosen asset.
					myOutput = new FileOutputStream(databaseFile);
			      
			      
			 
			      // Transfer byte to inputfile to outputfile
			      byte[] buffer = new byte[1024];
			      int length;
			      // Copies 1024 bytes at a time until read returns -1.
			      while((length = dbFile.read(buffer))>0)
			      {
			        myOutput.write(buffer,0,length);
			      }
			 
			      myOutput.flush();
			      myOutput.close();
			      dbFile.close();
			      // Stamps DATABASE_VERSION on the copied file so the version check right after
			      // opening finds it current.
			      tempdatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE,null);
			      tempdatabase.setVersion(DATABASE_VERSION);			      
			      tempdatabase.close();
						
						
		}

		private boolean isActualDatabaseVersion(SQLiteDatabase db) {
	        return db.getVersion() == DATABASE_VERSION;
	    }	  
	    
	    /**
	     * Reopens the shared connection when it is null or closed, without repeating the copy or
	     * the version check.
	     */
	    public synchronized SQLiteDatabase getWritableDatabase() throws SQLException
	    {
	      if (database==null || !database.isOpen()){
	            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);	    	  
	      }
	      return database;
	    }

	    /**
	     * Clears the shared field, so the next constructor opens the database afresh and checks
	     * its version again.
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
		 * Ignores its argument; the file name is always sivus_sheets.db.
		 */
		public void setDatabaseName(String selectedServer) {
			DATABASE_NAME = "sivus_sheets.db";
		}

		/**
		 * Exports the database file to sivus/sivus_sheets.db on external storage. Exceptions are
		 * only printed, so a failed export is silent to the caller.
		 */
		public void copyDbToSdCard() {
			String databaseTarget = Environment.getExternalStorageDirectory().getAbsolutePath();
			databaseTarget = databaseTarget + "/sivus/sivus_sheets.db";
			File fileTo = new File(databaseTarget);
			// mkdirs builds the sivus folder plus a folder named after the file, and delete
			// removes that empty folder, or an earlier export, so the target path is free while
			// its parent exists.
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

	/**
	 * Copies the asset at path from, relative to the assets root, to the absolute path to,
	 * creating or overwriting the file. The parent directory must already exist, which the three
	 * PDF methods ensure with mkdirs.
	 */
	private void copyFile(String from, String to) throws IOException {
        InputStream dbFile = context.getAssets().open(from);
	      OutputStream myOutput = null;
		
			myOutput = new FileOutputStream(to);
	      
	      
	 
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
		
	}

	/**
	 * Copies four sk sample PDFs into the pdfs folder, keeping each file name, e.g. sk/1508_sk.pdf
	 * becomes pdfs/1508_sk.pdf. The first asset that fails to copy throws, and later files are not
	 * copied.
	 */
	private void copySkPdfsToDevice() throws IOException {
		File directory = new File (context.getFilesDir() +"/pdfs");
		directory.mkdirs();
		copyFile("sk/1508_sk.pdf",context.getFilesDir()+"/pdfs/1508_sk.pdf");
		copyFile("sk/1513_sk.pdf",context.getFilesDir()+"/pdfs/1513_sk.pdf");
		copyFile("sk/1590_sk.pdf",context.getFilesDir()+"/pdfs/1590_sk.pdf");
		copyFile("sk/536_sk.pdf",context.getFilesDir()+"/pdfs/536_sk.pdf");
		
	}
	
	/**
	 * Same as the sk method but with three cs assets, whose names end in _cz.
	 */
	private void copyCsPdfsToDevice() throws IOException {
		File directory = new File (context.getFilesDir() +"/pdfs");
		directory.mkdirs();
		copyFile("cs/192_cz.pdf",context.getFilesDir()+"/pdfs/192_cz.pdf");
		copyFile("cs/523_cz.pdf",context.getFilesDir()+"/pdfs/523_cz.pdf");
		copyFile("cs/63_cz.pdf",context.getFilesDir()+"/pdfs/63_cz.pdf");
		
	}	
	/**
	 * Same pattern with four en assets, whose names end in _eu.
	 */
	private void copyEnPdfsToDevice() throws IOException {
		File directory = new File (context.getFilesDir() +"/pdfs");
		directory.mkdirs();
		copyFile("en/407_eu.pdf",context.getFilesDir()+"/pdfs/407_eu.pdf");
		copyFile("en/49_eu.pdf",context.getFilesDir()+"/pdfs/49_eu.pdf");
		copyFile("en/67_eu.pdf",context.getFilesDir()+"/pdfs/67_eu.pdf");
		copyFile("en/68_eu.pdf",context.getFilesDir()+"/pdfs/68_eu.pdf");
		
	}		
	  

}
