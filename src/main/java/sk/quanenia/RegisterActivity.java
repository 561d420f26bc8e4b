package sk.quanenia;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import sk.quanenia.data.DataManager;
import sk.quanenia.utils.Alerts;

/**
 * Registers a new account at the shop chosen on the login screen and logs it in.
 */
public class RegisterActivity extends ActionBarActivity {

	private EditText nameView, addressView, mEmailView, mPasswordView;
	private Spinner countrySpinner;
	private CheckBox mailingList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		nameView = (EditText) findViewById(R.id.name);
		addressView = (EditText) findViewById(R.id.address);
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		countrySpinner = (Spinner) findViewById(R.id.country_spinner);
		mailingList = (CheckBox) findViewById(R.id.mailing_list);

		new DataManager(this).getCountryList(countrySpinner);

		findViewById(R.id.terms_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Alerts().showGeneralTermsAlert(RegisterActivity.this, LoginActivity.getSelectedHost());
			}
		});
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DataManager(RegisterActivity.this).registerUser(nameView.getText().toString(),
						addressView.getText().toString(), String.valueOf(countrySpinner.getSelectedItem()),
						LoginActivity.getSelectedHost(), mEmailView.getText().toString(),
						mPasswordView.getText().toString(), mailingList.isChecked(), mEmailView);
			}
		});
	}
}
