/*
 * Shows and edits the signed-in user's own profile, with a collapsible settings panel for the
 * notification, sound and vibrate check boxes, the language, and links to other screens. onCreate
 * binds every view once. Each onResume reapplies the stored language, syncs the check boxes,
 * registers one broadcast receiver and refreshes every section from BuddyManager.myProfile, and
 * onPause unregisters the receiver. onClick routes taps by view id either to numbered dialogs
 * built in onCreateDialog or to other activities. An avatar change passes through several activity
 * results, gallery (1347) or camera (1359), then cropping (1360), then scaling, saving and upload,
 * and the state it carries between steps lives in static fields of ImageUtils and ImActionNames.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.utils.BaseTopLevelActivity;

import tj.tcell.client.android.common.src.phonestates.ClientService;
import unnamed.ShareState;
import unnamed.CallManager;
import unnamed.AppConfig;
import unnamed.ImActionNames;
import unnamed.BuddyManager;
import unnamed.ProfileSettings;
import unnamed.ContactManager2;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.AppPreferences;
import unnamed.Utils;
import unnamed.DeviceUtils;
import unnamed.DialogFactory;
import unnamed.ImageCache;
import unnamed.ImageUtils;
import unnamed.LabelFormatter;
import unnamed.AnimIds;
import unnamed.ArrayIds;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.ProfileUpdateReceiver;
import unnamed.LanguageCancelListener;
import unnamed.LanguageSelectListener;
import unnamed.AvatarChoiceCancelClickListener;
import unnamed.AvatarChoiceItemClickListener;
import unnamed.AvatarChoiceListener;
import unnamed.AvatarChoiceCancelListener;
import unnamed.MoodSaveClickListener;
import unnamed.MoodCancelClickListener;
import unnamed.MoodSaveListener;
import unnamed.MoodCancelListener;
import unnamed.InitProgressKeyListener;
import unnamed.DisplayNameSaveClickListener;
import unnamed.DisplayNameCancelClickListener;
import unnamed.DisplayNameSaveListener;
import unnamed.DisplayNameCancelListener;
import unnamed.AvatarDeleteCancelClickListener;
import unnamed.AvatarDeleteItemClickListener;
import unnamed.AvatarDeleteListener;
import unnamed.AvatarDeleteCancelListener;
import unnamed.OptionsCancelClickListener;
import unnamed.OptionsItemClickListener;
import unnamed.AvatarProgressKeyListener;
import unnamed.OptionsCancelListener;
import unnamed.CollapseAnimationListener;
import unnamed.ConfirmPositiveClickListener;
import unnamed.ConfirmNegativeClickListener;
import unnamed.ConfirmNegativeListener;
import unnamed.ConfirmPositiveListener;
import unnamed.LanguageCancelClickListener;
import unnamed.LanguageItemClickListener;
import unnamed.ChangePassword;
import unnamed.OptionListAdapter;
import unnamed.RefreshProfile;
import unnamed.ProfileRefresher;
import unnamed.ThemedDialog;
import unnamed.TitleMessageDialog;

/**
 * The activity implements the dialog click, dialog dismiss, view click, long-click and
 * check-change interfaces itself, so a single method of each kind serves every view and dialog
 * that registers this activity as its listener.
 */
public class UserProfileActivity extends
        BaseTopLevelActivity implements
        DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener,
        View.OnClickListener,
        View.OnLongClickListener,
        CompoundButton.OnCheckedChangeListener {


    /**
     * Log tag taken from AppConfig.appName and handed out by getTag.
     */
    private static final String tag = AppConfig.appName;

    /**
     * Set in onCreate and null before that, so the static helpers that show toasts through it need
     * an instance to have been created first.
     */
    private static Context sContext;

    private TextView logoutTitle;

    private View cfwButton;

    private TextView moodView;

    private ImageView avatarEditButton;

    private View countryRow;

    private TextView usernameView;

    private View displayNameRow;

    private TextView phoneView;

    private View genderRow;

    private TextView nameValueView;

    private CheckBox vibrateCheckBox;

    private TextView countryLabel;

    private TextView logoutLabel;

    private TextView aboutLabel;

    private TextView countryView;

    private View birthdayRow;

    private View logoutRow;

    private TextView birthdayView;

    private TextView birthdayLabel;

    private View soundRow;

    private TextView vibrateTitle;

    private View changePasswordRow2;

    private TextView statusView;

    private View aboutButton;

    private View vibrateRow;

    private TextView nameRow;

    private View usageRow;

    private TextView versionLabel;

    private TextView soundTitle;

    /**
     * Hidden along with the navigation buttons when the screen is opened with ACTION_VIEW.
     */
    private View contentPanel;

    private TextView notifyTitle;

    private TextView cityView;

    private TextView cityLabel;

    private View nicknameRow;

    private TextView notifySubtitle;

    private TextView changePasswordTitle2;

    private TextView editButton;

    private TextView vibrateSubtitle;

    private TextView nicknameLabel;

    private TextView changePasswordTitle;

    private View usernameRow;

    private View aboutRow;

    private TextView usageTitle;

    private TextView languageValue;

    private TextView languageTitle;

    private View changePasswordRow;

    private TextView displayNameLabel;

    private CheckBox soundCheckBox;

    private TextView phoneLabel;

    private View languageRow;

    private View notifyRow;

    private ImageView avatarView;

    private TextView cfwLabel;

    private TextView emailLabel;

    private TextView usageLabel;

    private TextView genderLabel;

    private View cityRow;

    private TextView aboutTitle;

    private View phoneRow;

    private CheckBox notifyCheckBox;

    private View avatarRow;

    private TextView saveButton;

    private View usageButton;

    /**
     * Dialog 1 is stored here, and it is the instance onDismiss compares against to choose between
     * the unregistered toast and the avatar branch.
     */
    private Dialog progressDialog;

    /**
     * Dialog 9 is stored here, and onClick(DialogInterface, int) only acts on clicks that come
     * from this instance.
     */
    private Dialog choiceDialog;
    
    /**
     * Rebuilt by initAdapter from BuddyManager.optionItems. Dialog 9 captures whichever instance
     * is current when it is created.
     */
    private ArrayAdapter listAdapter;

    private ViewGroup moodTextViewContainer;

    private View nameContainer;

    /**
     * Settings panel that the edit button reveals and the save button collapses. Most setting rows
     * are looked up inside it, not from the root view.
     */
    private View infoPanel;

    /**
     * Dialog 0 is stored here. It is a separate field from progressDialog, so onDismiss does not
     * treat it as the progress dialog.
     */
    Dialog progressDialogRef;
    
    /**
     * Holds the ProfileRefresher that is started each time dialog 0 is built.
     */
    ProfileRefresher loadTask;

    /**
     * Public so code outside this class can set it. onDismiss reads it to choose between clearing
     * the avatar and showing error dialog 2.
     */
    public boolean avatarDeleted;



    /**
     * One receiver instance is registered for ten actions in registerReceivers and unregistered
     * once in onPause.
     */
    private BroadcastReceiver updateReceiver = new ProfileUpdateReceiver(this);


    public static String getTag() {
        return tag;
    }

    /**
     * These static accessors hand private views and dialogs to code outside the class. Each one
     * takes the activity instance explicitly.
     */
    public static TextView getEditButton(UserProfileActivity container) {
        return container.editButton;
    }

    public static TextView getSaveButton(UserProfileActivity container) {
        return container.saveButton;
    }

    public static Dialog getProgressDialog(UserProfileActivity container) {
        return container.progressDialog;
    }


    public static Dialog getChoiceDialog(UserProfileActivity container) {
        return container.choiceDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        writeInfo("onCreate", "entered");
        // sContext holds the application context. The static helpers isImageFile and
        // fileExists use it for their toasts.
        sContext = getApplicationContext();
        
        // Every other method dereferences the fields bound here, so this call has to complete
        // before any listener or refresh runs.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is applied first, so the labels and the language row reflect AppPreferences
        // before the data is refreshed.
        applyLanguage();
        // setChecked only notifies onCheckedChanged when the state actually changes, and in that
        // case the listener writes back the value that was just read.
        updateCheckBoxes();

        // Registration happens on every resume and removal on every pause, so broadcasts reach
        // this screen only while it is in the foreground.
        registerReceivers();

        writeInfo("onResume", "entered");

        // Refreshes availability and all text sections from the current profile.
        reload();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After teardown, control passes to MyApplication.bringInCallToFront.
        MyApplication.bringInCallToFront(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, and the first matching branch wins. Each dialog branch checks
        // isFinishing so that no dialog is attached to a closing window. It calls removeDialog
        // before showDialog so that onCreateDialog rebuilds the dialog with current data instead
        // of reusing a cached instance.
        int vId = v.getId();
            // A tap on either the display-name row or the username row opens dialog 21, the name
            // editor.
            if (vId == displayNameRow.getId() || v.getId() == usernameRow.getId()) {
                if (isFinishing()) {
                    return;
                }
                // The keyboard is forced open for the edit field that the dialog is about to show.
                showKeyboard(v.getWindowToken());
                //remove the dialog if it already exists
                removeDialog(21);
                showDialog(21);
            } else if(vId == ViewIds.static_item) {
                // this view has no click action
          } else if ((vId == moodTextViewContainer.getId())
                    || vId == ViewIds.mood_text
                    || vId == ViewIds.name_container
                  ) {
                if (isFinishing()) {
                    return;
                }
                // The mood editor prefills from the profile, so without a profile the tap is
                // ignored.
                if (BuddyManager.myProfile == null) {
                    return;
                }
                showKeyboard(v.getWindowToken());
                //remove the dialog if it already exists
                removeDialog(7);

                //and then show it
                showDialog(7);
            } else if (vId == ViewIds.avatar_row) {              
                // Avatar changes are only offered while registered. The avatar view's tag is the
                // flag that updateAvatar sets: null means no avatar is shown, so dialog 6 offers
                // to add one; any other value means one is shown, so dialog 8 is opened instead.
                if (RegistrationManager.registrationState == RegistrationState.REGISTERED ){
                    if (avatarView.getTag() == null) {
                        if (isFinishing()) {
                            return;
                        }
                        //remove the choice dialog if it already exists
                        removeDialog(6);
                        showDialog(6);
                    } else {
                        if (isFinishing()) {
                            return;
                        }
                        //remove the delete dialog if it already exists
                        removeDialog(8);
                        showDialog(8);
                    }
                }
          } else if ((v.getId() == saveButton.getId())) {
              // Save plays the zoom-out animation on the info panel, and the panel is passed to
              // CollapseAnimationListener along with it.
              playAnimationWithListener(sContext, infoPanel);
            } else if ((v.getId() == editButton.getId())) {
                // Edit resyncs the check boxes, swaps the edit button for the save button and
                // makes the panel visible before zooming it in, because an animation on a hidden
                // view would not be seen.
                updateCheckBoxes();
                editButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);

                infoPanel.setVisibility(View.VISIBLE);
                playAnimation(sContext, infoPanel);
            } else if ((v.getId() == notifyRow.getId())) {
             // A row tap only toggles its box. The new value reaches storage through
             // onCheckedChanged.
             notifyCheckBox.toggle();
            } else if ((v.getId() == aboutRow.getId())) {
              // The about row opens CfwActivity, while the about button further down opens
              // AboutActivity.
              openCfw();
            } else if ((v.getId() == languageRow.getId())) {
                if (isFinishing()) {
                    return;
                }
                // Dialog 22 is the language picker.
                removeDialog(22);

                showDialog(22);
            } else if ((v.getId() == soundRow.getId())) {
              soundCheckBox.toggle();               
            } else if ((v.getId() == vibrateRow.getId())) {
              vibrateCheckBox.toggle();   
            } else if ((v.getId() == changePasswordRow2.getId())) {
                if (isFinishing()) {
                    return;
                }
                // This row opens dialog 3, the logout confirmation.
                removeDialog(3);
                showDialog(3);
            } else if ((v.getId() == changePasswordRow.getId())) {
                // Runs the ChangePassword task directly, without showing a dialog first.
                new ChangePassword(this, null).execute(new Void[0]);
            } else if ((v.getId() == usageRow.getId())) {
              // The usage row opens ChangePasswordActivity. The usage statistics screen is reached
              // through usageButton instead.
              openChangePassword();
          } else if ((v.getId() == aboutButton.getId())) {
              openAbout();
          } else if ((v.getId() == usageButton.getId())) {
              openUsageStatistics();
          } else if ((v.getId() == avatarEditButton.getId())) {
              // The avatar edit button and the cfw button both start the same share chooser.
              shareApp();
          } else if ((v.getId() == cfwButton.getId())) {
              shareApp();
          }
    }
    
    private void shareApp()
    {
        // The flag is set before launch and cleared in onActivityResult under code 1361, whatever
        // the result code is.
        ShareState.inProgress = true;
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, getString(StringIds.app_share_text));
        // createChooser shows the app picker every time instead of going to a remembered default
        // app.
        startActivityForResult(Intent.createChooser(i, getString(StringIds.eu_share_text)), 1361);
    }

    private void updateCheckBoxes()
    {
       // Sound comes from the profile settings and defaults to off when there is no profile.
       // Notification and vibrate are read from AppPreferences, although onCheckedChanged writes
       // vibrate into the profile.
       boolean sound = false;
        if(BuddyManager.myProfile != null){
            ProfileSettings info = BuddyManager.myProfile.getProfile();
            if (info != null) {
                sound = info.isSoundEnabled();
            }
         }
        
        notifyCheckBox.setChecked(AppPreferences.isNotificationEnabled());
        soundCheckBox.setChecked(sound);
        vibrateCheckBox.setChecked(AppPreferences.isVibrateEnabled());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only finishes the activity when the screen was opened with ACTION_VIEW, the
        // read-only mode set up in updateAvailability. In every other case, including a null
        // intent or a null action, it launches the home screen and leaves this activity running.
        // Returning true consumes the key so the default back handling does not also run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getIntent() != null) {
                    if (getIntent().getAction() != null) {
                        if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                            finish();
                        } else {
                            goHome();
                        }
                    } else {
                        goHome();
                    }
                } else {
                    goHome();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Builds one dialog per id for showDialog. Most ids have two builds: a ThemedDialog when
        // AppConfig.useCustomDialog is set (useCustomProgressDialog for ids 0 and 1), otherwise a
        // platform dialog. An unknown id returns null.
        Dialog dialog = null;
        CharSequence[] options = null;
        String message = "";
        switch (id) {
            // Building dialog 0 also starts a ProfileRefresher, so every rebuild after
            // removeDialog starts another load.
            case 0:
                message = getString(StringIds.we_initialize_your_profile_last_time);
                if (AppConfig.useCustomProgressDialog) {
                    progressDialogRef = new TitleMessageDialog(this, message, "");
                } else {
                    progressDialogRef = new ProgressDialog(this);
                    ((ProgressDialog)progressDialogRef).setMessage(message);
                    // The dialog is not cancelable. The key listener decides what the back key
                    // does while loading.
                    progressDialogRef.setCancelable(false);
                    ((ProgressDialog)progressDialogRef).setIndeterminate(true);
                }
                progressDialogRef.setOnDismissListener(this);
                progressDialogRef.setOnKeyListener(new InitProgressKeyListener(this));
                loadTask = new ProfileRefresher(this, null);
                loadTask.start();
                dialog = progressDialogRef;
                break;
            case 1:

                // Dialog 1 likewise starts a RefreshProfile thread when it is built, and it is
                // stored in progressDialog, the field onDismiss checks.
                if (AppConfig.useCustomProgressDialog) {
                    progressDialog = new TitleMessageDialog(this,
                            AppConfig.appTitle, getString(StringIds.please_take_photo));
                } else {
                    // The platform progress dialog is given no title here, so the title is put in
                    // front of the message with one space between them, as in "Title
                    // please-take-photo-text".
                    message = new StringBuilder(String.valueOf(AppConfig.appTitle))
                            .append(" ").append(getString(StringIds.please_take_photo)).toString();
                    progressDialog = new ProgressDialog(this);
                    ((ProgressDialog)progressDialog).setMessage(message);
                    progressDialog.setCancelable(false);
                    ((ProgressDialog)progressDialog).setIndeterminate(true);
                }
                progressDialog.setOnDismissListener(this);
                progressDialog.setOnKeyListener(new AvatarProgressKeyListener(this));
                new RefreshProfile(this, null).start();
                dialog = progressDialog;
                break;
            case 2:
                message = getString(StringIds.error_occured);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this, message);
                }
                break;
            // Dialog 3 confirms logout. The platform version is not cancelable, so only its two
            // buttons close it.
            case 3:
                message = getString(StringIds.are_you_sure_to_logout_l);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, AppConfig.appTitle, message);
                    ((ThemedDialog)dialog).addButton(getString(StringIds.ok)).setOnClickListener(new ConfirmPositiveClickListener(this, dialog));
                    ((ThemedDialog)dialog).addButton(getString(StringIds.no)).setOnClickListener(new ConfirmNegativeClickListener(this, dialog));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(AppConfig.appTitle)
                            .setIcon(DrawableIds.ic_popup_reminder)
                            .setMessage(message)
                            .setNegativeButton(StringIds.no, new ConfirmNegativeListener(this))
                            .setPositiveButton(StringIds.ok, new ConfirmPositiveListener(this))
                            .setCancelable(false);
                    dialog = builder.create();
                }
                break;
            case 4:
                message = getString(StringIds.dialog_4_message);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this, message);
                }
                break;
            case 5:
                message = getString(StringIds.dialog_5_message);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this, message);
                }
                break;

            case 6:
                // Dialog 6 lists the two photo sources in a fixed order, image at index 0 and
                // camera at index 1. The same list is passed to both item listeners.
                message = getString(StringIds.select_type_of_adding_photo);
                ArrayList<String> aList = new ArrayList<String>();
                aList.add(getString(StringIds.image));
                aList.add(getString(StringIds.camera));
                options = (CharSequence[]) aList.toArray(new CharSequence[aList.size()]);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message, "");
                    ((ThemedDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new AvatarChoiceCancelClickListener(this, dialog));
                    ((ThemedDialog)dialog).addList(options).setOnItemClickListener(new AvatarChoiceItemClickListener(this, dialog, aList));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(message)
                            .setItems(options, new AvatarChoiceListener(this, aList))
                            .setNegativeButton(StringIds.cancel, new AvatarChoiceCancelListener(this));
                    dialog = builder.create();
                }
                break;
            case 7:
                // Dialog 7 edits the mood line. It is prefilled with the current message, and
                // BuddyManager.moodInputFilters limits what can be typed.
                message = getString(StringIds.change_moodline_message);
                //Prepare the edit text box for the mood message input
                final EditText moodText = new EditText(this);
                moodText.setFilters(BuddyManager.moodInputFilters());
                String moodMessage = "";
                if (BuddyManager.myProfile != null) {
                    ProfileSettings profile = BuddyManager.myProfile.getProfile();
                    if (profile != null) {
                        moodMessage = profile.getMoodMessage();
                    }
                }
                moodText.setText(moodMessage);
                // Putting the selection at the text length places the cursor after the last
                // character. An empty prefill gives position 0.
                moodText.setSelection(moodText.getText().length());

                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message, "");
                    ((ThemedDialog)dialog).addEditText(moodText);
                    ((ThemedDialog)dialog).addButton(getString(StringIds.set_new)).setOnClickListener(new MoodSaveClickListener(this, dialog, moodText));
                    ((ThemedDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new MoodCancelClickListener(this, dialog));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(moodText)
                            .setTitle(message)
                            .setPositiveButton(StringIds.set_new_alert, new MoodSaveListener(this, moodText))
                            .setNegativeButton(StringIds.cancel, new MoodCancelListener(this, moodText));
                    dialog = builder.create();
                }
                break;
            case 8:
                // Dialog 8 reuses the add-photo title, but its two rows are clean_photo and
                // sure_button.
                message = getString(StringIds.select_type_of_adding_photo);
                ArrayList<String> selectionList = new ArrayList<String>();
                selectionList.add(getString(StringIds.clean_photo));
                selectionList.add(getString(StringIds.sure_button));
                options = (CharSequence[]) selectionList.toArray(new CharSequence[selectionList.size()]);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message, "");
                    ((ThemedDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new AvatarDeleteCancelClickListener(this, dialog));
                    ((ThemedDialog)dialog).addList(options).
                            setOnItemClickListener(new AvatarDeleteItemClickListener(this, dialog, selectionList));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(message)
                            .setItems(options, new AvatarDeleteListener(this, selectionList))
                            .setNegativeButton(StringIds.cancel, new AvatarDeleteCancelListener(this));
                    dialog = builder.create();
                }
                break;
            case 9:
                // Dialog 9 lists the rows of listAdapter. In the platform build this activity is
                // the list listener, which is why onClick(DialogInterface, int) checks for
                // choiceDialog. The themed build uses OptionsItemClickListener instead.
                message = getString(StringIds.warnings);
                if (AppConfig.useCustomDialog) {
                    choiceDialog = new ThemedDialog(this, message, "");
                    ((ThemedDialog)choiceDialog).addButton(getString(StringIds.cancel)).setOnClickListener(new OptionsCancelClickListener(this));
                    ((ThemedDialog)choiceDialog).setListAdapter(listAdapter).setOnItemClickListener(new OptionsItemClickListener(this));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(message)
                            .setAdapter(listAdapter, this)
                            .setNegativeButton(StringIds.cancel, new OptionsCancelListener(this));
                    choiceDialog = builder.create();
                }
                dialog = choiceDialog;
                break;
            case 10:
                message = getString(StringIds.we_sorry_because_your_photo_is_too_big);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this, message);
                }
                break;
            case 11:
                // Dialogs 11 to 14, like 2, 4, 5 and 10, are message-only dialogs built the same
                // way and differ only in their string.
                message = getString(StringIds.dialog_11_message);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this, message);
                }
                break;
            case 12:
                message = getString(StringIds.dialog_12_message);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this, message);
                }
                break;
            case 13:
                message = getString(StringIds.dialog_13_message);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this, message);
                }
                break;
            case 14:
                message = getString(StringIds.dialog_14_message);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this, message);
                }
                break;

            case 21:
                // Dialog 21 edits the display name. It is prefilled from getRegistrarUri, the same
                // value setDisplayName shows in usernameView.
                message = getString(StringIds.user_name);
                //Prepare the edit text box for display name input
                final EditText userName = new EditText(this);
                userName.setFilters(BuddyManager.displayNameInputFilters());
                String userProfileName = "";
                if (BuddyManager.myProfile != null) {
                    ProfileSettings userProfile = BuddyManager.myProfile.getProfile();
                    if (userProfile != null) {
                        userProfileName = userProfile.getRegistrarUri();
                    }
                }
                userName.setText(userProfileName);

                userName.setSelection(userName.getText().length());

                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message, "");
                    ((ThemedDialog)dialog).addEditText(userName);
                    ((ThemedDialog)dialog).addButton(getString(StringIds.set_new)).setOnClickListener(new DisplayNameSaveClickListener(this, dialog, userName));
                    ((ThemedDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DisplayNameCancelClickListener(this, dialog));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(userName)
                            .setTitle(message)
                            .setPositiveButton(StringIds.set_new_alert, new DisplayNameSaveListener(this, userName))
                            .setNegativeButton(StringIds.cancel, new DisplayNameCancelListener(this, userName));
                    dialog = builder.create();
                }
                break;
            case 22:

                // Dialog 22 marks the stored language as checked. language_index starts at 0, so
                // an unmatched preference checks the first entry, and if several values match, the
                // last one wins. The names and values arrays are indexed together, so values needs
                // at least as many entries as names.
                String languageName = AppPreferences.getString("Language");

                String[] languageNames, languageLabels;
                languageNames = getResources().getStringArray(ArrayIds.setting_languages_names);
                languageLabels = new String[languageNames.length];

                String[] languageValues = getResources().getStringArray(ArrayIds.setting_languages_values);
                int language_index = 0;
                for (int i = 0; i < languageNames.length; i++) {
                    languageLabels[i] = LabelFormatter.format(languageNames[i]);
                    if (languageName.equalsIgnoreCase(languageValues[i])) {
                        language_index = i;
                    }
                }
                message = getString(StringIds.languageChoice);
                if (AppConfig.useCustomDialog) {
                    dialog = new ThemedDialog(this, message, "");
                    ((ThemedDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new LanguageCancelClickListener(this, dialog));
                    // The themed build checks the stored entry on its own choice list, and the
                    // item listener receives the previous language and the value array.
                    ListView languageList = ((ThemedDialog)dialog).addChoiceList(languageLabels);
                    languageList.setItemChecked(language_index, true);
                    languageList.setOnItemClickListener(new LanguageItemClickListener(this, languageName, dialog, languageValues));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(message)
                            .setNegativeButton(StringIds.cancel, new LanguageCancelListener(this))
                            .setSingleChoiceItems(languageLabels, language_index, new LanguageSelectListener(this, languageName, languageValues));
                    dialog = builder.create();
                }
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dialog 1 is the only progress dialog checked here, and dismissing it while unregistered
        // shows the unregistered toast. Every other dialog that registers this activity as dismiss
        // listener, dialog 0 included, takes the avatar branch.
        if (dialog.equals(progressDialog)) {
            if (RegistrationManager.registrationState == RegistrationState.UNREGISTERED) {
                showUnregisteredMessage();
            }
        } else {
            // When avatarDeleted is set, the view, its tag, the profile bitmap and the image-cache
            // entry are cleared together so that all four agree. Clearing the tag makes the next
            // avatar tap offer dialog 6. Otherwise error dialog 2 is shown.
            if (avatarDeleted) {
                writeInfo("showAvatarSettingDialogToEdit", "Avatar deleted!");
                avatarView.setImageResource(DrawableIds.ic_sendervatar_empty);
                avatarView.setTag(null);
                BuddyManager.myProfile.setAvatar((Bitmap) null);
                ImageCache.getInstance().remove(ImageCache.keyFor(BuddyManager.myProfile));
            } else {
                writeInfo("showAvatarSettingDialogToEdit", "Avatar could not be deleted!");
                if (isFinishing()) {
                    return;
                }
                //remove the error dialog if it already exists
                removeDialog(2);
                showDialog(2);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the name row shows the app title and client version in a toast.
        // Returning false leaves the event unconsumed.
        if (v.getId() == nameRow.getId()) {
            showAppInfo();
        }
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // This pairs with registerReceivers in onResume. The catch covers the
            // IllegalArgumentException that unregisterReceiver throws when the receiver is not
            // registered.
            unregisterReceiver(updateReceiver);
            writeInfo("onDestroy", "receiver was unregistered");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the screen stops, idle-timeout scheduling is handed to MyApplication.
        MyApplication.scheduleIdleTimeout(this);
    }

    private void initViews() {
    	// requestWindowFeature has to come before setContentView, because the platform throws if a
    	// window feature is requested after content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.user_profile_activity);
        
        moodView = (TextView) findViewById(ViewIds.mood_text);
        moodView.setFilters(BuddyManager.moodViewFilters());
        moodView.setOnClickListener(this);
        moodView.setMovementMethod(new ScrollingMovementMethod());
        
        moodTextViewContainer = (ViewGroup) findViewById(ViewIds.mood_container);
        moodTextViewContainer.setOnClickListener(this);
        
        nameContainer = findViewById(ViewIds.name_container);
        nameContainer.setOnClickListener(this);
        
        // Several rows share child ids such as row_title, row_value and row_label, so those
        // children are looked up inside their own row to get the right instance.
        nameValueView = (TextView) nameContainer.findViewById(ViewIds.row_title);
        
        avatarView = (ImageView) findViewById(ViewIds.avatar);
        
        avatarRow = findViewById(ViewIds.avatar_row);
        avatarRow.setOnClickListener(this);
        
        usernameRow = findViewById(ViewIds.username_row);
        usernameRow.setOnClickListener(this);
        usernameView = (TextView) usernameRow.findViewById(ViewIds.username);
        
        // The display-name row is searched for inside usernameRow, so it has to be nested in that
        // row in the layout.
        displayNameRow = usernameRow.findViewById(ViewIds.display_name_row);
        displayNameRow.setOnClickListener(this);
        displayNameLabel = (TextView) displayNameRow.findViewById(ViewIds.row_title);
        
        
        phoneRow = findViewById(ViewIds.phone_row);
        phoneView = (TextView) phoneRow.findViewById(ViewIds.phone);
        phoneLabel = (TextView) phoneRow.findViewById(ViewIds.phone_label);
        
        statusView = (TextView) findViewById(ViewIds.status);
        
        countryRow = findViewById(ViewIds.country_row);
        countryView = (TextView) countryRow.findViewById(ViewIds.row_value);
        countryLabel = (TextView) countryRow.findViewById(ViewIds.row_label);
        
        cityRow = findViewById(ViewIds.city_row);
        cityView = (TextView) cityRow.findViewById(ViewIds.row_value);
        cityLabel = (TextView) cityRow.findViewById(ViewIds.row_label);
        
        birthdayRow = findViewById(ViewIds.birthday_row);
        birthdayView = (TextView) birthdayRow.findViewById(ViewIds.row_value);
        birthdayLabel = (TextView) birthdayRow.findViewById(ViewIds.row_label);
        
        nameRow = (TextView) findViewById(ViewIds.name_row);
        nameRow.setOnLongClickListener(this);
        
        editButton = (TextView) findViewById(ViewIds.edit_button);
        editButton.setOnClickListener(this);
        
        saveButton = (TextView) findViewById(ViewIds.save_button);
        saveButton.setOnClickListener(this);
        
        infoPanel = findViewById(ViewIds.info_panel);
        
        contentPanel = findViewById(ViewIds.content_panel);
        
        emailLabel = (TextView) infoPanel.findViewById(ViewIds.email_label);
        
        notifyRow = infoPanel.findViewById(ViewIds.notify_row);
        notifyRow.setOnClickListener(this);
        
        notifyTitle = (TextView) infoPanel.findViewById(ViewIds.notify_title);
        
        notifySubtitle = (TextView) infoPanel.findViewById(ViewIds.notify_subtitle);
        // The subtitles start hidden, although applyLabels still sets their text.
        notifySubtitle.setVisibility(View.GONE);
        
        notifyCheckBox = (CheckBox) infoPanel.findViewById(ViewIds.notify_checkbox);
        notifyCheckBox.setOnCheckedChangeListener(this);
        
        aboutRow = infoPanel.findViewById(ViewIds.about_row);
        aboutRow.setOnClickListener(this);
        
        aboutTitle = (TextView) infoPanel.findViewById(ViewIds.about_title);
        
        languageRow = infoPanel.findViewById(ViewIds.language_row);
        languageRow.setOnClickListener(this);
        
        languageTitle = (TextView) infoPanel.findViewById(ViewIds.language_title);
        languageValue = (TextView) infoPanel.findViewById(ViewIds.language_value);
        
        versionLabel = (TextView) infoPanel.findViewById(ViewIds.version_label);
        
        soundRow = infoPanel.findViewById(ViewIds.sound_row);
        soundRow.setOnClickListener(this);
        
        soundTitle = (TextView) infoPanel.findViewById(ViewIds.sound_title);
        soundCheckBox = (CheckBox) infoPanel.findViewById(ViewIds.sound_checkbox);
        soundCheckBox.setOnCheckedChangeListener(this);
        
        vibrateRow = infoPanel.findViewById(ViewIds.vibrate_row);
        vibrateRow.setOnClickListener(this);
        
        vibrateTitle = (TextView) infoPanel.findViewById(ViewIds.vibrate_title);
        vibrateSubtitle = (TextView) infoPanel.findViewById(ViewIds.vibrate_subtitle);
        vibrateSubtitle.setVisibility(View.GONE);
        vibrateCheckBox = (CheckBox) infoPanel.findViewById(ViewIds.vibrate_checkbox);
        vibrateCheckBox.setOnCheckedChangeListener(this);
               
        // The vibrate row is bound and wired but hidden, so its box only changes through
        // updateCheckBoxes.
        vibrateRow.setVisibility(View.GONE);
        
        logoutLabel = (TextView) infoPanel.findViewById(ViewIds.logout_label);
        
        logoutRow = infoPanel.findViewById(ViewIds.logout_row);
        logoutRow.setOnClickListener(this);
        logoutTitle = (TextView) infoPanel.findViewById(ViewIds.logout_title);
        
        changePasswordRow = findViewById(ViewIds.change_password_row);
        changePasswordRow.setOnClickListener(this);
        changePasswordTitle = (TextView) changePasswordRow.findViewById(ViewIds.row_title);
        
        nicknameRow = infoPanel.findViewById(ViewIds.nickname_row);
        nicknameRow.setOnClickListener(this);
        nicknameLabel = (TextView) infoPanel.findViewById(ViewIds.nickname_label);
        
        usageRow = findViewById(ViewIds.usage_row);
        usageRow.setOnClickListener(this);
        usageTitle = (TextView) usageRow.findViewById(ViewIds.row_title);
        
        genderRow = infoPanel.findViewById(ViewIds.gender_row);
        genderRow.setOnClickListener(this);
        genderLabel = (TextView) infoPanel.findViewById(ViewIds.gender_label);
        
        changePasswordRow2 = findViewById(ViewIds.change_password_row2);
        changePasswordRow2.setOnClickListener(this);
        changePasswordTitle2 = (TextView) changePasswordRow2.findViewById(ViewIds.row_title);
        
        aboutButton = findViewById(ViewIds.about_button);
        aboutButton.setOnClickListener(this);
        aboutLabel = (TextView) findViewById(ViewIds.about_label);
        
        usageButton = findViewById(ViewIds.usage_button);
        usageButton.setOnClickListener(this);
        usageLabel = (TextView) findViewById(ViewIds.usage_label);
        
        cfwButton = findViewById(ViewIds.cfw_button);
        cfwButton.setOnClickListener(this);
        cfwLabel = (TextView) findViewById(ViewIds.cfw_label);
        
        avatarEditButton = (ImageView) findViewById(ViewIds.avatar_edit_button);
        avatarEditButton.setOnClickListener(this);
        
    	// updateAvailability runs here and again on every reload, so the ACTION_VIEW restrictions
    	// apply from creation.
    	updateAvailability();
       
    	// The adapter is always built once here. Both flavor branches rebuild it again when
    	// AppConfig.REFRESH_ADAPTER is set, so the two branches behave the same.
    	initAdapter();
        
        if ( AppConfig.ALT_FLAVOR ) {
            if (AppConfig.REFRESH_ADAPTER) {
                initAdapter();
            }
        } else {
            if (AppConfig.REFRESH_ADAPTER) {
                initAdapter();
            }
        }
    
    }

    private void playAnimation(Context context,View view) {        
        // reset rewinds the loaded animation, and clearAnimation drops anything still running on
        // the view, so a quick second tap restarts cleanly. A null animation or a null view makes
        // the method do nothing.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(context, AnimIds.zoom_in);
          if (fadeInAnimation != null) {
              fadeInAnimation.reset();
              if (view != null) {
                  view.clearAnimation();
                  view.startAnimation(fadeInAnimation);
              }
          }
          
    }

    private void playAnimationWithListener(Context context, final View view) {
      // Same steps as playAnimation but with zoom_out, and the view is also passed to the
      // CollapseAnimationListener that is attached.
      Animation fadeInAnimation = AnimationUtils.loadAnimation(context, AnimIds.zoom_out);
        if (fadeInAnimation != null) {
            fadeInAnimation.reset();
            if (view != null) {
                view.clearAnimation();
                view.startAnimation(fadeInAnimation);
            }
            fadeInAnimation.setAnimationListener(new CollapseAnimationListener(this, view));
        }
    }


    public void changeLanguage(String newLang) {
        // Applies the locale through Utils.applyLocale, then rewrites every label, because text
        // already set on views does not follow a locale change by itself.
        Utils.applyLocale(newLang);
        applyLabels();
    }    

    private void applyLabels() {
        // Every text comes from a resource id, resolved in the locale just applied. Field names do
        // not always match the text they get: nameRow receives change_password_s and emailLabel
        // receives select_gender_l, so edit labels by resource id.
        nameRow.setText(StringIds.change_password_s);
        nameValueView.setText(StringIds.fullNameSmall);
        
        moodView.setHint(StringIds.change_moodline_message);
        
        displayNameLabel.setText(StringIds.fullNameSmall);
        
        usernameView.setHint(StringIds.user_name);
        
        phoneLabel.setText(StringIds.phone_number_s);
        countryLabel.setText(StringIds.reg_country_s);
        cityLabel.setText(StringIds.city_s);
        birthdayLabel.setText(StringIds.birthday_s);
        
        // The save and edit buttons both show the settings text.
        saveButton.setText(StringIds.settings);
        editButton.setText(StringIds.settings);
        
        emailLabel.setText(StringIds.select_gender_l);
        
        notifyTitle.setText(StringIds.pref_warnings_name_e);
        notifySubtitle.setText(StringIds.pref_chat_warnings_summary);
        
        aboutTitle.setText(StringIds.cfwTitle);
        
        languageTitle.setText(StringIds.languageChoice);
        languageValue.setText(getLanguageName());
        
        versionLabel.setText(StringIds.version);
        
        soundTitle.setText(StringIds.settings_sound);
        
        vibrateTitle.setText(StringIds.settings_vibrate);
        vibrateSubtitle.setText(StringIds.settings_only_silent);
        
        logoutLabel.setText(StringIds.logout_label);
        
        logoutTitle.setText(StringIds.sign_out);
        
        changePasswordTitle.setText(StringIds.sign_out);
        
        nicknameLabel.setText(StringIds.nickname_b);
        
        usageTitle.setText(StringIds.changePasswordTitle);
        
        genderLabel.setText(StringIds.change_gender);
        
        changePasswordTitle2.setText(StringIds.log_out_row);
        
        aboutLabel.setText(StringIds.about);
        
        usageLabel.setText(StringIds.usageStatisticsTitle);
        
        cfwLabel.setText(StringIds.eu_share_text);
        
        // BuddyManager is notified, and the adapter is then rebuilt from BuddyManager.optionItems,
        // so a dialog 9 built later uses the new instance.
        BuddyManager.onLanguageChanged();
        initAdapter();
    }
    
    private String getLanguageName() {
        // Looks up the stored value in setting_languages_values and returns the formatted label at
        // the same index of setting_languages_names. For example, with values {a, b} and a stored
        // "B", index 1 matches and the second name is returned. The comparison ignores case, the
        // first match wins, and no match returns "".
        String languageName = AppPreferences.getString("Language");
        String[] languageNames, languageLabels;
        languageNames = getResources().getStringArray(ArrayIds.setting_languages_values);
        languageLabels = getResources().getStringArray(ArrayIds.setting_languages_names);
        for (int i = 0; i < languageNames.length; i++) {
            if (languageName.equalsIgnoreCase(languageNames[i])) {
                return LabelFormatter.format(languageLabels[i]);
            }
        }
        return "";
    }

    private void applyLanguage() {    	
    	// The stored preference is reapplied on each resume, so a language picked elsewhere shows
    	// up when the user returns.
    	changeLanguage(AppPreferences.getString("Language"));
    }

    private void updateAvailability() {

    	// Editing follows the profile. With no profile, the mood and avatar are disabled and the
    	// name area is hidden. A profile without settings keeps the avatar enabled but still
    	// disables the mood. INVISIBLE keeps the layout space, unlike GONE.
    	if (BuddyManager.myProfile == null) {
    		moodView.setEnabled(false);
    		nameContainer.setVisibility(View.INVISIBLE);
    		avatarView.setEnabled(false);
    	} else {
        	if (BuddyManager.myProfile.getProfile() != null) {
        		moodView.setEnabled(true);
        		nameContainer.setVisibility(View.VISIBLE);
        	} else {
        		moodView.setEnabled(false);
        		nameContainer.setVisibility(View.INVISIBLE);
        	}
        	
    		avatarView.setEnabled(true);
    	}
    	
    	// ACTION_VIEW opens the screen read-only. This block runs after the profile checks, so it
    	// overrides them, disables the editable rows (disabled views get no clicks) and hides the
    	// settings content and navigation buttons.
    	if (getIntent() != null) {
        	if (getIntent().getAction() != null) {
        		if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            		moodView.setEnabled(false);
            		nameContainer.setVisibility(View.GONE);
            		avatarRow.setEnabled(false);
            		usernameRow.setEnabled(false);
            		displayNameRow.setVisibility(View.GONE);
            		contentPanel.setVisibility(View.GONE);
            		aboutButton.setVisibility(View.GONE);
            		cfwButton.setVisibility(View.GONE);
            		usageButton.setVisibility(View.GONE);
        		}
        	}
        }

    
    }


    private void reload() {
    	writeInfo("init", "entered");
    	
    	// Availability is recomputed before the text is filled in.
    	updateAvailability();
    	
    	refreshAllSections();    	
    }

    /**
     * Static entry point that lets code outside the class refresh every section.
     */
    public static void refreshAll(UserProfileActivity activity) {
        activity.refreshAllSections();
	}
    
    private void refreshAllSections() {
    	// Each setter reads BuddyManager.myProfile on its own and falls back to empty text, so
    	// their order does not matter and a missing profile clears the fields. updateAvatar and
    	// updateMood each run updateAvailability again.
    	updateAvatar();

    	updateMood();

        setDisplayName();

        setRealName();

        setStatusText();

        setCountry();

        setGender();

        setSignature();
	}
    
    public static void refreshAvatar(UserProfileActivity activity) {
        activity.updateAvatar();
    }

	private void updateAvatar() {
        // The tag doubles as state: it is "Avatar" while a bitmap is shown and null otherwise, and
        // onClick reads it to choose between the add and delete dialogs. Only a registered user
        // with a bitmap sees that bitmap; every other case shows the empty placeholder.
        writeInfo("setUserAvatar", "entered");
    	updateAvailability();
        if (BuddyManager.myProfile != null) {
            Bitmap bitmap = BuddyManager.myProfile.getAvatar();
            if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
                if (bitmap != null){
                    avatarView.setImageBitmap(bitmap);
                    avatarView.setTag("Avatar");
                } else {
                    avatarView.setImageResource(DrawableIds.ic_sendervatar_empty);
                    avatarView.setTag(null);
                }
            } else {
                avatarView.setImageResource(DrawableIds.ic_sendervatar_empty);
                avatarView.setTag(null);
            }
        } else {
            avatarView.setImageResource(DrawableIds.ic_sendervatar_empty);
            avatarView.setTag(null);
        }
	}

    public static void refreshMood(UserProfileActivity activity) {
        activity.updateMood();
    }

    private void updateMood() {
        writeInfo("setMoodMessage", "entered");
    	updateAvailability();
        
        if (BuddyManager.myProfile != null) {
        	if (BuddyManager.myProfile.getProfile() != null) {
            	String mood = BuddyManager.myProfile.getProfile().getMoodMessage();
            	if (!TextUtils.isEmpty(mood)) {
                    // A long mood is cut to fit the limit. With a limit of 20, a 30-character mood
                    // keeps its first 17 characters plus "...", exactly 20 in total. A mood of
                    // exactly the limit is shown whole.
                    if (mood.length() <= AppConfig.moodTextMaxCharsDisplayed) {
                        moodView.setText(mood);
                    } else {
                        String small_moodline = mood.substring(0, AppConfig.moodTextMaxCharsDisplayed - 3).concat("...");
                        moodView.setText(small_moodline);
                    }
            	} else {
            		moodView.setText("");
            	}

        	} else {
        		moodView.setText(""); 
        	}
        	
        	
        } else {
            moodView.setText("");        	
        }
        
        // The container gets its background drawable only while there is text, so an empty mood
        // leaves the container without a background.
        if (moodView.length() > 0) {
        	moodTextViewContainer.setBackgroundDrawable(getResources().getDrawable(DrawableIds.widget_userprofile_send_message_layout_bg));
        } else {
        	moodTextViewContainer.setBackgroundDrawable(null);
        }
	}

	private void registerReceivers() {
        writeInfo("initReceiver", "entered");
        // Each call adds another filter for the same receiver instance, and the single
        // unregisterReceiver in onPause removes all of them.
        registerReceiver(updateReceiver, new IntentFilter(BuddyManager.USER_AVATAR_UPDATED_ACTION));
        registerReceiver(updateReceiver, new IntentFilter(BuddyManager.USER_PROFILE_DOWNLOADED_ACTION));
        registerReceiver(updateReceiver, new IntentFilter(ImActionNames.userAvatarDownloadedAction));
        registerReceiver(updateReceiver, new IntentFilter(BuddyManager.USER_PROFILE_UPDATED_ACTION));
        registerReceiver(updateReceiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
        registerReceiver(updateReceiver, new IntentFilter(BuddyManager.USER_STATUS_CHANGED_ACTION));
        registerReceiver(updateReceiver, new IntentFilter(BuddyManager.USER_AVATAR_UPDATE_FAILED_ACTION));
        registerReceiver(updateReceiver, new IntentFilter(CallManager.inCallScreenUpdateAction));
        registerReceiver(updateReceiver, new IntentFilter(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED));
        registerReceiver(updateReceiver, new IntentFilter(ContactManager2.ACTION_CONTACT_LIST_DOWNLOAD_FAILED));
    }

    private void goHome() {
        // Sends the user to the launcher without finishing this activity.
        Intent intentGo = new Intent();
        intentGo.setAction(Intent.ACTION_MAIN);
        intentGo.addCategory(Intent.CATEGORY_HOME);
        intentGo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentGo);
    }

    private void openAbout() {
        // CLEAR_TOP brings an existing instance of the target in this task forward and closes any
        // activities above it.
        Intent intent = new Intent(this, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openUsageStatistics() {
        Intent intent = new Intent(this, UsageStatisticsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    private void openCfw() {
        Intent intent = new Intent(this, CfwActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    private void openChangePassword() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    public static void startPickImage(UserProfileActivity context) {
        context.pickImage();
    }

    private void pickImage() {
        // Marks an avatar flow as active and records 1347 in ImageUtils.imageCount, so
        // retryPendingPick reopens the gallery after a failed step.
        ImActionNames.avatarsEnabled = true;
        
        ImageUtils.imageCount = 1347;
        
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        
        // EXTRA_LOCAL_ONLY exists from API level 11. It asks for images already on the device,
        // which matches the on-disk checks made in onActivityResult.
        if (DeviceUtils.isApiLevelAtLeast(11)) {
        	intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        
        startActivityForResult(intent, 1347);
    }


    public static boolean isStorageMounted(UserProfileActivity context) {
        return context.isExternalStorageMounted();
    }

    private boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts as mounted, so read-only storage returns false.
        String state = Environment.getExternalStorageState();
        return (state.equals(Environment.MEDIA_MOUNTED));
    }

    public static void startOpenCamera(UserProfileActivity context) {
        context.openCamera();
    }

    /**
     * Inserts a MediaStore row first to get a content URI, then passes that URI as EXTRA_OUTPUT so
     * the camera saves into it. The URI is kept in ImageUtils.mediaUri so the 1359 result and
     * the cancel cleanup can find it again.
     */
    private void openCamera() {
        writeInfo("openCameraSetPath", "entered");

        ImActionNames.avatarsEnabled = true;
        
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "tempFile.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri tempPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ImageUtils.mediaUri = tempPhotoUri;
        // The derived file name is only used in the log line below.
        String fileName = ImageUtils.getFilePath(tempPhotoUri);

        writeInfo("openCameraSetPath", "entered. tempPhotoUri: " + tempPhotoUri + " / fileName: "+fileName);
		
		// Recorded after the URI is stored, so a failed step reopens the camera through
		// retryPendingPick.
		ImageUtils.imageCount = 1359;
		
        Intent cameraIntent = createCameraIntent();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
        startActivityForResult(cameraIntent, 1359);
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return cameraIntent;
    }

    private void setDisplayName() {
        String userDisplayName = "";
        if (BuddyManager.myProfile != null) {
            ProfileSettings profile = BuddyManager.myProfile.getProfile();
            if (profile != null) {
                // Shows getRegistrarUri as the user name, the same value dialog 21 prefills.
                userDisplayName = profile.getRegistrarUri();
            } else {
                writeInfo("setDisplayName", "profile null");
            }
        } else {
            writeInfo("setDisplayName", "userBuddy null");
        }
        usernameView.setText(userDisplayName);
    }

    private void setRealName() {
        String userRealName = "";
        if (BuddyManager.myProfile != null) {
            ProfileSettings profile = BuddyManager.myProfile.getProfile();
            if (profile != null) {
                // Joins the two names with one space. A null part becomes the text "null" under
                // Java string concatenation, and two empty parts leave a single space. The result
                // goes into phoneView.
                userRealName = profile.getFirstName() + " " + profile.getLastName();
            }
        }
        phoneView.setText(userRealName);
    }

    private void setStatusText() {
    	statusView.setText(BuddyManager.getStatusText());
    }

    private void setCountry() {
        String countryName = "";
        if (BuddyManager.myProfile != null) {
            ProfileSettings profile = BuddyManager.myProfile.getProfile();
            if (profile != null) {
                countryName = profile.getCountry();
            }
        }
        countryView.setText(countryName);
    }

    private void setGender() {
        // Reads the profile's city into cityView.
        String userCity = "";
        if (BuddyManager.myProfile != null) {
            ProfileSettings profile = BuddyManager.myProfile.getProfile();
            if (profile != null) {
                userCity = profile.getCity();
            }
        }
        cityView.setText(userCity);
    }

    private void setSignature() {
        // The signature is written to birthdayView, the row whose label applyLabels sets to
        // birthday_s.
        String userSignature = "";
        if (BuddyManager.myProfile != null) {
            ProfileSettings profile = BuddyManager.myProfile.getProfile();
            if (profile != null) {
            	userSignature = profile.getSignature();
            }
        }
        birthdayView.setText(userSignature);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Drives the avatar steps. Codes 1347 and 1359 both end in cropImage, whose result comes
    	// back as 1360 and leads either to upload or to a retry, while 1361 only clears the share
    	// flag. The source URI is carried between steps in the static ImageUtils.fileUri, not in
    	// the intents.
    	writeInfo("onActivityResult", "requestCode: " + requestCode + ", resultCode: " + resultCode);
		
		if(data == null) {
			writeInfo("onActivityResult", "data null");
		}
		
        switch (requestCode) {
        case 1347:
        	if(resultCode == Activity.RESULT_OK) {
        		try {
	        		// If data is null, getData throws, and the generic catch below turns that into
	        		// a toast and ends the flow.
	        		Uri selectedimg = data.getData();
	            	if(selectedimg != null) {
	            		
	            		// The file has to exist on disk first, then its extension must not be one
	            		// of the listed video types. Either check has already shown its toast when
	            		// it fails, and the gallery is reopened.
	            		boolean isFileValid = fileExists(selectedimg);
	            		if(!isFileValid) {
	            			retryPendingPick();
	                    	break;
	            		}
	            		
	                    boolean isImage = isImageFile(selectedimg);
	                    if(!isImage) {
	                    	retryPendingPick();
	                    	break;
	                    }
	                    
	                    // The rest of the flow works on the copy returned by
	                    // ImageUtils.copyFileFromUri, and a null copy is reported as a copying
	                    // error.
	                    selectedimg = ImageUtils.copyFileFromUri(sContext, selectedimg);

	                    if (selectedimg != null) {
				        	// Stored so that the 1360 result can find the file to upload or
				        	// delete.
				        	ImageUtils.fileUri = selectedimg;
				        	cropImage(getRealPathFromUri(selectedimg));
	                    } else {
	                    	Toast.makeText(sContext, StringIds.err_file_copying, Toast.LENGTH_SHORT).show();
	                    	retryPendingPick();
	                    }
	            	} else {
	            		Toast.makeText(sContext, StringIds.err_file_copying, Toast.LENGTH_SHORT).show();
	            		retryPendingPick();
	            	}
        		} catch (OutOfMemoryError e) {
        			ImActionNames.avatarsEnabled = false;
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(StringIds.we_sorry_because_your_photo_is_too_big), Toast.LENGTH_LONG).show();
        		} catch (Exception e) {
        			ImActionNames.avatarsEnabled = false;
                    e.printStackTrace();
                    // A FileNotFoundException is reported with the same too-big message as running
                    // out of memory.
                    if(e instanceof FileNotFoundException) {
                    	Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(StringIds.we_sorry_because_your_photo_is_too_big), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(UserProfileActivity.this, "Dosya g\u00ef\u00bf\u00bdnderilemedi", Toast.LENGTH_SHORT).show();
                    }
        		}
            	
        	} else {
    			// A cancelled or failed gallery pick ends the flow without a retry.
    			ImActionNames.avatarsEnabled = false;
        	}
        	
        	break;
        case 1359:
        	
        	// The camera was told to write to ImageUtils.mediaUri, so the image is read from
        	// that URI and not from the returned intent.
        	if(resultCode == Activity.RESULT_OK) {
        		try {
            		
            		// The image is read from the URI stored when the camera was launched, because
            		// the camera wrote its output there.
            		Uri tempPhotoUri = ImageUtils.mediaUri;
            		
            		if(tempPhotoUri != null) {
            			ImageUtils.fileUri = tempPhotoUri;
            			cropImage(getRealPathFromUri(tempPhotoUri));
                    } else {
                    	Toast.makeText(sContext, StringIds.err_photo_missing, Toast.LENGTH_SHORT).show();
                    	retryPendingPick();
                    }
        		} catch (Exception e) {
        			ImActionNames.avatarsEnabled = false;
                    e.printStackTrace();
        		}
        	} else if(resultCode == Activity.RESULT_CANCELED) {
    			ImActionNames.avatarsEnabled = false;
    			Uri tempPhotoUri = ImageUtils.mediaUri;
    			if(tempPhotoUri != null) {
        			ImageUtils.deleteMediaStoreImage(tempPhotoUri.toString());
    			}
        	}
			
        	break;

        case 1360:
			if(resultCode == Activity.RESULT_OK) {
                // The flow flag is cleared as soon as cropping returns OK. The cropper's
                // image-path extra only signals success; the upload itself reads
                // ImageUtils.fileUri.
                ImActionNames.avatarsEnabled = false;
				if(data.getStringExtra("image-path") != null){
					
				    Uri selectedimg = ImageUtils.fileUri;
					if (selectedimg != null) {
						createAvatar(selectedimg);
					}
				}
			} else if(resultCode == Activity.RESULT_CANCELED) {
				
				// A cancelled crop passes the source image to deleteMediaStoreImage and then
				// reopens the gallery or camera that produced it.
				Uri selectedimg = ImageUtils.fileUri; 

				if(selectedimg != null) {
					ImageUtils.deleteMediaStoreImage(selectedimg.toString());
				}
				
				retryPendingPick();
			}
			break;
        case 1361:
            // The share chooser has returned, so the in-progress flag set by shareApp is cleared.
            ShareState.inProgress = false;
            break;
		default:
			break;
		}

    }

	/**
	 * Reopens whichever source launched last, using the code that pickImage or openCamera stored
	 * in ImageUtils.imageCount. A failed or cancelled step therefore sends the user back
	 * to the gallery or camera they came from. Any other stored value does nothing.
	 */
	private void retryPendingPick() {
        if (ImageUtils.imageCount == 1359) {
        	openCamera();
        } else if (ImageUtils.imageCount == 1347) {
        	pickImage();
        }
	}
	
	public static String getFileExtension(String path) {
		String extension = null;
		try {
			// Takes the last path segment, then the text after its last dot, so "/a/b/photo.JPG"
			// gives "JPG". A name without a dot returns the whole name, so "/a/README" gives
			// "README". split drops trailing empty parts, so "x." gives "x". A null path throws
			// inside the try and returns null.
			String[] pathParts = path.split("/");
			String[] pathDot = pathParts[pathParts.length - 1].split("\\.");
			extension = pathDot[pathDot.length - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return extension;
	}
	
	public static boolean isImageFile(Uri image) {
		boolean isImage = false;
		
		String filePath = ImageUtils.getFilePath(image);
		
		writeInfo("checkFileIsImage", "filePath: " + filePath);

		if(!TextUtils.isEmpty(filePath)) {
			String ext = getFileExtension(filePath);
			
			writeInfo("checkFileIsImage", "ext: " + ext);

			if(!TextUtils.isEmpty(ext)) {
				// Any non-empty extension outside this short video list counts as an image, so
				// "doc.pdf" passes, and so does a dotless name, whose extension is the whole name.
				// Each failing path shows a toast before returning false, so callers do not need
				// to show one.
				if(ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("3gp") ||
						ext.equalsIgnoreCase("mkv") || ext.equalsIgnoreCase("webm") || ext.equalsIgnoreCase("ts")) {
					Toast.makeText(sContext, StringIds.err_invalid_image_file, Toast.LENGTH_SHORT).show();
				} else {
					isImage = true;
				}
			} else {
				Toast.makeText(sContext, StringIds.err_invalid_image_file, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(sContext, StringIds.err_invalid_image_file, Toast.LENGTH_SHORT).show();
		}

		return isImage;
	}
	
	public static boolean fileExists(Uri image) {
		boolean isFileValid = false;
		
		String filePath = ImageUtils.getFilePath(image);
		
		writeInfo("checkFileExists", "filePath: " + filePath);

		// A URI that resolves to no path and a path with no file behind it both show
		// err_invalid_file and return false.
		if(!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			
			if(!file.exists()) {
				Toast.makeText(sContext, StringIds.err_invalid_file, Toast.LENGTH_SHORT).show();
			}else {
				isFileValid = true;
			}
		} else {
			Toast.makeText(sContext, StringIds.err_invalid_file, Toast.LENGTH_SHORT).show();
		}

		return isFileValid;
	}
	
    private void createAvatar(Uri originalFileUri) {
    	writeInfo("createAvatar", "entered");

    	if(originalFileUri != null) {
        	Bitmap bitmap = null;
            try {
                // A null or unreadable bitmap stops the method quietly, without deleting the
                // source or retrying.
                bitmap = ImageUtils.loadRotatedBitmap(originalFileUri, true);
                if (bitmap == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
    		
    		String originalFilePath = getRealPathFromUri(originalFileUri);

    		if(originalFilePath.startsWith("file://")) {
    			originalFilePath = originalFilePath.replace("file://", "");
    		}
    		
    		String[] originalFilePathParts = originalFilePath.split("/");
    		
    		String oFileName = originalFilePathParts[originalFilePathParts.length - 1];
    		String[] originalExtension = oFileName.split("\\.");
    		String originalExt = originalExtension[originalExtension.length - 1];
    		
    		// For example, "/dcim/My Pic.png" gives oFileName "My Pic.png", originalExt "png" and
    		// baseName "My_Pic", and the line below builds "/dcim/My_Pic_temp.jpg".
    		String baseName = oFileName.replace("." + originalExt, "").replace(" ", "_");
    		
    		// temporary file next to the original: <dir>/<name>_temp.jpg
    		String resultFilePath = originalFilePath.replace(oFileName, "") + baseName + "_temp." + "jpg";
    		
            // The scaled bitmap returned by scaleToFit is the one that is saved, and only that one
            // is recycled afterwards.
            Bitmap bmap = ImageUtils.scaleToFit(bitmap);
            

            File resultFile =  ImageUtils.saveBitmapAsJpeg(resultFilePath, bmap);
            
            bmap.recycle();

            if(resultFile != null) {
                // The temporary JPEG is uploaded and then deleted. The source image is passed to
                // deleteMediaStoreImage whether or not the save produced a file.
                ImActionNames.uploadAvatar(resultFile);
                resultFile.delete();
        	}

        	ImageUtils.deleteMediaStoreImage(originalFileUri.toString());
    		
    	} else {
    		writeInfo("createAvatar", "content uri is null");
    	}

    }

	public String getRealPathFromUri(Uri contentUri ) {
		// Reads the DATA column of the URI's first row. managedQuery ties the cursor to this
		// activity's lifecycle, so it is not closed here. A null or empty result makes this method
		// throw.
		String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    String returncCursor =  cursor.getString(column_index);
	    return returncCursor;
	}
	

	private void initAdapter() {
		// Rebuilt whenever the labels change. Dialog 9 keeps the instance that was current when it
		// was created.
		listAdapter = new OptionListAdapter(UserProfileActivity.this,
				UserProfileActivity.this, LayoutIds.bug_report_row,
				BuddyManager.optionItems);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // When the window regains focus, any soft keyboard still open for the focused view is
            // hidden, for example after an edit dialog closes.
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        // Reached from the platform build of dialog 9, which passes this activity as its list
        // listener. The which argument is the clicked row, used as an index into the formatted
        // setting_warning_array_values labels.
        if (dialog.equals(choiceDialog)) {
            String[] languageLabels, languageNames;
            languageLabels = getResources().getStringArray(ArrayIds.setting_warning_array_values);
            languageNames = new String[languageLabels.length];
            for (int i = 0; i < languageLabels.length; i++) {
                languageNames[i] = LabelFormatter.format(languageLabels[i]);
            }
            
            String warningName = languageNames[which];
            return;
        }
		
	}
	
    
     private void showUnregisteredMessage() {
    	 Toast.makeText(this, StringIds.you_are_unregistered, Toast.LENGTH_SHORT).show();
    }

    private void cropImage(String imagePath) {
        // Opens CropImage on the file path with a square 1:1 aspect, scaling on and the app
        // language passed along. The result returns under code 1360.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", imagePath);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("LangLocale", AppConfig.appLanguage2);
        startActivityForResult(intent, 1360);
    }
    
    private void showAppInfo() {
    	// The toast joins the created-by line and the version line with a newline.
    	Toast.makeText(this,
    			getString(StringIds.created_by_q, AppConfig.appTitle) + "\n" +
    					getString(StringIds.dev_version_l) + " " + AppConfig.clientVersion, Toast.LENGTH_SHORT).show();
    }    
    
    
    /**
     * Static entry point that lets code outside the class close the keyboard for a given window
     * token.
     */
    public static void hideKeyboardFor(UserProfileActivity activity, IBinder windowToken) {
        activity.hideKeyboard(windowToken);
    }

    private void hideKeyboard(IBinder token) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(token, 0);
    }
    
    private void showKeyboard(IBinder token) {
        
    	writeInfo("showKeyboard", "entered");
    	
    	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which hideKeyboard
        // and onWindowFocusChanged do.
        mgr.toggleSoftInputFromWindow(token, InputMethodManager.SHOW_FORCED, 0);
    }
    
    /**
     * The public logging entry points forward to private writers, and the error and warning pairs
     * below follow the same pattern.
     */
    public static void logInfo(String methodName, String text){
    	writeInfo(methodName, text);
    }
    
    // logging output is not produced
    private static void writeInfo(String methodName, String text){
    }

    public static void logError(String methodName, String type, Throwable text){
    	writeError(methodName, type, text);
    }
    
    private static void writeError(String methodName, String type, Throwable text){
    }
    
    public static void logWarning(String methodName, String text){
    	writeWarning(methodName, text);
    }

    private static void writeWarning(String methodName, String text){
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box is written back to its own store: notification into AppPreferences, sound and
		// vibrate into the profile settings, which are then handed to BuddyManager.setMyProfile.
		// Without a profile or its settings, a sound or vibrate change only moves the box.
		final int viewId = buttonView.getId();
		if (viewId == notifyCheckBox.getId()) {
			AppPreferences.setNotificationEnabled(notifyCheckBox.isChecked());
		} else if (viewId == soundCheckBox.getId()) {
			if(BuddyManager.myProfile != null){
				ProfileSettings info = BuddyManager.myProfile.getProfile();
				if (info != null) {
					info.setSoundEnabled(soundCheckBox.isChecked());
				    BuddyManager.setMyProfile(info);
				}
			}
		} else if (viewId == vibrateCheckBox.getId()) {
			if(BuddyManager.myProfile != null){
				ProfileSettings info = BuddyManager.myProfile.getProfile();
				if (info != null) {
				    // Vibrate is stored as the text "true" or "false", not as a boolean.
				    info.setVibrate(vibrateCheckBox.isChecked() ? "true" : "false");
				    BuddyManager.setMyProfile(info);
				}
			}
		}
		
	}

}
