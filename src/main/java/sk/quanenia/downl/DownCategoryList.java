/*
 * Lists the categories of the selected sheet-music server and opens a category's songs on tap.
 * Guests pick the server from an action-bar list, and its callback remembers the choice through
 * SharedPrefHandler; logged-in users get their account's server as the title instead. Category
 * data lives in the static CategoryXmlHandler.categoryList. When that list is empty, DataManager
 * fetches it for the view; otherwise setCategoryList binds the cached entries. A tap stores the
 * chosen category in static fields that DownSongList reads, then starts the song fetch.
 */
package sk.quanenia.downl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import sk.quanenia.LoginActivity;
import sk.quanenia.R;
import sk.quanenia.credit.CreditIncrease;
import sk.quanenia.data.DataManager;
import sk.quanenia.data.User;
import sk.quanenia.data.handlers.CategoryXmlHandler;
import sk.quanenia.data.handlers.SongsXmlHandler;
import sk.quanenia.mysheets.MySheets;
import sk.quanenia.utils.Alerts;
import sk.quanenia.utils.SharedPrefHandler;

public class DownCategoryList extends ActionBarActivity {
	public static String CATEGORY_ID_HLP = "categoryIdhlp";
	private Context context;		
	private ListView listview;
	private ActionBar actionBar;
	private TextView title;
	private String[] items;	
	private boolean firstLaunch = true;	
	private SharedPrefHandler sharedPrefHandler;
	/**
	 * Shared with DownSongList, which reads actualCatPosition back as an index into
	 * CategoryXmlHandler.categoryList, so that list must keep its order while the song screen is
	 * open.
	 */
	public static int actualCat, actualCatPosition;
	private String TAG = "Listing - category";  
	
	private ListAdapterCategories adapter;
	private DataManager datamanager;
	private SpinnerAdapter serverAdapter;
	private View emptyView;
	private MenuItem creditItem;

	private MenuItem logoutItem;

	private MenuItem loginItem;

	/**
	 * Server label sent with the analytics hit; it stays empty if the stored server index is above
	 * 2.
	 */
	private String identif = "";
	private Tracker tracker;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_listing);
		actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);

		listview = (ListView) findViewById(R.id.list_view);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		emptyView = findViewById(R.id.empty);
		listview.setEmptyView(emptyView);
		context = this;
		
		DataManager.initImageLoader(this);
		datamanager = new DataManager(context);
		
		// Holds the server entries of the same array the navigation spinner shows, so a spinner
		// position indexes it directly when categories are fetched.
		items = getResources().getStringArray(R.array.actions);
        listview = (ListView) findViewById(R.id.list_view);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {        	
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	// The row position is looked up in the static category list, which matches the
            	// adapter rows because setCategoryList builds them from that list in the same
            	// order.
            	actualCat = CategoryXmlHandler.categoryList.get(position).getId();
            	actualCatPosition = position;
            	SongsXmlHandler.categoryName = CategoryXmlHandler.categoryList.get(position).getCatName();
            	new DataManager(context).getSongList(CategoryXmlHandler.categoryList.get(position).getId());
            }
        });
        
		serverAdapter = ArrayAdapter.createFromResource(this, R.array.actions, R.layout.spinner_servers);
		sharedPrefHandler = new SharedPrefHandler(this);		
	
		ActionBar.OnNavigationListener callback = new ActionBar.OnNavigationListener() {
		
		@Override
		public boolean onNavigationItemSelected(int position, long itemId) {
			// The first callback after the list navigation is installed restores or chooses the
			// server; later callbacks come from the user or from the selections made in code
			// below.
			if(firstLaunch){				
				if(sharedPrefHandler.getActiveServer() > -1){
					if(sharedPrefHandler.getActiveServer() == 0){
						if(CategoryXmlHandler.categoryList.size() == 0){
							datamanager.getCategoryList(items[position], listview);
						} else {
							setCategoryList();
						}
					}
					else {
						// A stored server other than 0 is applied by moving the selection, and
						// loading its categories is left to the callback that the selection change
						// brings.
						actionBar.setSelectedNavigationItem(sharedPrefHandler.getActiveServer());
					}
				} else {
					if(CategoryXmlHandler.categoryList.size() == 0){
						// With no stored server and no cached list, the device language picks the
						// server: Slovak gives 1, Czech gives 2 and anything else gives 0. Server
						// 0 is fetched here directly, while 1 and 2 rely on the selection change
						// to load.
						if(Locale.getDefault().getLanguage().equals("sk")) {
							sharedPrefHandler.setActiveServer(1);
							actionBar.setSelectedNavigationItem(1);
						} else if(Locale.getDefault().getLanguage().equals("cs")) {
							sharedPrefHandler.setActiveServer(2);
							actionBar.setSelectedNavigationItem(2);
						} else {
							sharedPrefHandler.setActiveServer(0);
							actionBar.setSelectedNavigationItem(0);
							datamanager.getCategoryList(items[position], listview);
						}						
					} else {
						setCategoryList();
					}
				}
				firstLaunch = false;
			}				
			else { 
				// Reselecting the stored server while categories are cached only rebinds them; any
				// other choice is saved and refetched. For example, switching from 1 to 2 stores 2
				// and requests items[2].
				if(position == sharedPrefHandler.getActiveServer() && CategoryXmlHandler.categoryList.size() != 0) {
					setCategoryList();					
				} else {
					sharedPrefHandler.setActiveServer(position);
					datamanager.getCategoryList(items[position], listview);
				}				
			}		
		  return true;
		}
	};	

		// Guests get the server spinner. Logged-in users are tied to their account's server, so
		// the title shows that server and categories come from it without a spinner.
		if (!User.getInstance().isLogged()) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setListNavigationCallbacks(serverAdapter, callback);
		} else {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(User.getInstance().getNiceSelectedServerString(context));
			
			if (CategoryXmlHandler.categoryList.size()==0){
				datamanager.getCategoryList(User.getInstance().getSelectedServer(), listview);
			} else {
				setCategoryList();
			}
		}
		
		// GOOGLE ANALYTIC
		
		if(sharedPrefHandler.getActiveServer() > -1){
			if(sharedPrefHandler.getActiveServer() == 0) {
				identif = "scores-en.example";
			} else if(sharedPrefHandler.getActiveServer() == 1) {
				identif = "scores-sk.example";
			} else if(sharedPrefHandler.getActiveServer() == 2) {
				identif = "scores-cz.example";
			}
		} else {
			if(Locale.getDefault().getLanguage().equals("sk")) {
				identif = "scores-sk.example";
			} else if(Locale.getDefault().getLanguage().equals("cs")) {
				identif = "scores-cz.example";
			} else {
				identif = "scores-en.example";
			}			
		}		
		
		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");        
		HashMap<String, String> hitParameters = new HashMap<String, String>();
        hitParameters.put("&t", "appview");
        hitParameters.put("&cd","Categories "+ identif);
        tracker.send(hitParameters);
        
	}
			
	private void setCategoryList(){
		List<String> catNames = new ArrayList<String>(); 
		for (int i=0; i<CategoryXmlHandler.categoryList.size(); i++){
			catNames.add(CategoryXmlHandler.categoryList.get(i).getCatName());
		}		
		adapter = new ListAdapterCategories(context, R.layout.list_item, ((ArrayList<String>)catNames));
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
		
	@Override
	public void onBackPressed() {	   
	    // Back opens MySheets and finishes this screen rather than returning to the previous one.
	    Intent intent = new Intent(context, MySheets.class);
	    context.startActivity(intent);
	    finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cat_list_menu, menu);
		
		creditItem = menu.findItem(R.id.action_credit_cat_list);
		logoutItem = menu.findItem(R.id.action_logout);
		loginItem = menu.findItem(R.id.action_login);
		
		// The credit entry is hidden whatever the login state, because it is hidden again after
		// this branch.
		if (User.getInstance().isLogged()) {
			logoutItem.setVisible(true);
			loginItem.setVisible(false);
			creditItem.setVisible(false);
		} else {
			logoutItem.setVisible(false);
		    loginItem.setVisible(true);
		}
				
		creditItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.action_logout) {
			new Alerts().showLogoutAlert(context);
		}
		else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		else if (item.getItemId() == R.id.action_credit_cat_list) {
			startActivity(new Intent(this, CreditIncrease.class));
		}
		else if (item.getItemId() == R.id.qr_code) {
			startActivity(new Intent(this, CBarCodeScannerActivity.class));
		}
		else if (item.getItemId() == R.id.action_login) {
			context.startActivity(new Intent(context, LoginActivity.class));
		}
				
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// creditItem stays null until the menu is inflated, which can happen after the first
		// onResume, so credit is refreshed only once the menu exists and a user is logged in.
		if(User.getInstance().isLogged() && creditItem != null) {			
			datamanager.setActualCredit(creditItem, User.getInstance().getCredit());
		}
	}
	
}
