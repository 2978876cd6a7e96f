/*
 * Message kinds; GroupSession sets GROUP_SESSION on its marker messages.
 */
package unnamed;

public enum MessageType {
	TEXT,
	IMAGE,
	VIDEO,
	LOCATION,
	AUDIO, 
	GROUP_SESSION,
	GROUP_PARTICIPANT_STATUS;
}
