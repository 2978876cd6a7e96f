package unnamed;

import android.os.AsyncTask;

/**
 * A simple AsyncTask which passes a string and an {@link Account} to {@link RegistrationManager}
 * upon execution of its doInBackground method. Parameters are optional.
 */
final class BackgroundCallTask extends AsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... param) {
        String userName = null;
        Account account = null;

        // Both values are read only when at least two params are given. Otherwise
        // registerWithAccount receives nulls, and extra params are ignored.
        if (param != null && param.length >= 2) {
            userName = (String) param[0];
            account = (Account) param[1];
        }

        RegistrationManager.registerWithServerConfig(userName, account);

        return null;
    }
}
