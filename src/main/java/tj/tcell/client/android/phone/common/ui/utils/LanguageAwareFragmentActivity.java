/*
 * Activities extending this one get their base context wrapped in the locale from the stored
 * "Language" setting before the framework attaches it.
 */
package tj.tcell.client.android.phone.common.ui.utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import java.util.Locale;

import unnamed.SettingsManager;
import unnamed.LocaleWrapper;

public class LanguageAwareFragmentActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The comparison is strictly greater, so API level O itself takes the else branch and
        // keeps the unwrapped context.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            String langCode = SettingsManager.getStringUpper("Language");
            super.attachBaseContext(LocaleWrapper.wrap(base, new Locale(langCode)));
        } else {
            super.attachBaseContext(base);
        }
    }
}
