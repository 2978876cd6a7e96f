/*
 * Switches the shared AppConfig.contactDataManager into in-call mode and back through two static
 * calls that hold no state of their own.
 */
package tj.tcell.client.android.common.src.stack;

import unnamed.AppConfig;

public class StackAudioSettingsManager
{

    public static void adjustAudioSettingsForCall()
    {
        AppConfig.contactDataManager.enterInCallMode();
    }

    public static void revertAudioSettings()
    {
        AppConfig.contactDataManager.exitInCallMode();
    }
}
