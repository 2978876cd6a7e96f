/*
 * Builds a group-session marker message in one constructor call. It fills ChatMessage with a fresh
 * UUID conversation id, an empty body and subject, delivered and completed status, and the current
 * time.
 */
package unnamed;

public class GroupSession extends ChatMessage{
	
	private boolean sessionStarted;

	public GroupSession(String from, String to, String contact, String name,Direction direction,boolean sessionStarted){

		AppLog.i("Group", "STEP group cc session read sync stat @GroupSessionItem: "+sessionStarted);
		
		setConversationId(ImTaskManager.generateUuid());

		setContactName(contact);

		setSubject("");

		setSessionStarted(sessionStarted);

		setSender(from);

		setRecipient(to);

		setDirection(direction);

		setBody("");

		// A null name becomes an empty string.
		setRecipientName(name ==null ? "" :name);

		setType(MessageType.GROUP_SESSION);

		setExpired(false);

		setDelivered(true);

		setStatus(MessageStatus.COMPLETED);

		setArchived(false);
		
		setRead(false);

		// This later call leaves the direction as NONE, whatever value was passed in.
		setDirection(Direction.NONE); 

		setTimestamp(System.currentTimeMillis());

	}

	public boolean isSessionStarted() {
		return sessionStarted;
	}

	public void setSessionStarted(boolean sessionStarted) {
		this.sessionStarted = sessionStarted;
	}
}
