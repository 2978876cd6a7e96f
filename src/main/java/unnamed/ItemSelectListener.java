package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.contacts.ContactFilterActivity;

/**
 * An item of the filter screen's menu dialog (themed form): closes the dialog and acts as
 * ItemClickListener does.
 */
public class ItemSelectListener implements AdapterView.OnItemClickListener {

	final ContactFilterActivity activity;
	final Dialog dialog;

	public ItemSelectListener(ContactFilterActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		ItemClickListener.choose(activity, position);
	}
}
