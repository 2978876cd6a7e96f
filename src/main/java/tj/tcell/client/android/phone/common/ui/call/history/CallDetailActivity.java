/*
 * Shows the details of one call-history entry and lets the user call, message, copy or save the
 * number behind it. Views are looked up once in onCreate. Each onResume registers one broadcast
 * receiver, starts a LoadDetailsTask and shows any error left by the last call attempt. The
 * receiver, the task and the dialog listeners are all built with this activity. They reach its
 * private fields through the public static accessors, and refresh the screen through
 * loadDetails(inst) and updateViews(inst). The activity only stays open while the client is
 * connected and registered; otherwise onResume finishes it at once.
 */
package tj.tcell.client.android.phone.common.ui.call.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.utils.BaseTopLevelActivity;

import unnamed.SipCall;
import unnamed.CallState;
import unnamed.CallManager;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.NetworkStateManager;
import unnamed.ContactItem;
import unnamed.ImActionNames;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.Contact;
import unnamed.ContactManager2;
import unnamed.CallErrorMessages;
import unnamed.CallErrorInfo;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.Utils;
import unnamed.DialogFactory;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.CallDetailReceiver;
import unnamed.DialogOkListener;
import unnamed.DialogNeutralListener;
import unnamed.LoadDetailsTask;
import unnamed.DialogCallListener;
import unnamed.DialogDismissListener;
import unnamed.DialogNegativeListener;
import unnamed.DialogPositiveListener;
import unnamed.ErrorRetryListener;
import unnamed.ErrorCopyListener;
import unnamed.ErrorDismissListener;
import unnamed.ErrorNeutralListener;
import unnamed.AddContactTask;
import unnamed.ThemedDialog;

/**
 * Acts as the click listener for every action button, so onClick tells them apart by comparing
 * view ids.
 */
public class CallDetailActivity extends BaseTopLevelActivity implements View.OnClickListener
  {

  private static final String TAG = AppConfig.appName;
  /**
   * Column list for call-log queries: row id, number, date, duration and call type.
   */
  public static final String[] CALL_LOG_PROJECTION = new String[] { Calls._ID, Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE };

  private View copyButton;
  private View addContactButton;
  private View callButton;
  private View sipCallButton;
  private View dialButton;
  private View smsButton;
  private View messageButton;
  private View confirmButton;
  private TextView confirmLabel;
  private TextView titleText;
  private String contactName;
  private Context context;

  View unknownPanel;
  View detailPanel;
  View emptyPanel;

  private TextView nameText;
  private TextView numberText;
  private TextView dateText;
  private TextView durationText;
  private TextView typeText;
  private ImageView photoView;
  /**
   * Time of the last accepted action click, from SystemClock.elapsedRealtime in milliseconds; one
   * value is shared by the call, SIP call, dial, SMS and message buttons for the 2000 ms guard.
   */
  private long lastClickTime = 0;
  /**
   * Stays null until setPhoneNumber is called; every action in onClick and addToContacts does
   * nothing while it is null.
   */
  private String phoneNumber = null;

  /**
   * Recomputed by updateViews from the contact's saved flag; it chooses between the detail panel
   * and the unknown-number panel.
   */
  private boolean hasContact = false;

  /**
   * While this is null, updateViews shows only the empty panel; when set, it is cast to Contact.
   */
  private ContactItem callInfo;

  /**
   * One receiver serves every action registered in registerReceivers; it is registered in onResume
   * and unregistered in onPause.
   */
  private BroadcastReceiver receiver = new CallDetailReceiver(this);

  /**
   * The static accessors below let code that holds an instance read and write this activity's
   * private views and state.
   */
  public static TextView getNameText(CallDetailActivity inst) {
    return inst.nameText;
  }

  public static TextView getNumberText(CallDetailActivity inst) {
    return inst.numberText;
  }

  public static TextView getDateText(CallDetailActivity inst) {
    return inst.dateText;
  }

  public static TextView getDurationText(CallDetailActivity inst) {
    return inst.durationText;
  }

  public static TextView getTypeText(CallDetailActivity inst) {
    return inst.typeText;
  }

  public static ImageView getPhotoView(CallDetailActivity inst) {
    return inst.photoView;
  }

  public static void setPhoneNumber(CallDetailActivity inst, String number) {
    inst.phoneNumber = number;
  }

  public static String getPhoneNumber(CallDetailActivity inst) {
    return inst.phoneNumber;
  }

  public static void setHasContact(CallDetailActivity inst, boolean value) {
    inst.hasContact = value;
  }

  public static void setContactName(CallDetailActivity inst, String value) {
    inst.contactName = value;
  }

  public static String getContactName(CallDetailActivity inst) {
    return inst.contactName;
  }

  public static Context getContext(CallDetailActivity inst) {
    return inst.context;
  }

  public static void setCallInfo(CallDetailActivity inst, ContactItem callInfo) {
    inst.callInfo = callInfo;
  }

  public static ContactItem getCallInfo(CallDetailActivity inst) {
    return inst.callInfo;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // context must be set before anything uses it to place calls. updateViews needs the panels
    // found by initViews. callInfo is still null at this point, so the first frame shows the empty
    // panel.
    super.onCreate(savedInstanceState);
    context = this;
    initViews();
    updateViews();
  }

  /* Resume the app */
  @Override
  public void onResume() {
    super.onResume();

    Log.d("CallDetAct", "STEP resumed!");
    // Register broadcast receiver
    registerReceivers();
    // Details are loaded only when the network is connected and SIP registration is REGISTERED; in
    // any other state the activity closes itself.
    if (NetworkStateManager.isClientConnected() && RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
      try {
        // Re-applies the registered account when the native stack has at least one account; any
        // exception here is swallowed so loading still goes ahead.
        if (pjsua.acc_get_count() > 0 && AccountManager.registeredAccount != null) {
          AccountManager.setRegisteredAccount(AccountManager.registeredAccount);
        }
      }
      catch (Exception e) {
        // ignored
      }
      // loadDetails only starts an asynchronous task, so showCallResult runs before the details
      // arrive.
      loadDetails();
      showCallResult();
    } else {
      finish();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // enableButtons undoes the disableButtons call made by an action click, so the buttons work
    // again when the user comes back.
    unregisterReceiver(receiver);
    enableButtons();
  }

  @Override
  protected void onStop() {
    super.onStop();
    MyApplication.scheduleIdleTimeout(this);
  }

  @Override
  protected void onDestroy() {
    // Dialogs are torn down before super.onDestroy while the window still exists.
    dismissDialogs();
    try {
      super.onDestroy();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    Log.d("CallDetAct", "STEP destroyed!");
    // By now onPause has normally unregistered the receiver, so Android's IllegalArgumentException
    // for an unknown receiver is expected here and is caught.
    try {
      unregisterReceiver(receiver);
      log("onDestroy", "receiver was unregistered");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    MyApplication.bringInCallToFront(this);
  }

  /**
   * Dismisses and removes the managed dialogs 3, 2, 0 and 1 in that order. dismissDialog throws
   * IllegalArgumentException for an id that was never shown, and that jumps straight to the catch,
   * so the ids after it are left as they were.
   */
  private void dismissDialogs() {
    try {
      dismissDialog(3);
      removeDialog(3);
      dismissDialog(2);
      removeDialog(2);
      dismissDialog(0);
      removeDialog(0);
      dismissDialog(1);
      removeDialog(1);
    }
    catch (IllegalArgumentException iae) {
      iae.printStackTrace();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected Dialog onCreateDialog(int dialogId) {
    String message = null;
    String title = AppConfig.appTitle;
    Dialog dialog = null;
    switch (dialogId) {
    case 0:
      // create your dialog
      message = getString(StringIds.bh);
      if (AppConfig.useCustomDialog) {
        dialog = new ThemedDialog(this, message);
      } else {
        dialog = DialogFactory.createMessageDialog(this, message);
      }
      break;
    case 1:
      // create your dialog
      message = getString(StringIds.ep);

      if (AppConfig.useCustomDialog) {
        // Both custom buttons get the dialog itself, so their listeners can close it.
        dialog = new ThemedDialog(this, title, message);
        ((ThemedDialog) dialog).addButton(getString(StringIds.aF))
            .setOnClickListener(new DialogCallListener(CallDetailActivity.this, dialog));
        ((ThemedDialog) dialog).addButton(getString(StringIds.aD))
            .setOnClickListener(new DialogDismissListener(CallDetailActivity.this, dialog));
        break;
      }

      AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
      dialog1.setTitle(title).setIcon(AppConfig.defaultAvatar)
          .setMessage(message)
          .setCancelable(false)
          .setNegativeButton(StringIds.aD, new DialogNegativeListener(CallDetailActivity.this))
          .setPositiveButton(StringIds.aF, new DialogPositiveListener(CallDetailActivity.this));
      dialog = dialog1.create();
      break;

    case 2: {
      // Starts from a fixed string resource. If CallErrorMessages has no current error,
      // error.toString() throws NullPointerException, the default message stays and the copied
      // detail is empty.
      CallErrorInfo error = null;
      message = getResources().getString(StringIds.cu);
      // create the dialog here

      String clippedError = "";
      // Built on the context saved with the call error, not on this activity, so the dialog
      // belongs to the screen that made the call.
      Context dialogContext = CallErrorMessages.getCallContext();

      try {
        error = CallErrorMessages.getCurrentCallInfo();
        message = error.toString();
        clippedError = error.getDetail();

      }
      catch (NullPointerException ex) {
        ex.printStackTrace();
        clippedError = "";
      }

      if (AppConfig.useCustomDialog) {
        dialog = new ThemedDialog(dialogContext, AppConfig.appTitle, message);
        ((ThemedDialog) dialog).addButton(getString(StringIds.aF))
            .setOnClickListener(new ErrorRetryListener(CallDetailActivity.this));
        ((ThemedDialog) dialog).addButton(getString(StringIds.aE))
            .setOnClickListener(new ErrorCopyListener(CallDetailActivity.this, clippedError));
        break;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
      builder.setMessage(message).setTitle(title)
          .setIcon(AppConfig.defaultAvatar)
          .setCancelable(false)
          .setPositiveButton(StringIds.aF, new ErrorDismissListener(CallDetailActivity.this))
          .setNeutralButton(StringIds.aE, new ErrorNeutralListener(CallDetailActivity.this, clippedError));
      dialog = builder.create();

      break;

    }
    case 3: {
      // create the dialog here
      message = CallErrorMessages.getCurrentCallErrorMessage();
      Context dialogContext1 = CallErrorMessages.getCallContext();

      if (AppConfig.useCustomDialog) {
        dialog = new ThemedDialog(dialogContext1, title, message);
        ((ThemedDialog) dialog).addButton(getString(StringIds.aF))
            .setOnClickListener(new DialogOkListener(CallDetailActivity.this));
        break;
      }

      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialogContext1);
      dialogBuilder.setMessage(message).setTitle(title)
          .setIcon(AppConfig.defaultAvatar)
          .setCancelable(false)
          .setNeutralButton(StringIds.aF, new DialogNeutralListener(CallDetailActivity.this));

      dialog = dialogBuilder.create();
      break;
    }
    // Cases 4 to 8 repeat case 0 and differ only in the string resource shown.
    case 4:
      // create your dialog
      message = getString(StringIds.aX);
      if (AppConfig.useCustomDialog) {
        dialog = new ThemedDialog(this, message);
      } else {
        dialog = DialogFactory.createMessageDialog(this, message);
      }
      break;
    case 5:
      // create your dialog
      message = getString(StringIds.bj);
      if (AppConfig.useCustomDialog) {
        dialog = new ThemedDialog(this, message);
      } else {
        dialog = DialogFactory.createMessageDialog(this, message);
      }
      break;
    case 6:
      // create your dialog
      message = getString(StringIds.cJ);
      if (AppConfig.useCustomDialog) {
        dialog = new ThemedDialog(this, message);
      } else {
        dialog = DialogFactory.createMessageDialog(this, message);
      }
      break;
    case 7:
      // create your dialog
      message = getString(StringIds.bi);
      if (AppConfig.useCustomDialog) {
        dialog = new ThemedDialog(this, message);
      } else {
        dialog = DialogFactory.createMessageDialog(this, message);
      }
      break;
    case 8:
      // create your dialog
      message = getString(StringIds.bk);
      if (AppConfig.useCustomDialog) {
        dialog = new ThemedDialog(this, message);
      } else {
        dialog = DialogFactory.createMessageDialog(this, message);
      }
      break;
    }
    return dialog;
  }

  @Override
  public void onClick(View view) {
    // The copy button copies phoneNumber to the clipboard with a resource label; it has no click
    // guard and does not disable any buttons.
    if (copyButton != null && view.getId() == copyButton.getId()) {
      if (phoneNumber != null) {
        Utils.copyToClipboard(this, phoneNumber, getResources()
            .getString(StringIds.fg));
      }
    } else if (callButton != null && view.getId() == callButton.getId()) {

      // Click guard: a click at 10000 ms sets lastClickTime; a click at 11500 ms gives 1500 < 2000
      // and is ignored, while one at 12100 ms is accepted.
      if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
        Log.i("CallDetailActivity", "STEP returned onClick");
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();
      // The buttons stay disabled until onPause re-enables them, which usually happens once the
      // call screen opens.
      disableButtons();
      if (phoneNumber != null) {
        // The call, SIP call and dial buttons all take the same path: the number is made dialable
        // and handed to showMessage.
        showMessage(Utils.toDialable(phoneNumber));
      }
    } else if (sipCallButton != null && view.getId() == sipCallButton.getId()) {
      if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
        Log.i("CallDetailActivity", "STEP returned onClick");
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();
      disableButtons();
      if (phoneNumber != null) {
        showMessage(Utils.toDialable(phoneNumber));
      }
    } else if (view.getId() == dialButton.getId()) {

      if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
        Log.i("CallDetailActivity", "STEP returned onClick");
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();
      disableButtons();
      if (phoneNumber != null) {
        showMessage(Utils.toDialable(phoneNumber));
      }

    } else if (view.getId() == smsButton.getId()) {
      if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
        Log.i("CallDetailActivity", "STEP returned onClick");
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();
      disableButtons();
      if (phoneNumber != null) {
        // Looks up the buddy for this number and passes its contact id, stripped of formatting, to
        // showMessage, which places a call to that id; nothing happens when no buddy matches.
        Buddy buddy = ContactManager2.findContactByNumber(phoneNumber)
            .findEntryByNumber(phoneNumber);

        if (buddy != null) {
          String id = buddy.getContactId();
          showMessage(Utils.stripPhoneFormatting(id));
        }
      }
    } else if (view.getId() == messageButton.getId()) {
      if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
        Log.i("CallDetailActivity", "STEP returned onClick");
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();
      disableButtons();
      if (phoneNumber != null) {
        Buddy buddy = ContactManager2.findContactByNumber(phoneNumber)
            .findEntryByNumber(phoneNumber);
        if (buddy != null) {
          String id = buddy.getContactId();
          // CLEAR_TOP reuses an IMActivity already in the back stack and closes the activities
          // above it, opening the chat for the buddy's stripped contact id.
          Intent imIntent = new Intent(this, IMActivity.class);
          imIntent.putExtra("contactId", Utils.stripPhoneFormatting(id));
          imIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(imIntent);
        }
      }

    } else if (view.getId() == confirmButton.getId()) {
      // Dialog 1 offers call or cancel through DialogCallListener or DialogPositiveListener.
      if (!isFinishing())
        showDialog(1);

    } else if (view.getId() == addContactButton.getId()) {
      addToContacts();
    }
  }

  private void disableButtons() {
    Log.d("CalLDet", "STEP disabled");
    if (smsButton != null) {
      smsButton.setEnabled(false);
    }
    if (messageButton != null) {
      messageButton.setEnabled(false);
    }
    if (callButton != null) {
      callButton.setEnabled(false);
    }
    if (sipCallButton != null) {
      sipCallButton.setEnabled(false);
    }
    if (dialButton != null) {
      dialButton.setEnabled(false);
    }
  }

  private void enableButtons() {
    Log.d("CalLDet", "STEP enabled");
    if (smsButton != null) {
      smsButton.setEnabled(true);
    }
    if (messageButton != null) {
      messageButton.setEnabled(true);
    }
    if (callButton != null) {
      callButton.setEnabled(true);
    }
    if (sipCallButton != null) {
      sipCallButton.setEnabled(true);
    }
    if (dialButton != null) {
      dialButton.setEnabled(true);
    }
  }

  /**
   * Opens the system insert-contact screen with the number prefilled and hyphens removed, for
   * example "555-12-34" becomes "5551234". A number that is empty after stripping opens nothing.
   */
  private void addToContacts() {
    if (phoneNumber != null) {
      String phoneNumber1 = phoneNumber.replaceAll("-", "");
      if (!TextUtils.isEmpty(phoneNumber1)) {
        Intent insertContactIntent = new Intent(Intent.ACTION_INSERT);
        insertContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        insertContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber1);
        Integer sdkVersion = Build.VERSION.SDK_INT;
        // The finishActivityOnSaveCompleted extra is sent only on API levels above 14, so the
        // contacts editor returns here after saving.
        if (sdkVersion.intValue() > 14) {
          insertContactIntent.putExtra("finishActivityOnSaveCompleted", true);
        }
        // The intent is started only when some activity can handle it. ContactManager2.loading
        // stays true until onActivityResult clears it.
        if (insertContactIntent.resolveActivity(getPackageManager()) != null) {
          ContactManager2.loading = true;
          startActivityForResult(insertContactIntent, 2014);
        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    log("onActivityResult", "requestCode: " + requestCode + ", resultCode: " + resultCode);
    if (data == null) {
      log("onActivityResult", "data null");
    }
    switch (requestCode) {
    // 2014 matches the request code used in addToContacts. A successful save that returns a
    // contact URI hands it to AddContactTask. Any non-OK result shows a toast. In every case
    // details are reloaded and the loading flag is cleared.
    case 2014:
      if (resultCode == RESULT_OK) {
        Uri newuri = data != null ? data.getData() : null;

        if (newuri != null) {
          new AddContactTask(this, null).execute(newuri);
        }

      } else {
        Toast.makeText(this, "Android error occured during adding. Please try again...", Toast.LENGTH_LONG).show();
      }
      loadDetails();
      ContactManager2.loading = false;
      break;

    }
  }

  private void initViews() {
    // requestWindowFeature has to come before setContentView, or Android throws.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(LayoutIds.h);

    titleText = (TextView) findViewById(ViewIds.eC);

    titleText.setText(StringIds.bc);
    nameText = (TextView) findViewById(ViewIds.cL);
    numberText = (TextView) findViewById(ViewIds.cg);

    unknownPanel = findViewById(ViewIds.cW);
    detailPanel = findViewById(ViewIds.ax);
    emptyPanel = findViewById(ViewIds.cX);

    messageButton = findViewById(ViewIds.G);
    messageButton.setOnClickListener(this);
    callButton = findViewById(ViewIds.L);
    callButton.setOnClickListener(this);
    sipCallButton = findViewById(ViewIds.N);
    sipCallButton.setOnClickListener(this);
    dialButton = findViewById(ViewIds.O);
    dialButton.setOnClickListener(this);
    smsButton = findViewById(ViewIds.E);
    smsButton.setOnClickListener(this);
    copyButton = findViewById(ViewIds.K);
    copyButton.setOnClickListener(this);
    addContactButton = findViewById(ViewIds.C);
    addContactButton.setOnClickListener(this);
    confirmButton = findViewById(ViewIds.J);
    confirmButton.setOnClickListener(this);
    // The label is searched for inside the confirm button, not in the whole layout.
    confirmLabel = (TextView) confirmButton.findViewById(ViewIds.R);

    dateText = (TextView) findViewById(ViewIds.eP);
    durationText = (TextView) findViewById(ViewIds.eB);
    typeText = (TextView) findViewById(ViewIds.aY);

    photoView = (ImageView) findViewById(ViewIds.w);
  }

  private void registerReceivers() {
    // The same receiver is registered for buddy list, profile, avatar, call-restriction, GSM-call,
    // registration-state and app-kill actions; it tells them apart by the intent action.
    registerReceiver(this.receiver, new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
    registerReceiver(this.receiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION));
    registerReceiver(this.receiver, new IntentFilter(BuddyManager.BUDDY_ADDED_ACTION));
    registerReceiver(this.receiver, new IntentFilter(BuddyManager.BUDDY_DELETED_ACTION));

    registerReceiver(this.receiver, new IntentFilter(ImActionNames.buddyAvatarsDownloadedAction));
    registerReceiver(this.receiver, new IntentFilter(ImActionNames.buddyAvatarUpdatedAction));

    registerReceiver(this.receiver, new IntentFilter(CallManager.callActionPreventOver3G));
    registerReceiver(this.receiver, new IntentFilter(CallManager.callActionPreventGprs));
    registerReceiver(this.receiver, new IntentFilter(CallManager.gsmCallActiveAction));

    registerReceiver(receiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
    registerReceiver(this.receiver, new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION"));
  }

  public static void loadDetails(CallDetailActivity inst) {
    inst.loadDetails();
  }

  /**
   * Work runs on the task's executor, and results reach the screen through the static accessors
   * and updateViews(inst). A RejectedExecutionException from a full executor is logged and this
   * refresh is skipped.
   */
  private void loadDetails() {
    try {
      new LoadDetailsTask(this)
          .execute();
    }
    catch (RejectedExecutionException rej) {
      rej.printStackTrace();
    }
  }

  public static String formatDuration(CallDetailActivity inst, long totalSeconds) {
    return inst.formatDuration(totalSeconds);
  }

  /**
   * Formats seconds as HH:MM:SS and drops the hour part when it is "00". For example, 3725 gives
   * "01:02:05", and 125 gives "00:02:05", which becomes "02:05". Hours are not capped, so 360000
   * seconds gives "100:00:00".
   */
  private String formatDuration(long totalSeconds) {
    long ms = totalSeconds * 1000;
    String hms = String.format("%02d:%02d:%02d",
        TimeUnit.MILLISECONDS.toHours(ms),
        TimeUnit.MILLISECONDS.toMinutes(ms) % TimeUnit.HOURS.toMinutes(1),
        TimeUnit.MILLISECONDS.toSeconds(ms) % TimeUnit.MINUTES.toSeconds(1));

    String split[] = hms.split(":");
    if (split[0].equalsIgnoreCase("00")) {
      hms = split[1] + ":" + split[2];
    }

    return hms;

  }

  /**
   * An empty string shows dialog 0 instead of placing a call; any other value goes to
   * CallManager.placeCall with this activity's context.
   */
  void showMessage(String msg) {
    if (msg.length() == 0) {
      if (!isFinishing())
        showDialog(0);
    } else {
      CallManager.placeCall(msg, context);
    }
  }

  // / MENU PART BEGINS
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Item id 1 is handled by case 1 in onOptionsItemSelected.
    menu.add(0, 1, 0, StringIds.eo)
        .setIcon(DrawableIds.B);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
    case 1:
      if (!isFinishing()) {
        // removeDialog before showDialog makes onCreateDialog build the dialog again instead of
        // reusing the cached one.
        removeDialog(1);
        showDialog(1);
      }
      break;

    default:
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * This function is called when app is brought to foreground
   */
  private void showCallResult() {
    // Shows the outcome of the call started from this screen once the user comes back. An IDLE
    // session with error info shows dialog 2 when the error has a detail, and dialog 3 when it
    // does not. The error info is then cleared so it is shown once.
    SipCall session = CallManager.pendingSession;
    if (session != null) {
      CallState state = session.getState();
      if (state == CallState.IDLE) {
        CallErrorInfo error = session.getCallUi();
        if (error != null) {
          if (error.getDetail() != null) {
            if (!isFinishing()) {
              removeDialog(2);
              showDialog(2);
            }
          } else {
            if (!isFinishing()) {
              removeDialog(3);
              showDialog(3);
            }
          }
          session.setCallUi((CallErrorInfo) null);
        }
      }
    }
    // The pending session is cleared even when it was not IDLE or had no error, so a later resume
    // will not report it.
    CallManager.pendingSession = null;
  }

  public static void updateViews(CallDetailActivity inst) {
    inst.updateViews();
  }

  private void updateViews() {
    if (callInfo == null) {
      unknownPanel.setVisibility(View.GONE);
      detailPanel.setVisibility(View.GONE);
      emptyPanel.setVisibility(View.VISIBLE);
    } else {
      // Exactly one of the three panels is visible after each branch.
      emptyPanel.setVisibility(View.GONE);

      // callInfo must be a Contact here or the cast throws ClassCastException.
      hasContact = ((Contact) callInfo).isSaved();
      if (hasContact) {
        unknownPanel.setVisibility(View.GONE);
        detailPanel.setVisibility(View.VISIBLE);
      } else {
        detailPanel.setVisibility(View.GONE);
        unknownPanel.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Forwards to logInternal, whose body is empty, so these calls produce no output.
   */
  public static void log(String tag, String line) {
    logInternal(tag, line);
  }

  private static void logInternal(String tag, String line) {
    // logging is disabled
  }
}
