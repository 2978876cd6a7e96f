/*
 * Drives one editable phone-number row. It fills the row's type label and number field from a
 * ChangeRecord, opens a single-choice dialog of type options when the label is tapped, and asks
 * the owning fragment to remove the row when anything else wired to it is tapped. selectedIndex
 * links the shown label, the dialog's checked item and buildResult; ChoiceClickListener passes
 * dialog picks back through selectItem. buildResult copies the current inputs into a new
 * ContactDetail and leaves the recorded one unchanged.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

class ContactFieldEditor implements View.OnClickListener {


    ChangeRecord change;
    final ContactEditFragment owner;
    private ArrayAdapter adapter;
    private EditText nameInput;
    private View view;
    private int selectedIndex;
    private TextView selectedText;
    private List items;

    public ContactFieldEditor(ContactEditFragment owner, View view,
            ChangeRecord change, boolean focus)
    {
        this.owner = owner;
        selectedIndex = -1;
        this.view = view;
        this.change = change;
        this.view.findViewById(ViewIds.removeButton).setOnClickListener(this);
        selectedText = (TextView)view.findViewById(ViewIds.typeSelector);
        items = owner.buildTypeOptions(change.contact
                .getNumberTypeId(), change.contact.getNumberTypeLabel());
        adapter = new ArrayAdapter(owner.getActivity(),
                android.R.layout.simple_list_item_1, items);
        selectedText.setOnClickListener(this);
        int idx = ContactEditFragment.typeToIndex(change.contact.getNumberTypeId());
        // If typeToIndex returns -1 because the type is not among the options, the first option is
        // shown, so items must not be empty or get(0) throws.
        selectItem(idx == -1 ? 0 : idx);
        nameInput = (EditText)this.view.findViewById(ViewIds.numberInput);
        nameInput.setText(change.contact.getNumber());
    }

    public ContactDetail buildResult()
    {
        ContactDetail contact = new ContactDetail();
        contact.setNumber(nameInput.getText().toString());
        if(selectedIndex == -1)
            selectedIndex = 0;
        ContactFieldItem item = (ContactFieldItem)items.get(selectedIndex);
        contact.setNumberTypeId(item.typeId);
        contact.setNumberTypeLabel(item.label);
        return contact;
    }

    public void focusInput()
    {
        nameInput.requestFocus();
    }

    public void onClick(View view1)
    {
        // The type label and the remove button share this listener, so any view other than the
        // label counts as the remove button.
        if(view1 == selectedText)
            showChoiceDialog();
        else
            owner.removeRow(this);
    }

    final void selectItem(int idx)
    {
        selectedIndex = idx;
        ContactFieldItem item = (ContactFieldItem)items.get(selectedIndex);
        selectedText.setText(item.label);
    }

    private void showChoiceDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
        // The dialog opens with the current selection checked.
        builder.setSingleChoiceItems(adapter, selectedIndex, new ChoiceClickListener(this));
        builder.create().show();
    }

    public void hide()
    {
        // The record's state changes first (ADDED becomes DISCARDED, others DELETED), and then
        // GONE hides the row so it no longer takes layout space.
        change.discard();
        view.setVisibility(View.GONE);
    }
}
