/*
 * Themed form of dialog 22's language list: a tapped row closes the dialog, then its value goes to
 * LanguageSelectListener.select, which the platform form shares.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Language choice (dialog 22): closes the dialog and applies the picked language.
 */
public class LanguageItemClickListener implements AdapterView.OnItemClickListener {
	final UserProfileActivity activity;
	final String currentLanguage;
	final Dialog dialog;
	/**
	 * Indexed by row position, so it must hold one value per row in the same order; an array
	 * shorter than the list throws on the last rows.
	 */
	final String[] languageValues;

	public LanguageItemClickListener(UserProfileActivity activity, String currentLanguage, Dialog dialog, String[] languageValues) {
		this.activity = activity;
		this.currentLanguage = currentLanguage;
		this.dialog = dialog;
		this.languageValues = languageValues;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		LanguageSelectListener.select(activity, currentLanguage, languageValues[position]);
	}
}
