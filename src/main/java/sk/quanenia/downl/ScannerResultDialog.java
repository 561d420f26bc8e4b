/*
 * Shows a scanned song's details in an alert dialog and lets the user either buy it or leave the
 * screen. The constructor prepares image options and a DataManager. showScannerResultDialog then
 * builds the dialog and its two buttons, inflates the result layout and fills it from the SongDao.
 * It also starts the asynchronous thumbnail load, whose callbacks swap a progress bar with the
 * icon. The positive button passes the song to DataManager.checkCredit only when the device is
 * online and the user is logged in.
 */
package sk.quanenia.downl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import sk.quanenia.R;
import sk.quanenia.data.DataManager;
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.utils.Alerts;

public class ScannerResultDialog extends Dialog {

	final static String	RESULT_SCANNER_VAR	= "SCANRESULT";
	final static int RESULT_SCANNER_CODE		= 21;

	private Context		context;
	private String scannedQrCode;

	private AlertDialog	dialog;
	private int				position			= 0;
	private ImageView		icon;
	private DisplayImageOptions	options;
	private LayoutInflater	inflater;
	private View			layout;
	private ProgressBar		loader;
	private TextView		interpret;
	private TextView		category;
	private TextView		language;
	private TextView 		scoredFor;
	private TextView		price;
	private TextView		name;
	private DataManager		datamanager;
	

	public ScannerResultDialog(Context context, String scannedQrCode) {

		super(context);
		this.context = context;
		this.scannedQrCode = scannedQrCode;

		// A missing URI and a failed load both fall back to the launcher icon. Loaded images are
		// cached in memory and on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

		datamanager = new DataManager(context);
	}
	


	/**
	 * Each call creates a new AlertDialog and replaces the dialog field. The negative button casts
	 * the context to Activity, so the constructor must have been given an Activity.
	 */
	public void showScannerResultDialog(final SongDao song) {

		dialog = new AlertDialog.Builder(context)
		.setPositiveButton(context.getString(R.string.qr_code_result_pos_butt_text),
		new DialogInterface.OnClickListener() {
			// do something when the button is clicked
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss();
				
				// The credit check runs only when the device is both online and logged in. In
				// every other case one of two alerts explains why nothing was bought.
				if (datamanager.isOnline()) {

					if (User.getInstance().isLogged()) {
						datamanager.checkCredit(null, true, song);
					} else {
						new Alerts().showUnauthAlert(context);
					}
				} else {
					new Alerts().showQrOfflineAlert(context, context.getString(R.string.offline_msg));
				}
			}
		}).setNegativeButton(context.getString(R.string.qr_code_result_neg_butt_text),
		new DialogInterface.OnClickListener() {
			// do something when the button is clicked
			public void onClick(DialogInterface dialog, int whichButton) {

				((Activity) context).finish();
				dialog.dismiss();
			}
		}).create();

		// get layout and assign values
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.qr_result_dialog, null);

		icon = (ImageView) layout.findViewById(R.id.icon);
		loader = (ProgressBar) layout.findViewById(R.id.loading);
		interpret = (TextView) layout.findViewById(R.id.interpret);
		category = (TextView) layout.findViewById(R.id.category);
		language = (TextView) layout.findViewById(R.id.lang);
		scoredFor = (TextView) layout.findViewById(R.id.scored_for);
		price = (TextView) layout.findViewById(R.id.price);
		
		String pages;
		// Only exactly one page takes the singular label. A count of 0 or 3 takes the plural, so 3
		// becomes "3 " followed by the plural string.
		if (song.getPages() == 1) {
			pages = song.getPages() + " "+ context.getString(R.string.sheet_downl_page);
		} else {
			pages = song.getPages() + " "+ context.getString(R.string.sheet_downl_pages);
		}

		price.setText(datamanager.getFormattedString(song.getPrice()));
		language.setText(song.getLanguages() + ", " + pages);
		category.setText(song.getCategory());
		scoredFor.setText(song.getScoredFor());

		// A performer name of two characters or fewer is shown as blank.
		if (song.getPerformer().length() > 2) {
			interpret.setText(song.getPerformer());
		} else {
			interpret.setText("");
		}

		// setting image
		ImageLoader.getInstance().displayImage(
				"http://" + User.getInstance().getSelectedServer(context) + File.separator + "sysmusic/" + song.getPromoThumb(),
				icon, options, new SimpleImageLoadingListener() {
					// The thumbnail address is built from the user's selected server, the sysmusic
					// folder and the song's promo thumb path. While it loads, the spinner replaces
					// the icon and its progress restarts at zero.
					@Override
					public void onLoadingStarted(String imageUri, View view) {

						loader.setProgress(0);
						loader.setVisibility(View.VISIBLE);
						icon.setVisibility(View.GONE);
					}

					// On failure the icon shows the fallback image from the options on a
					// transparent background instead of the shadow.
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						loader.setVisibility(View.GONE);
						icon.setVisibility(View.VISIBLE);
						icon.setBackgroundResource(R.color.transparent);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

						loader.setVisibility(View.GONE);
						icon.setVisibility(View.VISIBLE);
						// Only a successful load gets the shadow drawable behind the image.
						icon.setBackgroundResource(R.drawable.shadow);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {

						// Turns the bytes received into a percentage; for example, 512 of 2048
						// gives 25.
						loader.setProgress(Math.round(100.0f * current / total));
					}
				});

		// The filled layout must be attached before show so that it appears as the dialog body.
		dialog.setView(layout);
		dialog.setTitle(song.getSongName());
		dialog.show();

	}

	public String getScannedQrCode() {
	
		return scannedQrCode;
	}
	

	public void setScannedQrCode(String scannedQrCode) {
	
		this.scannedQrCode = scannedQrCode;
	}
	
}
