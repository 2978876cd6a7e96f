/*
 * Searches for buddies by the text in the search field and lists the matches from
 * BuddyManager.searchResults. checkQueryAndSearch shows dialog 1 for a blank query, or recreates
 * dialog 0, whose creation starts a SearchThread. performSearch sets searchState to 1 and hands
 * the trimmed query to pjsua.a; waitForSearch blocks until searchState becomes 2 or 3. When a
 * progress dialog is dismissed, onDismiss rebuilds the list or shows dialog 2 or 3. Static
 * accessors give helper classes such as the receiver, listeners and thread access to private
 * state.
 */
package tj.tcell.client.android.phone.common.ui.contacts.buddies.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

import tj.tcell.client.android.common.src.phonestates.ClientService;
import unnamed.AppConfig;
import unnamed.NetworkStateManager;
import unnamed.ContactListManager;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.DialogFactory;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.SearchReceiver;
import unnamed.SearchCancelKeyListener;
import unnamed.SearchDialogKeyListener;
import unnamed.SearchRetryListener;
import unnamed.SearchCloseListener;
import unnamed.SearchNegativeListener;
import unnamed.SearchPositiveListener;
import unnamed.SearchEditorActionListener;
import unnamed.SearchThread;
import unnamed.BuddyListAdapter;
import unnamed.ThemedDialog;
import unnamed.TitleMessageDialog;

public class BuddySearchActivity extends ListActivity implements DialogInterface.OnDismissListener, View.OnClickListener{

	private static final String tag = AppConfig.appName;
	private Context context;
	EditText searchField;
	private BuddyListAdapter adapter;
	private ListView listView;
	private ArrayList buddies;
	
	/**
	 * Read by waitForSearch: 1 while a search is running, 2 for success and 3 for failure.
	 */
	public int searchState;
	/**
	 * Kept in fields so onPause can dismiss them; both are set to null afterwards.
	 */
	public Dialog searchDialog;
	public Dialog waitDialog;
	private String query;
	SearchThread searchThread;
	
	//used to determine if searchThread found result(s)
	public boolean hasResults;

	/**
	 * Registered for six actions in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver receiver = new SearchReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		logInternal("onCreate", "entered");
		super.onCreate(savedInstanceState);
		context = this;
		
		initViews();
		// Each create starts from an empty results table, so results from an earlier visit are not
		// listed.
		initBuddyTable();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		registerReceivers();
		
		if(NetworkStateManager.isClientConnected()){
			if(RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)){
				
				// proceed with activity here
				buildListView();
				
			}else{
				finish();
			}
		}else{
			finish();
		}
		
		// adapter is still null when ClientService.instance was null at every buildListView call.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onClick(View view){
		if(view.getId() == ViewIds.searchField){
			// Touching the field removes any compound drawables it shows.
			searchField.setCompoundDrawables(null, null, null, null);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		logInternal("onCreateDialog", "entered");
		
		String msg = null;
		Dialog alert = null;
		switch(id){
		default:
			break;
			
		// The search thread starts when this dialog is created, which checkQueryAndSearch does for
		// each search. onPause dismisses the dialog and clears the field.
		case 0:
			msg = getString(StringIds.searching);
			
			if(AppConfig.useCustomProgressDialog){
				searchDialog = new TitleMessageDialog(this, msg, "");
			}else{
				searchDialog = new ProgressDialog(this);
				((ProgressDialog)searchDialog).setMessage(msg);
				// Not cancelable, so key presses go to SearchDialogKeyListener instead of closing
				// the dialog.
				searchDialog.setCancelable(false);
				((ProgressDialog)searchDialog).setIndeterminate(true);
			}
			
			searchDialog.setOnDismissListener(this);
			searchDialog.setOnKeyListener(new SearchDialogKeyListener(this));
			
			searchThread = new SearchThread(this, null);
			searchThread.start();
			
			alert = searchDialog;
			break;
			
		// Cases 1, 2, 3 and 5 each show one message: blank query, failed search, no results and a
		// notice.
		case 1:
			msg = getString(StringIds.emptySearchQuery);
			
			if(AppConfig.useCustomDialog){
				alert = new ThemedDialog(this, msg);
			}else
				alert = DialogFactory.createMessageDialog(this, msg);
			
			break;
			
		case 2:
			msg = getString(StringIds.searchFailed);
			
			if(AppConfig.useCustomDialog){
				alert = new ThemedDialog(this, msg);
			}else
				alert = DialogFactory.createMessageDialog(this, msg);
			
			break;
			
		case 3:
			msg = getString(StringIds.noSearchResults);
			
			if(AppConfig.useCustomDialog){
				alert = new ThemedDialog(this, msg);
			}else
				alert = DialogFactory.createMessageDialog(this, msg);
			
			break;
			
		// The error dialog offers retry and close; the stock version cannot be cancelled, so one
		// of the two buttons must be chosen.
		case 4:
			msg = getString(StringIds.searchError);
			
			if(AppConfig.useCustomDialog){
				
				alert = new ThemedDialog(this, AppConfig.appName, msg);
				((ThemedDialog)alert).addButton(getString(StringIds.retry)).
				setOnClickListener(new SearchRetryListener(this));
				
				((ThemedDialog)alert).addButton(getString(StringIds.close)).
				setOnClickListener(new SearchCloseListener(this));
				
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(AppConfig.appName).
				setIcon(AppConfig.defaultAvatar).setMessage(msg).
				setCancelable(false).setNegativeButton(StringIds.close,
						new SearchNegativeListener(this)).setPositiveButton(StringIds.retry,
								new SearchPositiveListener(this));
				
				alert = builder.create();
			}
			break;
			
		case 5:
			msg = getString(StringIds.searchNotice);
			
			if(AppConfig.useCustomDialog){
				alert = new ThemedDialog(this, msg);
			}else
				alert = DialogFactory.createMessageDialog(this, msg);
			
			break;
			
		// The wait dialog cannot be closed by touching outside it; keys go to
		// SearchCancelKeyListener.
		case 7:
			msg = getString(StringIds.pleaseWait);
			
			if(AppConfig.useCustomProgressDialog){
				waitDialog = new TitleMessageDialog(this, msg, "");
				
			}else{
				waitDialog = new ProgressDialog(this);
				((ProgressDialog)waitDialog).setMessage(msg);
				waitDialog.setCancelable(false);
				((ProgressDialog)waitDialog).setIndeterminate(true);
			}
			
			waitDialog.setOnDismissListener(this);
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.setOnKeyListener(new SearchCancelKeyListener(this));
			
			alert = waitDialog;
			break;
		}
		
		return alert;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		if(searchDialog != null){
			searchDialog.dismiss();
			searchDialog = null;
		}
		
		if(waitDialog != null){
			waitDialog.dismiss();
			waitDialog = null;
		}
		
		// Not wrapped in a try, which holds because onResume always registers before it can
		// finish.
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		
		MyApplication.scheduleIdleTimeout(this);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog){
		
		// Runs for both dialog 0 and dialog 7, since both use this activity as their dismiss
		// listener.
		if(this.hasResults){ //search results are loaded in table. Rebuild listview
			if(BuddyManager.searchResults.size() > 0){
				buildListView();
			}else{
				
				// With zero results the no-results notice is shown and the list is still rebuilt,
				// leaving it empty.
				if(!isFinishing()){
					showDialog(3);
				}
				
				buildListView();
			}
		}else{
			
			// Without results, dialog 2 is shown only while searchDialog is still set; once
			// onPause has nulled it, nothing is shown.
			if(searchDialog != null && !isFinishing())
				showDialog(2);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		boolean flag;
		switch(keyCode){
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
			
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		}
		
		return flag;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		logInternal("onDestroy", "entered");
		
		MyApplication.bringInCallToFront(this);
	}

	private void initViews(){
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(1);
		
		setContentView(LayoutIds.buddySearch);
		
		TextView titleText = (TextView)findViewById(ViewIds.titleText);
		titleText.setText(StringIds.buddySearchTitle);
		
		getWindow().setSoftInputMode(3);
		
		searchField = (EditText)findViewById(ViewIds.searchField);
		searchField.setOnClickListener(this);
		searchField.setOnEditorActionListener(new BuddySearchEditorListener(this));
	}
	
	private void initBuddyTable(){
		BuddyManager.searchResults = new Hashtable();
	}
	
	private void checkQueryAndSearch(){
		
		logInternal("onClick", "buddy search");
		
		// The text is trimmed first, so a query of only spaces counts as blank and shows dialog 1.
		if( TextUtils.isEmpty(searchField.getText().toString().trim()) ){
			
			if (!isFinishing()) {
				showDialog(1);
			}
		}else{
			if(!isFinishing()){
				// A fresh dialog 0 starts its own search thread.
				removeDialog(0);
				showDialog(0);
			}
		}
	}
	
	private void performSearch(){
		logInternal("searchBuddy", "entered");
		// State 1 keeps waitForSearch polling until the search outcome sets 2 or 3.
		searchState = 1;
		
		String query = (searchField.getText().toString()).trim();
		pjsua.a(query);
	}
	
	/**
	 * Blocks its caller, sleeping 500 ms between checks while the state is 1; returns true for
	 * state 2 and false for state 3.
	 */
	public boolean waitForSearch(){
		boolean resp = true;
		
		do {
			if(searchState == 1){
				try{
					Thread.sleep(500L);
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
				
			}else if(searchState == 2){
				resp = true;
				return resp;
			}else if (searchState == 3){
				resp = false;
				return resp;
			}
		} while (true);
	}
	
	private void registerReceivers(){
		
		IntentFilter searchFavoritesFilter = new IntentFilter(BuddyManager.searchFavoritesAction);
		registerReceiver(receiver, searchFavoritesFilter);
		
		IntentFilter localidFilter = new IntentFilter(BuddyManager.localIdAction);
		registerReceiver(receiver, localidFilter);
		
		IntentFilter publicidFilter = new IntentFilter(BuddyManager.publicIdAction);
		registerReceiver(receiver, publicidFilter);
		
		IntentFilter searchbuddyFilter = new IntentFilter(BuddyManager.searchBuddyAction);
		registerReceiver(receiver, searchbuddyFilter);
		
		IntentFilter subscribeIntentFilter = new IntentFilter(BuddyManager.subscribeAction);
		registerReceiver(receiver, subscribeIntentFilter);
		
		IntentFilter statFilter = new IntentFilter(RegistrationManager.interactionStateChangeAction);
		registerReceiver(receiver, statFilter);
	}
	
	/**
	 * Reads from listView, which is assigned only in buildListView.
	 */
	private Buddy getItemAt(int index){
		final Buddy buddy = (Buddy) listView.getAdapter().getItem(index);
		return buddy;
	}
	
	public void buildListView(){
		
		logInternal("generateListViewFromTable", "entered");
		
		buddies = loadBuddyList();
		
		// A new adapter is made only while ClientService.instance exists; otherwise the previous
		// adapter, possibly null, is set again.
		if(ClientService.instance != null){
			adapter = new BuddyListAdapter(this, this, buddies);
		}
		
		listView = (ListView)getListView();
		listView.setOnCreateContextMenuListener(this);
		
		setListAdapter(adapter);
		listView.setChoiceMode(1);
		listView.setItemsCanFocus(false);
		listView.setFocusable(true);
		listView.setClickable(true);
	}
	
	/**
	 * Returns a new list copied from BuddyManager.searchResults, or an empty list when the table
	 * is null.
	 */
	public ArrayList loadBuddyList(){
		
		logInternal("generateListFromTable", "entered");
		
		buddies = new ArrayList();
		
		if(BuddyManager.searchResults != null){
			buddies = new ArrayList(ContactListManager.getListFromTable(BuddyManager.searchResults));
		}
		
		return buddies;
	}
	
	@Override
	protected void onListItemClick(ListView list, final View view, int position, long id){
		logInternal("onListItemClick", "entered");
		
		Buddy buddy = (Buddy) list.getAdapter().getItem(position);
		boolean isBuddy = false;
		
		if(BuddyManager.buddies != null){
			// Existing buddies are keyed by name, so the name is looked up rather than the contact
			// id.
			isBuddy = BuddyManager.buddies.containsKey(buddy.getName());
		}
		
		boolean isSelf = false;
		// Contact ids are compared ignoring case.
		if(buddy.getContactId().equalsIgnoreCase(BuddyManager.myProfile.getContactId())){
			isSelf = true;
		}
		
		// An existing buddy takes precedence over the self check; anyone else opens
		// ViewSearchedBuddyActivity with their contact id.
		if(isBuddy){
			Intent intent = new Intent(context, ViewBuddyActivity.class);
			intent.putExtra("contactId", buddy.getName());
			intent.addFlags(67108864);
			startActivity(intent);
		}else if(isSelf){
			Intent intent = new Intent(context, UserProfileActivity.class);
			intent.addFlags(67108864);
			intent.setAction("android.intent.action.VIEW");
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, ViewSearchedBuddyActivity.class);
			intent.putExtra("contactId", buddy.getContactId());
			intent.addFlags(67108864);
			startActivity(intent);
		}
	}
	
	//logging
	public static void log(String method, String msg){
		logInternal(method, msg);
	}
	
	/**
	 * This and the other private log helpers have empty bodies, so the public logging methods have
	 * no effect.
	 */
	private static void logInternal(String method, String message){
	}

	public static void logError(String method, String string, Throwable exception){
		logErrorInternal(method, string, exception);
	}
	
	private static void logErrorInternal(String method, String string, Throwable exception){
	}
	
	public static void logWarning(String method, String string){
		logWarningInternal(method, string);
	}
	
	private static void logWarningInternal(String method, String string){
	}
	
	public static String getTag(){
		return tag;
	}
	
	/**
	 * These static accessors let helper classes read and drive private state, and they take the
	 * activity explicitly.
	 */
	public static Context getContext(BuddySearchActivity activity){
		return activity.context;
	}
	
	public static void setQuery(BuddySearchActivity activity, String query){
		activity.query = query;
	}
	
	public static String getQuery(BuddySearchActivity activity){
		return activity.query;
	}
	
	public static Buddy getBuddyAt(BuddySearchActivity activity, int index) {
		return activity.getItemAt(index);
	}
	
	public static void requestSearch(BuddySearchActivity activity){
		activity.checkQueryAndSearch();
	}
	
	public static void runSearch(BuddySearchActivity activity){
		activity.performSearch();
	}
}
