/*
 * Builds and shows the app's modal AlertDialogs for login, registration, terms, credit, sheet
 * download, QR lookup and logout, plus one static byte-size formatter. Each method makes a fresh
 * builder on the given Context and shows the dialog at once, and the class holds no fields, so
 * calls share no state and may come in any order. The follow-up work lives in the button
 * listeners: starting an activity (often MySheets as the root of a new task), finishing the
 * calling Activity, or passing a song to PdfDataManager to fetch its sheet. The User singleton
 * supplies the selected server and the login state.
 */
package sk.quanenia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;

import sk.quanenia.LoginActivity;
import sk.quanenia.MainActivity;
import sk.quanenia.R;
import sk.quanenia.RegisterActivity;
import sk.quanenia.credit.CreditIncrease;
import sk.quanenia.data.SheetsDataSource;
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.downl.PdfDataManager;
import sk.quanenia.mysheets.MySheets;

/**
 * Stateless, so a new instance per call site works the same as a shared one.
 */
public class Alerts {

	/**
	 * The passed dialog, typically one still open from the calling screen, is dismissed first so
	 * the two never stack; null skips that step.
	 */
	public void showLoginAlert(String text, final Context ctx, final Dialog dialog) {
		if (dialog != null)
			dialog.dismiss();
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.successful_login_title).setMessage(text)
				.setCancelable(true)
				.setNegativeButton(R.string.positive_choice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showTermsAgreementAlert(final Context ctx, String text) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.terms_agreement_alert_title).setMessage(text)
				.setCancelable(true)
				.setNegativeButton(R.string.positive_choice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows the terms page in a WebView inside the dialog rather than as plain text, so the page
	 * and its links render in place.
	 */
	public void showGeneralTermsAlert(final Context ctx, String text) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.general_terms_title);
		WebView wv = new WebView(ctx);
		String sTermsUrl = "http" + "s" + ":\\" + text + "//sysmusic/terms.html";
		// Every pair of slashes in the built string becomes a single slash before the WebView
		// loads it.
		sTermsUrl = sTermsUrl.replace("//", "/");
		wv.loadUrl(sTermsUrl);
		// Returning true after loading the URL in the same view keeps followed links inside this
		// dialog instead of handing them to another app.
		wv.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
		});
		builder.setView(wv);
		builder.setNegativeButton(R.string.terms_agreement_alert_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showsUserExistAlert(Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.reg_user_exist_alert_title).setMessage(ctx.getString(R.string.reg_user_exist_alert_text)).setCancelable(true)
				.setNegativeButton(R.string.positive_choice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showsRegistrationFailAlert(Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.reg_user_fail_title).setMessage(ctx.getString(R.string.reg_user_fail_text)).setCancelable(true)			
				.setNegativeButton(R.string.positive_choice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showsRegistrationSuccessfullAlert(Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.reg_user_ok_title).setMessage(ctx.getString(R.string.reg_user_ok_text)).setCancelable(true)
				.setNegativeButton(R.string.positive_choice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * After the user confirms, moves to MainActivity and closes the current screen; the passed
	 * dialog is dismissed first when not null.
	 */
	public void showAlertAndGo(String text, final Context ctx,
			final Dialog dialog) {
		if (dialog != null)
			dialog.dismiss();
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(text)
				.setCancelable(true)
				.setNegativeButton(R.string.positive_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ctx.startActivity(new Intent(ctx,
										MainActivity.class));
								((Activity) ctx).finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	public void showOkAlert(final Context ctx, String text) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getText(R.string.offline_title))
				.setMessage(text)
				.setCancelable(true)
				.setPositiveButton(R.string.positive_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same look as showOkAlert, but the button also finishes the calling Activity, so ctx must be
	 * an Activity.
	 */
	public void showQrOfflineAlert(final Context ctx, String text) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getText(R.string.offline_title))
				.setMessage(text)
				.setCancelable(true)
				.setPositiveButton(R.string.positive_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								((Activity) ctx).finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showQRnotFoundAlert(final Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		String text = ctx.getText(R.string.qr_code_not_found_text).toString();
		builder.setTitle(ctx.getText(R.string.qr_code_not_found_title))
				.setMessage(text.replace("XsiteX", User.getInstance().getSelectedServer(ctx)))
				.setCancelable(false)
				.setNegativeButton(R.string.qr_code_dialog_neg_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								((Activity) ctx).finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showAlertAndGoOK(String text, final Context ctx,
			final Dialog dialog) {
		if (dialog != null)
			dialog.dismiss();
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(text)
				.setCancelable(true)
				.setNegativeButton(R.string.positive_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent;
								intent = new Intent(ctx, MySheets.class);
								// NEW_TASK with CLEAR_TASK drops every activity in the task and
								// makes MySheets its only one, so Back cannot return to the screen
								// that showed this alert.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								ctx.startActivity(intent);

							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Despite the name, this shows the registration success strings; confirming resets the task to
	 * MySheets just as showAlertAndGoOK does.
	 */
	public void showLOgInOK(final Context ctx, final Dialog dialog) {
		if (dialog != null)
			dialog.dismiss();
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.reg_user_ok_title));
		builder.setMessage(R.string.reg_user_ok_text)
				.setCancelable(true)
				.setNegativeButton(R.string.positive_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent;
								intent = new Intent(ctx, MySheets.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								ctx.startActivity(intent);

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showCreditIncreasedOK(final Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.cred_incr_ok_title));
		builder.setMessage(R.string.cred_incr_ok_text)
				.setCancelable(true)
				.setNegativeButton(R.string.positive_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent;
								intent = new Intent(ctx, MySheets.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								ctx.startActivity(intent);

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showCreditIncreasedFail(final Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.cred_incr_fail_title));
		builder.setMessage(R.string.cred_incr_fail_text).setCancelable(true)
				.setNegativeButton(R.string.positive_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Both buttons have empty listeners, so either one only closes the dialog;
	 * setCancelable(false) forces the user to tap one of them.
	 */
	public void showLiteAlert(final Context ctx, String text) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(text)
				.setCancelable(false)
				.setNegativeButton(ctx.getString(R.string.negative_choice),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton(ctx.getString(R.string.positive_choice),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * The positive button stacks LoginActivity on the current screen without task flags, so Back
	 * from login returns here.
	 */
	public void showUnauthAlert(final Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.unauthorized_err_title))
				.setMessage(ctx.getString(R.string.unauthorized_err_msg))
				.setCancelable(false)
				.setNegativeButton(ctx.getString(R.string.negative_choice),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton(
						ctx.getString(R.string.title_activity_login),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(ctx,
										LoginActivity.class);
								ctx.startActivity(intent);

							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * When isQrScanned is true, either button also finishes the calling Activity, which must then
	 * be an Activity; when false the current screen stays open.
	 */
	public void showNotEnoughCredit(final Context ctx, final boolean isQrScanned) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.sheet_downl_credit_err_title))
				.setMessage(ctx.getString(R.string.sheet_downl_credit_err))
				.setCancelable(false)
				.setNegativeButton(ctx.getString(R.string.negative_choice),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if(isQrScanned){
									((Activity) ctx).finish();
								}
							}
						})
				.setPositiveButton(
						ctx.getString(R.string.positive_choice),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// CreditIncrease is started before finish() so the new screen is
								// already queued when the calling one closes.
								ctx.startActivity(new Intent(ctx, CreditIncrease.class));
								if(isQrScanned){
									((Activity) ctx).finish();
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Asks the user to confirm a paid sheet download, filling the song name (in quotes) and its
	 * price into the placeholders of the message resource.
	 */
	public void showDownloadingConfirmation(final Context ctx,
			final SongDao song, final MenuItem menuItem) {
		String msg = ctx.getString(R.string.sheet_downl_confirm);
		// The pattern always gives two decimals, so a price of 3.5 becomes "3.50" when the default
		// locale uses a dot as separator, followed by the currency string.
		DecimalFormat f = new DecimalFormat("0.00");
		msg = msg.replace("|sheet_mus_name|", "\"" + song.getSongName() + "\"");
		String price = f.format(song.getPrice())
				+ ctx.getString(R.string.currency_euro);
		// For these two servers every dot in the price text turns into a comma, so "3.50" becomes
		// "3,50".
		if (User.getInstance().getSelectedServer().equals("www.music-sk.example")
				|| User.getInstance().getSelectedServer()
						.equals("www.music-cz.example"))
			price = price.replace(".", ",");
		msg = msg.replace("|sheet_price|", price);
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.sheet_downl_confirm_title))
				.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(ctx.getString(R.string.negative_choice),
						new DialogInterface.OnClickListener() {
							// A null menuItem means no menu started this dialog; cancelling then
							// closes the calling Activity instead of leaving the user on it.
							public void onClick(DialogInterface dialog, int id) {
								if (menuItem == null)
									((Activity) ctx).finish();
							}
						})
				.setPositiveButton(ctx.getString(R.string.positive_choice),
						new DialogInterface.OnClickListener() {
							// PdfDataManager receives the same song, menu item and context; the
							// dialog itself does no download work.
							public void onClick(DialogInterface dialog,
									int which) {
								// get the sheet
								PdfDataManager.getInstance().getSheet(song,
										menuItem, ctx);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Despite the title about wrong credentials, the positive button opens RegisterActivity, not
	 * the login screen.
	 */
	public void showWrongCredAlert(final Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.login_wrong_cred_title))
				.setMessage(ctx.getString(R.string.login_wrong_cred_msg))
				.setCancelable(false)
				.setNegativeButton(
						ctx.getString(R.string.login_wrong_cred_msg_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton(
						ctx.getString(R.string.login_wrong_cred_msg_sign_in),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(ctx,
										RegisterActivity.class);
								ctx.startActivity(intent);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Gives a choice after a finished download: the negative button only closes the dialog so the
	 * user stays on the current screen, while the positive one resets the task to MySheets.
	 */
	public void showDownloadingCompleted(final Context ctx) {
		String msg = ctx.getString(R.string.sheet_downl_succ_text);
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.sheet_downl_succ_title))
				.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(
						ctx.getString(R.string.sheet_downl_succ_continue_shopping),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						})
				.setPositiveButton(ctx.getString(R.string.sheet_downl_succ_show_sheet),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent;
								intent = new Intent(ctx, MySheets.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								ctx.startActivity(intent);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The QR variant offers no way to stay: its single button always resets the task to MySheets,
	 * and the dialog cannot be cancelled.
	 */
	public void showDownloadingCompletedAfterQrCodeScanned(final Context ctx) {
		String msg = ctx.getString(R.string.sheet_downl_succ_text);
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.sheet_downl_succ_title))
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(ctx.getString(R.string.sheet_downl_succ_show_sheet),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent;
								intent = new Intent(ctx, MySheets.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								ctx.startActivity(intent);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Confirms downloading a sheet again over one already stored; message building matches
	 * showDownloadingConfirmation, except that only one server gets the comma separator here.
	 */
	public void showOverrideDownloadingConfirmation(final Context ctx,
			final SongDao song, final MenuItem menuItem) {
		String msg = ctx.getString(R.string.sheet_downl_override_confirm);
		DecimalFormat f = new DecimalFormat("0.00");
		msg = msg.replace("|sheet_mus_name|", "\"" + song.getSongName() + "\"");
		String price = f.format(song.getPrice())
				+ ctx.getString(R.string.currency_euro);
		if (User.getInstance().getSelectedServer().equals("www.music-sk.example")) {
			price = price.replace(".", ",");
		}
		msg = msg.replace("|sheet_price|", price);
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.sheet_downl_confirm_override_title))
				.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(ctx.getString(R.string.negative_choice),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (menuItem == null)
									((Activity) ctx).finish();
							}
						})
				.setPositiveButton(ctx.getString(R.string.positive_choice),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								// The stored sheet record is deleted before the new fetch starts,
								// so the fetched copy is not added beside the old one.
								final SheetsDataSource sheetsDataSource = new SheetsDataSource(ctx);
								sheetsDataSource.deleteSheetBySheetId(song);
								
								// get the sheet
								PdfDataManager.getInstance().getSheet(song,
										menuItem, ctx);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Logout works by deleting the saved user file and clearing the User singleton; the screen
	 * changes only if both a user instance and that file exist.
	 */
	public void showLogoutAlert(final Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getText(R.string.logout_title))
				.setMessage(ctx.getText(R.string.logout_msg))
				.setCancelable(false)
				.setNegativeButton(ctx.getString(R.string.negative_choice),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton(ctx.getString(R.string.positive_choice),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (User.instance != null) {
									// The path is the app's private files directory joined with
									// User.filePath and User.fileName by plain string
									// concatenation, so filePath must begin with a separator.
									File f = new File(ctx.getFilesDir()
											+ User.filePath + User.fileName);
									// When the file is missing nothing further happens: no toast,
									// the singleton stays set and the screen does not change,
									// though the dialog still closes.
									if (f.exists()) {
										f.delete();
										Toast.makeText(
												ctx,
												ctx.getString(R.string.logout_succc_msg),
												Toast.LENGTH_SHORT).show();
										// The singleton is cleared only after the file is deleted,
										// and MySheets then restarts as the root of a new task, so
										// no earlier screen keeps the old session.
										User.instance = null;
										Intent intent = new Intent(ctx,
												MySheets.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										ctx.startActivity(intent);
									}
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Formats a byte count with one decimal and a unit prefix, using base 1000 when si is true and
	 * base 1024 otherwise.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		// Values below one unit, including zero and every negative count, are returned as whole
		// bytes, e.g. 999 gives "999 B".
		if (bytes < unit)
			return bytes + " B";
		// exp is the whole power of the unit that fits in bytes; for 1536 with si false,
		// ln(1536)/ln(1024) is about 1.06, so exp is 1.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		// exp selects a prefix letter starting at k or K, and base 1024 appends "i"; exp 1 gives
		// "k" for si and "Ki" otherwise.
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		// Divides by unit^exp and prints one decimal: 1536 with si false gives "1.5 KiB", 1500
		// with si true gives "1.5 kB"; the separator follows the default locale.
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);		
	}

	/**
	 * Only shows the message with a fixed "OK" button that closes the dialog; nothing here logs
	 * out or changes screen.
	 */
	public void showAlertAndGoLogout(String text, final Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(text).setCancelable(true)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showLoginInfoAlert(final Context ctx) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.login_title_info_title));
		// The resource text is parsed as HTML, so its markup renders as styled text in the dialog
		// rather than showing as literal tags.
		builder.setMessage(Html.fromHtml(ctx.getResources().getString(R.string.login_title_info_text))).setCancelable(true)
				.setNegativeButton(R.string.positive_choice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
