/*
 * Base chat message that holds addressing, body, direction, type, status and delivery flags as
 * plain get/set properties for the message subclasses to extend. The constructor sets every string
 * field to an empty string, so those getters do not return null by default. Timestamp, direction,
 * type and status stay null until they are set. Subclasses override setBody to store the raw text
 * here and then parse it into their own fields.
 */
package unnamed;

public class ChatMessage {

	  protected  String conversationId;
	  /**
	   * Read and written through getRecipientName and setRecipientName.
	   */
	  protected  String recipient;
	  protected  String threadId;
	  protected  String contactName;
	  protected  String subject;

	  protected String body;
	  protected boolean isWhatever;
	  
	  /**
	   * Private, so AudioMessage, which overrides isRead and setRead with its own field, keeps a
	   * separate flag.
	   */
	  private boolean read;
	  protected boolean sent;
	  /**
	   * Boxed Long, so getTimestamp returns null until a timestamp is set.
	   */
	  protected Long timestamp;
	  protected Direction direction;
	  protected MessageType type;
	  protected MessageStatus status;
	  protected boolean delivered;
	  protected boolean expired;
	  protected  boolean archived;
	  /**
	   * AudioMessage and FileTransfer each declare their own public lock, which hides this one.
	   */
	  public Object lock;
	  private String sender;
	  /**
	   * Read and written through getRecipient and setRecipient, not through the recipient field.
	   */
	  private String recipientAddress;
	  
	  private int retryCount;

	  private int maxRetries;


	  public ChatMessage() {
		this.conversationId = "";
		this.recipient = "";
		this.recipientAddress = "";
		this.threadId = "";
		this.contactName = "";
		this.subject = "";
		this.body = "";
		this.isWhatever = false;
		this.lock = new Object();
		this.sender = "";
		this.recipientAddress = "";
		// Both counters start at 1000.
		this.retryCount = 1000;
		this.maxRetries = 1000;
	  }

	  public String getSender() {
		return sender;
	  }

	  public void setSender(String sender) {
		this.sender = sender;
	  }

	  public String getRecipient() {
		return recipientAddress;
	  }

	  public void setRecipient(String recipient) {
		this.recipientAddress = recipient;
	  }

	  public String getBody() {
		return body;
	  }

	  /**
	   * The AudioMessage, FileTransfer and LocationMessage overrides call this first, so body
	   * holds the unparsed text.
	   */
	  public void setBody(String body) {
		this.body = body;
	  }

	public Direction getDirection() {
		return direction;
	  }

	  public void setDirection(Direction direction) {
		this.direction = direction;
	  }

	  public MessageType getType() {
		return type;
	  }

	  public void setType(MessageType type) {
		this.type = type;
	  }

	  public Long getTimestamp() {
		return timestamp;
	  }

	  public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	  }

	  public String getContactName() {
		return contactName;
	  }

	  public void setContactName(String name) {
		this.contactName = name;
	  }

	  public String getRecipientName() {
		return recipient;
	  }

	  public void setRecipientName(String name) {
		this.recipient = name;
	  }

	  public String getSubject() {
		return subject;
	  }

	  public void setSubject(String subject) {
		this.subject = subject;
	  }

	  public String getThreadId() {
		return threadId;
	  }

	  public void setThreadId(String threadId) {
		this.threadId = threadId;
	  }

	  public MessageStatus getStatus() {
		return status;
	  }

	  public void setStatus(MessageStatus status) {
		this.status = status;
	  }

	  public boolean isDelivered() {
		return delivered;
	  }

	  public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	  }

	  public boolean isExpired() {
		return expired;
	  }

	  public void setExpired(boolean expired) {
		this.expired = expired;
	  }

	  public String getConversationId() {
		return conversationId;
	  }

	  public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	  }

	  public boolean isSent() {
		return sent;
	  }

	  public void setSent(boolean sent) {
		this.sent = sent;
	  }

	
	  public boolean isArchived() {
		return archived;
	  }
	  public void setArchived(boolean archived) {
		this.archived = archived;
	  }

	public boolean isRead() { 
		return this.read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}
}
