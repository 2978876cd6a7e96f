/*
 * Runnable whose run simply calls the static pjsua.d binding method.
 */
package unnamed;

import org.pjsip.pjsua.pjsua;

final class PjsuaShutdownRunnable implements Runnable {
    @Override
    public void run() {
        pjsua.d();
    }
}
