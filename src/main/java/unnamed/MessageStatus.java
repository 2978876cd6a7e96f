/*
 * Delivery states; UNDEFINED is the initial status of audio and file messages.
 */
package unnamed;

public enum MessageStatus {
	UNDEFINED, 
	PENDING, 
	DELIVERED_TO_SERVER,
	FAIL,
	RECEIVED_BY_DEVICE,
	DISPLAYED_ON_DEVICE,
	RECEIVED_BY_ME,
	DISPLAYED_BY_ME,
	COMPLETED;
}
