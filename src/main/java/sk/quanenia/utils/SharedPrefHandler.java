/*
 * Keeps the id of the active server as an int in a private preferences file, always going through
 * the application context rather than the Context passed in.
 */
package sk.quanenia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHandler {

	private Context context;
	
	/**
	 * Fetched again on every call, so this field only holds the last instance used.
	 */
	private SharedPreferences sharedPrefs;

	private final String ACTIVE_SERVER_ID  			= "ActiveServerId";
	private final String SHARED_PREFERENCES_NAME  	= "SharedPref";

	public SharedPrefHandler(Context context) {
		this.context=context;
	}
	
	/**
	 * Returns -1 when no server has been stored.
	 */
	public int getActiveServer() {
		// Restore preferences
		sharedPrefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sharedPrefs.getInt(ACTIVE_SERVER_ID, -1);
	}
	
	/**
	 * commit() writes synchronously, so a following getActiveServer() sees the new value.
	 */
	public void setActiveServer(int activeServer) {
		sharedPrefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(ACTIVE_SERVER_ID, activeServer);
		// Commit the edits!
		editor.commit();
	}
	
}
