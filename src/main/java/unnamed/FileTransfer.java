/*
 * Describes a file transfer message whose metadata, including Base64-encoded data, travels packed
 * in the body. buildBody joins six fields with a separator, and setBody splits and decodes them.
 * Progress is bytesSent, set by outside code, measured against either the file size alone or the
 * file size plus the decoded data length. The read state is kept in the flagged field rather than
 * in ChatMessage.
 */
package unnamed;

import android.util.Base64;

public class FileTransfer extends ChatMessage {

    private String messageId;
    private byte[]  data;
    private String mimeType;
    private String fileSizeText;
    private long fileSize;
    private long bytesSent;
    private int step;
    private boolean flagged;
    private String thumbnailName;
    private String thumbnailUrl;
    /**
     * Hides ChatMessage.lock; status2 is a status separate from ChatMessage.status.
     */
    public Object lock;
    public MessageStatus status2;
    private boolean thumbnail;
   
  
    
    public FileTransfer() {

    	this.data = null; 
		this.fileSize = 0;
		this.bytesSent = 0;
		this.step = 0; 
    	this.thumbnailName = "";
    	this.thumbnailUrl = "";
    	this.lock = new Object();
    	this.status2 = MessageStatus.UNDEFINED;  	
    	this.thumbnail = false; 
    }

	@Override
    public void setBody(String body) {
    	super.setBody(body); 
    	String separator = "_WiroImageWiro_";
    	// Field order is id, Base64 data, MIME type, size, thumbnail name and thumbnail URL.
    	// Missing trailing fields keep their current values, and extra fields are ignored.
    	String[] search = body.split(separator);
    	for(int i = 0; i < search.length; i++) {
    		String field = search[i];
    		switch(i) {
	    		case 0:
	    			messageId = field; 
	    		break; 
	    		case 1:
	    			// Base64.decode throws IllegalArgumentException on bad input, which stops the
	    			// parse before the later fields.
	    			data = Base64.decode(field, Base64.DEFAULT); 
	    		break;
	    		case 2:
	    			mimeType = field; 
	    		break;
	    		case 3: 
	    			fileSizeText = field;
	    			fileSize = Long.parseLong(fileSizeText);
				break;
	    		case 4: 
	    			thumbnailName = field;
	    		break;
	    		case 5:
	    			thumbnailUrl = field;
	    		break;
	    		default: 
    		}
    	}
    }
    
	/**
	 * Must use the same separator and field order as setBody; data must already be Base64-encoded,
	 * because setBody decodes it.
	 */
	public static synchronized String buildBody(String messageId, String data, String mimeType, long fileSize, String thumbnailName, String thumbnailUrl){
		String separator = "_WiroImageWiro_";
		return  messageId + separator + data + separator + mimeType + separator
				+ fileSize + separator + thumbnailName + separator + thumbnailUrl;
	} 
    

    public float getProgress() {
        if (direction != Direction.INCOMING && direction != Direction.OUTGOING
        		&& direction != Direction.IC_WITH_TIMESTAMP && direction != Direction.OG_WITH_TIMESTAMP) {
        	return 0.0f;
        }
        // Divides by the size plus the data length. For example, size 1000, 200 data bytes and 600
        // bytes sent give 0.5 here, while getProgressRatio gives 0.6.
        return (float) bytesSent / getTotalSize();
    }
    
    public float getProgressRatio() {
        if (direction != Direction.INCOMING && direction != Direction.OUTGOING
        		&& direction != Direction.IC_WITH_TIMESTAMP && direction != Direction.OG_WITH_TIMESTAMP) {
        	return 0.0f;
        }
        return (float) bytesSent / getFileSize();
    }

    public long getFileSize() {
    	return fileSize;
    }
    
    public long getTotalSize() {
        // data stays null until a body with a second field is parsed, so calling this earlier
        // throws NullPointerException.
        return fileSize + data.length;
    }

    public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String mid) {
		messageId = mid;
	}

    public byte[] getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }
    
    public long getBytesSent() {
     	return bytesSent;
    }

	public void setBytesSent(long bytesSent) {
		this.bytesSent  = bytesSent;
	}
	
	public void resetBytesSent() {
		this.bytesSent  = 0;
	}
	
	public void setStep(int step) {
		this.step = step;
	}
	
	public String getThumbnailName() {
		return this.thumbnailName;
	}
	
	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}
	
	public boolean isThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(boolean thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	@Override
	public void setRead(boolean read) {
		// Stores the read state in flagged; ChatMessage's own read flag stays unchanged.
		this.flagged = read;
	}

	@Override
	public boolean isRead() { 
		return this.flagged;
	}
}
