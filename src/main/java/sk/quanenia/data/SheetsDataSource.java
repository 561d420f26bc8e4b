/*
 * Reads and writes rows of the sheets table through the shared connection supplied by
 * MySQLiteHelper. The constructor builds the helper, which installs the database on first use, and
 * keeps its writable connection for every later call. SongDao objects come in through insertSheet,
 * which tags the thumbnail path by the selected server. They come back from getAllSheets and
 * isSheetDownloadedYet via cursorToSheet. Rows can be removed either by the table's own _id or by
 * the sheet id.
 */
package sk.quanenia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sk.quanenia.data.dao.SongDao;

public class SheetsDataSource {

	private MySQLiteHelper dbHelper;
	private SQLiteDatabase database;

	private String[] allColumns = { MySQLiteHelper.COLUMN_SHEET_ID,
			MySQLiteHelper.COLUMN_SHEET_NAME,
			MySQLiteHelper.COLUMN_SHEET_PERFORMER,
			MySQLiteHelper.COLUMN_SHEET_RATING,
			MySQLiteHelper.COLUMN_SHEET_MY_RATING,
			MySQLiteHelper.COLUMN_SHEET_PAGES,
			MySQLiteHelper.COLUMN_SHEET_THUMB_FILE,
			MySQLiteHelper.COLUMN_SHEET_PDF_FILE,
			MySQLiteHelper.COLUMN_SHEET_LINK 			
	};

	public SheetsDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context, User.getInstance()
				.getSelectedServer());
		// Holds the helper's shared connection, which every query below uses.
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the connection shared by every helper instance, not only this data source's.
	 */
	public void closeDb() {
		dbHelper.close();
	}

	/**
	 * The rating columns are not written, so they stay null, and SQLite assigns _id. Returns the
	 * new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public long insertSheet(SongDao song) {
		ContentValues values = new ContentValues();
		String promoThumbPath;
		if (User.getInstance().getSelectedServer().equals("www.music-sk.example")) {
			promoThumbPath = "sk_/" + song.getPromoThumb();
		} else if (User.getInstance().getSelectedServer()
				.equals("www.music-cz.example")) {
			promoThumbPath = "cz_/" + song.getPromoThumb();
		} else if (User.getInstance().getSelectedServer()
				.equals("www.music-eu.example")) {
			promoThumbPath = "eu_/" + song.getPromoThumb();
		} else {
			promoThumbPath = song.getPromoThumb();
		}

		values.put(MySQLiteHelper.COLUMN_SHEET_NAME, song.getSongName());
		values.put(MySQLiteHelper.COLUMN_SHEET_PERFORMER, song.getPerformer());
		values.put(MySQLiteHelper.COLUMN_SHEET_PAGES, song.getPages());
		values.put(MySQLiteHelper.COLUMN_SHEET_THUMB_FILE, promoThumbPath);
		values.put(MySQLiteHelper.COLUMN_SHEET_PDF_FILE, song.getPdfFile());
		values.put(MySQLiteHelper.COLUMN_SHEET_ID, song.getId());
		values.put(MySQLiteHelper.COLUMN_SHEET_LINK, song.getLink());
		values.put(MySQLiteHelper.COLUMN_SHEET_CATEGORY, song.getCategory());
		values.put(MySQLiteHelper.COLUMN_SHEET_SCORED_FOR, song.getScoredFor());
		values.put(MySQLiteHelper.COLUMN_SHEET_LANGUAGE, song.getLanguages());		
		return database.insert(MySQLiteHelper.TABLE_SHEETS, null,
				values);
	}

	/**
	 * Removes at most one row, because _id is the primary key.
	 */
	public void deleteSheetBySqlId(SongDao sheet) {
		long id = sheet.getSqLiteId();
		database.delete(MySQLiteHelper.TABLE_SHEETS,
				MySQLiteHelper.COLUMN_TABLE_ID + " = " + id, null);
	}

	/**
	 * Removes every row whose sheet_id matches, since that column is not unique.
	 */
	public void deleteSheetBySheetId(SongDao sheet) {
		int id = sheet.getId();
		database.delete(MySQLiteHelper.TABLE_SHEETS,
				MySQLiteHelper.COLUMN_SHEET_ID + " = " + id, null);
	}

	public List<SongDao> getAllSheets() {
		List<SongDao> sheets = new ArrayList<SongDao>();

		// Rows come back newest-inserted first. SELECT * is needed because cursorToSheet also
		// reads category, scored_for and language.
		Cursor cursor = database.rawQuery("SELECT * FROM "
				+ MySQLiteHelper.TABLE_SHEETS + " ORDER BY "
				+ MySQLiteHelper.COLUMN_TABLE_ID + " DESC", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SongDao sheet = cursorToSheet(cursor);
			sheets.add(sheet);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return sheets;
	}

	/**
	 * Returns true when at least one row has both this sheet id and this link. The link is bound
	 * as a parameter, and a null link becomes the text "null" through String.valueOf, so it never
	 * matches a SQL NULL.
	 */
	public boolean isSheetDownloadedYet(int sheetId, String sheetLink) {
		Cursor cursor = database.rawQuery("SELECT * FROM "
				+ MySQLiteHelper.TABLE_SHEETS + " WHERE " + 				
				MySQLiteHelper.COLUMN_SHEET_ID + " = "
				+ sheetId + " AND "
				+ MySQLiteHelper.COLUMN_SHEET_LINK + " = ?",
				new String[] { String.valueOf(sheetLink) });
		SongDao sheet = null;
		cursor.moveToFirst();
		// Maps every matching row but keeps only the last one; only whether any row matched is
		// used.
		while (!cursor.isAfterLast()) {
			sheet = cursorToSheet(cursor);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return (sheet != null);
	}

	/**
	 * Looks up columns by name, so the cursor must include every column read here, which both
	 * queries meet with SELECT *. The rating columns are not read into the result.
	 */
	private SongDao cursorToSheet(Cursor cursor) {
		SongDao sheet = new SongDao();
		sheet.setSqLiteId(cursor.getLong(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_TABLE_ID)));
		sheet.setId(cursor.getInt(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_SHEET_ID)));
		sheet.setSongName(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_SHEET_NAME)));
		sheet.setPerformer(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_SHEET_PERFORMER)));
		sheet.setPages(cursor.getInt(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_SHEET_PAGES)));
		sheet.setPromoThumb(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_SHEET_THUMB_FILE)));
		sheet.setPdfFile(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_SHEET_PDF_FILE)));
		sheet.setLink(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_SHEET_LINK)));
		sheet.setCategory(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_SHEET_CATEGORY)));
		sheet.setScoredFor(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_SHEET_SCORED_FOR)));
		sheet.setLanguages(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_SHEET_LANGUAGE)));		
		return sheet;
	}

}
