/*
 * Hosts the screen for forwarding an instant message to a recipient chosen across three tabbed
 * pages. onCreate reads the message id and remote URI from the launching intent and hands them to
 * a pager adapter. Three radio buttons and a ViewPager are wired with listener objects that
 * receive this activity, so tab taps and swipes stay in step. Static accessors expose private
 * state such as the pager, radio buttons, load task and fragment map to code that holds an
 * instance. A broadcast receiver is registered in onResume and unregistered in onPause, so it only
 * runs while the screen is in the foreground.
 */
package tj.tcell.client.android.phone.common.ui.messaging.im.forwarding;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import tj.tcell.client.android.phone.common.ui.utils.InteractionStateNotifierView;

import unnamed.AppConfig;
import unnamed.AppLog;
import unnamed.ContactListManager;
import unnamed.FinishForwardClickListener;
import unnamed.ForwardBroadcastReceiver;
import unnamed.ForwardContactsFragment;
import unnamed.ForwardDialogFragment;
import unnamed.ForwardMessageHandler;
import unnamed.ForwardPageChangeListener;
import unnamed.ForwardPageTransformer;
import unnamed.ForwardPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import unnamed.LayoutIds;
import unnamed.RegistrationManager;
import unnamed.RegistrationPhase;
import unnamed.SelectFirstTabListener;
import unnamed.SelectSecondTabListener;
import unnamed.SelectThirdTabListener;
import unnamed.ViewIds;

public class ForwardIMActivity
  extends FragmentActivity
{
  /**
   * Static, so one progress dialog is shared by every instance of this activity rather than owned
   * by one of them.
   */
  private static ProgressDialog progressDialog = null;
  private BroadcastReceiver broadcastReceiver = new ForwardBroadcastReceiver(this);
  private View footerView;
  private View headerView;
  private TextView headerTextView;
  private View actionView;
  private Handler handler;
  private InteractionStateNotifierView interactionNotifier;
  private String messageId = null;
  private String remoteUri = null;
  /**
   * Fragments keyed by Integer page position; refreshFragment expects the contacts page under key
   * 1. Cleared in onDestroy.
   */
  private LinkedHashMap fragmentMap;
  private AsyncTask loadTask = null;
  private RadioButton firstRadioButton;
  private RadioButton secondRadioButton;
  private RadioButton thirdRadioButton;
  // List mode in effect when this activity was created; restored in onStop.
  private int savedMode = ContactListManager.listMode;
  private int selectedPosition;
  private ViewPager viewPager;
  private ForwardPagerAdapter pagerAdapter;
  
  public ForwardIMActivity()
  {
    selectedPosition = 0;
    fragmentMap = new LinkedHashMap();
  }
  
  /**
   * The static setters and getters below take the activity as a parameter, so helper objects can
   * read or replace its private fields. Each setter returns the value it stored.
   */
  public static int setSelectedPosition(ForwardIMActivity paramForwardIMActivity, int paramInt)
  {
    paramForwardIMActivity.selectedPosition = paramInt;
    return paramInt;
  }
  
  public static ProgressDialog setProgressDialog(ProgressDialog paramProgressDialog)
  {
    progressDialog = paramProgressDialog;
    return paramProgressDialog;
  }
  
  public static AsyncTask setLoadTask(ForwardIMActivity paramForwardIMActivity, AsyncTask paramAsyncTask)
  {
    paramForwardIMActivity.loadTask = paramAsyncTask;
    return paramAsyncTask;
  }
  
  private void updateNotifierState()
  {
    RegistrationPhase localRegistrationPhase = RegistrationManager.getRegistrationStatus();
    this.interactionNotifier.updateState(localRegistrationPhase);
  }
  
  public static void updateNotifier(ForwardIMActivity paramForwardIMActivity)
  {
    paramForwardIMActivity.updateNotifierState();
  }
  
  public static LinkedHashMap getFragmentMap(ForwardIMActivity paramForwardIMActivity)
  {
    return paramForwardIMActivity.fragmentMap;
  }
  
  public static AsyncTask getLoadTask(ForwardIMActivity paramForwardIMActivity)
  {
    return paramForwardIMActivity.loadTask;
  }
  
  public static RadioButton getFirstRadioButton(ForwardIMActivity paramForwardIMActivity)
  {
    return paramForwardIMActivity.firstRadioButton;
  }
  
  public static RadioButton getSecondRadioButton(ForwardIMActivity paramForwardIMActivity)
  {
    return paramForwardIMActivity.secondRadioButton;
  }
  
  public static RadioButton getThirdRadioButton(ForwardIMActivity paramForwardIMActivity)
  {
    return paramForwardIMActivity.thirdRadioButton;
  }
  
  public static ViewPager getViewPager(ForwardIMActivity paramForwardIMActivity)
  {
    return paramForwardIMActivity.viewPager;
  }
  
  public static ProgressDialog getProgressDialog()
  {
    return progressDialog;
  }
  
  public static Handler getHandler(ForwardIMActivity paramForwardIMActivity)
  {
    return paramForwardIMActivity.handler;
  }
  
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {}
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Handler on the main looper with ForwardMessageHandler as its callback, so any message sent
    // to it is handled on the UI thread, whatever thread sent it.
    this.handler = new Handler(getMainLooper(), new ForwardMessageHandler(this));
    // 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, or the framework
    // throws.
    requestWindowFeature(1);
    setContentView(LayoutIds.forwardImActivity);
    // The launching intent must carry an extras bundle, or getExtras() returns null and this line
    // fails. A missing key leaves the field null.
    this.messageId = getIntent().getExtras().getString("com.argela.tcell_FORWADED_ITEM_MSGID_KEY");
    this.remoteUri = getIntent().getExtras().getString("com.argela.tcell_FORWADED_ITEM_REMOTE_URI_KEY");
    this.headerView = ((LinearLayout)findViewById(ViewIds.headerLayout));
    // The header is optional in the layout. Without it headerTextView stays null.
    if (this.headerView != null) {
      this.headerTextView = ((TextView)this.headerView.findViewById(ViewIds.headerText));
    }
    this.actionView = ((LinearLayout)findViewById(ViewIds.actionLayout));
    this.actionView.setOnClickListener(new FinishForwardClickListener(this));
    this.footerView = ((LinearLayout)findViewById(ViewIds.footerLayout));
    this.footerView.setVisibility(0);
    this.firstRadioButton = ((RadioButton)findViewById(ViewIds.firstRadioButton));
    this.secondRadioButton = ((RadioButton)findViewById(ViewIds.secondRadioButton));
    this.thirdRadioButton = ((RadioButton)findViewById(ViewIds.thirdRadioButton));
    this.interactionNotifier = ((InteractionStateNotifierView)findViewById(ViewIds.interactionNotifier));
    this.viewPager = ((ViewPager)findViewById(ViewIds.viewPager));
    // The adapter receives the message id and remote URI, so each page it builds can forward that
    // same message.
    this.pagerAdapter = new ForwardPagerAdapter(this, getSupportFragmentManager(), this.messageId, this.remoteUri);
    this.viewPager.setAdapter(this.pagerAdapter);
    // Passing true draws the pages in reverse order while the transformer animates them.
    this.viewPager.setPageTransformer(true, new ForwardPageTransformer(this));
    this.viewPager.setOnPageChangeListener(new ForwardPageChangeListener(this));
    this.firstRadioButton.setOnCheckedChangeListener(new SelectFirstTabListener(this));
    this.secondRadioButton.setOnCheckedChangeListener(new SelectSecondTabListener(this));
    this.thirdRadioButton.setOnCheckedChangeListener(new SelectThirdTabListener(this));
    // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, which keeps the keyboard closed when the screen opens.
    getWindow().setSoftInputMode(3);
    this.viewPager.setCurrentItem(0);
  }
  
  /**
   * Walks the fragment manager's fragments in list order and returns the first one that is
   * non-null and visible. Returns null when none is visible, for example before the pager has
   * shown a page.
   */
  public Fragment getActiveFragment()
  {
    FragmentManager localFragmentManagerBase = getSupportFragmentManager();
    new ArrayList();
    Iterator localIterator = localFragmentManagerBase.getFragments().iterator();
    Fragment localFragment;
    while (localIterator.hasNext())
    {
      localFragment = (Fragment)localIterator.next();
      if ((localFragment != null) && (localFragment.isVisible())) {
        return localFragment;
      }
    }
    return null;
  }
  
  @Override
  protected void onDestroy()
  {
    // Clears the page map and the shared ContactListManager.tempList, so the next forwarding
    // screen starts with no carried-over selections.
    this.fragmentMap.clear();
    ContactListManager.tempList.clear();
    super.onDestroy();
    // unregisterReceiver throws if the receiver is not registered, for example after onPause has
    // unregistered it. It is caught so onDestroy always completes.
    try
    {
      unregisterReceiver(this.broadcastReceiver);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  @Override
  protected void onPause()
  {
    // Pairs with registerReceivers in onResume. Every resume registers the receiver again, so each
    // pause must unregister it.
    unregisterReceiver(this.broadcastReceiver);
    super.onPause();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Runs on every resume, not only the first, so the screen log, receiver, notifier state and
    // text sizes are refreshed each time the activity returns to the foreground.
    AppLog.logScreen(this);
    registerReceivers();
    updateNotifierState();
    applyTextSizes();
  }
  
  private void applyTextSizes()
  {
    // Only when the lower-cased language setting equals "tj" are the header and the three tab
    // labels shrunk to 12 sp. Other languages keep the sizes set in the layout.
    if (AppConfig.appLanguage2.toLowerCase().equals("tj"))
    {
      this.headerTextView.setTextSize(12.0F);
      this.secondRadioButton.setTextSize(12.0F);
      this.thirdRadioButton.setTextSize(12.0F);
      this.firstRadioButton.setTextSize(12.0F);
    }
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    // Restores the list mode captured when the activity was constructed, so a mode changed by this
    // screen does not leak to other screens.
    ContactListManager.listMode = this.savedMode;
  }
  
  private void registerReceivers()
  {
    // All three actions are delivered to the same receiver instance, which onPause and onDestroy
    // unregister through a single call.
    registerReceiver(this.broadcastReceiver, new IntentFilter(RegistrationManager.unregisteredAction));
    registerReceiver(this.broadcastReceiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
    registerReceiver(this.broadcastReceiver, new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION"));
  }
  
  public void refreshFragment()
  {
    // A missing key gives null, and instanceof is false for null, so the call below is skipped
    // when the contacts page is absent or is another fragment type.
    Object localObject = (Fragment)this.fragmentMap.get(Integer.valueOf(1));
    if ((localObject instanceof ForwardContactsFragment)) {
      ((ForwardContactsFragment)localObject).updatePickedGrid();
    }
  }
  
  /**
   * Builds a dialog fragment from the code, related contact id and group-chat flag. It targets the
   * visible fragment, which may be null, with request code 35. commitAllowingStateLoss lets the
   * dialog be added even after the activity has saved its state, at the cost of losing the dialog
   * if that state is later restored.
   */
  public void showWirofonDialog(int paramInt, String paramString, boolean paramBoolean)
  {
    ForwardDialogFragment localForwardDialogFragment = new ForwardDialogFragment(this);
    Bundle localBundle = new Bundle();
    localBundle.putInt("tj.tcell_DIALOG_CODE_KEY_CL", paramInt);
    localBundle.putString("tj.tcell_DIALOG_CODE_RELATED_CONTACT_ID", paramString);
    localBundle.putBoolean("tj.tcell_DIALOG_CODE_IS_GROUP_CHAT", paramBoolean);
    localForwardDialogFragment.setArguments(localBundle);
    localForwardDialogFragment.setTargetFragment(getActiveFragment(), 35);
    FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
    localFragmentTransaction.add(localForwardDialogFragment, "wirofonDialogFragment");
    localFragmentTransaction.commitAllowingStateLoss();
  }
}
