package sk.quanenia.credit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of a PayPal payment confirmation that the shop checks, read from the SDK's
 * PaymentConfirmation JSON: {"client": {...}, "response": {...}, "response_type": "payment"}.
 */
public class PaypalPaymentResult {

	private String id, state, createTime, intent, responseType, environment, productName, sdkVersion, platform;

	public PaypalPaymentResult(JSONObject confirmation) throws JSONException {
		JSONObject response = confirmation.getJSONObject("response");
		JSONObject client = confirmation.getJSONObject("client");
		id = response.getString("id");
		state = response.getString("state");
		createTime = response.optString("create_time");
		intent = response.optString("intent");
		responseType = confirmation.optString("response_type");
		environment = client.optString("environment");
		productName = client.optString("product_name");
		sdkVersion = client.optString("paypal_sdk_version");
		platform = client.optString("platform");
	}

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getIntent() {
		return intent;
	}

	public String getResponseType() {
		return responseType;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getProductName() {
		return productName;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public String getPlatform() {
		return platform;
	}
}
