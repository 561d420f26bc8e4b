/*
 * Downloads a bought sheet's PDF from the selected shop server and records the purchase on the
 * device. getInstance hands out one shared instance, created on the first call. Its context field,
 * set through setContext, is what isOnline and showAlert use, while getSheet works on the context
 * passed to it. getSheet runs an AsyncTask: a progress dialog opens first, then the background
 * step posts the song and user identifiers over HTTPS through makePostRequest and writes the reply
 * into a file named by getPdfPath. The final step, on the UI thread, either shows an error toast
 * or charges the price, stores the sheet through insertSheetIntoDb and updates the credit display.
 */
package sk.quanenia.downl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;

import sk.quanenia.R;
import sk.quanenia.data.DataManager;
import sk.quanenia.data.SheetsDataSource;
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.mysheets.MySheets;
import sk.quanenia.utils.Alerts;

public class PdfDataManager {

  private static PdfDataManager datamanager;
  public static String SHEET_ID_EXTRA = "sheet_id_extras";

  private Context context;
  /**
   * Set when a download starts and dismissed when that download's task finishes.
   */
  private ProgressDialog dialog;
  /**
   * Each download sets this to the app's private files directory plus /pdfs.
   */
  private String path;
  private String infoText = "";

  private PdfDataManager() {
  }

  public static PdfDataManager getInstance() {
    if (null == datamanager) {
      datamanager = new PdfDataManager();

    }

    return datamanager;

  }

  public Context getContext() {
    return context;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void getSheet(final SongDao song, final MenuItem mi, final Context context) {
    new AsyncTask<String, String, String>() {
      // 0 while the download runs or after it succeeds, 1 once any exception was caught;
      // onPreExecute resets it before each run.
      int status = 0;

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        status = 0;
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getText(R.string.sheet_downl));
        // The user can't dismiss the dialog, so it stays until onPostExecute.
        dialog.setCancelable(false);
        dialog.show();
      }

      @Override
      protected String doInBackground(String... aurl) {
        try {
          /*------ params for connection -------*/
          User user = User.getInstance();
          // The request goes to the downl_sheet.php script under sysmusic/android on the selected
          // server.
          URL url = new URL("https://" + user.getSelectedServer() + File.separator + "sysmusic/android/downl_sheet.php");
          // Three form fields carry the song id, the user id and the user's key store password,
          // each URL-encoded as UTF-8 and joined with &.
          String data = "sid=" + URLEncoder.encode("" + song.getId(), "UTF-8");
          data += "&ui=" + URLEncoder.encode("" + user.getUserId(), "UTF-8");
          data += "&key=" + URLEncoder.encode("" + user.getKeyStorePass(), "UTF-8");

          InputStream is = makePostRequest(url, data);


          path = context.getFilesDir() + "/pdfs";
          File f = new File(path);
          // mkdirs creates the pdfs directory and any missing parent, and leaves an existing
          // directory as it is.
          f.mkdirs();
          String fullPath = getPdfPath(song, path);
          OutputStream output = new FileOutputStream(fullPath);
          // The song gets its target path before any byte is written, so it already carries that
          // path when onPostExecute passes it to insertSheetIntoDb.
          song.setPdfFile(fullPath);

          // Copies the reply in 1024-byte chunks until read returns -1 at end of stream; a
          // 2500-byte reply takes reads of 1024, 1024 and 452.
          byte data_bytes[] = new byte[1024];
          int count;
          while ((count = is.read(data_bytes)) != -1) {
            output.write(data_bytes, 0, count);
          }

          output.flush();
          output.close();
          is.close();

        } catch (Exception e) {
          e.printStackTrace();
          status = 1;
        }
        return null;

      }

      @Override
      protected void onPostExecute(String unused) {
        dialog.dismiss();
        if (status == 1) {
          Toast.makeText(context, context.getText(R.string.loading_universal_toast), Toast.LENGTH_SHORT).show();
        } else if (status == 0) {
          try {
            // Reached only after a download without exception. The paid sheet is stored before the
            // user state is saved; errors in saving are only printed, and the credit display and
            // alert still follow.
            User.getInstance().setCredit(User.getInstance().getCredit() - song.getPrice());
            insertSheetIntoDb(song, context);
            User.getInstance().saveState(context);

          } catch (InvalidKeyException e) {
            e.printStackTrace();
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
          } catch (NoSuchPaddingException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }

          new DataManager(context).setActualCredit(mi, User.getInstance().getCredit());

          // A null menu item gets the completion alert meant for a download after a QR code scan.
          if (mi != null) {
            new Alerts().showDownloadingCompleted(context);
          } else {
            new Alerts().showDownloadingCompletedAfterQrCodeScanned(context);
          }

          // The MySheets.UPDATE_SHEETS flag is raised only on the success branch.
          MySheets.UPDATE_SHEETS = true;

        }
      }
    }.execute();
  }

  /**
   * Reads the context field, so setContext must have been called first. It returns true only when
   * an active network exists and is both available and connected.
   */
  public boolean isOnline() {
    ConnectivityManager conMgr = (ConnectivityManager)
      context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return conMgr.getActiveNetworkInfo() != null
      && conMgr.getActiveNetworkInfo().isAvailable()
      && conMgr.getActiveNetworkInfo().isConnected();
  }

  /**
   * Shows mess in a cancelable dialog built on the context field. The OK button's listener does
   * nothing, so pressing it only closes the dialog.
   */
  public void showAlert(String mess) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(mess)
      .setCancelable(true)
      .setNegativeButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {

        }
      });

    AlertDialog alert = builder.create();
    alert.show();

  }

  /**
   * Opens a new SheetsDataSource on c for each insertion.
   */
  public void insertSheetIntoDb(SongDao s, Context c) {
    SheetsDataSource ds = new SheetsDataSource(c);
    ds.insertSheet(s);
  }

  /**
   * The file name is the song id plus a suffix for the three known hosts. Id 42 on the SK shop gives
   * path/42_sk.pdf, and any other server gives path/42.pdf.
   */
  public String getPdfPath(SongDao song, String path) {
    return User.getInstance().getSelectedServer().equals("www.music-sk.example") ? path + File.separator + song.getId() + "_sk" + ".pdf"
      : User.getInstance().getSelectedServer().equals("www.music-cz.example") ? path + File.separator + song.getId() + "_cz" + ".pdf"
      : User.getInstance().getSelectedServer().equals("www.music-eu.example") ? path + File.separator + song.getId() + "_eu" + ".pdf"
      : path + File.separator + song.getId() + ".pdf";
  }

  private InputStream makePostRequest(URL url, String data) throws IOException {
    HttpsURLConnection conn;
    conn = (HttpsURLConnection) url.openConnection();

    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    // The data is URL-encoded and so pure ASCII, which makes its byte length equal to the
    // character count that PrintWriter writes. A different count would not match the fixed-length
    // body.
    conn.setFixedLengthStreamingMode(data.getBytes().length);
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

    // Send the POST data
    PrintWriter out = new PrintWriter(conn.getOutputStream());
    out.print(data);
    out.close();

    // The reply is read only after the body is closed. For an HTTP error status, getInputStream
    // throws an IOException, which getSheet turns into status 1.
    return conn.getInputStream();
  }


}
