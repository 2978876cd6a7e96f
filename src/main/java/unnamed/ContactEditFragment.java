/*
 * Provides the screen for viewing and editing one contact's name, phone numbers and photo, either
 * for an existing contact looked up by id or for a new one seeded with a single phone number.
 * Lifecycle callbacks bind the views, build one editor row per number and wire the host activity's
 * save and cancel buttons. Each row editor holds a ChangeRecord whose state decides, on save,
 * whether its number is added, updated or deleted. A photo change goes through a camera or gallery
 * request, then a crop request, and is kept in newPhoto until saved. Static fields on ImageUtils
 * carry the pending image URIs and the last image source between these requests.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tj.tcell.client.android.phone.common.ui.contacts.ViewContactActivity;

/**
 * A fragment which allows the user to edit the contact info
 */
public class ContactEditFragment extends BaseContactFragment {

    /**
     * Number type codes in menu order; typeToIndex maps a type to its position here, so 3 gives 2.
     */
    private static final List typeCodes = Arrays.asList(new Integer[]{1, 2, 3, 7});
    /**
     * Set when the user removes the photo and cleared when a new one is cropped; on save it takes
     * precedence over newPhoto.
     */
    protected boolean photoRemoved;
    private View photoButton;
    private String phoneNumber;
    private View photoActions;
    private ImageView photoView;
    private LinearLayout fieldsContainer;
    private View addFieldButton;
    private ImageView editIcon;
    private TextView photoHint;
    private Button removePhotoButton;
    /**
     * Kept so onDetach can cancel a save that is still running.
     */
    LookupTask saveTask;
    EditText nameEdit;
    /**
     * Cropped, scaled photo waiting to be saved, or null when nothing new was picked; applyChanges
     * clears it after storing it.
     */
    Bitmap newPhoto;
    private Contact contact;
    /**
     * Created on the first attach and reused on later ones; toggleEditMode gives it the views to
     * watch.
     */
    private OutsideTapDetector keyboardHelper;
    private View linkedContactView;
    /**
     * Editors in the same order as the child views of fieldsContainer; rows hidden by removeRow
     * stay here, so both save paths still read their state.
     */
    private List fieldRows = new ArrayList();
    private TextView linkText;
    /**
     * True only when no cached contact was found and a phone number was given; it switches
     * loading, saving and button layout to create mode.
     */
    private boolean isNewContact = false;

    /**
     * After a save this may be replaced by the account name from a ContactUpdateResult.
     */
    String contactId;

    TitleMessageDialog dataListener;
    private BroadcastReceiver contactChangeReceiver = new ContactChangeReceiver(this);

    /**
     * Opens an existing contact; onCreate reads the id back from the arguments.
     */
    public static BaseContactFragment newInstanceByContactId(String contactId) {
        Bundle args = new Bundle();
        args.putString("contactId", contactId);
        ContactEditFragment fragment = new ContactEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a contactId argument a non-null number puts the fragment in create mode, where it
     * fills the single starting row.
     */
    public static BaseContactFragment newInstanceByPhone(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        ContactEditFragment fragment = new ContactEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFactory.log("Created instance:  " + this.toString());

        // Look the contact up by id, otherwise fall back to the given phone number
        contactId = getArguments().getString("contactId");
        // Only the cached map is read, so an id missing from the cache leaves contact null.
        // Because the phone argument is then never read, such a fragment stays out of create mode
        // and shows no rows.
        if (contactId != null) {
            contact = (Contact) ContactManager2.contactsById.get(contactId);
        } else {
            phoneNumber = getArguments().getString("phone_number");
        }
        if (contact == null && phoneNumber != null) {
            isNewContact = true;
        }

        // Refresh contact info
        if (contactId != null) {
            // Asks the manager to refresh this contact; the contact field read above is not
            // re-read in this method.
            ContactManager2.fetchContactById(contactId);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The receiver is registered on every attach and removed in onDestroy. The host must be a
        // ViewContactActivity, or the cast below throws, and the host routes touches to
        // keyboardHelper.
        super.onAttach(activity);
        this.registerContactReceiver();
        if (keyboardHelper != null)
            keyboardHelper.clearViews();
        else
            keyboardHelper = new OutsideTapDetector(activity);
        ((ViewContactActivity) activity).setTouchListener(keyboardHelper);
    }

    private void registerContactReceiver() {
        IntentFilter iFilter = new IntentFilter();
        // Only these two BuddyManager blacklist actions reach contactChangeReceiver.
        iFilter.addAction(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION);
        iFilter.addAction(BuddyManager.BLACK_LIST_UPDATED_ACTION);
        getActivity().registerReceiver(contactChangeReceiver, iFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterContactReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogFactory.log("On create view:  " + this.toString());
        // All view fields must be assigned before updateButtons runs, because it dereferences
        // linkedContactView, linkText and photoActions.
        View rootView = inflater.inflate(LayoutIds.F, container, false);

        photoView = (ImageView) rootView.findViewById(ViewIds.aA);
        photoHint = (TextView) rootView.findViewById(ViewIds.dl);
        removePhotoButton = (Button) rootView.findViewById(ViewIds.N);
        fieldsContainer = (LinearLayout) rootView.findViewById(ViewIds.aO);
        editIcon = (ImageView) rootView.findViewById(ViewIds.cN);
        editIcon.setImageResource(ChatResources.aj);
        editIcon.setOnClickListener(new ContactsFragmentClickListenerOne(this));
        linkText = (TextView) rootView.findViewById(ViewIds.dm);
        linkText.setOnClickListener(new ContactsFragmentClickListenerTwo(this));
        addFieldButton = (View) rootView.findViewById(ViewIds.dq);
        nameEdit = (EditText) rootView.findViewById(ViewIds.by);
        photoButton = (View) rootView.findViewById(ViewIds.cR);
        photoButton.setOnClickListener(new ContactsFragmentClickListenerThree(this));
        photoActions = (View) rootView.findViewById(ViewIds.gO);
        photoHint.setOnClickListener(new ContactsFragmentClickListenerFour(this));
        removePhotoButton.setOnClickListener(new ContactsFragmentClickListenerFive(this));
        addFieldButton.setOnClickListener(new ContactsFragmentClickListenerSix(this));
        linkedContactView = rootView.findViewById(ViewIds.aJ);
        updateButtons();
        return rootView;
    }

    /**
     * A contact with no matching numbers gets the delete dialog and any other gets the unlink
     * dialog; in create mode the unlink dialog always shows, since hasNoLinkedAccounts is false
     * there.
     */
    protected void confirmExit() {
        if (hasNoLinkedAccounts()) {
            showDeleteContactDialog();
        } else {
            showUnlinkDialog();
        }
    }

    /**
     * Each call replaces the stored task reference with a new ContactLoadTask3 built from the
     * finish flag and the current contact.
     */
    void startSaveTask(boolean finish) {
        saveTask = new ContactLoadTask3(this, finish, contact);
        saveTask.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (saveTask != null)
            saveTask.cancel(true);
    }

    private void showDeleteContactDialog() {
        // Display username if we don't have the contact in out address book.
        String mSubject = getString(StringIds.gI);
        String mDesc;
        if (contact != null) {
            mDesc = String.format(mSubject, contact.getDisplayName());
        } else {
            mDesc = contactId;
            // Without a cached contact the id is shown, cut at the first '@', so 'user@host'
            // becomes 'user'; an id without '@' is shown whole.
            mDesc = String.format(mSubject, mDesc.contains("@") ? mDesc.split("@")[0] : mDesc);
        }
        // The first button is handled by DismissAndRefreshListener and the second only dismisses
        // the dialog.
        final Dialog mDlg = new MessageDialog(getActivity(), AppConfig.appTitle, mDesc);
        ((MessageDialog) mDlg).addButton(getString(StringIds.aP)).setOnClickListener(new DismissAndRefreshListener(this, mDlg));
        ((MessageDialog) mDlg).addButton(getString(StringIds.aN)).setOnClickListener(new DismissClickListener2(this, mDlg));
        mDlg.show();
    }

    /**
     * Shows a dialog which asks the user if he confirms to delete the linked account only.
     */
    private void showUnlinkDialog() {
        // Display username if we don't have the contact in out address book.
        String mSubject = getString(StringIds.aV);
        String mDesc;
        if (contact != null) {
            mDesc = String.format(mSubject, contact.getDisplayName());
        } else {
            mDesc = contactId;
            mDesc = String.format(mSubject, mDesc.contains("@") ? mDesc.split("@")[0] : mDesc);
        }
        // Confirming dismisses the dialog and starts the save task with finish set; the other
        // button only dismisses it.
        final Dialog mDlg = new MessageDialog(getActivity(), AppConfig.appTitle, mDesc);
        ((MessageDialog) mDlg).addButton(getString(StringIds.aP)).setOnClickListener(new DismissAndSaveListener(this, mDlg));
        ((MessageDialog) mDlg).addButton(getString(StringIds.aN)).setOnClickListener(new DismissCancelListener(this, mDlg));
        mDlg.show();
    }

    /**
     * Determines if buttons should be visible or hidden depending on whether the contact number(s) are linked or not.
     */
    final void updateButtons() {
        // Create mode hides the whole linked-contact area. Otherwise the link text and photo
        // actions show only for a cached contact with a known number type, and the link wording
        // depends on whether any matching numbers exist.
        if (isNewContact) {
            linkedContactView.setVisibility(View.GONE);
        } else {
            linkedContactView.setVisibility(View.VISIBLE);
            if (contact == null || !contact.hasKnownNumberType()) {
                linkText.setVisibility(View.GONE);
                photoActions.setVisibility(View.GONE);
            } else {
                if (hasNoLinkedAccounts()) {
                    linkText.setText(StringIds.em);
                } else {
                    linkText.setText(StringIds.aY);
                }
                linkText.setVisibility(View.VISIBLE);
                photoActions.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Determines whether the contact is linked to an account or not.
     *
     * @return true if the contac is not linked to any account, false otherwise.
     */
    private boolean hasNoLinkedAccounts() {
        boolean blnRet = false;
        if (!isNewContact) {
            // The lookup runs on every call, so the answer follows the manager's current data.
            ArrayList matchingNumbers = ContactManager2.getMatchingNumbers(contactId);
            blnRet = (matchingNumbers == null || matchingNumbers.isEmpty());
        }
        return blnRet;
    }

    /**
     * Shows the delete contact dialog.
     */
    protected void showDeleteAllDialog() {
        String mDesc = getString(StringIds.cw);
        MessageDialog mDlg = new MessageDialog(getActivity(), AppConfig.appTitle, mDesc);
        // Confirming goes to DeleteContactListener, which deletes the contact and finishes the
        // activity.
        mDlg.addButton(getString(StringIds.aP)).setOnClickListener(new DeleteContactListener(this, mDlg));
        mDlg.addDismissButton(getString(StringIds.aN));
        mDlg.show();
    }

    private boolean isEditing() {
        // The name field's enabled flag doubles as the edit-mode flag; EditDisableCallback clears
        // it on an outside tap.
        return nameEdit.isEnabled();
    }

    /**
     * Disables or enables the edit mode
     */
    protected void toggleEditMode() {
        if (isEditing()) {
            nameEdit.setEnabled(false);
            keyboardHelper.clearViews();
        } else {
            // Enabling puts the cursor at the end of the name and shows the keyboard. It then
            // hands keyboardHelper the photo button, the name field and the host's save and cancel
            // buttons, with a callback that disables the name field.
            nameEdit.setEnabled(true);
            nameEdit.requestFocus();
            nameEdit.setSelection(nameEdit.getText().length());

            showKeyboard();
            keyboardHelper.clearViews();
            keyboardHelper.addView(photoButton);
            keyboardHelper.addView(nameEdit);
            keyboardHelper.addView(getContactActivity().getViews().saveButton);
            keyboardHelper.addView(getContactActivity().getViews().cancelButton);
            keyboardHelper.setListener(new EditDisableCallback(this));
        }
    }

    protected void addNewRow() {
        ContactDetail newNumber = new ContactDetail();
        // A blank row of type 2 is marked ADDED and focused with the keyboard shown; if it is left
        // empty, both save paths skip it.
        newNumber.setNumberTypeId(2);
        newNumber.setNumber("");
        addRow(new ChangeRecord(newNumber, ChangeState.ADDED), true);
    }

    /**
     * Loads the fields for the contact being edited.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Rows and photo are reloaded on every start, so row edits not yet saved are replaced by
        // the contact's stored numbers.
        loadFields();

        ContactScreenViews views = getContactActivity().getViews();
        // The host's cancel button gets save(false) and its save button gets save(true).
        views.cancelButton.setOnClickListener(new SaveClickListener(this));
        views.saveButton.setOnClickListener(new SaveAndExitListener(this));
    }

    private void loadFields() {
        if (isNewContact) {
            nameEdit.setText("");
        } else {
            nameEdit.setText(displayNameOf(contact));
        }
        rebuildRows();
        loadPhoto();
    }

    private void unregisterContactReceiver() {
        try {
            getActivity().unregisterReceiver(contactChangeReceiver);
        } catch (Exception e) {
            // Receiver not registered
        }
    }

    /**
     * Returns the display name, or an empty string when the name equals one of the contact's
     * numbers: name '5551234' with a number '5551234' gives ''. A null contact also gives ''.
     */
    private String displayNameOf(Contact contact) {
        if (contact == null) {
            return "";
        } else {
            String mDisplayName = contact.getDisplayName();
            if (mDisplayName != null && contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0) {
                for (Object item : contact.getPhoneNumbers()) {
                    ContactDetail contactDetail = (ContactDetail) item;
                    if (contactDetail != null && contactDetail.getNumber() != null && mDisplayName.equals(contactDetail.getNumber())) {
                        mDisplayName = "";
                        break;
                    }
                }
            }

            return mDisplayName;
        }
    }

    /**
     * Loads or adjusts the photo display.
     */
    private void loadPhoto() {
        // In create mode there is nothing stored yet, so the placeholder is shown.
        if (!isNewContact) {
            setPhoto(ContactManager2.getContactPhoto(getActivity(), contactId));
        } else {
            setPhoto((Bitmap) null);
        }
    }

    /**
     * A null bitmap shows the placeholder with the hint and hides the remove button; a real bitmap
     * does the reverse.
     */
    void setPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
            photoHint.setVisibility(View.INVISIBLE);
            removePhotoButton.setVisibility(View.VISIBLE);
        } else {
            photoView.setImageResource(ChatResources.al);
            photoHint.setVisibility(View.VISIBLE);
            removePhotoButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves the contact changes and decides which action should be performed depending on the need to exit the activity.
     *
     * @param mFinish boolean representing whether the editing is finished or not.
     */
    protected void save(boolean mFinish) {
        // Four cases. Cancel in create mode finishes the activity. Cancel on an existing contact
        // only returns to view mode and writes nothing. Save in create mode stores the contact and
        // shows it by its new id without calling resetToView. Save on an existing contact applies
        // the changes, refreshes them and passes the id to the host before resetToView(true).
        hideKeyboard();
        if (!mFinish && isNewContact) {
            // Canceling editing while creating a new contact should finish the activity.
            getContactActivity().finish();
        } else {
            if (mFinish) {
                if (isNewContact) {
                    String mNewId = saveNewContact();
                    ContactManager2.fetchContactById(mNewId);
                    getContactActivity().showPhoneNumber(mNewId);
                    return;
                } else {
                    ContactUpdateResult mRes = applyChanges();
                    // When the result has both includeFavorites and includeHidden set, its
                    // accountName becomes the contactId used for the refresh and the host below.
                    if (mRes != null && mRes.includeFavorites && mRes.includeHidden) {
                        contactId = mRes.accountName;
                    }
                    ContactManager2.fetchContactById(contactId);
                    getContactActivity().setContactId(contactId);
                }
            }
            getContactActivity().resetToView(mFinish);
        }
    }

    /**
     * Saves the data when creating a new contact.
     *
     * @return the contact id for the newly created contact.
     */
    private String saveNewContact() {
        List numbers = new ArrayList();
        for (ContactFieldEditor editor : (List<ContactFieldEditor>) fieldRows) {
            ChangeState state = editor.change.state;
            // Rows in the ADDED, EDITED or NO_CHANGES state are kept; any other state, such as
            // DELETED or DISCARDED, is skipped.
            if (state != ChangeState.ADDED && state != ChangeState.EDITED && state != ChangeState.NO_CHANGES) {
                continue;
            }

            ContactDetail number = editor.buildResult();
            // A null result or an empty number is dropped, so a blank row from addNewRow adds
            // nothing.
            if (number != null && !TextUtils.isEmpty(number.getNumber())) {
                number = fixRowType(number);
                numbers.add(number);
            }
        }
        String name = nameEdit.getText().toString();

        // A removed photo takes precedence over a picked one; with neither, null is passed.
        Bitmap rawPhoto = !photoRemoved && newPhoto != null ? newPhoto : null;
        return ContactManager2.createContact(getActivity(), name, numbers, rawPhoto);
    }

    /**
     * Changes type -500 to 2 on the same object and returns it; other types pass through, so 3
     * stays 3.
     */
    private ContactDetail fixRowType(ContactDetail number) {
        if (number != null && number.getNumberTypeId() == -500) {
            number.setNumberTypeId(2);
        }
        return number;
    }

    /**
     * Applied contact updates depending on the ChangeState for each number.
     *
     * @return a ContactUpdateResult with the result of the updated contact.
     */
    private ContactUpdateResult applyChanges() {
        // Walks every row once and makes at most one manager call per row, chosen by its state. It
        // then stores or deletes the photo and finally renames. lastResult keeps the last
        // number-update result, and a rename replaces it.
        ContactUpdateResult lastResult = null;
        boolean deleted = false;
        for (ContactFieldEditor editor : (List<ContactFieldEditor>) fieldRows) {
            ChangeRecord change = editor.change;
            if (change.state == ChangeState.DISCARDED) {
                LogFactory.log("-- Discarded");
            } else if (change.state == ChangeState.DELETED) {
                LogFactory.log("-- Deleted");
                deleted = true;
                ContactManager2.deleteContactNumber(getActivity(), contactId, change.contact);
            } else if (change.state == ChangeState.ADDED) {
                LogFactory.log("-- Added");
                ContactDetail number = editor.buildResult();
                // ADDED rows with an empty number are skipped.
                if (!TextUtils.isEmpty(number.getNumber())) {
                    number = fixRowType(number);
                    ContactManager2.addContactNumber(getActivity(), contactId, number);
                }
            } else {
                // EDITED and NO_CHANGES rows both land here; only rows whose number or type
                // differs from the original are written.
                ContactDetail oldNumber = change.contact;
                ContactDetail newNumber = editor.buildResult();
                if (isRowChanged(oldNumber, newNumber)) {
                    lastResult = ContactManager2.updateContactNumber(getActivity(), contactId, oldNumber, newNumber);
                }
            }
        }

        // Removal is checked first. A newly picked photo is written and then cleared, so a second
        // save does not write it again.
        if (photoRemoved) {
            ContactManager2.deleteContactPhoto(getActivity(), contactId);
        } else if (newPhoto != null) {
            ContactManager2.saveContactPhoto(getActivity(), contactId, newPhoto);
            newPhoto = null;
        }

        // Finish the activity if no numbers are left after a deletion
        if (deleted) {
            // The provider is queried after every row is handled, so numbers added in the same
            // pass count as remaining. The early return also skips the rename.
            List remainingNumbers = ContactManager2.getPhoneNumbersFromProvider(getActivity(), contactId);
            if (remainingNumbers == null || remainingNumbers.isEmpty()) {
                getContactActivity().finish();
                return null;
            }
        }

        String newName = nameEdit.getText().toString();
        // The field is compared with displayNameOf rather than the raw name, so a name shown as an
        // empty field because it equals a number is not renamed to empty.
        if (newName != null && !newName.equals(displayNameOf(contact))) {
            lastResult = ContactManager2.updateContactName(getActivity(), contactId, newName);
        }

        return lastResult;
    }

    /**
     * Determines if a ContactDetail changed or not.
     *
     * @param oldNumber Contact detail before being modified.
     * @param newNumber Contact detail after being modified.
     * @return true if the ContactDetail changed, false otherwise.
     */
    private boolean isRowChanged(ContactDetail oldNumber, ContactDetail newNumber) {
        // True when the type id differs, or when the old number is non-null and differs from the
        // new one. With a null old number only the type counts, so old null/2 against new '555'/2
        // gives false.
        return (oldNumber.getNumber() != null && !oldNumber.getNumber().equals(newNumber.getNumber())) ||
                oldNumber.getNumberTypeId() != newNumber.getNumberTypeId();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when nothing has focus; the resulting exception is
            // swallowed so the save continues.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // Failed to hide keyboard
        }
    }

    private void addRow(ChangeRecord change, boolean focus) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The row is inflated without attaching it, then its view and its editor are appended to
        // both lists so their indexes stay aligned.
        View view = inflater.inflate(LayoutIds.az, fieldsContainer, false);
        ContactFieldEditor editor = new ContactFieldEditor(this, view, change, focus);
        fieldsContainer.addView(view);
        fieldRows.add(editor);
        if (focus) {
            editor.focusInput();
            showKeyboard();
        }
    }

    private void rebuildRows() {
        // Views and editors are cleared together so indexes stay aligned. Outside create mode,
        // a null contact gives no rows, otherwise its number list must be non-null. Every row
        // starts as NO_CHANGES.
        fieldsContainer.removeAllViews();
        fieldRows.clear();

        List numbers;
        if (isNewContact) {
            numbers = new ArrayList();
            ContactDetail newNumber = new ContactDetail();
            newNumber.setNumber(phoneNumber);
            newNumber.setNumberTypeId(2);
            numbers.add(newNumber);
        } else {
            numbers = contact != null ? contact.getPhoneNumbers() : new ArrayList();
        }

        for (Object number1 : numbers) {
            ContactDetail number = (ContactDetail) number1;
            ChangeRecord change = new ChangeRecord(number, ChangeState.NO_CHANGES);
            addRow(change, false);
        }
    }

    static int typeToIndex(int type) {
        // A known type maps to its list position. Type 0 maps to 0 and any other unknown type to
        // the position of 7, so 5 gives 3. This matches buildTypeOptions, where index 0 is the
        // extra type-0 item and index 3 holds the unknown type.
        int index = typeCodes.indexOf(Integer.valueOf(type));
        if (index == -1) {
            if (type == 0) {
                // Default to the first entry
                index = 0;
            } else {
                // Default to the entry of type 7
                index = typeCodes.indexOf(Integer.valueOf(7));
            }
        }
        return index;
    }

    /**
     * Builds the options list for a new contact type depending on the type number passed as an argument.
     */
    List buildTypeOptions(int typeNumber, String value) {
        // Type 0 gets an extra first item labelled with the given value. The last item is type 7,
        // or the given type itself when it is not 0, 1, 2, 3 or 7, under the same label. So 5
        // gives types 1, 2, 3, 5, and 0 gives 0, 1, 2, 3, 7.
        List typeNumbers = new ArrayList();
        if (typeNumber == 0) {
            typeNumbers.add(new ContactFieldItem(0, value));
        }
        typeNumbers.add(new ContactFieldItem(1, AppConfig.resources.getString(StringIds.c)));
        typeNumbers.add(new ContactFieldItem(2, AppConfig.resources.getString(StringIds.e)));
        typeNumbers.add(new ContactFieldItem(3, AppConfig.resources.getString(StringIds.n)));
        if (typeNumber == 0 || typeNumber == 7 || typeNumber == 1 || typeNumber == 2 || typeNumber == 3) {
            typeNumbers.add(new ContactFieldItem(7, AppConfig.resources.getString(StringIds.g)));
        } else {
            typeNumbers.add(new ContactFieldItem(typeNumber, AppConfig.resources.getString(StringIds.g)));
        }
        return typeNumbers;
    }

    public void removeRow(ContactFieldEditor editor) {
        // The editor is only hidden and stays in fieldRows and in the container, so the save loops
        // still read its change state; an editor not in the list is ignored.
        int index = fieldRows.indexOf(editor);
        if (index != -1) {
            editor.hide();
        }
    }

    private void retryImageSource() {
        // Relaunches whichever source was started last, as recorded in ImageUtils.imageCount; any
        // other value does nothing.
        if (ImageUtils.imageCount == 1359)
            launchCamera();
        else if (ImageUtils.imageCount == 1347)
            launchGalleryPicker();
    }

    final void launchCamera() {
        // The MediaStore row inserted here gives the camera its output URI. It is kept in
        // ImageUtils.mediaUri so the 1359 result branch can crop or delete it, and imageCount
        // records this source for retryImageSource.
        ImActionNames.avatarsEnabled = true;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "tempFile.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ImageUtils.mediaUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        ImageUtils.imageCount = 1359;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.mediaUri);

        startActivityForResult(intent, 1359);
    }

    final void launchGalleryPicker() {
        ImActionNames.avatarsEnabled = true;
        ImageUtils.imageCount = 1347;
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // EXTRA_LOCAL_ONLY is added only on API level 11 or higher.
        if (DeviceUtils.isApiLevelAtLeast(11))
            photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(photoPickerIntent, 1347);
    }

    void showMessage(String mmessage) {
        // Nothing is shown once the fragment is detached or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            new MessageDialog(getActivity(), mmessage).show();
        }
    }

    protected void showPhotoOptions() {
        String[] mPhotoOptions = {getString(StringIds.fF), getString(StringIds.bC)};
        MessageDialog mDialog = new MessageDialog(getActivity(), getString(StringIds.fn), "");
        mDialog.addDismissButton(getString(StringIds.aN));
        // The listener gets the same option array and matches the chosen text against the two
        // strings, not the position.
        mDialog.addList(mPhotoOptions).setOnItemClickListener(new PhotoOptionClickListener(this, mDialog, mPhotoOptions));
        mDialog.show();
    }

    protected void showSourceMenu() {
        String[] mSourceMenu = {getString(StringIds.gy), getString(StringIds.fT)};
        MessageDialog mDialog = new MessageDialog(getActivity(), getString(StringIds.fn), "");
        mDialog.addDismissButton(getString(StringIds.aN));
        mDialog.addList(mSourceMenu).setOnItemClickListener(new SourceOptionClickListener(this, mDialog, mSourceMenu));
        mDialog.show();
    }

    public boolean isExistingFile(Uri currImageURI) {
        // Returns false with a toast when the URI yields no path or the path names no existing
        // file.
        boolean mRetVal = true;
        String mMediaFilePath = ImageUtils.getFilePath(currImageURI);
        if (!TextUtils.isEmpty(mMediaFilePath)) {
            File mFileIcon = new File(mMediaFilePath);
            if (!mFileIcon.exists()) {
                mRetVal = false;
                Toast.makeText(getActivity(), StringIds.fP, Toast.LENGTH_SHORT).show();
            }
        } else {
            mRetVal = false;
            Toast.makeText(getActivity(), StringIds.fP, Toast.LENGTH_SHORT).show();
        }

        return mRetVal;
    }

    /**
     * Takes the text after the last '.' of the last path segment: 'a/b/photo.jpg' gives 'jpg'. A
     * name without a dot comes back whole, and a null path is caught and gives null.
     */
    public static String getFileExtension(String path) {
        String ext = null;
        try {
            String[] noExtension = path.split("/");
            String fName = noExtension[noExtension.length - 1];
            String[] fExt = fName.split("\\.");
            ext = fExt[fExt.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }

    public boolean isSupportedVideo(Uri currImageURI) {
        // Returns false with a toast when the extension is mp4, 3gp, mkv, webm or ts in any case,
        // or when no path or extension is found. Any other extension returns true, including a
        // whole dotless name.
        boolean mRetVal = true;
        String mMediaFilePath = ImageUtils.getFilePath(currImageURI);
        if (!TextUtils.isEmpty(mMediaFilePath)) {
            String ext = getFileExtension(mMediaFilePath);
            if (!TextUtils.isEmpty(ext)) {
                if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("mkv") || ext.equalsIgnoreCase("webm") || ext.equalsIgnoreCase("ts")) {
                    mRetVal = false;
                    Toast.makeText(getActivity(), StringIds.fQ, Toast.LENGTH_SHORT).show();
                }
            } else {
                mRetVal = false;
                Toast.makeText(getActivity(), StringIds.fQ, Toast.LENGTH_SHORT).show();
            }
        } else {
            mRetVal = false;
            Toast.makeText(getActivity(), StringIds.fQ, Toast.LENGTH_SHORT).show();
        }
        return mRetVal;
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogFactory.log("On activity result:  " + this.toString());
        // Three request codes chain together: 1359 and 1347 each produce an image URI that goes to
        // startCrop, and 1360 returns from the crop. ImageUtils.fileUri is set before cropping so
        // the crop result can load or delete that same image.
        switch (requestCode) {
            case 1359:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = null;
                    try {
                        // The camera wrote to mediaUri, so the returned intent is not read; a
                        // missing URI shows a toast and relaunches the last source.
                        selectedImageUri = ImageUtils.mediaUri;
                        if (selectedImageUri != null) {
                            ImageUtils.fileUri = selectedImageUri;
                            startCrop(getRealPathFromUri(selectedImageUri), selectedImageUri.toString());
                        } else {
                            Toast.makeText(getActivity(), StringIds.gx, Toast.LENGTH_SHORT).show();
                            retryImageSource();
                        }
                    } catch (Exception e) {
                        ImActionNames.avatarsEnabled = false;
                        e.printStackTrace();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ImActionNames.avatarsEnabled = false;
                    // A cancelled capture deletes the MediaStore row that launchCamera inserted.
                    Uri selectedImageUri = ImageUtils.mediaUri;
                    if (selectedImageUri != null) {
                        ImageUtils.deleteMediaStoreImage(selectedImageUri.toString());
                    }
                }
                break;

            case 1347:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri selectedImageUri = data.getData();
                        if (selectedImageUri != null) {

                            // A missing file or a video extension relaunches the last source;
                            // otherwise the picked file is copied and the copy is cropped.
                            if (!isExistingFile(selectedImageUri))
                                retryImageSource();
                            else if (!isSupportedVideo(selectedImageUri))
                                retryImageSource();
                            else {
                                Uri imageUri = ImageUtils.copyFileFromUri(getActivity(), selectedImageUri);
                                if (imageUri != null) {
                                    ImageUtils.fileUri = imageUri;
                                    startCrop(getRealPathFromUri(imageUri), imageUri.toString());
                                } else {
                                    Toast.makeText(getActivity(), StringIds.fR, Toast.LENGTH_SHORT).show();
                                    retryImageSource();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), StringIds.fR, Toast.LENGTH_SHORT).show();
                            retryImageSource();
                        }
                    } catch (OutOfMemoryError e) {
                        ImActionNames.avatarsEnabled = false;
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(StringIds.fj), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        ImActionNames.avatarsEnabled = false;
                        e.printStackTrace();
                        if (e instanceof FileNotFoundException) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(StringIds.fj), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "File can't be sent", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    ImActionNames.avatarsEnabled = false;
                }
                break;

            case 1360:
                if (resultCode == Activity.RESULT_OK) {
                    ImActionNames.avatarsEnabled = false;
                    // The picture is loaded from ImageUtils.fileUri rather than from the returned
                    // path; the path only has to be present.
                    String image_path = data.getStringExtra("image-path");
                    if (image_path != null) {
                        Uri imageUri = ImageUtils.fileUri;
                        if (imageUri != null) {
                            setProfilePicture(imageUri);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled crop deletes the image at fileUri and reopens the last source so
                    // the user can pick again.
                    Uri imageUri = ImageUtils.fileUri;
                    if (imageUri != null)
                        ImageUtils.deleteMediaStoreImage(imageUri.toString());

                    retryImageSource();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handling is posted so it runs after this callback returns, on the looper of the thread
        // that created the Handler.
        final Handler handler = new Handler();
        handler.post(new PendingResultRunnable(this, requestCode, resultCode, data));
    }

    private void setProfilePicture(Uri imageUri) {
        LogFactory.log("Set profile pic: " + imageUri);
        if (imageUri != null) {
            Bitmap profileBitmap = null;

            try {
                profileBitmap = ImageUtils.loadRotatedBitmap(imageUri, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If loading fails, the shown photo, newPhoto and photoRemoved stay as they were.
            if (profileBitmap != null) {
                profileBitmap = ImageUtils.scaleToFit(profileBitmap);
                LogFactory.log("Bitmap::::: " + profileBitmap);
                newPhoto = profileBitmap;
                photoRemoved = false;
                setPhoto(newPhoto);
            }
        }
    }

    /**
     * Sends the intent to perform the crop action with the bitmap available at the specified paths
     */
    private void startCrop(String image_path, String image_uri) {
        // The crop screen receives both path and URI, a 1:1 aspect and the scale flag; its result
        // comes back under 1360.
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", image_path);
        intent.putExtra("image-uri", image_uri);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("LangLocale", AppConfig.appLanguage2);
        startActivityForResult(intent, 1360);
    }

    public String getRealPathFromUri(Uri contentUri) {
        // Returns the DATA column of the first row the resolver gives for this URI.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
