package sk.quanenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import sk.quanenia.data.User;
import sk.quanenia.mysheets.MySheets;

/**
 * The launcher. Restores a saved login, then opens My sheets and finishes.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (new File(getFilesDir() + User.filePath + User.fileName).exists()) {
			try {
				User.getInstance().loadState(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		startActivity(new Intent(this, MySheets.class));
		finish();
	}
}
