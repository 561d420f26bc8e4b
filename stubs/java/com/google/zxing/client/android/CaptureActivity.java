package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Stand-in for ZXing's camera screen (a device, not served): no camera is opened, and a scanned
 * code's text enters through handleDecode.
 */
public class CaptureActivity extends Activity {

    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
    }
}
