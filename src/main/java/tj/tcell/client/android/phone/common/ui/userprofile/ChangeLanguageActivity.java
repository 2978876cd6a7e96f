/*
 * Shows a single-choice list of the app's languages, checks the row whose code matches the stored
 * "Language" setting, and applies the chosen locale before closing. The list is rebuilt on every
 * resume from two resource arrays read in step: one holds display-name keys and the other holds
 * language codes. The codes are kept in a field so that a click can map its list position back to
 * a code. While no account is registered the list gets no adapter and stays empty.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.application.MyApplication;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.CallManager;
import unnamed.Utils;
import unnamed.ArrayIds;
import unnamed.RegistrationManager;
import unnamed.CallStateManager;
import unnamed.ChangeLanguageKillReceiver;
import unnamed.LanguageAdapter;
import unnamed.LanguageItem;
import unnamed.LayoutIds;
import unnamed.RegistrationState;
import unnamed.ResourceLookup;
import unnamed.SettingsManager;
import unnamed.StringIds;
import unnamed.ViewIds;

public class ChangeLanguageActivity extends ListActivity {
    private TextView titleView;
    private Context context;
    /**
     * Filled by buildLanguageItems and read by onListItemClick, so it stays null until the list
     * has been built in onResume. Entry i is the code for row i.
     */
    String[] languageCodes = null;
    private BroadcastReceiver killReceiver = new ChangeLanguageKillReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.changeLanguage);
        titleView = (TextView) findViewById(ViewIds.texTtTitle);
        titleView.setText(StringIds.changeLanguageTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerKillReceiver();
        if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
            try {
                // The call screen is refreshed for the foreground call's index only when at least
                // one native call exists and a foreground call is known. Any exception here is
                // dropped, so the list below is still built.
                if (pjsua.call_get_count() > 0 && CallManager.foregroundCall != null) {
                    CallStateManager.updateScreen(CallManager.foregroundCall.getCallIndex());
                }
            } catch (Exception e) {
            }
        }
        populateList();
    }

    private void populateList() {
        ArrayList languages = buildLanguageItems();
        LanguageAdapter testimonialsAdapter = new LanguageAdapter(this, this, languages);
        // Without a registered account the adapter is cleared, so no rows show and no click can
        // reach onListItemClick.
        if (AccountManager.registeredAccount != null) {
            this.setListAdapter(testimonialsAdapter);
        } else {
            this.setListAdapter(null);
        }
        ListView view = this.getListView();

        view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        view.setItemsCanFocus(false);
        view.setFocusable(true);
        view.setClickable(true);
    }

    private ArrayList buildLanguageItems() {

        ArrayList langItems = new ArrayList();
        String settingsLang = SettingsManager.getStringUpper("Language");
        String[] langs = getResources().getStringArray(ArrayIds.languageNameKeys);
        languageCodes = getResources().getStringArray(ArrayIds.languageCodes);
        String[] result = new String[langs.length];
        // The loop runs over the name-key array, so the code array must have at least as many
        // entries; index i pairs name i with code i.
        for (int i = 0; i < langs.length; i++) {
            // Each entry is a string resource name that is first resolved to its id and then to
            // text through AppConfig.resources.
            result[i] = AppConfig.resources.getString(ResourceLookup.getStringId(langs[i]));
            // The comparison ignores case, so a stored "RU" checks the row whose code is "ru".
            boolean isChecked = settingsLang.equalsIgnoreCase(languageCodes[i]);
            langItems.add(new LanguageItem(this, languageCodes[i], result[i], isChecked));
        }
        return langItems;
    }

    private void registerKillReceiver() {
        IntentFilter filter = new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION");
        registerReceiver(killReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.scheduleIdleTimeout(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(killReceiver);
        MyApplication.bringInCallToFront(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes the code array directly, which works because rows were added in
        // array order.
        Utils.applyLocale(languageCodes[position]);
        finish();
    }


}
