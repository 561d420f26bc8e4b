/*
 * Scans a code with the inherited capture screen, turns the decoded text into a sheet id, and then
 * either loads that sheet's detail into a result dialog or shows a not-found alert. onCreate
 * builds the DataManager and analytics tracker that handleDecode uses later, so decoding depends
 * on onCreate having run. Each outcome is reported as an appview hit labelled with the current
 * server.
 */
package sk.quanenia.downl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

import java.util.HashMap;

import sk.quanenia.R;
import sk.quanenia.data.DataManager;
import sk.quanenia.utils.Alerts;
import sk.quanenia.utils.StringUtil;

public class CBarCodeScannerActivity extends CaptureActivity {
	private DataManager datamanager;
    private final String LOG_TAG = getClass().getName();
    private Context context;
	private Tracker tracker;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_scanner);
        context = this;
        datamanager = new DataManager(context);
        
        TextView upperText = (TextView) findViewById(R.id.qrCodeScaningUpperText);
        upperText.setText(Html.fromHtml(context.getString(R.string.qr_code_upper_text_instruction).replace("|SERVER|", "<b><i>"+ datamanager.getActualServer(context).replace("www.", "") +"</i></b>")));
        
        tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");        
        HashMap<String, String> hitParameters = new HashMap<String, String>();
        hitParameters.put("&t", "appview");
        hitParameters.put("&cd","BarCodeScanner "+ datamanager.getActualServer(context).replace("www.", ""));
        tracker.send(hitParameters);        
    }
      
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
    	// The dialog is built before the sheet id is known because getSheetDetail takes it as the
    	// receiver of the loaded detail; on the not-found path it is not passed anywhere.
    	ScannerResultDialog scannerResultDialog = new ScannerResultDialog(context, rawResult.getText());    	
    	int sheetId = new StringUtil().getSheetIdFromUrl(rawResult.getText(), context);
    	    	
    	// valid sheet ids are encoded as multiples of 31
    	if(sheetId > 0 && sheetId%31==0) {    		
        	// The parsed id is divided back down before the lookup, so a parsed value of 62
        	// requests sheet 2. A value of 0, a negative value or 45 goes to the alert branch
        	// instead.
        	datamanager.getSheetDetail(sheetId/31, scannerResultDialog);
        	HashMap<String, String> hitParameters = new HashMap<String, String>();
            hitParameters.put("&t", "appview");
            hitParameters.put("&cd","BarCodeScanner QR code FOUND ->" + datamanager.getActualServer(context).replace("www.", "") + " (" + rawResult.getText() + ")");
            tracker.send(hitParameters);
        } else {
        	new Alerts().showQRnotFoundAlert(context);
        	HashMap<String, String> hitParameters = new HashMap<String, String>();
            hitParameters.put("&t", "appview");
            hitParameters.put("&cd","BarCodeScanner QR code NOT FOUND ->" + datamanager.getActualServer(context).replace("www.", "") + " (" + rawResult.getText() + ")");
            tracker.send(hitParameters);
        }       
    }
    
    @Override
    public void onBackPressed() {
    	finish();
    }
}
