/*
 * Looks up a contact by the digits currently in the dialer's number field and updates the caller
 * display to match. doInBackground stores the found contact in lookupResult and returns its
 * display name, or an empty string. onPostExecute reads both values on the UI thread. An empty
 * name shows the add-contact icon and clears the photo and text. A found name hides the icon and
 * shows the name in black.
 */
package unnamed;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Looks up the contact for the entered number and updates the dialer's display.
 */
public class NumberLookupTask extends AsyncTask<Void, String, String> {

    //~ Instance fields

    final TwelveKeyDialer dialer;
    /**
     * Written in doInBackground and read in updateLookupDisplay. Whenever the returned name is
     * non-empty this is non-null, which the else branch relies on.
     */
    Contact lookupResult = null;

    //~ Constructors

    /**
     * Creates a new NumberLookupTask object.
     */
    public NumberLookupTask(TwelveKeyDialer tkd) {
        dialer = tkd;
    }

    //~ Methods

    @Override
    protected String doInBackground(Void... voids) {
        String lookupNumber;
        lookupNumber = TwelveKeyDialer.getNumberField(dialer).getText().toString();

        lookupResult = ContactManager2.findContactByNumber(lookupNumber);
        // A missing contact becomes an empty string, which updateLookupDisplay treats the same as
        // a contact with an empty or null name.
        return lookupResult != null ? lookupResult.getDisplayName() : "";
    }

    @Override
    protected void onPostExecute(String result) {
        updateLookupDisplay(result);
    }

    protected void updateLookupDisplay(String result) {
        super.onPostExecute(result);

        if (TextUtils.isEmpty(result)) {
            // Fades the icon in only if it is not already visible, so repeated lookups with no
            // match do not restart the animation.
            if (TwelveKeyDialer.getAddContactIcon(dialer).getVisibility() != View.VISIBLE) {
                // API level 12 and above animate alpha from 0 to 1 over 400 ms; older levels just
                // show the icon.
                if (android.os.Build.VERSION.SDK_INT >= 12) {
                    TwelveKeyDialer.getAddContactIcon(dialer).setAlpha(0.f);
                    TwelveKeyDialer.getAddContactIcon(dialer).setVisibility(View.VISIBLE);
                    // Clearing the listener stops an earlier LookupFadeOutListener from hiding the
                    // icon when this fade-in ends.
                    TwelveKeyDialer.getAddContactIcon(dialer).animate().alpha(1.f).setDuration(400).setListener(null);
                } else {
                    TwelveKeyDialer.getAddContactIcon(dialer).setVisibility(View.VISIBLE);
                }
            }

            TwelveKeyDialer.getContactPhoto(dialer).setVisibility(View.INVISIBLE);
            TwelveKeyDialer.getDisplayText(dialer).setText("");
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 12) {
                // Fades the icon out over 400 ms; LookupFadeOutListener then marks it INVISIBLE
                // once the animation ends.
                TwelveKeyDialer.getAddContactIcon(dialer).animate().alpha(0.f).setDuration(400).setListener(
                    new LookupFadeOutListener(this));
            } else {
                TwelveKeyDialer.getAddContactIcon(dialer).setVisibility(View.INVISIBLE);
            }

            // GONE, unlike INVISIBLE, gives up the photo's layout space when the number type is
            // unknown.
            if (lookupResult.hasKnownNumberType()) {
                TwelveKeyDialer.getContactPhoto(dialer).setVisibility(View.VISIBLE);
            } else {
                TwelveKeyDialer.getContactPhoto(dialer).setVisibility(View.GONE);
            }

            TwelveKeyDialer.getDisplayText(dialer).setText(result);
            TwelveKeyDialer.getDisplayText(dialer).setTextColor(Color.BLACK);
        }
    }
}
