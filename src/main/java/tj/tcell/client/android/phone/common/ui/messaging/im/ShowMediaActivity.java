/*
 * A full-screen pager over one contact's media messages. onCreate reads the start position and
 * phoneContactId from the intent, loads the items from ImManager and shows them in a ViewPager
 * with a custom adapter and page transformer. Broadcast receivers are registered in onStart and
 * removed in onStop. The listener, receiver and task classes act on this screen only through the
 * static accessors and call* methods at the end. They set currentPosition, which selects the item
 * that forward, save and share work on. Dialogs 1 to 3 are built on demand in onCreateDialog.
 */
package tj.tcell.client.android.phone.common.ui.messaging.im;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

import unnamed.AppConfig;
import unnamed.ArrayIds;
import unnamed.ImManager;
import unnamed.ChatMessage;
import unnamed.ImTaskManager;
import unnamed.MessageDialog;
import unnamed.DismissDialogOneListener;
import unnamed.DismissDialogTwoListener;
import unnamed.FileTransfer;
import unnamed.FinishActivityClickListener;
import unnamed.GoneAfterAnimationListener;
import unnamed.HideAfterAnimationListener;
import unnamed.LayoutIds;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.AppLog;
import unnamed.MediaBroadcastReceiver;
import unnamed.MediaHandler;
import unnamed.MediaLoadTask;
import unnamed.MediaMenuListener;
import unnamed.MediaOptionsClickListener;
import unnamed.MediaOptionsListener;
import unnamed.MediaPageChangeListener;
import unnamed.MediaPageTransformer;
import unnamed.MediaPagerAdapter;
import unnamed.RemoveDialogListener2;
import unnamed.SaveMediaClickListener;
import unnamed.ShowProgressClickListener2;
import unnamed.StringIds;
import unnamed.ViewIds;
import unnamed.Utils;

public class ShowMediaActivity extends FragmentActivity {
	
	private TextView actionsButton,headerText,subHeaderText;
	private ImageView saveButton,shareButton;
	private View topBar,bottomBar;
	/**
	 * Replaced as a whole by onItemDeleted; currentPosition indexes into it.
	 */
	private ArrayList mediaItems = new ArrayList(); 
	public MediaPagerAdapter pagerAdapter;
	/**
	 * currentPosition is written only through setCurrentPosition; selectedIndex and selectedItemId
	 * are set by showItemDialog.
	 */
	private int currentPosition,selectedIndex;
	public ViewPager viewPager;
	private String selectedItemId,phoneContactId = null;
	/**
	 * One receiver for three actions: one registered through LocalBroadcastManager and two through
	 * the activity.
	 */
	private BroadcastReceiver mediaReceiver = new MediaBroadcastReceiver(ShowMediaActivity.this);
	/**
	 * Static, so the dialogs outlive a single instance. onDestroy dismisses and clears whichever
	 * belong to that instance.
	 */
	private static ProgressDialog progressDialog= null;
	private static ProgressDialog loadingDialog = null;
	private Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.show_media);
		viewPager = (ViewPager)findViewById(ViewIds.media_pager);	
		headerText=(TextView)findViewById(ViewIds.header_text);
		subHeaderText=(TextView)findViewById(ViewIds.sub_header_text);
		actionsButton=(TextView)findViewById(ViewIds.actions_button);
		saveButton=(ImageView)findViewById(ViewIds.save_button);
		shareButton=(ImageView)findViewById(ViewIds.share_button);
		topBar=findViewById(ViewIds.top_bar);
		bottomBar=findViewById(ViewIds.bottom_bar);
		
		Intent i = getIntent();
		// Defaults to the first item when the extra is absent.
		int position = i.getIntExtra("position",0);
		phoneContactId = i.getStringExtra("phoneContactId");
		mediaItems=ImManager.getMediaItems(phoneContactId);
		pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(),ShowMediaActivity.this,mediaItems,phoneContactId);
		
		viewPager.setOnPageChangeListener(new MediaPageChangeListener(this));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageTransformer(true, new MediaPageTransformer(this));
		// Set after setAdapter, because the pager can only select a page once it has an adapter.
		viewPager.setCurrentItem(position);
		
		actionsButton.setOnClickListener(new FinishActivityClickListener(this));
		saveButton.setOnClickListener(new SaveMediaClickListener(this));
		shareButton.setOnClickListener(new MediaOptionsClickListener(this));
		
		uiHandler=new MediaHandler(this, Looper.getMainLooper());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		registerReceivers();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Undoes both kinds of registration from registerReceivers; any exception is ignored.
			unregisterReceiver(mediaReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mediaReceiver);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logScreen(this);
	}
	
	@Override
    protected void onDestroy(){
        super.onDestroy();
        try {
        	// Each dialog is static, so another instance may have created it; only dialogs built
        	// on this activity are dismissed and cleared.
        	if(progressDialog!=null && ownsDialog(progressDialog)) {
        		progressDialog.dismiss();
        		progressDialog=null;
        	}	
        	if(loadingDialog!=null && ownsDialog(loadingDialog)) {
        		loadingDialog.dismiss();
        		loadingDialog=null;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}
	
	/**
	 * Walks from the dialog's context down its chain of base contexts. It stops at this activity
	 * or at a context that is not a wrapper. For example, a ContextThemeWrapper around this
	 * activity needs one step and gives true.
	 */
	private boolean ownsDialog(Dialog d) {
		Context c = d.getContext();
		while (c instanceof ContextWrapper && c != this) {
			c = ((ContextWrapper)c).getBaseContext();
		}
		return c == this;
	}
	
	@Deprecated
	@Override
    protected Dialog onCreateDialog(int id) {
		// The locale is applied first, so the strings below load in the configured language.
		Utils.applyLocale(AppConfig.appLanguage2);
    	Dialog dialog = null;
        switch (id) {
        // Id 1 is a cancel prompt with confirm and cancel buttons. Ids 2 and 3 are option lists
        // from string arrays, each with a close button. Any other id returns null.
        case 1:
        	String cancelMsg = this.getString(StringIds.cancel_message);
        	dialog= new MessageDialog(this, AppConfig.appTitle,cancelMsg);
        	((MessageDialog)dialog).addButton(getString(StringIds.confirm_action)).setOnClickListener(new ShowProgressClickListener2(this));
        	((MessageDialog)dialog).addButton(getString(StringIds.cancel_action)).setOnClickListener(new DismissDialogOneListener(this));
            dialog.setCancelable(true);
            break;
        case 2:
        	String[] mediaOptions = getResources().getStringArray(ArrayIds.media_options);
        	dialog= new MessageDialog(this, null,"");
        	((MessageDialog)dialog).addButton(getString(StringIds.close_action)).setOnClickListener(new DismissDialogTwoListener(this));
        	((MessageDialog)dialog).addList(mediaOptions).setOnItemClickListener(new MediaOptionsListener(this));
        	break;
        case 3:
        	String[] mediaMenu = getResources().getStringArray(ArrayIds.media_menu);
        	dialog= new MessageDialog(this, null,"");
        	((MessageDialog)dialog).addButton(getString(StringIds.close_action)).setOnClickListener(new RemoveDialogListener2(this));
        	((MessageDialog)dialog).addList(mediaMenu).setOnItemClickListener(new MediaMenuListener(this));
        	break;
        }
        return dialog;
    }
	

	private void registerReceivers(){
		// Each registration here must match an unregister call in onStop: the local one through
		// LocalBroadcastManager, the other two on the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mediaReceiver,new IntentFilter(ImManager.imRemovedAction));
		registerReceiver(mediaReceiver, new IntentFilter(ImManager.imSessionBgSetAction));
		registerReceiver(mediaReceiver, new IntentFilter(ImManager.imMediaAddedToGalleryAction));
	}
	
	/**
	 * Reloads the full list from ImManager instead of removing one entry. An empty list shows a
	 * toast and finishes. Otherwise the pager gets a new adapter: deleting at position 2 of five
	 * items rebuilds it with four and selects index 3.
	 */
	public void onItemDeleted(String itemId,int position) {
		ArrayList list = ImManager.getMediaItems(phoneContactId);
		this.mediaItems=list;
		if(mediaItems.size()==0) {
			Toast.makeText(this, getResources().getString(StringIds.no_media_left), Toast.LENGTH_SHORT).show();
			if(!isFinishing()) {
				finish();
			}
		} else {
			try {
				AppLog.i("MediaAct", "STEP delete: "+mediaItems.size());
				pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(),ShowMediaActivity.this,list,phoneContactId);
		    	viewPager.setAdapter(pagerAdapter);
		    	viewPager.setCurrentItem(position+1);
			} catch(IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The selection is stored before showDialog(1), so the dialog's listeners can read it through
	 * the accessors.
	 */
	public void showItemDialog(String selectedId,int position) {
		if(!isFinishing()) {
			selectedItemId=selectedId;
			selectedIndex=position;
			showDialog(1);		
		}
	}
	private void reloadMedia() {
		MediaLoadTask task = new MediaLoadTask(this);
		task.execute();
	}
	
	
	@SuppressLint("NewApi")
	public void hideBars() {
		AppLog.i("MediaAdapter", "STEP hide bars");
		// Below API 16 the window fullscreen flag is used; from 16 on, the system UI visibility
		// flag.
		if (Build.VERSION.SDK_INT < 16) {
		      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
		      final View decorView = getWindow().getDecorView();
		      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		if(Build.VERSION.SDK_INT >11) {
			// The bars fade to alpha 0 with listeners attached. topBar stays VISIBLE during the
			// fade, so areBarsVisible reports true until its visibility is changed.
			if(topBar!=null)topBar.animate().alpha(0f).setListener(new GoneAfterAnimationListener(this));
			if(bottomBar!=null)bottomBar.animate().alpha(0f).setListener(new HideAfterAnimationListener(this));
		} else {
			if(topBar!=null)topBar.setVisibility(View.GONE);
			if(bottomBar!=null)bottomBar.setVisibility(View.GONE);
		}
		
		
	}
	
	@SuppressLint("NewApi")
	public void showBars() {
		AppLog.i("MediaAdapter", "STEP show bars");
		if (Build.VERSION.SDK_INT < 16) {
		      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
		     
		      final View decorView = getWindow().getDecorView();
		      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		if(Build.VERSION.SDK_INT >11) {
			if(topBar!=null){
				topBar.setVisibility(View.VISIBLE);
				// Alpha is reset to 0 so the bars fade in from invisible. setListener(null) clears
				// the listener left by hideBars, which would otherwise also run at the end of this
				// fade.
				topBar.setAlpha(0f);
				topBar.animate().alpha(1f).setListener(null);
			}
			if(bottomBar!=null){
				bottomBar.setVisibility(View.VISIBLE);
				bottomBar.setAlpha(0f);
				bottomBar.animate().alpha(1f).setListener(null);
			}
		} else {
			if(topBar!=null)topBar.setVisibility(View.VISIBLE);
			if(bottomBar!=null)bottomBar.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean areBarsVisible(){
		return (topBar.getVisibility()==View.VISIBLE);
	}
	
	/**
	 * Unlike forwardSafely, nothing is caught here, so a bad index or a non-ChatMessage item
	 * throws.
	 */
	private void forwardCurrentItem() {
		AppLog.i("IM", "STEP forward action: "+currentPosition);
		ChatMessage item = null;
		item=(ChatMessage)mediaItems.get(currentPosition);
		Intent forwardIMIntent = new Intent(ShowMediaActivity.this, ForwardIMActivity.class );
		forwardIMIntent.putExtra("com.argela.tcell_FORWADED_ITEM_MSGID_KEY", item.getConversationId());
		forwardIMIntent.putExtra("com.argela.tcell_FORWADED_ITEM_REMOTE_URI_KEY", phoneContactId);
		startActivity(forwardIMIntent);
	}
	
	private void saveToGallery() {
		AppLog.i("IM", "STEP save to gallery action: "+currentPosition);
		try {
			FileTransfer item = (FileTransfer)mediaItems.get(currentPosition);
			// saveToGallery and saveQuietly differ only in the flag passed to startBackgroundTask.
			// A bad index or a non-FileTransfer item is silently ignored.
			ImManager.startBackgroundTask(item.getMessageId(), true);
		} catch (Exception e) {}
	}
	
	private void shareCurrentItem() {
		try {
			FileTransfer item = (FileTransfer)mediaItems.get(currentPosition);
			// Hands the current item's message id and the contact to ImTaskManager; failures are
			// swallowed.
			ImTaskManager.saveBackgroundImage(item.getMessageId(),phoneContactId);
		} catch (Exception e) {}
	}
	
	private void forwardSafely() {
		AppLog.i("IM", "STEP forward action: "+currentPosition);
		try {
			ChatMessage item = (ChatMessage)mediaItems.get(currentPosition);
			Intent forwardIMIntent = new Intent(ShowMediaActivity.this, ForwardIMActivity.class );
			forwardIMIntent.putExtra("com.argela.tcell_FORWADED_ITEM_MSGID_KEY", item.getConversationId());
			forwardIMIntent.putExtra("com.argela.tcell_FORWADED_ITEM_REMOTE_URI_KEY", phoneContactId);
			startActivity(forwardIMIntent);
		} catch (Exception e) {}
	}
	
	
	private void showLoadingDialog() {
		// Replaces any earlier static loadingDialog. It cannot be cancelled by the user, and here
		// it is only dismissed in onDestroy when this activity owns it.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(StringIds.loading_message));
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
	
	private void saveQuietly() {
		AppLog.i("IM", "STEP save to gallery action: "+currentPosition);
		try {
			FileTransfer item = (FileTransfer)mediaItems.get(currentPosition);
			ImManager.startBackgroundTask(item.getMessageId(), false);
		} catch (Exception e) {}
	}

	// Accessors for the listeners, receivers and tasks of this screen.
	public static ArrayList getMediaItems(ShowMediaActivity activity) {
		return activity.mediaItems;
	}

	public static int getCurrentPosition(ShowMediaActivity activity) {
		return activity.currentPosition;
	}

	public static void setCurrentPosition(ShowMediaActivity activity, int position) {
		activity.currentPosition = position;
	}

	public static int getSelectedIndex(ShowMediaActivity activity) {
		return activity.selectedIndex;
	}

	public static String getSelectedItemId(ShowMediaActivity activity) {
		return activity.selectedItemId;
	}

	public static String getPhoneContactId(ShowMediaActivity activity) {
		return activity.phoneContactId;
	}

	public static TextView getHeaderText(ShowMediaActivity activity) {
		return activity.headerText;
	}

	public static TextView getSubHeaderText(ShowMediaActivity activity) {
		return activity.subHeaderText;
	}

	public static View getTopBar(ShowMediaActivity activity) {
		return activity.topBar;
	}

	public static View getBottomBar(ShowMediaActivity activity) {
		return activity.bottomBar;
	}

	public static ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public static void setProgressDialog(ProgressDialog dialog) {
		// Lets other classes store the progress dialog, which onDestroy then dismisses if it
		// belongs to this activity.
		progressDialog = dialog;
	}

	public static ProgressDialog getLoadingDialog() {
		return loadingDialog;
	}

	public static void callReloadMedia(ShowMediaActivity activity) {
		activity.reloadMedia();
	}

	public static void callForwardCurrentItem(ShowMediaActivity activity) {
		activity.forwardCurrentItem();
	}

	public static void callForwardSafely(ShowMediaActivity activity) {
		activity.forwardSafely();
	}

	public static void callShareCurrentItem(ShowMediaActivity activity) {
		activity.shareCurrentItem();
	}

	public static void callSaveToGallery(ShowMediaActivity activity) {
		activity.saveToGallery();
	}

	public static void callSaveQuietly(ShowMediaActivity activity) {
		activity.saveQuietly();
	}

	public static void callShowLoadingDialog(ShowMediaActivity activity) {
		activity.showLoadingDialog();
	}
}
