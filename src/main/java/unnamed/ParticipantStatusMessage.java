/*
 * A status message for a change to one group participant, created as already delivered and
 * completed.
 */
package unnamed;

public class ParticipantStatusMessage extends ChatMessage {

	private Participant participant;
	
	public ParticipantStatusMessage() {
	}
	
	/**
	 * The conversationId argument becomes the contact name, while the message's own id is
	 * generated freshly here.
	 */
	public ParticipantStatusMessage(String conversationId, Participant participant, String recipientName) {
		setConversationId(ImTaskManager.generateTimestampId());
		setContactName(conversationId);
		setParticipant(participant);
		setBody(participant.toString());
		setRecipientName(recipientName);
		setType(MessageType.GROUP_PARTICIPANT_STATUS);
		setDelivered(true);
		setArchived(false);
		setRead(false);
		setStatus(MessageStatus.COMPLETED);
		setDirection(Direction.NONE);
		setTimestamp(Long.valueOf(System.currentTimeMillis()));
	}
	
	public void setParticipant(Participant participant) {
		this.participant = participant;
	}
}
