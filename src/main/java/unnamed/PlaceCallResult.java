package unnamed;

/**
 * Nine result values, SUCCESS through CALL_FAILED, for a call placement.
 */
public enum PlaceCallResult {
	SUCCESS, VOICEMAIL_NUMBER_MISSING, POWER_OFF, EMERGENCY_ONLY, OUT_OF_SERVICE, PHONE_NOT_IN_USE, NO_PHONE_NUMBER_SUPPLIED, DIALED_MMI, CALL_FAILED;
}
