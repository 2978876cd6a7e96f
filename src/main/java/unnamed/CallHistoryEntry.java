/*
 * Serializable holder of a group id, name, title and member list, which logs the group id when it
 * is built.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallHistoryEntry implements Serializable {
	private  int groupId;
	private String name;
	private List members = new ArrayList();
	private String title;

	public CallHistoryEntry(int groupId, String name, String title, List members) {
		LogFactory.log(">>>> Group Id: "+groupId);
		this.groupId = groupId;
		this.name = name;
		this.title = title;
		// A null members argument leaves the list empty; otherwise its elements are copied into
		// this entry's own list.
		if (members != null) {
			this.members.addAll(members);
		}
	}

	public int getGroupId() {
		return this.groupId;
	}
	
	public List getMembers() {
		return this.members;
	}

	public String getName() {
		return this.name;
	}

}
