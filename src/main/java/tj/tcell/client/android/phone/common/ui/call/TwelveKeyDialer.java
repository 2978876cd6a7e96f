/*
 * A twelve-key dialer screen that builds a keypad and number field, turns each key touch into an
 * inserted character plus a DTMF tone, and shows a suggestion panel while the field holds text.
 * Call requests from the call buttons, the hardware call key or Enter pass through account and
 * registration checks before placeCall reads the field and hands the number to
 * CallManager.makeCall. onResume registers broadcast receivers, creates the tone generator and
 * starts call-state listening, and onPause undoes each of these. The tone generator is shared with
 * helper classes and guarded by toneLock. The static accessors at the end expose private fields
 * and methods to those helpers.
 */
package tj.tcell.client.android.phone.common.ui.call;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.AppLog;
import android.support.v4.app.DialogFragment;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.CallManager;
import unnamed.CallStateManager;
import unnamed.ContactManager2;
import unnamed.DialerFadeOutListener;
import unnamed.DialerHideAnimationListener;
import unnamed.DialerPhoneStateListener;
import unnamed.DialerRegistrationReceiver;
import unnamed.DialerToneStopHandler;
import unnamed.DrawableRes;
import unnamed.EmptyDialogClickListener;
import android.support.v4.app.FragmentTransaction;
import unnamed.LayoutIds;
import unnamed.NetworkStateManager;
import unnamed.NumberInputTouchListener;
import unnamed.NumberLookupTask;
import unnamed.RegistrationManager;
import unnamed.RegistrationPhase;
import unnamed.RegistrationState;
import unnamed.StringIds;
import unnamed.SuppressLongClickListener;
import unnamed.TimeoutMessageCallback;
import unnamed.ToneStopRunnable;
import unnamed.TwelveKeyDialerActionReceiver;
import unnamed.TwelveKeyDialerDialogFragment;
import unnamed.UriLoadTask;
import unnamed.Utils;
import unnamed.ViewIds;

/**
 * This class is the main Dialer activity. It handles input from the 12 key keypad as well as
 * displaying number lookup results.
 */
public class TwelveKeyDialer
        extends FragmentActivity
        implements
        DialogInterface.OnDismissListener,
        TextWatcher,
        View.OnClickListener,
        View.OnKeyListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        AdapterView.OnItemClickListener {

    Animation fadeIn = null;
    Animation fadeOut = null;
    AtomicBoolean dialingInProgress = new AtomicBoolean(false);
    /**
     * Set to this in onCreate before initViews runs; updateButtonLabels resolves its strings
     * through it.
     */
    public Context context;
    /**
     * Tag passed to AppLog by writeLog.
     */
    private static final String logTag = AppConfig.appName;
    /**
     * Compared against SystemClock.elapsedRealtime in onClick. Both call buttons share this one
     * timestamp, so any call click within 2000 ms of the last accepted one is dropped.
     */
    private long lastCallClickTime = 0; // remember last call button click time to help guard against multiple clicks
    private ImageView contactPhoto;
    /**
     * Holds the digits being dialed. Its text drives cursor visibility, the suggestion panel and
     * backspace visibility, and placeCall reads it when calling.
     */
    private EditText numberField;
    private ImageView addContactIcon;
    private TextView displayText;

    /**
     * Maps keypad characters to ToneGenerator DTMF constants, with '#' mapped to TONE_DTMF_P and
     * '*' to TONE_DTMF_S. onDialKey checks membership before playing, and playKeyTone looks up the
     * tone to send.
     */
    private static final HashMap<Character, Integer> dtmfToneMap =
            new HashMap<Character, Integer>();
    /**
     * Maps keypad view ids to their characters. onTouch reacts only to views whose id appears
     * here.
     */
    private static final HashMap<Integer, Character> viewIdToKeyMap =
            new HashMap<Integer, Character>();

    /**
     * Re-read from the system DTMF setting on every onResume. When false, playDtmfTone,
     * playKeyTone and stopTone do nothing.
     */
    private boolean dtmfToneEnabled;
    /**
     * Created in onResume and released and set to null in onPause. It stays null when construction
     * throws, and every tone method checks for null under toneLock.
     */
    private ToneGenerator toneGenerator;

    /**
     * Static, so it is shared by every instance of this activity. It is set from outside through
     * setProgressDialog, and onDestroy dismisses it if it is showing.
     */
    private static ProgressDialog progressDialog = null;
    private boolean exitOnBack;
    private String lastNumber;
    /**
     * Static holder for the no-accounts alert built in requestCall. placeCall and dialNumber
     * cancel it, and onDestroy dismisses it and resets it to null.
     */
    private static AlertDialog alertDialog;
    /**
     * Set from outside through setDialog. onDismiss acts only when the dismissed dialog is this
     * exact object.
     */
    private Dialog dialog;

    /**
     * Static flag. When it is true, the next window focus gain reloads both call button labels and
     * then clears it.
     */
    public static boolean labelsDirty = false;
    /**
     * Starts at -1. placeCall sets it to 0 and dialNumber sets it to 1 just before showing dialog
     * code 10, and it is read back through getLookupMode.
     */
    private int lookupMode = -1;
    /**
     * Keeps placeCall's secondChanceDial argument when the call is deferred to dialog code 10;
     * exposed through getPendingCallFlag.
     */
    private boolean pendingCallFlag = false;
    /**
     * The suggestion panel. It is made invisible in initViews, faded in by showSuggestions and
     * faded out by hideSuggestions.
     */
    private View actionBar;

    /**
     * onDestroy cancels each of these three tasks that is still RUNNING. suggestionTask always
     * holds the most recent NumberLookupTask.
     */
    private AsyncTask nameLookupTask  = null;
    private AsyncTask dialLookupTask  = null;
    private AsyncTask suggestionTask  = null;

    private Button callButton;
    private Button alternateCallButton;
    private View backspaceButton;

    /**
     * Guards creation, use and release of toneGenerator. Outside classes can reach it through
     * getToneLock.
     */
    private Object toneLock = new Object();

    /**
     * Subscribed to LISTEN_CALL_STATE in onResume and switched to LISTEN_NONE in onPause.
     */
    PhoneStateListener phoneStateListener = new DialerPhoneStateListener(this);
    /**
     * Receives the delayed ToneStopRunnable posts from sendKeyDelayed and the what=1 messages from
     * playDtmfTone.
     */
    Handler toneStopHandler = new DialerToneStopHandler(this);
    /**
     * Created in initViews on the main looper with a TimeoutMessageCallback. onDestroy clears its
     * pending what=0 messages.
     */
    private Handler handler;

    /**
     * Both receivers are registered in registerReceivers on resume and unregistered in onPause, so
     * they only get broadcasts while the screen is in the foreground.
     */
    private BroadcastReceiver accountReceiver   = new TwelveKeyDialerActionReceiver(this);
    private BroadcastReceiver registrationReceiver   = new DialerRegistrationReceiver(this);

    static {
        // Runs once when the class loads. It fills both lookup maps with the same twelve keys, so
        // every key with a view id also has a tone.
        dtmfToneMap.put('1', ToneGenerator.TONE_DTMF_1);
        dtmfToneMap.put('2', ToneGenerator.TONE_DTMF_2);
        dtmfToneMap.put('3', ToneGenerator.TONE_DTMF_3);
        dtmfToneMap.put('4', ToneGenerator.TONE_DTMF_4);
        dtmfToneMap.put('5', ToneGenerator.TONE_DTMF_5);
        dtmfToneMap.put('6', ToneGenerator.TONE_DTMF_6);
        dtmfToneMap.put('7', ToneGenerator.TONE_DTMF_7);
        dtmfToneMap.put('8', ToneGenerator.TONE_DTMF_8);
        dtmfToneMap.put('9', ToneGenerator.TONE_DTMF_9);
        dtmfToneMap.put('0', ToneGenerator.TONE_DTMF_0);
        dtmfToneMap.put('#', ToneGenerator.TONE_DTMF_P);
        dtmfToneMap.put('*', ToneGenerator.TONE_DTMF_S);

        viewIdToKeyMap.put(ViewIds.keyOne, '1');
        viewIdToKeyMap.put(ViewIds.keyTwo, '2');
        viewIdToKeyMap.put(ViewIds.keyThree, '3');
        viewIdToKeyMap.put(ViewIds.keyFour, '4');
        viewIdToKeyMap.put(ViewIds.keyFive, '5');
        viewIdToKeyMap.put(ViewIds.keySix, '6');
        viewIdToKeyMap.put(ViewIds.keySeven, '7');
        viewIdToKeyMap.put(ViewIds.keyEight, '8');
        viewIdToKeyMap.put(ViewIds.keyNine, '9');
        viewIdToKeyMap.put(ViewIds.keyZero, '0');
        viewIdToKeyMap.put(ViewIds.keyPound, '#');
        viewIdToKeyMap.put(ViewIds.keyStar, '*');
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Must come before initViews, because later code reads context to resolve strings.
        context = this;

        initViews();
    }

    @Override
    protected void onResume() {

        super.onResume();

        AppLog.logScreen(this);

        registerReceivers();

        // Clears the input type on every resume. onClick switches it to a phone number type only
        // when the field already has text.
        numberField.setInputType(InputType.TYPE_NULL);

        // onPause sets cfwEnabled to true, so this clearing only happens when other code has set
        // it back to false since the last pause.
        if (!CallManager.cfwEnabled && AccountManager.busy) {
            numberField.setText("");
        }

        prepareDialer();

        // Query the system setting for DTMF tones, and save it
        dtmfToneEnabled = Settings.System.getInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

        // Creates one generator at volume 80 on the music stream, and points the hardware volume
        // keys at that same stream. If the constructor throws a RuntimeException, the generator
        // stays null and tones are silently skipped until the next resume.
        synchronized(toneLock) {
            if ((toneGenerator == null)) {
                try {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);
                } catch (RuntimeException e) {
                    toneGenerator = null;
                }
            }
        }

        // Starts call-state callbacks to DialerPhoneStateListener. onPause stops them with
        // LISTEN_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // isHintEnabled always returns false, so the hint is removed on every resume.
        if (!isHintEnabled()) {
            numberField.setHint(null);
        }

        updateBackspaceVisibility();

        // The registration phase is checked again on each resume. Both call buttons are enabled
        // only in REGISTERED_FULL.
        RegistrationPhase registrationPhase = RegistrationManager.getRegistrationStatus();
        callButton.setEnabled(registrationPhase == RegistrationPhase.REGISTERED_FULL);
        alternateCallButton.setEnabled(registrationPhase == RegistrationPhase.REGISTERED_FULL);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // unregisterReceiver throws when the receiver is not registered. Each receiver has its own
        // try block, so a failure on the first does not skip the second or the rest of onPause.
        try {
            unregisterReceiver(registrationReceiver);
            writeLog("onDestroy", "receiver was unregistered");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(accountReceiver);
            writeLog("onDestroy", "receiver was unregistered");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Because this is set on every pause, the clearing condition in onResume is false unless
        // something resets the flag.
        CallManager.cfwEnabled = true;

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Frees the generator's audio resources and sets the field to null, so the next onResume
        // creates a fresh one and tone calls in between do nothing.
        synchronized(toneLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }

        // Remove all dialogs
        dismissDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only tasks still RUNNING are cancelled, with interruption allowed. The
        // IllegalArgumentException catch covers dismissing a dialog whose window is no longer
        // attached.
        try {
            if (nameLookupTask != null && nameLookupTask.getStatus() == AsyncTask.Status.RUNNING) {
                nameLookupTask.cancel(true);
            }
            if (dialLookupTask != null && dialLookupTask.getStatus() == AsyncTask.Status.RUNNING) {
                dialLookupTask.cancel(true);
            }
            if (suggestionTask != null && suggestionTask.getStatus() == AsyncTask.Status.RUNNING) {
                suggestionTask.cancel(true);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // The field is static, so it is reset here to keep a later instance from
                // cancelling or dismissing this instance's dialog.
                alertDialog = null;
            }
            if (handler != null) {
                // Drops queued what=0 messages so TimeoutMessageCallback is not run for a
                // destroyed activity.
                handler.removeMessages(0);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        MyApplication.bringInCallToFront(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.scheduleIdleTimeout(this);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Stores the new intent so later getIntent calls return it rather than the launching one.
        setIntent(newIntent);
        MyApplication.bringInCallToFront(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        numberField.addTextChangedListener(this);

    }

    /**
     * Implemented to satisfy TextWatcher Interface
     * <p/>
     * Fired when user types into number field.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Implemented to satisfy TextWatcher Interface
     * <p/>
     * Fired when user types into number field.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Implemented to satisfy TextWatcher Interface
     * <p/>
     * Fired when user types into number field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The cursor is shown only while the field holds at least one character.
        if (!isNumberEmpty()) {
            numberField.setCursorVisible(true);
        } else {
            numberField.setCursorVisible(false);
        }
        // Runs after every edit, including programmatic setText calls in placeCall and dialNumber,
        // so clearing the field after a call also hides the panel and the backspace key.
        updateSuggestions();
        updateBackspaceVisibility();
    }

    /**
     * Update the panel with suggestions based on the present numberField
     */
    public void updateSuggestions() {

        // For example, deleting the last digit makes the length 0, which hides the panel and
        // cancels any lookup still running.
        if (numberField.getText().toString().length() > 0) {
            showSuggestions();
        } else {
            hideSuggestions();
        }
    }

    /**
     * Hides the suggestions panel.
     */
    private void hideSuggestions() {

        // Cancels a lookup still in flight so its results do not arrive after the panel is hidden.
        if (suggestionTask  != null && suggestionTask.getStatus() == AsyncTask.Status.RUNNING) {
            suggestionTask.cancel(true);
        }

        // On API 12 and above, the panel and the add-contact icon fade to alpha 0 over 400 ms with
        // end listeners attached. Older versions hide them at once.
        if (Build.VERSION.SDK_INT >= 12) {
            actionBar.animate().alpha(0F).setDuration(400L).setListener(new DialerHideAnimationListener(this));
        } else {
            actionBar.setVisibility(View.INVISIBLE);
        }
        if (Build.VERSION.SDK_INT >= 12) {
            addContactIcon.animate().alpha(0F).setDuration(400L).setListener(new DialerFadeOutListener(this));
        } else {
            addContactIcon.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Starts the number lookup and shows the suggestions panel.
     */
    private void showSuggestions() {

        // Each edit restarts the lookup. For example, typing "1" then "2" cancels the lookup for
        // "1" if it is still running and starts a new one, so only the latest field text is
        // searched.
        if (suggestionTask  != null && suggestionTask.getStatus() == AsyncTask.Status.RUNNING) {
            suggestionTask.cancel(true);
        }

        suggestionTask = new NumberLookupTask(this).execute();

        // Fades in only when the panel is not already visible. Alpha is set to 0 first so the
        // animation starts fully transparent. setListener(null) removes the hide listener that
        // hideSuggestions may have left on the view's animator, which would otherwise also fire at
        // the end of this fade-in.
        if (actionBar.getVisibility() != View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= 12) {
                actionBar.setAlpha(0f);
                actionBar.setVisibility(View.VISIBLE);
                actionBar.animate().alpha(1.0f).setDuration(400L).setListener(null);
            } else {
                actionBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handle activity results. Processes results from:
     * - Add contact
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        writeLog("onActivityResult", "requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (data == null)
            writeLog("onActivityResult", "data null");
        switch (requestCode) {
            // Handles the add-contact request code. On RESULT_OK with a contact Uri, the contact
            // is loaded in a UriLoadTask, and an executor rejection is only logged. Any other
            // result shows a toast.
            case 2014: {
                if (resultCode == RESULT_OK) {
                    Uri contact = data != null ? data.getData() : null;
                    if (contact != null) {
                        try {
                            UriLoadTask contactUriLoader = new UriLoadTask(this, null);
                            contactUriLoader.execute(contact);
                        } catch (RejectedExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(this, "Android error occured during adding. Please try again...", Toast.LENGTH_LONG).show();
                }
                // Cleared whether or not the contact was added.
                ContactManager2.loading = false;
            }
            default:
                break;
        }
    }

    /**
     * Sets up the primary UI elements.
     */
    private void initViews() {
        // getContentLayout is protected, so a subclass can supply a different layout with the same
        // view ids.
        setContentView(getContentLayout());

        // The callback handles timeout messages. onDestroy removes what=0 messages from this
        // handler.
        handler = new Handler(getMainLooper(), new TimeoutMessageCallback(this));

        numberField = (EditText) findViewById(ViewIds.numberField);
        // DialerKeyListener limits typed input to dialable characters.
        numberField.setKeyListener(DialerKeyListener.getInstance());
        numberField.setOnClickListener(this);

        numberField.setOnKeyListener(this);
        numberField.addTextChangedListener(this);
        numberField.setFilters(CallManager.getMaxLengthFilters());
        numberField.setOnTouchListener(new NumberInputTouchListener(this));
        numberField.setOnLongClickListener(new SuppressLongClickListener(this));

        // The keypad is wired only when the layout contains keyOne, so layouts without a keypad
        // skip setupKeypad.
        if (findViewById(ViewIds.keyOne) != null)
            setupKeypad();

        initAddContactButton();
        initCallButton();
        initAlternateCallButton();
        initBackspaceButton();

        actionBar = (LinearLayout) findViewById(ViewIds.actionBar);

        displayText = (TextView) findViewById(ViewIds.displayText);
        contactPhoto = (ImageView) findViewById(ViewIds.contactPhoto);
        // Starts hidden. showSuggestions fades it in once the field has text.
        actionBar.setVisibility(View.INVISIBLE);
    }

    protected int getContentLayout() {
        return LayoutIds.twelveKeyDialer;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initViews inflates a fresh layout and looks up every view again, so all view fields
        // point to the new views after a configuration change.
        initViews();
        numberField.addTextChangedListener(this);
    }

    /**
     * Every one of the twelve key ids must exist in the layout, because each lookup is
     * dereferenced without a null check.
     */
    private void setupKeypad() {
        final int[] buttonIds = new int[]{ViewIds.keyOne, ViewIds.keyTwo, ViewIds.keyThree, ViewIds.keyFour, ViewIds.keyFive,
                ViewIds.keySix, ViewIds.keySeven, ViewIds.keyEight, ViewIds.keyNine, ViewIds.keyZero,
                ViewIds.keyPound, ViewIds.keyStar};

        final View one = findViewById(ViewIds.keyOne);
        if (one != null) {
            final View zero = findViewById(ViewIds.keyZero);
            // Long-pressing zero goes to onLongClick, which swaps the inserted '0' for '+'.
            zero.setOnLongClickListener(this);
        }

        // Set up a listener for all twelve buttons.
        for (int id : buttonIds) {
            final View dialpadKey = findViewById(id);
            // Keys use touch events rather than clicks. ACTION_DOWN inserts the digit and starts
            // its tone, and ACTION_UP or ACTION_CANCEL stops the tone.
            dialpadKey.setOnTouchListener(this);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Hide soft keyboard, if visible
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides any soft keyboard on each focus gain, keeping input on the on-screen keypad.
            inputMethodManager.hideSoftInputFromWindow(numberField.getWindowToken(), 0);
        }
        // The flag is static and is cleared only after the labels are refreshed, so one refresh
        // serves each time the flag is set.
        if (labelsDirty) {
            updateButtonLabels();
            labelsDirty = false;
        }
    }

    private void updateButtonLabels() {

        String buttonLabel = null;

        buttonLabel = context.getString(StringIds.alternateCallLabel);
        alternateCallButton.setText(buttonLabel);

        buttonLabel = context.getString(StringIds.callLabel);
        callButton.setText(buttonLabel);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL: {
                // finish runs only when exitOnBack is set and the field is empty. requestCall
                // still runs afterwards in every case.
                if (!isCallActive() && exitOnBack && isNumberEmpty()) {
                    finish();
                }
                requestCall(false);
                handled = true;
                break;
            }
            default: {
                handled = super.onKeyUp(keyCode, event);
                break;
            }
        }
        return handled;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean callFlag = false;
        // Enter pressed in the number field starts a normal call. Returning true consumes the key
        // so the EditText does not also handle it.
        if (view.getId() == ViewIds.numberField && keyCode == KeyEvent.KEYCODE_ENTER) {
            requestCall(false);
            callFlag = true;
        }
        return callFlag;
    }

    /**
     * Posts the given DTMF tone code to a ToneStopRunnable after a short delay.
     */
    private void sendKeyDelayed(int tone) {
        // Posts a ToneStopRunnable for the tone 200 ms later. The lock is the generator object
        // itself, and the caller playKeyTone already holds toneLock and has checked that the
        // generator is not null.
        synchronized (toneGenerator) {
            toneStopHandler.postDelayed(new ToneStopRunnable(this, tone), 200L);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == ViewIds.keyOne) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_1);
        } else if (view.getId() == ViewIds.keyTwo) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_2);
        } else if (view.getId() == ViewIds.keyThree) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_3);
        } else if (view.getId() == ViewIds.keyFour) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_4);
        } else if (view.getId() == ViewIds.keyFive) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_5);
        } else if (view.getId() == ViewIds.keySix) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_6);
        } else if (view.getId() == ViewIds.keySeven) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_7);
        } else if (view.getId() == ViewIds.keyEight) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_8);
        } else if (view.getId() == ViewIds.keyNine) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_9);
        } else if (view.getId() == ViewIds.keyZero) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_0);
        } else if (view.getId() == ViewIds.keyPound) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_P);
        } else if (view.getId() == ViewIds.keyStar) {
            sendKeyDelayed(ToneGenerator.TONE_DTMF_S);
        } else if (view.getId() == ViewIds.backspaceButton) {
            // Backspace is sent to the EditText as a synthetic key event, so it deletes at the
            // cursor the same way a hardware delete key would.
            simulateKeyDown(KeyEvent.KEYCODE_DEL);
        } else if (view.getId() == callButton.getId()) {
            // Example: a click accepted at elapsed time 10000 ms makes a click at 11500 ms be
            // ignored (1500 < 2000). A click at 12000 ms is accepted and becomes the new reference
            // time.
            if (SystemClock.elapsedRealtime() - lastCallClickTime >= 2000) {
                lastCallClickTime = SystemClock.elapsedRealtime();

                requestCall(false);
            }

        } else if (view.getId() == alternateCallButton.getId()) {
            if (SystemClock.elapsedRealtime() - lastCallClickTime >= 2000) {
                lastCallClickTime = SystemClock.elapsedRealtime();

                // The alternate button passes true, so placeCall dials the SIP URI form of the
                // number.
                requestCall(true);
            }
        } else if (view.getId() == addContactIcon.getId()) {
            addContact();
        } else if (view.getId() == ViewIds.numberField) {
            // The field becomes editable as a phone number only when it already has text. An empty
            // field keeps the null input type set in onResume.
            if (!isNumberEmpty()) {
                numberField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
                numberField.setCursorVisible(true);
            }
        }
    }

    private void simulateKeyDown(int keyCode) {
        // Only ACTION_DOWN is sent. Handing it to the EditText lets its key listener apply the
        // edit at the current cursor.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        numberField.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean keyState = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL: {
                // A call key counts as a long press once it has been held for at least the system
                // long-press timeout. For example, with a 500 ms timeout, a key held 600 ms places
                // a call directly. A shorter press is left to onKeyUp.
                final boolean sendFlag = SystemClock.uptimeMillis() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout();

                if (sendFlag) {
                    // With no registered account, dialog code 0 is shown only in the UNREGISTERED
                    // state. In any other state the key does nothing.
                    if (AccountManager.registeredAccount == null) {
                        if (RegistrationManager.registrationState == RegistrationState.UNREGISTERED) {
                            if (!TwelveKeyDialer.this.isFinishing())
                                showCodeDialog(0);
                        }
                    } else {
                        placeCall(false);
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                // With presence enabled, Back opens the home screen instead of finishing this
                // activity. resolveActivity is checked first so startActivity is never called
                // without a matching home activity, and a toast is shown instead.
                if (AppConfig.presenceEnabled) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(StringIds.noHomeScreen), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Without presence, Back shows dialog code 3 and never reaches super, so the
                    // key does not close the activity.
                    if (!TwelveKeyDialer.this.isFinishing())
                        showCodeDialog(3);
                }
                break;
            }

            default: {
                // All other keys get the default Activity handling.
                keyState = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return keyState;
    }

    @Override
    public boolean onLongClick(View view) {
        final Editable digits = numberField.getText();
        boolean longClickFlag;
        int viewId = view.getId();
        if (viewId == ViewIds.backspaceButton) {
            // Long-pressing backspace clears the whole field. setPressed(false) resets the pressed
            // look, which otherwise stays after the long press.
            digits.clear();
            backspaceButton.setPressed(false);
        } else if (viewId == ViewIds.keyZero) {
            // Remove the zero, and insert plus instead.
            simulateKeyDown(KeyEvent.KEYCODE_DEL);

            // Example: with "99" in the field, pressing 0 inserts "990" on ACTION_DOWN. The long
            // press then deletes that 0 and inserts "+", giving "99+".
            insertAtCursor("+");
        } else {
            // Long clicks on any other view are not consumed.
            longClickFlag = false;
            return longClickFlag;
        }
        longClickFlag = true;
        return longClickFlag;
    }

    private void addContact() {
        final Intent intent = new Intent(this, AddContactActivity.class);
        // The field text is stripped of formatting before being passed to AddContactActivity as an
        // extra.
        String phoneNumber = Utils.stripPhoneFormatting(numberField.getText().toString());
        intent.putExtra(AddContactActivity.phoneNumberExtra, phoneNumber);
        this.startActivity(intent);
    }

    void requestCall(boolean secondChance) {
        {
            // A null or empty account list shows a non-cancelable no-accounts alert. Otherwise, a
            // missing registered account leads to dialog code 0 only when UNREGISTERED, and a
            // registered account proceeds to placeCall.
            if (AccountManager.accounts != null && AccountManager.accounts.size() != 0) {
                if (AccountManager.registeredAccount == null) {
                    if (RegistrationManager.registrationState == RegistrationState.UNREGISTERED) {
                        if (!TwelveKeyDialer.this.isFinishing())
                            showCodeDialog(0);
                    }
                } else {
                    placeCall(secondChance);
                }
            } else {
                // Stored in the static field so placeCall, dialNumber and onDestroy can close it
                // later.
                alertDialog =
                        new AlertDialog.Builder(this)
                                .setMessage(StringIds.noAccountsMessage)
                                .setTitle(AppConfig.appTitle)
                                .setIcon(DrawableRes.alertIcon)
                                .setCancelable(false)
                                .setNeutralButton(StringIds.noAccountsButton,
                                        new EmptyDialogClickListener(this)).show();
            }
        }
    }

    /**
     * Places a call to the entered number or buddy name.
     *
     * @param secondChanceDial if true, the number is converted with Utils.buildSipUri before dialing
     */
    private void placeCall(boolean secondChanceDial) {

        // Only hyphens are removed, so "555-12-34" becomes "5551234". Spaces or parentheses stay
        // in the number.
        final String callNumber = numberField.getText().toString().replaceAll("-", "");

        final Buddy matchedBuddy = BuddyManager.findBuddyByName(callNumber);
        // A match on a registered buddy name defers the call to dialog code 10. lookupMode and the
        // second-chance flag are stored first so they can be read back through the static
        // accessors.
        if (matchedBuddy != null && matchedBuddy.isRegistered()) {

            lookupMode = 0;
            pendingCallFlag = secondChanceDial;
            showCodeDialog(10);
        } else {
            if (alertDialog != null)
                alertDialog.cancel();
            // An empty field redials nothing. It refills the field with the last number stored for
            // the current account and puts the cursor at the end, so the user presses call a
            // second time. With no stored number nothing happens.
            if (TextUtils.isEmpty(callNumber)) {
                final Account current = AccountManager.getCurrentAccount();
                if (current != null) {
                    lastNumber = (String) CallManager.callStateTable.get(current.getAccountKey());
                    if (TextUtils.isEmpty(lastNumber)) {
                        if (!TwelveKeyDialer.this.isFinishing()) {
                        }
                    } else {
                        numberField.setText(lastNumber);
                        numberField.setSelection(numberField.getText().toString().length());
                    }
                }
            } else {
                // When the client is not connected, nothing is dialed and the field keeps its
                // text.
                if (NetworkStateManager.isClientConnected()) {
                    lastNumber = callNumber;
                    // The number is stored per account key before dialing, which is what lets a
                    // later empty-field call refill it.
                    CallManager.callStateTable.put(AccountManager.getCurrentAccount().getAccountKey(), lastNumber);
                    // The second-chance path dials the result of Utils.buildSipUri with the last
                    // argument false. The normal path dials the raw number with true.
                    if (secondChanceDial) {
                        CallManager.makeCall(Utils.buildSipUri(callNumber), this, false);
                    } else {
                        CallManager.makeCall(callNumber, this, true);
                    }
                    // Clearing the field runs afterTextChanged, which hides the suggestions and
                    // the backspace key.
                    numberField.setText("");
                }
            }
        }
    }

    /**
     * Works like placeCall but takes the number as an argument. It sets lookupMode to 1 without a
     * pending flag, shows dialog code 7 when there is neither a number nor a stored last number,
     * and always calls makeCall with false.
     */
    private void dialNumber(String dialCount) {
        final String callNumber = dialCount;

        final Buddy matchedBuddy = BuddyManager.findBuddyByName(callNumber);
        if (matchedBuddy != null && matchedBuddy.isRegistered()) {
            lookupMode = 1;
            showCodeDialog(10);
        } else {
            if (alertDialog != null)
                alertDialog.cancel();
            if (TextUtils.isEmpty(callNumber)) {
                final Account current = AccountManager.getCurrentAccount();
                if (current != null) {
                    lastNumber = (String) CallManager.callStateTable.get(current.getAccountKey());
                    if (TextUtils.isEmpty(lastNumber)) {
                        if (!TwelveKeyDialer.this.isFinishing()) {
                            showCodeDialog(7);
                        }
                    } else {
                        numberField.setText(lastNumber);
                        numberField.setSelection(numberField.getText().toString().length());
                    }
                }
            } else {
                if (NetworkStateManager.isClientConnected()) {
                    lastNumber = callNumber;
                    CallManager.callStateTable.put(AccountManager.getCurrentAccount().getAccountKey(), lastNumber);
                    CallManager.makeCall(callNumber, this, false);
                    numberField.setText("");
                }
            }
        }
    }

    /**
     * Plays the tone from the tone generator
     *
     * @param tone The tone to play
     */
    public void playDtmfTone(int tone) {
        // Plays nothing in silent or vibrate ringer mode, or when DTMF tones are off in system
        // settings.
        if (dtmfToneEnabled) {
            AudioManager audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                    || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                return;
            }
            synchronized (toneLock) {
                if (toneGenerator != null) {
                    // A pending stop message is removed first, so an earlier tap cannot cut this
                    // tone short. Example: taps 300 ms apart each play for a full 500 ms, because
                    // the first tap's stop message is removed before the second tone starts.
                    toneStopHandler.removeMessages(1);
                    toneGenerator.startTone(tone, 500);
                    toneStopHandler.sendEmptyMessageDelayed(1, 500L);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int clickPosition, long id) {
    }

    /**
     * Always false, so onResume always removes the hint.
     */
    private boolean isHintEnabled() {
        return false;
    }

    /**
     * Always false, so the onKeyUp finish condition depends only on exitOnBack and an empty field.
     */
    private boolean isCallActive() {
        return false;
    }

    private void updateBackspaceVisibility() {
        boolean activeBackspace;
        // Backspace is shown exactly when the field has text. INVISIBLE keeps its layout space, so
        // the row does not shift.
        activeBackspace = !isNumberEmpty();
        if (callButton != null) {
        }
        if (activeBackspace) {
            backspaceButton.setVisibility(View.VISIBLE);
        } else {
            backspaceButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initAddContactButton() {
        addContactIcon = (ImageView) findViewById(ViewIds.addContactIcon);
        addContactIcon.setOnClickListener(this);
        // Starts hidden, and hideSuggestions fades it out. It is enabled only if registration is
        // REGISTERED_FULL when the views are built.
        addContactIcon.setVisibility(View.INVISIBLE);
        if (RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL) {
            addContactIcon.setEnabled(true);
        } else {
            addContactIcon.setEnabled(false);
        }
    }

    private void initCallButton() {
        callButton = (Button) findViewById(ViewIds.callButton);
        callButton.setOnClickListener(this);
    }

    private void initAlternateCallButton() {
        alternateCallButton = (Button) findViewById(ViewIds.alternateCallButton);
        alternateCallButton.setOnClickListener(this);
    }

    private void initBackspaceButton() {
        backspaceButton = findViewById(ViewIds.backspaceButton);
        backspaceButton.setOnClickListener(this);
        backspaceButton.setOnLongClickListener(this);
    }

    private boolean isNumberEmpty() {
        if (numberField.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    private void prepareDialer() {
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        // Non-global search requests are ignored, so the search key does not open an in-app search
        // on this screen.
        if (globalSearch) {
            super.startSearch(initialQuery, selectInitialQuery, appSearchData, globalSearch);
        }
    }

    private void registerReceivers() {
        // Each receiver is registered several times, once per action. The single
        // unregisterReceiver call for each in onPause removes all of its filters at once.
        registerReceiver(registrationReceiver,
                new IntentFilter(RegistrationManager.registeredAction));
        registerReceiver(registrationReceiver,
                new IntentFilter(RegistrationManager.unregisteredAction));
        registerReceiver(registrationReceiver,
                new IntentFilter(CallStateManager.actionCallIdle));
        registerReceiver(registrationReceiver,
                new IntentFilter(RegistrationManager.interactionStateChangeAction));

        registerReceiver(accountReceiver, new IntentFilter(CallManager.callActionPreventOver3G));
        registerReceiver(accountReceiver, new IntentFilter(CallManager.callActionPreventGprs));
        registerReceiver(accountReceiver, new IntentFilter(CallManager.gsmCallActiveAction));
        registerReceiver(accountReceiver, new IntentFilter(BuddyManager.BLACK_LIST_UPDATED_ACTION));
        registerReceiver(accountReceiver, new IntentFilter(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int viewId = v.getId();
        // Only the twelve keypad views are handled. Returning false lets the view keep its normal
        // touch handling, so the long click on zero still fires.
        if (viewIdToKeyMap.containsKey(viewId)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onDialKey(viewIdToKeyMap.get(viewId));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopDtmfTone();
                    break;
            }
        }
        return false;
    }

    /**
     * Called when the user presses a dialpad key. Inserts the character at the
     * cursor and plays its tone.
     *
     * @param key the character of the key that the user pressed.
     */
    private final void onDialKey(char key) {

        // is12Key accepts digits, '*' and '#', so other characters are neither inserted nor
        // played.
        if (PhoneNumberUtils.is12Key(key)) {
            if (numberField != null)
                insertAtCursor(String.valueOf(key));

            if (dtmfToneMap.containsKey(key)) {
                playDigitTone(key);
            }
        }
    }

    private void playDigitTone(char digit) {
        playKeyTone(digit);
    }

    /**
     * Does not start the tone directly. It sends the DTMF constant for the digit to
     * sendKeyDelayed, which posts it to toneStopHandler.
     */
    void playKeyTone(char digit) {
        if (dtmfToneEnabled) {
            synchronized (toneLock) {
                if (toneGenerator != null)
                    sendKeyDelayed(dtmfToneMap.get(digit));
            }
        }
    }

    private void stopDtmfTone() {
        stopTone();
    }

    /**
     * Called on ACTION_UP or ACTION_CANCEL of a keypad key. It stops the tone only while DTMF is
     * enabled and a generator exists.
     */
    void stopTone() {
        if (dtmfToneEnabled) {
            synchronized (toneLock) {
                if (toneGenerator != null)
                    toneGenerator.stopTone();
            }
        }

    }

    /**
     * Replaces the current selection with the text, or inserts at the cursor when nothing is
     * selected. min and max handle a selection made backwards. Example: "123" with start 3 and end
     * 1 becomes "1+" after inserting "+".
     */
    private void insertAtCursor(String indicator) {
        int start = numberField.getSelectionStart();
        int end = numberField.getSelectionEnd();
        numberField.getText().replace(Math.min(start, end), Math.max(start, end), indicator, 0, indicator.length());
    }

    private static void writeLog(String logHead, String logMsg) {
        // Every line carries the class name and the method label, for example "TwelveKeyDialer -
        // onActivityResult => data null".
        AppLog.d(logTag, "TwelveKeyDialer - " + logHead + " => " + logMsg);
    }

    private void showUnregisteredToast() {
        Toast.makeText(this, StringIds.unregisteredMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Only the dialog stored through setDialog triggers the unregistered toast, and only while
        // registration is still UNREGISTERED.
        if (dialog.equals(this.dialog)) {
            if (RegistrationManager.registrationState == RegistrationState.UNREGISTERED) {
                showUnregisteredToast();
            }
        }
    }

    private void showCodeDialog(int code) {
        // The code travels in the fragment arguments. commitAllowingStateLoss lets this run after
        // the state has been saved without throwing, at the cost that the fragment may not be
        // restored. All these dialogs share one tag.
        final TwelveKeyDialerDialogFragment dialogFragment = new TwelveKeyDialerDialogFragment(this);
        final Bundle bundle = new Bundle();
        bundle.putInt("tj.tcell_DIALOG_CODE_KEY_TKD", code);
        dialogFragment.setArguments(bundle);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dialogFragment, "tj.tcell_DIALOG_CODE_TAG_KEY");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void dismissDialogs() {
        // Several dialog fragments can share the tag, so this loops until none is found.
        // executePendingTransactions makes each removal take effect at once; without it
        // findFragmentByTag would keep returning the same fragment and the loop would not end.
        while (true) {
            final DialogFragment onePXDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("tj.tcell_DIALOG_CODE_TAG_KEY");
            if (onePXDialog == null) {
                break;
            }
            if (onePXDialog != null) {
                onePXDialog.dismissAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }


    // Access for the dialer's receivers, listeners, tasks and dialog fragment (package unnamed).

    public static EditText getNumberField(TwelveKeyDialer dialer) {
        return dialer.numberField;
    }

    public static ImageView getAddContactIcon(TwelveKeyDialer dialer) {
        return dialer.addContactIcon;
    }

    public static ImageView getContactPhoto(TwelveKeyDialer dialer) {
        return dialer.contactPhoto;
    }

    public static TextView getDisplayText(TwelveKeyDialer dialer) {
        return dialer.displayText;
    }

    public static Button getCallButton(TwelveKeyDialer dialer) {
        return dialer.callButton;
    }

    public static Button getAlternateCallButton(TwelveKeyDialer dialer) {
        return dialer.alternateCallButton;
    }

    public static View getActionBar(TwelveKeyDialer dialer) {
        return dialer.actionBar;
    }

    public static Dialog getDialog(TwelveKeyDialer dialer) {
        return dialer.dialog;
    }

    /**
     * Sets the dialog that onDismiss compares against.
     */
    public static void setDialog(TwelveKeyDialer dialer, Dialog dialog) {
        dialer.dialog = dialog;
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Writes the static field shared by every instance.
     */
    public static void setProgressDialog(ProgressDialog dialog) {
        progressDialog = dialog;
    }

    public static Handler getHandler(TwelveKeyDialer dialer) {
        return dialer.handler;
    }

    public static int getLookupMode(TwelveKeyDialer dialer) {
        return dialer.lookupMode;
    }

    public static void setLookupMode(TwelveKeyDialer dialer, int mode) {
        dialer.lookupMode = mode;
    }

    /**
     * Holds the second-chance flag stored by placeCall before it showed dialog code 10.
     */
    public static boolean getPendingCallFlag(TwelveKeyDialer dialer) {
        return dialer.pendingCallFlag;
    }

    public static Object getToneLock(TwelveKeyDialer dialer) {
        return dialer.toneLock;
    }

    /**
     * These accessors skip toneLock. Inside this class, the generator is created, used and
     * released only while that lock is held.
     */
    public static ToneGenerator getToneGenerator(TwelveKeyDialer dialer) {
        return dialer.toneGenerator;
    }

    public static void setToneGenerator(TwelveKeyDialer dialer, ToneGenerator generator) {
        dialer.toneGenerator = generator;
    }

    public static void logEvent(String logHead, String logMsg) {
        writeLog(logHead, logMsg);
    }

    public static void showCodeDialog(TwelveKeyDialer dialer, int code) {
        dialer.showCodeDialog(code);
    }

    /**
     * Reads the number from the field, like the call buttons do.
     */
    public static void placeCallFromField(TwelveKeyDialer dialer, boolean secondChanceDial) {
        dialer.placeCall(secondChanceDial);
    }

    /**
     * Dials the given number rather than the field text.
     */
    public static void dialNumber(TwelveKeyDialer dialer, String number) {
        dialer.dialNumber(number);
    }

}
