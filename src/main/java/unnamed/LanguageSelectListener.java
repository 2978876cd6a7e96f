/*
 * Platform-dialog form of the language choice: the clicked index picks a value from
 * languageValues, the dialog closes, and select applies the value.
 */
package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Language choice (dialog 22, platform dialog): a language other than the current one is applied
 * and stored.
 */
public class LanguageSelectListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;
	final String currentLanguage;
	final String[] languageValues;

	public LanguageSelectListener(UserProfileActivity activity, String currentLanguage, String[] languageValues) {
		this.activity = activity;
		this.currentLanguage = currentLanguage;
		this.languageValues = languageValues;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		select(activity, currentLanguage, languageValues[which]);
	}

	static void select(UserProfileActivity activity, String currentLanguage, String language) {
		// Case is ignored, so "EN" against "en" counts as the current language and changeLanguage
		// is not called; a null currentLanguage never matches, so any pick is applied.
		if (!language.equalsIgnoreCase(currentLanguage)) {
			activity.changeLanguage(language);
		}
	}
}
