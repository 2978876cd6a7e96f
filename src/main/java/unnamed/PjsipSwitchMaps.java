/*
 * Holds two int tables, indexed by enum ordinal, that map pjsip_inv_state and CallDirection
 * constants to fixed case numbers starting at 1. A switch can then branch on a number that does
 * not change if an enum is reordered. Each slot is set in its own try, so a constant missing at
 * run time throws NoSuchFieldError, is skipped and leaves its slot at 0. The other slots are still
 * filled.
 */
package unnamed;

import org.pjsip.pjsua.pjsip_inv_state;

/**
 * Ordinal lookup tables for switching over pjsip_inv_state and CallDirection values.
 */
class PjsipSwitchMaps {
	static final int[] $SwitchMap$org$pjsip$pjsua$pjsip_inv_state = new int[pjsip_inv_state.values().length];
	static final int[] $SwitchMap$unnamed$CallDirection;

	static {
		try {
			// For example, CALLING maps to 1 whatever its ordinal. Any state not listed here reads
			// 0.
			$SwitchMap$org$pjsip$pjsua$pjsip_inv_state[pjsip_inv_state.PJSIP_INV_STATE_CALLING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$org$pjsip$pjsua$pjsip_inv_state[pjsip_inv_state.PJSIP_INV_STATE_EARLY.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$org$pjsip$pjsua$pjsip_inv_state[pjsip_inv_state.PJSIP_INV_STATE_CONNECTING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$org$pjsip$pjsua$pjsip_inv_state[pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$org$pjsip$pjsua$pjsip_inv_state[pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$org$pjsip$pjsua$pjsip_inv_state[pjsip_inv_state.PJSIP_INV_STATE_INCOMING.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$unnamed$CallDirection = new int[CallDirection.values().length];
		try {
			$SwitchMap$unnamed$CallDirection[CallDirection.OUTGOING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$CallDirection[CallDirection.INCOMING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
	}
}
