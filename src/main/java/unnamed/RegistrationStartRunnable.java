/*
 * Registers the last used account again when its name is non-empty; any exception during
 * registration is printed and swallowed.
 */
package unnamed;

import android.text.TextUtils;

final class RegistrationStartRunnable implements Runnable {
    @Override
    public void run() {
        try {
            String lastUser = AccountManager.lastAccount;
            if (!TextUtils.isEmpty(lastUser)) {
                RegistrationManager.registerAccount(lastUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
