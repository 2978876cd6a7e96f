package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.Contacts;

/**
 * Holds the caller info currently shown, plus an int state.
 */
public class ContactUriHolder {
	private CallerInfo contact = null;
	private int state = 0;

	/**
	 * Returns true if the stored caller info object is different from the
	 * argument.
	 */
	public boolean hasContactChanged(CallerInfo info) {
		// This is a reference comparison: an equal but distinct instance counts as changed.
		return contact != info;
	}

	/** Determine whether an update should be done */
	public boolean shouldUpdateFrom(CallerInfoTarget call) {
		boolean result = true;

		// Without a call, update only if a contact is currently set
		if (call == null) {
			result = contact != null;
		} 
		else 
		{
			// Userdata that is not a CallerInfo leaves the result true.
			Object uId = call.getUserdata();
			if (uId instanceof CallerInfo) 
			{
				result = hasContactChanged((CallerInfo) uId);
			}
		}
		
		return result;
	}
	
	public void setContact(CallerInfo contact)
	{
		this.contact = contact;
	}
	
	/** Return the Uri of the contact that should be displayed. */
	public Uri getContactUri() 
	{
		// Stays null when no contact is set; otherwise it is the legacy People URI for personId.
		Uri contactUri = null;
		
		if(contact != null)
		{
			contactUri =
				ContentUris.withAppendedId(Contacts.People.CONTENT_URI,
					contact.personId);
			
			
		}
		
		return contactUri;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
