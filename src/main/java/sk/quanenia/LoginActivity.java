package sk.quanenia;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import sk.quanenia.data.DataManager;
import sk.quanenia.utils.Alerts;

/**
 * Logs a user in to the shop chosen in the spinner, which DataManager fills from the server list.
 */
public class LoginActivity extends ActionBarActivity {

	/** The position chosen in the shop spinner: 0 SK, 1 EU, 2 CZ, in the server list's order. */
	public static int shopSelected = 0;

	private Spinner serverSpinner;
	private EditText mEmailView;
	private EditText mPasswordView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		serverSpinner = (Spinner) findViewById(R.id.server_spinner);
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);

		new DataManager(this).getServerList(serverSpinner);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shopSelected = serverSpinner.getSelectedItemPosition();
				new DataManager(LoginActivity.this).loginUser(getSelectedHost(), mEmailView.getText().toString(),
						mPasswordView.getText().toString());
			}
		});
		findViewById(R.id.login_info_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Alerts().showLoginInfoAlert(LoginActivity.this);
			}
		});
	}

	/**
	 * The host of the shop chosen on the login screen, e.g. "www.music-sk.example".
	 */
	public static String getSelectedHost() {
		return "www." + DataManager.serversNamesArray[shopSelected].toLowerCase();
	}
}
