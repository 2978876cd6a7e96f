package tj.tcell.client.android.phone.common.ui.utils;

/**
 * Base of the screens opened from the main tabs and menus (profile, about, contacts, call details
 * ...): a FragmentActivity shown in the language chosen in the settings.
 */
public class BaseTopLevelActivity extends LanguageAwareFragmentActivity {
}
