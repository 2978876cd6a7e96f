/*
 * Lookup tables that map enum ordinals to small case numbers for switch statements: CallState
 * ACTIVE maps to 1 and ACTIVE_VIDEO to 2, and in the array named for SignOutReason,
 * RegistrationErrorCode USER_SIGNED_IN_ELSEWHERE maps to 1. Every other ordinal stays 0.
 */
package unnamed;

// Ordinal lookup tables for switches over CallState and SignOutReason.
public class EnumSwitchMapHolder {
    static final int[] $SwitchMap$unnamed$CallState = new int[CallState.values().length];
    public static final int[] $SwitchMap$unnamed$SignOutReason;

    static {
        // Each assignment catches NoSuchFieldError, so a constant that is absent at run time
        // leaves its slot at 0 instead of failing class initialisation.
        try {
            $SwitchMap$unnamed$CallState[CallState.ACTIVE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$CallState[CallState.ACTIVE_VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$SignOutReason = new int[RegistrationErrorCode.values().length];
        try {
            $SwitchMap$unnamed$SignOutReason[RegistrationErrorCode.USER_SIGNED_IN_ELSEWHERE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
