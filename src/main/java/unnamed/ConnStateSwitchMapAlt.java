/*
 * The same ordinal-to-case table as ConnStateSwitchMap, except that DATA_CONNCTD maps to 2 and
 * WIFI_CONNCTD to 3, so the two tables disagree for those states.
 */
package unnamed;

class ConnStateSwitchMapAlt {
	static final int[] $SwitchMap$unnamed$ConnectionState = new int[ConnectionState.values().length];

	static {
		try {
			$SwitchMap$unnamed$ConnectionState[ConnectionState.NO_CONNCTN.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ConnectionState[ConnectionState.DATA_CONNCTD.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$unnamed$ConnectionState[ConnectionState.WIFI_CONNCTD.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
