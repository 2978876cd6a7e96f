/*
 * Maps each ConnectionState ordinal to a case number for switching on the state: NO_CONNCTN to 1,
 * WIFI_CONNCTD to 2 and DATA_CONNCTD to 3. A constant missing at run time is skipped, and its slot
 * stays 0.
 */
package unnamed;

class ConnStateSwitchMap
		{
			static final int[] $SwitchMap$unnamed$ConnectionState = new int[ConnectionState.values().length];

			static {
				try {
					$SwitchMap$unnamed$ConnectionState[ConnectionState.NO_CONNCTN.ordinal()] = 1;
				} catch (NoSuchFieldError ignored) {
				}
				try {$SwitchMap$unnamed$ConnectionState[ConnectionState.WIFI_CONNCTD.ordinal()] = 2;
				} catch (NoSuchFieldError ignored) {
				}
				try {
					$SwitchMap$unnamed$ConnectionState[ConnectionState.DATA_CONNCTD.ordinal()] = 3;
				} catch (NoSuchFieldError ignored) {
				}
			}
		}
