/*
 * Builds a table indexed by CfwMode ordinal that maps ALWAYS to 1, DISABLED to 2 and REGISTERED to
 * 3, leaving any other slot 0. Each try catches NoSuchFieldError, so a constant missing at runtime
 * leaves its slot 0 instead of failing class initialization.
 */
package unnamed;

// Ordinal lookup used when switching over ActivationMode.
public class SettingsSwitchMap {
	public static final int[] $SwitchMap$unnamed$ActivationMode = new int[CfwMode.values().length];

	static {
		try {
			$SwitchMap$unnamed$ActivationMode[CfwMode.ALWAYS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ActivationMode[CfwMode.DISABLED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ActivationMode[CfwMode.REGISTERED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
