/*
 * Shows a menu of contact filters: each filter row, when tapped, stores a mode number from 0 to 4
 * in the shared static ContactListManager.listMode, then either closes this screen or opens
 * ContactListActivity, depending on AppConfig.finishAfterAction. The header menu button either
 * shows dialog 15, built in onCreateDialog, or opens the contact list directly. onCreate builds
 * and wires the views once, and each onResume re-applies the labels and registers the broadcast
 * receiver, which onPause unregisters, so the two callbacks must stay paired. Public static
 * helpers let code outside the class reach private members through an activity passed in.
 */
package tj.tcell.client.android.phone.common.ui.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tj.tcell.client.android.common.src.application.MyApplication;

import unnamed.NetworkStateManager;
import unnamed.AppConfig;
import unnamed.ContactListManager;
import unnamed.BuddyManager;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.FilterReceiver;
import unnamed.ThemedDialogClickListener;
import unnamed.ItemSelectListener;
import unnamed.ItemClickListener;
import unnamed.NegativeButtonListener;
import unnamed.ThemedDialog;

/**
 * One click listener serves every row and the menu button, and onClick tells them apart by view
 * id.
 */
public class ContactFilterActivity extends Activity implements View.OnClickListener {
  private static final String logTag = AppConfig.appName;
  /**
   * Set to this in onCreate, so getInstance returns the passed activity itself once it has been
   * created, and null before that.
   */
  private ContactFilterActivity instance;
  private TextView titleView;
  private View allRow, firstFilterRow, secondFilterRow, thirdFilterRow, fourthFilterRow,
      fifthFilterRow, optionRow;
  private TextView allRowLabel, firstFilterLabel, secondFilterLabel, thirdFilterLabel,
      fourthFilterLabel, fifthFilterLabel;
  private ImageView menuButton;
  private View allRowIcon;
  private View allRowContainer;
  private View hiddenView;
  /**
   * Created once per activity with a reference to it; onResume registers it for two actions and
   * onPause unregisters it.
   */
  private BroadcastReceiver receiver = new FilterReceiver(this);

  @Override
  public void onClick(View view) {
    // Rows are matched by view id, so each row needs a distinct id in the layout; a click whose id
    // matches no branch has no effect.
    if (view.getId() == allRow.getId()) {
      // The "all" row has no action of its own.
    } else if (view.getId() == firstFilterRow.getId()) {
      // The mode number is written to shared static state before leaving, so the next screen that
      // reads ContactListManager.listMode (for example ContactSearchActivity.updateResults) sees
      // the chosen filter.
      ContactListManager.listMode = 0;
      // With finishAfterAction set, finishing returns to whichever activity lies beneath instead
      // of starting a new contact list.
      if (AppConfig.finishAfterAction) {
        finish();
      } else {
        openContactList();
      }
    } else if (view.getId() == secondFilterRow.getId()) {
      ContactListManager.listMode = 1;
      if (AppConfig.finishAfterAction) {
        finish();
      } else {
        openContactList();
      }
    } else if (view.getId() == thirdFilterRow.getId()) {
      ContactListManager.listMode = 2;
      if (AppConfig.finishAfterAction) {
        finish();
      } else {
        openContactList();
      }
    } else if (view.getId() == fourthFilterRow.getId()) {
      ContactListManager.listMode = 3;
      if (AppConfig.finishAfterAction) {
        finish();
      } else {
        openContactList();
      }
    } else if (view.getId() == fifthFilterRow.getId()) {
      ContactListManager.listMode = 4;
      if (AppConfig.finishAfterAction) {
        finish();
      } else {
        openContactList();
      }
    } else if (view.getId() == menuButton.getId()) {
      if (AppConfig.useDialogForSubmenu) {
        if (!isFinishing()) {
          // Removing the cached dialog first makes onCreateDialog run again, so the item list
          // reflects the current BuddyManager.alternateSource; the isFinishing check keeps a
          // dialog from being shown on a closing activity.
          removeDialog(15);
          showDialog(15);
        }
      } else {
        openContactList();
      }
    }
  }

  public static ContactFilterActivity getInstance(ContactFilterActivity activity) {
    return activity.instance;
  }

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    writeLog("onCreate", "entered");
    // Assigned before initViews so the static accessor works as soon as creation begins.
    instance = this;
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    writeLog("onResume", "entered");
    // Re-applies the string resources on every resume, after initViews has already set them once
    // during creation.
    refreshLabels();
    // The receiver is registered here and unregistered in onPause, so it is live only while the
    // screen is in the foreground.
    registerReceivers();
    // onRegistered runs only when the client is both connected and registered; otherwise, with
    // finishAfterAction set, the screen closes at once, and with it cleared the screen stays open.
    if (NetworkStateManager.isClientConnected() && RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
      onRegistered();
    } else if (AppConfig.finishAfterAction) {
      finish();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // A single unregisterReceiver call drops both filters that registerReceivers added for this
    // receiver.
    unregisterReceiver(receiver);
  }

  @Override
  protected void onStop() {
    super.onStop();
    MyApplication.scheduleIdleTimeout(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    MyApplication.bringInCallToFront(this);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Any id other than 15 falls through and returns null.
    Dialog dialog = null;
    switch (id) {
      case 15:
        String title = getString(StringIds.filterDialogTitle);
        ArrayList<CharSequence> arrayList = new ArrayList<CharSequence>();
        arrayList.add(getString(StringIds.dialogDefaultOption));
        // The list has one item, or two when alternateSource is set, so the extra option appears
        // at position 1 only in that case.
        if (BuddyManager.alternateSource != null) {
          arrayList.add(getString(StringIds.dialogExtraOption));
        }
        CharSequence[] items = arrayList.toArray(new CharSequence[arrayList.size()]);
        if (AppConfig.useCustomDialog) {
          dialog = new ThemedDialog(this, title, "");
          ((ThemedDialog) dialog).addButton(getString(StringIds.negativeButtonLabel))
              .setOnClickListener(new ThemedDialogClickListener(this));
          ((ThemedDialog) dialog).addList(items).setOnItemClickListener(new ItemSelectListener(this, dialog));
        } else {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(title)
              .setCancelable(false)
              .setItems(items, new ItemClickListener(this))
              .setNegativeButton(StringIds.negativeButtonLabel, new NegativeButtonListener(this));
          dialog = builder.create();
        }
        break;
    }
    return dialog;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Starts true so that the back key is reported as handled and the default back behaviour,
    // which finishes the activity, does not run.
    boolean flag = true;
    switch (keyCode) {
      default:
        flag = super.onKeyDown(keyCode, event);
        break;
      case KeyEvent.KEYCODE_BACK:
        // When finishAfterAction is cleared, back sends the user to the home screen and leaves
        // this activity alive; when it is set, the key is consumed with no action.
        if (!AppConfig.finishAfterAction) {
          Intent intent = new Intent();
          intent.setAction("android.intent.action.MAIN");
          intent.addCategory("android.intent.category.HOME");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        }
        break;
    }
    return flag;
  }

  private void initViews() {
    // Must run before setContentView; Android rejects window feature requests once content has
    // been set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(LayoutIds.contactFilter);
    titleView = (TextView) findViewById(ViewIds.titleText);
    titleView.setText(StringIds.filterTitle);
    hiddenView = (View) findViewById(ViewIds.headerPlaceholder);
    // INVISIBLE rather than GONE keeps the placeholder's space in the header layout.
    hiddenView.setVisibility(View.INVISIBLE);
    menuButton = (ImageView) findViewById(ViewIds.headerMenuButton);
    menuButton.setVisibility(View.VISIBLE);
    menuButton.setOnClickListener(this);
    allRow = (View) findViewById(ViewIds.allContactsRow);
    allRow.setOnClickListener(this);
    // Each row holds a child with the same rowLabel id, so the lookup is scoped to the row view
    // rather than to the whole activity.
    allRowLabel = (TextView) allRow.findViewById(ViewIds.rowLabel);
    allRowLabel.setText(StringIds.allContactsLabel);
    allRowContainer = (View) findViewById(ViewIds.allContactsContainer);
    allRowIcon = (View) allRow.findViewById(ViewIds.rowIcon);
    allRowIcon.setBackgroundDrawable(null);
    firstFilterRow = (View) findViewById(ViewIds.firstFilterRow);
    firstFilterRow.setOnClickListener(this);
    firstFilterLabel = (TextView) firstFilterRow.findViewById(ViewIds.rowLabel);
    firstFilterLabel.setText(StringIds.firstFilterLabel);
    secondFilterRow = (View) findViewById(ViewIds.secondFilterRow);
    secondFilterRow.setOnClickListener(this);
    secondFilterLabel = (TextView) secondFilterRow.findViewById(ViewIds.rowLabel);
    secondFilterLabel.setText(StringIds.secondFilterLabel);
    thirdFilterRow = (View) findViewById(ViewIds.thirdFilterRow);
    thirdFilterRow.setOnClickListener(this);
    thirdFilterLabel = (TextView) thirdFilterRow.findViewById(ViewIds.rowLabel);
    thirdFilterLabel.setText(StringIds.thirdFilterLabel);
    optionRow = (View) findViewById(ViewIds.optionRow);
    optionRow.setOnClickListener(this);
    // The option row's label is held only in a local variable, so refreshLabels does not re-apply
    // it.
    TextView textView = (TextView) optionRow.findViewById(ViewIds.rowLabel);
    textView.setText(StringIds.optionLabel);
    fifthFilterRow = (View) findViewById(ViewIds.fifthFilterRow);
    fifthFilterRow.setOnClickListener(this);
    fifthFilterLabel = (TextView) fifthFilterRow.findViewById(ViewIds.rowLabel);
    fifthFilterLabel.setText(StringIds.fifthFilterLabel);
    fourthFilterRow = (View) findViewById(ViewIds.fourthFilterRow);
    fourthFilterRow.setOnClickListener(this);
    fourthFilterLabel = (TextView) fourthFilterRow.findViewById(ViewIds.rowLabel);
    fourthFilterLabel.setText(StringIds.fourthFilterLabel);
  }

  private void refreshLabels() {
    titleView.setText(StringIds.filterTitle);
    allRowLabel.setText(StringIds.allContactsLabel);
    firstFilterLabel.setText(StringIds.firstFilterLabel);
    secondFilterLabel.setText(StringIds.secondFilterLabel);
    thirdFilterLabel.setText(StringIds.thirdFilterLabel);
    fifthFilterLabel.setText(StringIds.fifthFilterLabel);
    fourthFilterLabel.setText(StringIds.fourthFilterLabel);
  }

  public static void resetActivity(ContactFilterActivity activity) {
    activity.reset();
  }

  private void reset() {
    // Intentionally empty.
  }

  /**
   * CLEAR_TOP reuses an existing ContactListActivity in the task and removes the activities above
   * it, rather than stacking a new copy.
   */
  private void openContactList() {
    Intent intent = new Intent(this, ContactListActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  private void registerReceivers() {
    // The same receiver is registered under two filters, one for each action.
    registerReceiver(receiver, new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
    registerReceiver(receiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
  }

  public static void callOnRegistered(ContactFilterActivity activity) {
    activity.onRegistered();
  }

  private void onRegistered() {
    // Intentionally empty.
  }

  /**
   * Forwards to writeLog, whose body is empty, so calls produce no output.
   */
  public static void log(String tag, String logMessage) {
    ContactFilterActivity.writeLog(tag, logMessage);
  }

  private static void writeLog(String tag, String logMessage) {
  }
}
