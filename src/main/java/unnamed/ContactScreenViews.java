package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The header views of the contact screen that its fragments reach: the name and detail lines,
 * the cancel and save buttons of edit mode, and the edit area of view mode.
 */
public class ContactScreenViews extends ContactViewBinding {
	public final TextView nameView;
	public final TextView detailView;
	public final Button cancelButton;
	public final Button saveButton;
	public final View editView;

	public ContactScreenViews(TextView nameView, TextView detailView, Button cancelButton, Button saveButton, View editView) {
		super(nameView, detailView, cancelButton, saveButton, editView);
		this.nameView = nameView;
		this.detailView = detailView;
		this.cancelButton = cancelButton;
		this.saveButton = saveButton;
		this.editView = editView;
	}
}
