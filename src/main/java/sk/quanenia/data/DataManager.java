/*
 * Wraps every call this app makes to its music server. Each public fetch method starts an
 * AsyncTask that shows a non-cancelable progress dialog. Its background step POSTs form data
 * through makePostRequest and parses the XML reply with a SAX handler. Its main-thread step then
 * updates a view, starts an activity or shows an alert, or shows a toast when the background step
 * failed. The target host comes from getActualServerToLower: the logged-in user's server, else a
 * saved index, else the device language. Parsed results are read back from static lists and values
 * on the handler classes, which also act as a cache for the server and country lists. The stream,
 * parser and dialog fields of one instance are shared by its tasks.
 */
package sk.quanenia.data;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import sk.quanenia.LoginActivity;
import sk.quanenia.R;
import sk.quanenia.credit.PaypalPaymentResult;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.data.handlers.CategoryXmlHandler;
import sk.quanenia.data.handlers.CountryVatHandler;
import sk.quanenia.data.handlers.CountryXmlHandler;
import sk.quanenia.data.handlers.CreditUserXmlHandler;
import sk.quanenia.data.handlers.RegisterXmlHandler;
import sk.quanenia.data.handlers.ServerXmlHandler;
import sk.quanenia.data.handlers.SingleSongXmlHandler;
import sk.quanenia.data.handlers.SongsXmlHandler;
import sk.quanenia.data.handlers.UserXmlHandler;
import sk.quanenia.downl.DownCategoryList;
import sk.quanenia.downl.DownSongList;
import sk.quanenia.downl.ListAdapterCategories;
import sk.quanenia.downl.ScannerResultDialog;
import sk.quanenia.utils.Alerts;
import sk.quanenia.utils.SharedPrefHandler;
import sk.quanenia.utils.StringUtil;

/**
 * The Context is used for dialogs, toasts, resources, preferences and activity starts, so it must
 * be one that can show a ProgressDialog, such as an Activity.
 */
public class DataManager {

    /**
     * Mutable static; the value read at activateUser time becomes the first part of the hashed
     * key, so changing it changes every key made afterwards.
     */
    public static int APP_ID = 1;

    private String TAG = DataManager.class.getSimpleName();

    private Context context;
    /**
     * Each background task stores its response stream here, parses it and closes it; the field
     * belongs to the instance, so every task of one DataManager writes the same reference.
     */
    private InputStream is;
    /**
     * Parser factory, parser and reader fields used by the category, song, sheet and server tasks;
     * the other tasks declare local variables with the same names, which shadow these.
     */
    private SAXParserFactory spf;
    private SAXParser sp;
    private XMLReader xr;

    /**
     * Shared by the tasks that do not declare their own dialog: getSongList, getServerList,
     * getCountryList, loginUser, registerUser, creditIncrease and getActualCountryVat assign it in
     * onPreExecute and dismiss it later.
     */
    private ProgressDialog dialog;

    private HttpEntity messageEntity;
    private HttpResponse httpResponse;
    private HttpGet httpGet;
    public static String[] countryNamesArray;
    /**
     * Filled by setServerSpinner and used as the backing array of the server adapter.
     */
    public static String[] serversNamesArray;
    private ArrayAdapter<String> servers;
    private ArrayAdapter<String> countries;
    /**
     * Static, so it outlives this instance; setCountrySpinner clears and refills it from the
     * current country list on each call.
     */
    public static  ArrayList<String> countryNames = new ArrayList<String>();
    /**
     * Names collected by setServerSpinner from the static server list before they are copied into
     * serversNamesArray.
     */
    private ArrayList<String> servernames = new ArrayList<String>();
    private HTTPSClient client;

    private String CATEGORIES_URL = "sysmusic/android/category_list.php";
    private String SONGS_URL = "sysmusic/android/category_sheets.php";
    /**
     * Absolute addresses: the server and country lists always come from one fixed host, whatever
     * server is selected.
     */
    private String SERVERS_URL = "https://www.music-sk.example/sysmusic/android/server_list.php";
    private String COUNTRIES_URL = "https://www.music-sk.example/sysmusic/android/country_list.php";
    private String VAT_URL = "sysmusic/android/dph_list.php";

    public DataManager(Context context) {
        this.context = context;
    }

    // Metóda vyhľadá zoznam kategórii
    public void getCategoryList(String serverName, final ListView listview) {

        // After parsing, onPostExecute reads the static CategoryXmlHandler.categoryList rather
        // than anything on this handler object.
        final CategoryXmlHandler categoriesHandler = new CategoryXmlHandler();
        // Put of "is" variable to http request async
        final AsyncTask<String, String, String> categoryTask = new AsyncTask<String, String, String>() {
            ListAdapterCategories catAdaper;
            ProgressDialog dialog;
            // 0 until the background step throws, then 1; it is read only in onPostExecute on the
            // main thread.
            int status = 0;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This task keeps its own dialog rather than the shared field, and every exit from
                // onPostExecute dismisses it.
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getText(R.string.universal_msg));
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            protected String doInBackground(String... aurl) {

                // POSTs an empty body to the category script; any failure while connecting,
                // parsing or closing lands in the catch and sets status 1.
                try {
                    is = makePostRequest( new URL("https://" + getActualServerToLower(context) + File.separator  + CATEGORIES_URL), "");
                    spf = SAXParserFactory.newInstance();
                    sp = spf.newSAXParser();
                    xr = sp.getXMLReader();
                    xr.setContentHandler(categoriesHandler);
                    xr.parse(new InputSource(is));
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 1;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                // On failure no adapter is set, so the list view keeps whatever it showed before.
                if (status == 1) {
                    dialog.dismiss();
                    Toast.makeText(context, context.getText(R.string.loading_universal_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the names are copied, in list order, so adapter position i matches
                // categoryList index i.
                List<String> catNames = new ArrayList<String>();
                for (int i = 0; i < CategoryXmlHandler.categoryList.size(); i++) {
                    catNames.add(CategoryXmlHandler.categoryList.get(i).getCatName());
                }
                catAdaper = new ListAdapterCategories(context, R.layout.list_item, (ArrayList<String>) catNames);
                listview.setAdapter(catAdaper);
                catAdaper.notifyDataSetChanged();
                dialog.dismiss();
            }
        };
        categoryTask.execute();
    }

    // Metóda vyhľadá zoznam piesní patriacich pod danú kategóriu
    public void getSongList(final int categoryId) {

        // Created on the calling thread so the resource lookup happens there; the background parse
        // fills it later.
        final SongsXmlHandler songHandler = new SongsXmlHandler(context.getString(R.string.sheet_default_scored_for));
        // Put of "is" variable to http request async
        final AsyncTask<String, String, String> songsTask = new AsyncTask<String, String, String>() {
            int status = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getText(R.string.universal_msg));
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            protected String doInBackground(String... aurl) {
                // Sends c=<categoryId>, for example c=7 for category 7, to the song script on the
                // selected host.
                try {
                    is = makePostRequest(new URL("https://" + getActualServerToLower(context) + File.separator  + SONGS_URL), "c=" + URLEncoder.encode("" + categoryId, "UTF-8"));
                    spf = SAXParserFactory.newInstance();
                    sp = spf.newSAXParser();
                    xr = sp.getXMLReader();
                    xr.setContentHandler(songHandler);
                    xr.parse(new InputSource(is));
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 1;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                // Dismissed before the status check, so both outcomes close the shared dialog.
                dialog.dismiss();
                if (status == 1) {
                    Toast.makeText(context, context.getText(R.string.loading_universal_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the category id travels in the Intent; the parsed songs are not put into
                // it.
                final Intent songList = new Intent(context, DownSongList.class);
                songList.putExtra(DownCategoryList.CATEGORY_ID_HLP, categoryId);
                context.startActivity(songList);
            }
        };
        songsTask.execute();
    }

    /**
     * Uses the same song script as getSongList but sends s=<sheetId> instead of c=, and parses the
     * reply with a single-song handler whose result goes to the given scanner dialog.
     */
    public void getSheetDetail(final int sheetId, final ScannerResultDialog scannerResultDialog) {
        final SingleSongXmlHandler songHandler = new SingleSongXmlHandler(context.getString(R.string.sheet_default_scored_for));
        final AsyncTask<String, String, String> singleSongTask = new AsyncTask<String, String, String>() {
            ProgressDialog dialog;
            int status = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getText(R.string.universal_msg));
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            protected String doInBackground(String... aurl) {
                // For example, sheetId 15 is sent as the body s=15.
                try {
                    is = makePostRequest(new URL("https://" + getActualServerToLower(context) + File.separator  + SONGS_URL), "s=" + URLEncoder.encode("" + sheetId, "UTF-8"));
                    spf = SAXParserFactory.newInstance();
                    sp = spf.newSAXParser();
                    xr = sp.getXMLReader();
                    xr.setContentHandler(songHandler);
                    xr.parse(new InputSource(is));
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
                    return;
                }
                // Reached only when the background step finished without an exception; what
                // getSong holds for an id the server does not know depends on the handler.
                scannerResultDialog.showScannerResultDialog(songHandler.getSong());
            }
        };
        singleSongTask.execute();
    }

    // Metóda vyhľadá zoznam serverov z ktorých je možné vyhľadávať piesne

    public void getServerList(final Spinner spinner) {
        final ServerXmlHandler serverHandler = new ServerXmlHandler();
        // The static server list acts as a cache: once it holds an entry, no request is made and
        // the spinner is filled straight away.
        if (ServerXmlHandler.serverList.size() < 1) {
            // Put of "is" variable to http request async
            final AsyncTask<String, String, String> serversTask = new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new ProgressDialog(context);
                    dialog.setMessage(context.getText(R.string.loading_data_msg));
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected String doInBackground(String... aurl) {
                    // Errors are only printed and no status is kept, so onPostExecute always fills
                    // the spinner, possibly from an empty list.
                    try {
                        is = makePostRequest(new URL(SERVERS_URL), "");
                        spf = SAXParserFactory.newInstance();
                        sp = spf.newSAXParser();
                        xr = sp.getXMLReader();
                        xr.setContentHandler(serverHandler);
                        xr.parse(new InputSource(is));
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String unused) {
                    dialog.dismiss();
                    setServerSpinner(spinner);
                }
            };
            serversTask.execute();
        } else {
            setServerSpinner(spinner);
        }

    }

    private void setServerSpinner(final Spinner spinner) {
        // A null spinner returns before any list, array or adapter work.
        if (spinner != null) {

            for (int i = 0; i < ServerXmlHandler.serverList.size(); i++) {
                servernames.add(ServerXmlHandler.serverList.get(i).getServerName());
            }
        } else {
            return;
        }

        // Copies the collected names into the public static array that backs the adapter.
        serversNamesArray = new String[ServerXmlHandler.serverList.size()];
        servernames.toArray(serversNamesArray);
        // From Honeycomb (API 11) on, the app's own item layout is used; older versions use the
        // platform's simple spinner item.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            servers = new ArrayAdapter<String>(context,
                    R.layout.spinner_servers, serversNamesArray);
        } else {
            servers = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, serversNamesArray);
        }
        servers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(servers);

        SharedPrefHandler sharedPrefHandler = new SharedPrefHandler(context);
        // A saved choice wins over the device language. Saved index 0 selects row 1, 1 selects row
        // 0 and 2 stays 2; any other value above -1 leaves the spinner's default selection.
        if (sharedPrefHandler.getActiveServer() > -1) {
            if (sharedPrefHandler.getActiveServer() == 0) {
                spinner.setSelection(1);
            } else if (sharedPrefHandler.getActiveServer() == 1) {
                spinner.setSelection(0);
            } else if (sharedPrefHandler.getActiveServer() == 2) {
                spinner.setSelection(2);
            }
        } else {
            // With no saved choice, Slovak selects row 0, Czech row 2 and every other language row
            // 1; for the same languages getActualServer picks entries 1, 2 and 0 of the actions
            // array.
            if (Locale.getDefault().getLanguage().equals("sk")) {
                spinner.setSelection(0);
            } else if (Locale.getDefault().getLanguage().equals("cs")) {
                spinner.setSelection(2);
            } else {
                spinner.setSelection(1);
            }
        }
    }

    public void getCountryList(final Spinner countrySelect) {
        final CountryXmlHandler countryHandler = new CountryXmlHandler();
        // Same caching as the server list: the request runs only while the static country list is
        // empty.
        if (CountryXmlHandler.countryList.size() < 1) {
            // Put of "is" variable to http request async
            final AsyncTask<String, String, String> countryTask = new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new ProgressDialog(context);
                    dialog.setMessage(context.getText(R.string.loading_data_msg));
                    dialog.setCancelable(false);
                    dialog.show();
                }
                @Override
                protected String doInBackground(String... aurl) {
                    // Errors are only printed, and onPostExecute still fills the spinner from
                    // whatever the list holds.
                    try {
                       is = makePostRequest(new URL(COUNTRIES_URL), "");
                       SAXParserFactory spf = SAXParserFactory.newInstance();
                       SAXParser sp = spf.newSAXParser();
                       XMLReader xr = sp.getXMLReader();
                       xr.setContentHandler(countryHandler);
                       xr.parse(new InputSource(is));
                       is.close();
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String unused) {
                    dialog.dismiss();
                    setCountrySpinner(countrySelect);
                }
            };
            countryTask.execute();
        } else {
            setCountrySpinner(countrySelect);
        }
    }

    private void setCountrySpinner(final Spinner countrySelect) {
        // Does nothing for a null spinner.
        if (countrySelect != null) {
            // The names are kept across visits, so they are listed afresh each time.
            countryNames.clear();
            for (int i = 0; i < CountryXmlHandler.countryList.size(); i++) {
                countryNames.add(CountryXmlHandler.countryList.get(i).getName());
            }

            countryNamesArray = new String[CountryXmlHandler.countryList.size()];
            countryNames.toArray(countryNamesArray);

            countries = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, countryNamesArray);
            countries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySelect.setAdapter(countries);
            // Preselects by LoginActivity.shopSelected: 0 picks row 201, 2 picks row 59, anything
            // else row 0. These are fixed positions, so they depend on the order the server
            // returns the countries in.
            if (LoginActivity.shopSelected == 0) {
                countrySelect.setSelection(201);
            } else if (LoginActivity.shopSelected == 2) {
                countrySelect.setSelection(59);
            } else {
                countrySelect.setSelection(0);
            }
        }
    }

    public void loginUser(final String url, final String usernameString, final String passwordString) {
        final AsyncTask<String, String, String> loginTask;

        // Put of "is" variable to http request async
        final UserXmlHandler userHandler = new UserXmlHandler();
        loginTask = new AsyncTask<String, String, String>() {

            int status = 0;
            String loginUrl = url;
            String username = usernameString;
            String password = passwordString;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                status = 0;
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.universal_msg));
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            protected String doInBackground(String... aurl) {
                // Sends nick and loginPasswd form-encoded; any failure in the request or the parse
                // sets status 1.
                try {
                    is = makePostRequest(new URL("https://" + loginUrl + File.separator + "sysmusic/android/login.php"), "nick=" +
                            URLEncoder.encode("" + username, "UTF-8") + "&loginPasswd=" + URLEncoder.encode("" + password, "UTF-8"));
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(userHandler);
                    xr.parse(new InputSource(is));
                    status = 0;
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 1;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                if (status == 1) {
                    dialog.dismiss();
                    Toast.makeText(context, context.getText(R.string.loading_universal_toast), Toast.LENGTH_SHORT).show();
                } else if (status == 0) {
                    // A user id above 0 marks success; 0 or below shows the wrong-credentials
                    // alert.
                    if (userHandler.getUser().getId() > 0) {
                        // The cached category and song lists are emptied before the new user is
                        // activated.
                        CategoryXmlHandler.categoryList.clear();
                        SongsXmlHandler.songList.clear();
                        // The open dialog is handed over because activateUser shows the success
                        // alert with it and then dismisses it.
                        activateUser(dialog, userHandler.getUser().getId(), userHandler.getUser().getMail(), passwordString, userHandler.getUser().getName(), userHandler.getUser().getCredit(), loginUrl, userHandler.getUser().getCountryVatId());
                    } else {
                        dialog.dismiss();
                        new Alerts().showWrongCredAlert(context);
                    }
                }
            }
        };
        loginTask.execute();
    }

    /**
     * On success this chains into loginUser with the same host and credentials, so a new user ends
     * up logged in by a second request.
     */
    public void registerUser(final String nameString, final String addressString, final String stateString, final String url, final String usernameString, final String passwordString, final boolean mailingListBoolean, final EditText mEmailViewEditText) {
        final AsyncTask<String, String, String> registerTask;

        // Put of "is" variable to http request async
        final RegisterXmlHandler registerHandler = new RegisterXmlHandler();
        registerTask = new AsyncTask<String, String, String>() {

            int status = 0;
            String registerUrl = url;
            String username = usernameString;
            String password = passwordString;
            String address = addressString;
            String state = stateString;
            String name = nameString;
            boolean mailingList = mailingListBoolean;
            EditText mEmailView = mEmailViewEditText;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                status = 0;
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.universal_msg));
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            protected String doInBackground(String... aurl) {
                // The country name becomes a server id through getCountryId, which gives 0 for an
                // unknown name. mailingList is sent as 1 or 0, and the device's ANDROID_ID is
                // added.
                try {
                    is = makePostRequest(new URL("https://" + registerUrl + File.separator + "sysmusic/android/register_user.php"), "nick=" +
                            URLEncoder.encode("" + username, "UTF-8") + "&loginPasswd=" + URLEncoder.encode("" + password, "UTF-8")
                            + "&name=" + URLEncoder.encode("" + name, "UTF-8") + "&address=" + URLEncoder.encode("" + address, "UTF-8")
                            + "&mailingList=" + URLEncoder.encode("" + getIntOfBoolean(mailingList), "UTF-8")
                            + "&state=" + URLEncoder.encode("" + getCountryId(state), "UTF-8")
                            + "&deviceId=" + URLEncoder.encode("" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8")
                    );

                    Log.d("aa", "nick=" + URLEncoder.encode("" + username, "UTF-8")
                            + "&name=" + URLEncoder.encode("" + name, "UTF-8") + "&address=" + URLEncoder.encode("" + address, "UTF-8")
                            + "&mailingList=" + URLEncoder.encode("" + mailingList, "UTF-8")
                            + "&state=" + URLEncoder.encode("" + state, "UTF-8")
                            + "&deviceId=" + URLEncoder.encode("" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8"));

                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(registerHandler);
                    xr.parse(new InputSource(is));
                    is.close();
                    status = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 1;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                // Dismissed before branching, so loginUser on success shows its own new dialog.
                dialog.dismiss();
                if (status == 1) {
                    Toast.makeText(context, context.getText(R.string.loading_universal_toast), Toast.LENGTH_SHORT).show();
                } else if (status == 0) {
                    // USER_EXIST focuses the email field and puts the error on it; a result
                    // matching none of the three constants shows nothing at all.
                    if (registerHandler.getResult() == RegisterXmlHandler.USER_EXIST) {
                        mEmailViewEditText.requestFocus();
                        mEmailView.setError(context.getString(R.string.error_user_name_exist));
                    } else if (registerHandler.getResult() == RegisterXmlHandler.REGISTRATION_FAILED) {
                        new Alerts().showsRegistrationFailAlert(context);
                    } else if (registerHandler.getResult() == RegisterXmlHandler.REGISTRATION_SUCCEED) {
                        // Starts a separate login task against the same host.
                        loginUser(url, username, password);
                    }
                }
            }
        };
        registerTask.execute();
    }

    /**
     * Builds the user's key, creates the stored user and, when a dialog is given, shows the login
     * alert with it; the dialog is dismissed whether or not creation threw.
     */
    public void activateUser(Dialog dialog,int id, String mail, String password, String name, double credit, String serverUrl, int countryId) {

        // Key hash from app id, mail, user id and app salt
        int APP_ID = DataManager.APP_ID;
        // For example, APP_ID 1, mail m and id 42 give 1+m+42+ followed by the fixed salt string;
        // StringUtil hashes those bytes with SHA-1 into key.
        String passString = APP_ID + "+" + mail + "+" +  id + "+" + "APP_SALT_PLACEHOLDER";
        String key = StringUtil.sha1hashData(passString.getBytes());
        try {
            // Any of the four caught exceptions skips the success alert and is only printed.
            User.createNewUser(mail, password, id, serverUrl, context, APP_ID, key, credit, countryId);
            if (dialog != null) new Alerts().showLOgInOK(context, dialog);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        if (dialog != null)
            dialog.dismiss();
    }

    public boolean isOnline() {
        // Returns false when there is no active network, or when it is not available or not
        // connected; each check calls getActiveNetworkInfo again, so it reads the state at that
        // moment.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected();
    }

    /**
     * Shows the locally stored credit at once, then, when online, refreshes it from the server
     * through checkCredit with no download step.
     */
    public void getActualCredit(MenuItem creditItem) {
        setActualCredit(creditItem, User.getInstance().getCredit());
        if (isOnline()) {
            checkCredit(creditItem, false, null);
        }
    }

    public void setActualCredit(MenuItem creditItem, double credit) {

        String retString = context.getString(R.string.credit) + " " + setStringFormat(credit);
        // A null item is tolerated; the text is built but not shown.
        if (creditItem != null) creditItem.setTitle(retString);
    }

    public String getFormattedString(double credit) {
        return setStringFormat(credit);
    }

    private String setStringFormat(double credit) {
        // For example, 3.5 becomes 3.50 followed by the euro string. DecimalFormat uses the
        // default locale's separator, so the replace below only changes output when that separator
        // is a dot. For the two listed hosts every dot in the whole string becomes a comma, giving
        // 3,50.
        DecimalFormat f = new DecimalFormat("0.00");
        String retString = f.format(credit) + context.getString(R.string.currency_euro);
        if (getActualServerToLower(context) != null && (getActualServerToLower(context).equals("www.music-sk.example") || getActualServerToLower(context).equals("www.music-cz.example"))) {
            retString = retString.replace(".",",");
        }
        return retString;
    }

    /**
     * With downlAction true and a non-null song, the refreshed credit decides which download
     * confirmation, or the not-enough-credit alert, is shown.
     */
    public void checkCredit(final MenuItem creditItem, final boolean downlAction, final SongDao song) {
        final AsyncTask<String, String, String> userCreditTask;
        // Put of "is" variable to http request async
        userCreditTask = new AsyncTask<String, String, String>() {

            int status = 0;
            CreditUserXmlHandler userCreditHandler = new CreditUserXmlHandler();
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                status = 0;
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.universal_msg));
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... aurl) {
                // Authenticates with the stored user id and key; the host is the user's selected
                // server as stored, not the result of getActualServerToLower.
                try {
                    User user = User.getInstance();
                    is = makePostRequest(new URL("https://" + user.getSelectedServer() + File.separator + "sysmusic/android/cred.php"),
                            "ui=" + URLEncoder.encode("" + user.getUserId(), "UTF-8")
                            + "&key=" + URLEncoder.encode("" + user.getKeyStorePass(), "UTF-8"));
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(userCreditHandler);
                    xr.parse(new InputSource(is));
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 1;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                if (status == 0) {
                    // Only a changed value is shown and saved; save failures are printed, and the
                    // credit in memory stays updated.
                    if ((User.getInstance().getCredit()) != userCreditHandler.getActualCredit()) {
                        if (creditItem != null) {
                            setActualCredit(creditItem, userCreditHandler.getActualCredit());
                        }
                        User.getInstance().setCredit(userCreditHandler.getActualCredit());
                        try {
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
                    }
                }
                // The download branch below runs even when the request failed, using whatever
                // credit is already stored.
                dialog.dismiss();
                if (downlAction && song != null) {
                    // For example, credit 2.00 and price 1.50 leave 0.50, which passes. Price 2.50
                    // leaves -0.50 and shows the not-enough-credit alert, whose flag is true when
                    // no menu item was given.
                    if ((User.getInstance().getCredit() - song.getPrice()) >= 0) {
                        // A sheet already stored locally gets the overwrite confirmation instead
                        // of the plain one.
                        if (checkIfIsDownloadedYet(song)) {
                            new Alerts().showOverrideDownloadingConfirmation(context, song, creditItem);
                        } else {
                            new Alerts().showDownloadingConfirmation(context, song, creditItem);
                        }
                    } else {
                        if (creditItem == null) {
                            new Alerts().showNotEnoughCredit(context, true);
                        } else new Alerts().showNotEnoughCredit(context, false);
                    }
                }
            }
        };
        userCreditTask.execute();
    }

    public void creditIncrease(final PaypalPaymentResult paypalResult) {
        final AsyncTask<String, String, String> creditIncreaseTask;
        // Put of "is" variable to http request async
        creditIncreaseTask = new AsyncTask<String, String, String>() {

            int status = 0;
            RegisterXmlHandler registerHandler = new RegisterXmlHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                status = 0;
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.universal_msg));
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... aurl) {
                // Forwards the payment result fields plus the user's id and country id; the reply
                // is read as plain text, not parsed as XML.
                try {
                    is = makePostRequest(new URL("https://" + getActualServerToLower(context) + File.separator + "sysmusic/android/increase_credit.php"),
                            "paypalId=" + URLEncoder.encode("" + paypalResult.getId(), "UTF-8") +
                                    "&state=" + URLEncoder.encode("" + paypalResult.getState(), "UTF-8") +
                                    "&createTime=" + URLEncoder.encode("" + paypalResult.getCreateTime(), "UTF-8") +
                                    "&intent=" + URLEncoder.encode("" + paypalResult.getIntent(), "UTF-8") +
                                    "&responseType=" + URLEncoder.encode("" + paypalResult.getResponseType(), "UTF-8") +
                                    "&environment=" + URLEncoder.encode("" + paypalResult.getEnvironment(), "UTF-8") +
                                    "&productName=" + URLEncoder.encode("" + paypalResult.getProductName(), "UTF-8") +
                                    "&sdkVersion=" + URLEncoder.encode("" + paypalResult.getSdkVersion(), "UTF-8") +
                                    "&platform=" + URLEncoder.encode("" + paypalResult.getPlatform(), "UTF-8") +
                                    "&userId=" + URLEncoder.encode("" + User.getInstance().getUserId(), "UTF-8") +
                                    "&countryId=" + URLEncoder.encode("" + User.getInstance().getCountryId(), "UTF-8"));
                    String result = DataManager.this.convertStreamToString(is);
                    // The body must be an integer, and 1 means success. Any other number, or text
                    // that parseInt rejects such as an empty body, ends in the failure alert; a
                    // thrown exception sets -5.
                    status = Integer.parseInt(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    status = -5;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                dialog.dismiss();
                if (status == 1) {
                    new Alerts().showCreditIncreasedOK(context);
                } else {
                    new Alerts().showCreditIncreasedFail(context);
                }
            }
        };
        creditIncreaseTask.execute();
    }

    /**
     * Asks the local sheets store by song id and link, opening a new SheetsDataSource on each
     * call.
     */
    public boolean checkIfIsDownloadedYet(SongDao song) {
        SheetsDataSource sheetsDataSource = new SheetsDataSource(context);
        return sheetsDataSource.isSheetDownloadedYet(song.getId(), song.getLink());
    }

    /**
     * Linear search by exact, case-sensitive name. It returns 0 when nothing matches or when the
     * list is still empty, for example before getCountryList has loaded it.
     */
    public int getCountryId(String country) {
        for (int i = 0; i < CountryXmlHandler.countryList.size(); i++) {
            if (CountryXmlHandler.countryList.get(i).getName().equals(country)) {
                return CountryXmlHandler.countryList.get(i).getId();
            }
        }
        return 0;
    }

    /**
     * Convert response into a string
     */
    public String convertStreamToString(InputStream is) {
        String s = "";
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream throws NoSuchElementException and the method
            // returns an empty string.
            s = new Scanner(is).useDelimiter("\\A").next();
        }catch (NoSuchElementException e) {
        };
        return s;
    }

    /**
     * Gives the 1 or 0 form that registerUser sends for mailingList.
     */
    private int getIntOfBoolean(boolean booleanVal) {
        if (booleanVal) {
            return 1;
        } else {
            return 0;
        }
    }

    public static void initImageLoader(Context context) {
        // Guarded by isInited, so repeated calls keep the first configuration.
        if (!ImageLoader.getInstance().isInited()) {
            // Threads run at priority 3 (NORM_PRIORITY 5 minus 2), memory keeps one size per
            // image, and disk files are named by the MD5 of the URI. LIFO order makes the most
            // recently queued image load first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            // Initialize ImageLoader with configuration.
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * Fades an image in for 500 ms only the first time its URI is shown in this process.
     * displayedImages is static and synchronized, so all listener instances share it, and entries
     * are only ever added here.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is ignored; the view is cast to ImageView without a check, so this
            // listener only fits image views.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                // Later loads of a URI already in the list set the bitmap without any fade.
                imageView.setImageBitmap(loadedImage);
            }
        }
    }

    /**
     * Fetches the VAT for countryId from the selected host and writes it into creditVatText by
     * replacing the |VAT| token of the credit_text resource.
     */
    public void getActualCountryVat(final int countryId, final TextView creditVatText) {
        final AsyncTask<String, String, String> countryVatAsyncTask;
        // Put of "is" variable to http request async
        countryVatAsyncTask = new AsyncTask<String, String, String>() {

            int status = 0;
            CountryVatHandler coutryVatHandler = new CountryVatHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                status = 0;
                dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.universal_msg));
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... aurl) {
                try {
                    is = makePostRequest(new URL("https://" + getActualServerToLower(context) + File.separator + VAT_URL),
                         "c=" + URLEncoder.encode("" + countryId, "UTF-8"));
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(coutryVatHandler);
                    xr.parse(new InputSource(is));
                    is.close();
                    status = 0;
                } catch (Exception e) {
                    // The failure is not printed; it only sets status 1 so that the toast is
                    // shown.
                    status = 1;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                if (status == 1) {
                    dialog.dismiss();
                    Toast.makeText(context, context.getText(R.string.loading_universal_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The value comes from the static CountryVatHandler.actualCountryVat, formatted by
                // StringUtil, not from this handler instance.
                creditVatText.setText(context.getString(R.string.credit_text).replace("|VAT|", StringUtil.getFormattedVat(CountryVatHandler.actualCountryVat)));
                dialog.dismiss();
            }
        };
        countryVatAsyncTask.execute();
    }

    public String getActualServerToLower(Context context) {
        SharedPrefHandler sharedPrefHandler = new SharedPrefHandler(context);
        String[] servers = context.getResources().getStringArray(R.array.actions);
        String selectedServer = "";
        if (User.getInstance().getSelectedServer() != null) {
            selectedServer = User.getInstance().getSelectedServer();
        } else {
            if (sharedPrefHandler.getActiveServer() > -1) {
                // The saved index is used directly, so it must be a valid position in the actions
                // array.
                selectedServer = "www." + servers[sharedPrefHandler.getActiveServer()].toLowerCase();
            } else {
                String actualLang = Locale.getDefault().getLanguage();
                if (actualLang.equals("sk")) {
                    selectedServer = "www." + servers[1].toLowerCase();
                } else if (actualLang.equals("cs")) {
                    selectedServer = "www." + servers[2].toLowerCase();
                } else {
                    selectedServer = "www." + servers[0].toLowerCase();
                }
            }
        }
        return selectedServer;
    }

    public String getActualServer(Context context) {
        SharedPrefHandler sharedPrefHandler = new SharedPrefHandler(context);
        String[] servers = context.getResources().getStringArray(R.array.actions);
        String selectedServer = "";
        if (User.getInstance().getSelectedServer() != null) {
            selectedServer = User.getInstance().getSelectedServer();
        } else {
            if (sharedPrefHandler.getActiveServer() > -1) {
                selectedServer = servers[sharedPrefHandler.getActiveServer()];
            } else {
                String actualLang = Locale.getDefault().getLanguage();
                if (actualLang.equals("sk")) {
                    selectedServer = servers[1];
                } else if (actualLang.equals("cs")) {
                    selectedServer = servers[2];
                } else {
                    selectedServer = servers[0];
                }
            }
        }
        return selectedServer;
    }

    /**
     * Sends param as a form-encoded POST body and returns the response stream, which the caller is
     * expected to close.
     */
    private InputStream makePostRequest(URL url, String param) throws IOException {

        // The cast needs an https URL; every caller here builds one with that scheme.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Fixed-length mode needs the exact byte count. param holds literal keys and URL-encoded
        // values, so it is all ASCII and its byte count equals its length: c=7 is 3 bytes. An
        // empty param sends an empty body.
        conn.setFixedLengthStreamingMode(param.getBytes().length);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        PrintWriter out = new PrintWriter(conn.getOutputStream());
        out.print(param);
        // Closing the writer flushes the body before the response is read. For an error status of
        // 400 or above, getInputStream throws an IOException, which every caller catches.
        out.close();
        return conn.getInputStream();
    }

}
