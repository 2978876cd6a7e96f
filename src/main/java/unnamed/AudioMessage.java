/*
 * Models an audio chat message whose metadata travels packed in the body string. buildBody joins
 * the fields with a separator, and setBody splits them back into the fields that the getters
 * return. Transfer progress is receivedBytes, which is set from outside, divided by the parsed
 * size, and it is computed only for the four directed values of Direction. copy clones a message
 * under a fresh conversation id and re-parses the same body.
 */
package unnamed;

/**
 * Audio chat message. Its body packs five fields joined by a fixed separator: id, length in
 * milliseconds (the end time of its playback), MIME type, file size in bytes, label.
 */
public class AudioMessage extends ChatMessage {

    private String messageId;
    private String mimeType;
    private String sentTimeText;
    private long fileSize;
   
    /**
     * Hides ChatMessage's private read flag; the setRead and isRead overrides below use only this
     * field.
     */
    private boolean read;
    
    private long receivedBytes;
    private int step;
    private String sentTimeLabel;
    /**
     * Public and declared here, so it hides ChatMessage.lock: code that holds the object as a
     * ChatMessage reaches a different lock object.
     */
    public Object lock;
    
    public MessageStatus messageStatus;
    private boolean retracted;
    private boolean flagged;
    private long startTime;
    private long endTime;
   
  
    
    public AudioMessage() {
    	
    	this.step = 0;
    	this.fileSize = 0;
		this.receivedBytes = 0;
		this.sentTimeLabel = "";
		this.lock = new Object();
		this.messageStatus = MessageStatus.UNDEFINED;
    	this.retracted = false;
  	  	this.flagged = false;
  	  	this.startTime = 0;
		this.endTime = 0;
    }

	public AudioMessage copy() {

		AudioMessage copy = new AudioMessage();

		copy.messageId = this.messageId;
		copy.mimeType = this.mimeType;
		copy.sentTimeText = this.sentTimeText;
		copy.fileSize = this.fileSize;
	
		// The copy gets a new conversation id instead of the original's. setBody at the end
		// re-parses the body, so duration and label, which are not copied above, come back from
		// it. Direction is not copied, so the copy's progress methods return 0 until a direction
		// is set.
		copy.setConversationId(ImTaskManager.generateTimestampId());
		copy.setThreadId(this.getThreadId());
		copy.setExpired(this.isExpired());
		copy.setRecipientName(this.getRecipientName());
		copy.setBody(this.getBody());

		return copy;
	}

    @Override
    public void setBody(String body) {
    	super.setBody(body); 
    	String separator = "_WiroAudioWiro_";
    	// split takes a regex, but this separator has no special characters, so it matches
    	// literally. Trailing empty fields are dropped, so an empty label leaves four fields and
    	// sentTimeLabel keeps its old value. Parsing the buildBody example yields id m1, endTime
    	// 4000, type audio/amr, size 6100 and label now.
    	String[] search = body.split(separator);
    	for(int i = 0; i < search.length; i++) {
    		String field = search[i];
    		switch(i) {
	    		case 0:
	    			messageId = field; 
	    		break; 
	    		case 1:
	    			// Long.parseLong throws NumberFormatException for non-numeric text, which
	    			// stops the parse before the later fields.
	    			endTime = Long.parseLong(field);
	    		break;
	    		case 2:
	    			mimeType = field; 
	    		break;
	    		case 3:
	    			// sentTimeText keeps the raw size text, not a time.
	    			sentTimeText = field;
	    			fileSize = Long.parseLong(sentTimeText);
	    		break;
	    		case 4:
	    			sentTimeLabel = field;
	    		break;
	    		// Fields past the fifth are ignored, for example those produced by a label that
	    		// contains the separator.
	    		default:
	    			
    		}
    		
    	}
    }
    
	/**
	 * Field order must match the case order in setBody. Example: ("m1", "audio/amr", 6100, "now",
	 * 4000) gives m1_WiroAudioWiro_4000_WiroAudioWiro_audio/amr_WiroAudioWiro_6100_WiroAudioWiro_now.
	 */
	public static synchronized String buildBody(String messageId, String mimeType, long fileSize, String sentTimeLabel, long duration){
		// Must be the same literal as the separator in setBody.
		String separator = "_WiroAudioWiro_";
		return messageId + separator + duration + separator + mimeType + separator
				+ fileSize + separator + sentTimeLabel;
	 
	}  

    public float getProgress() {
        // Direction NONE, or a direction never set (null), fails all four checks and yields 0.
        if (direction != Direction.INCOMING && direction != Direction.OUTGOING
        		&& direction != Direction.IC_WITH_TIMESTAMP && direction != Direction.OG_WITH_TIMESTAMP) {
        	return 0.0f;
        }
        // With size 0 this float division yields NaN when receivedBytes is 0, or Infinity
        // otherwise.
        return (float) receivedBytes / fileSize;
    }
    
    public float getProgressRatio() {
        if (direction != Direction.INCOMING && direction != Direction.OUTGOING
        		&& direction != Direction.IC_WITH_TIMESTAMP && direction != Direction.OG_WITH_TIMESTAMP) {
        	return 0.0f;
        }
        // Same computation as getProgress; for example, 3050 of 6100 bytes gives 0.5.
        return (float) receivedBytes / fileSize;
    }
    
    /** The recording's length in milliseconds: where its playback ends. */
    public long getDuration() {
        return endTime;
    }

    /** The file's size in bytes. */
    public long getFileSize() {
        return fileSize;
    }
    
    public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String mid) {
		messageId = mid;
	}

    public String getMimeType() {
        return mimeType;
    }

    public long getReceivedBytes() {
     	return receivedBytes;
    }

	public void setReceivedBytes(long receivedBytes) {
		this.receivedBytes  = receivedBytes;
	}

    public String getSentTimeText() {
        // Returns the label parsed from the fifth body field, not sentTimeText.
        return sentTimeLabel;
    }
    
    @Override
    public void setRead(boolean read) {
		this.read = read;
	}

	@Override
	public boolean isRead() { 
		return this.read;
	}
	public boolean isRetracted() {
		return retracted;
	}

	public void setRetracted(boolean retracted) {
		this.retracted = retracted;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public long getElapsed(){
		// startTime defaults to 0, so this equals the duration until setStartTime is called; a
		// start after the end gives a negative value.
		return endTime - startTime;
	}
	
	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
}
