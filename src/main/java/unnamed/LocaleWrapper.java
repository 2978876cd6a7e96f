package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives an activity a base context whose resources are in a chosen language.
 */
public class LocaleWrapper extends ContextWrapper {

    public LocaleWrapper(Context base) {
        super(base);
    }

    /**
     * Returns a context like base but configured for locale, which also becomes the default
     * locale of the process. A locale without a language (no language saved yet) leaves base as
     * it is.
     */
    public static ContextWrapper wrap(Context base, Locale locale) {
        if (locale.getLanguage().isEmpty()) {
            return new LocaleWrapper(base);
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LocaleWrapper(base.createConfigurationContext(configuration));
    }
}
