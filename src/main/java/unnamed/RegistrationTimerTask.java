/*
 * Timer task that, when it fires, cancels the registration in progress and then resets the
 * registration timer.
 */
package unnamed;

import java.util.TimerTask;

class RegistrationTimerTask extends TimerTask {

    @Override
    public void run() {
        RegistrationManager.logInfo("startRegistrationTimerTask", "entered");

        RegistrationManager.cancelRegistration();
        RegistrationManager.resetRegistrationTimer();
    }
}
