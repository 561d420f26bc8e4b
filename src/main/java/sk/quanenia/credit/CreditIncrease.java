package sk.quanenia.credit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import sk.quanenia.R;
import sk.quanenia.data.DataManager;
import sk.quanenia.data.User;
import sk.quanenia.utils.Alerts;

/**
 * Tops up the user's credit: the amount is paid through PayPal, and the shop adds it once it has
 * checked the payment's confirmation.
 */
public class CreditIncrease extends ActionBarActivity {

	private static final int REQUEST_CODE_PAYMENT = 1;

	private static final PayPalConfiguration config = new PayPalConfiguration()
			.environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK)
			.clientId("PAYPAL_CLIENT_ID_PLACEHOLDER");

	private EditText amountView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		amountView = (EditText) findViewById(R.id.amount);
		new DataManager(this).getActualCountryVat(User.getInstance().getCountryId(),
				(TextView) findViewById(R.id.credit_vat_text));

		Intent intent = new Intent(this, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
		startService(intent);

		findViewById(R.id.pay_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BigDecimal amount;
				try {
					amount = new BigDecimal(amountView.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				PayPalPayment payment = new PayPalPayment(amount, "EUR", getString(R.string.title_activity_credit),
						PayPalPayment.PAYMENT_INTENT_SALE);
				Intent intent = new Intent(CreditIncrease.this, PaymentActivity.class);
				intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
				intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
			PaymentConfirmation confirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
			try {
				new DataManager(this).creditIncrease(new PaypalPaymentResult(confirmation.toJSONObject()));
			} catch (Exception e) {
				e.printStackTrace();
				new Alerts().showCreditIncreasedFail(this);
			}
		}
	}

	@Override
	public void onDestroy() {
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}
}
