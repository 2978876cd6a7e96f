/*
 * Holds one conversation's state: an ordered message list, a message cache keyed by id, a
 * participant set, extras, start and end times, a preview string and blocked and flagged flags.
 * The message list stays null until setMessages supplies one, so getMessagesById, findMessage and
 * deleteItem need it set first. setAddress also resolves the contact settings from the user part
 * of the address. setPreview turns a message type into preview text, using localized placeholders
 * for media.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A chat session with one contact: its messages, times, preview and participants. The group
 * session ChatSession extends it.
 */
public class Conversation {
	
	
    
    /**
     * The caller's list, stored as given by setMessages; null until then.
     */
    protected ArrayList messages;						
    protected Long startTime;	
    protected Long endTime;	
    protected String preview;	
    private String address; 							
    private Contact settings = null;					
    /**
     * Built from an empty map, so it starts empty and keeps insertion order.
     */
    public Map messageCache;							
    /**
     * Addresses as strings; being a set, adding one twice keeps one entry.
     */
    public Set participants;							
    private ArrayList extras;							
    /**
     * Only read here; set by subclasses.
     */
    protected boolean blocked;							
    private boolean flagged;

    public Conversation() {
        messageCache = new LinkedHashMap(new ConcurrentHashMap());
        participants = new HashSet();
        extras = new ArrayList();
        blocked = false;
        flagged = false;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public ArrayList getMessages() {
        return messages;
    }

    public Map getMessagesById() {
        HashMap hashmap = new HashMap();
        ChatMessage chatmessage;
        // Keys each message by its id; if two messages share an id, the later one in list order
        // wins.
        for (Iterator iterator = messages.iterator(); iterator.hasNext(); hashmap.put(chatmessage.getConversationId(), chatmessage)) {
            chatmessage = (ChatMessage) iterator.next();
        }

        return hashmap;
    }

    public void setMessages(ArrayList arraylist) {
        messages = arraylist;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String s) {
        address = s;

        // Only the part before the first "@" is used for the lookup, so "555@host" searches for
        // "555"; an address without "@" is looked up whole. A null address throws here.
        if(s.contains("@")){
        	String n = s.split("@")[0];
        	setSettings(ContactManager2.findContactByNumber(n));
        }else{
        	setSettings(ContactManager2.findContactByNumber(s));
        }
    }

    public String getPreview() {
        return preview;
    }

    /**
     * Text and group participant status show the given string, media kinds show a localized
     * placeholder, and a group session clears the preview. Any other type leaves the previous
     * preview unchanged.
     */
    public void setPreview(MessageType messagetype, String s) {
        if(messagetype == MessageType.TEXT) {
            preview = s;
        } else if(messagetype == MessageType.IMAGE) {
            preview = AppConfig.context.getResources().getString(StringIds.imagePreview);
        } else if(messagetype == MessageType.VIDEO) {
            preview = AppConfig.context.getResources().getString(StringIds.videoPreview);
        } else if(messagetype == MessageType.LOCATION) {
            preview = AppConfig.context.getResources().getString(StringIds.locationPreview);
        } else if(messagetype == MessageType.AUDIO) {
            preview = AppConfig.context.getResources().getString(StringIds.audioPreview);
        } else if(messagetype == MessageType.GROUP_PARTICIPANT_STATUS) {
            preview = s;
        } else if(messagetype == MessageType.GROUP_SESSION){
            preview = "";
        }
    }

    /**
     * Removes the message with this id from the list and from the cache; an unknown id changes
     * nothing.
     */
    public void deleteItem(String s) {
        ChatMessage message = findMessage(s);
        if (message != null)
            messages.remove(message);
        // The cache uses the same id string as the list search.
        messageCache.remove(s);
    }

    public void clearMessageCache() {
        messageCache.clear();
    }

    /**
     * A linear scan that returns the first message with a matching id, or null.
     */
    public ChatMessage findMessage(String s) {
        for(int i = 0; i < messages.size(); i++)
            if(((ChatMessage)messages.get(i)).getConversationId().equals(s))
                return (ChatMessage)messages.get(i);

        return null;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long time) {
        startTime = time;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long time) {
        endTime = time;
    }

    public Contact getSettings() {
        return settings;
    }

    public void setSettings(Contact settings) {
        this.settings = settings;
    }

    public Set getParticipants() {
        return participants;
    }

    public void addParticipant(String s) {
        participants.add(s);
    }

    public void removeParticipant(String s) {
        participants.remove(s);
    }

    public void clearParticipants() {
        participants.clear();
    }

    public ArrayList getExtras() {
        return extras;
    }

    public void setExtras(ArrayList arraylist) {
        extras = arraylist;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flag) {
        flagged = flag;
    }
    
}
