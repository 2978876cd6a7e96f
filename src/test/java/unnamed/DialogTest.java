package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tj.tcell.client.android.phone.common.ui.utils.LanguageAwareFragmentActivity;

/** The app's own dialogs over a screen, and the chosen language on the next screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    private static FragmentActivity screen() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static String text(MessageDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void messageDialogShowsItsTextsAndButtonsReachTheirListeners() {
        FragmentActivity activity = screen();
        MessageDialog dialog = new MessageDialog(activity, "Delete chat", "Delete all messages?");
        final int[] clicks = {0};
        Button delete = dialog.addButton("Delete");
        delete.setOnClickListener(v -> clicks[0]++);
        dialog.addDismissButton("Cancel");
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("Delete chat", text(dialog, ViewIds.title));
        assertEquals("Delete all messages?\n", text(dialog, ViewIds.message));
        TableRow row = (TableRow) dialog.findViewById(ViewIds.buttonRow);
        assertEquals(2, row.getChildCount());
        assertEquals("Cancel", ((Button) row.getChildAt(1)).getText().toString());

        delete.performClick();
        assertEquals(1, clicks[0]);
        assertTrue(dialog.isShowing());
        row.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());

        // the one-message form: app title and a dismiss button that closes it
        MessageDialog notice = new MessageDialog(activity, "No connection");
        notice.show();
        assertEquals(AppConfig.appTitle, text(notice, ViewIds.title));
        Button dismiss = (Button) ((TableRow) notice.findViewById(ViewIds.buttonRow)).getChildAt(0);
        assertEquals(activity.getString(StringIds.dismissText), dismiss.getText().toString());
        dismiss.performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void progressDialogShowsAndIsDismissed() {
        TitleMessageDialog progress = new TitleMessageDialog(screen(), null, "Please wait");
        progress.show();
        assertTrue(progress.isShowing());
        assertEquals(View.GONE, progress.findViewById(ViewIds.dialogTitle).getVisibility());
        assertEquals("Please wait",
                ((TextView) progress.findViewById(ViewIds.dialogMessage)).getText().toString());
        progress.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void languageChosenInSettingsAppliesToNextScreen() {
        // what ChangeLanguageActivity does on a click
        Utils.applyLocale("ru");
        LanguageAwareFragmentActivity next =
                Robolectric.buildActivity(LanguageAwareFragmentActivity.class).setup().get();
        assertEquals("ru", next.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // the system puts the application back in the device's language (a configuration
        // change): a screen opened then still takes the saved language in attachBaseContext
        Resources app = RuntimeEnvironment.getApplication().getResources();
        Configuration english = new Configuration(app.getConfiguration());
        english.setLocale(Locale.ENGLISH);
        app.updateConfiguration(english, app.getDisplayMetrics());
        Locale.setDefault(Locale.ENGLISH);
        next = Robolectric.buildActivity(LanguageAwareFragmentActivity.class).setup().get();
        assertEquals("ru", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
