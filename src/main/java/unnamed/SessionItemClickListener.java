/*
 * Opens a chat when a list row is clicked, choosing its behaviour by the adapter currently set on
 * the activity's list view. With SessionListAdapter every row is a conversation. With
 * SearchResultAdapter a row may be a conversation, a message or a header. Group conversations
 * (ChatSession) open by chat id, others by address.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

public class SessionItemClickListener implements AdapterView.OnItemClickListener
{
	final IMSessionsActivity activity;

	public SessionItemClickListener(IMSessionsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> item, View v, int position, long id)
	{
		if(IMSessionsActivity.getListView(activity).getAdapter() instanceof SessionListAdapter)//Normal mode
		{
			
			Conversation session = (Conversation)IMSessionsActivity.getListView(activity).getAdapter().getItem(position);
			if(session instanceof ChatSession) {//Group chat listener
				String chatId = ((ChatSession)session).getChatId();
				IMSessionsActivity.openGroupChatOf(activity, chatId);
			}
			else//One2One chat listener
			{
				String address = session.getAddress();
				IMSessionsActivity.openIMChatOf(activity, address);
			}
		}
		else if(IMSessionsActivity.getListView(activity).getAdapter() instanceof SearchResultAdapter)//Searching mode
		{
			// Search header rows return null from getItem, so neither instanceof test matches and
			// the click does nothing.
			if(IMSessionsActivity.getListView(activity).getAdapter().getItem(position) instanceof Conversation)//Session result
			{
				Conversation session = (Conversation)(IMSessionsActivity.getListView(activity).getAdapter().getItem(position));
				if(session instanceof ChatSession)//Group chat listener
				{
					String chatId = ((ChatSession)session).getChatId();
					IMSessionsActivity.openGroupChatOf(activity, chatId);
				}
				else//One2One chat listener
				{
					String address = session.getAddress();
					IMSessionsActivity.openIMChatOf(activity, address);
				}
					
			}
			else if(IMSessionsActivity.getListView(activity).getAdapter().getItem(position) instanceof ChatMessage)//Message session result listener
			{
				boolean isGroup = false;
				String sessionID = "";
				String sessionAddress = "";
				ChatMessage msg = (ChatMessage)(IMSessionsActivity.getListView(activity).getAdapter().getItem(position));
				sessionID = msg.getConversationId();
				// The message's conversation must be found by findSessionByKey; a null result
				// throws a NullPointerException in the one-to-one branch.
				Conversation session = ImTaskManager.findSessionByKey(sessionID);
				
				if(session instanceof ChatSession)//Group chat listener
				{
					isGroup = true;
					sessionAddress = ((ChatSession)session).getChatId();	
				}
				else//One2One
				{
					isGroup = false;
					sessionAddress = session.getAddress();
				}
				// Unlike conversation rows, message rows also pass the conversation id and the
				// group flag to openChatFor.
				IMSessionsActivity.openChatFor(activity, sessionAddress, sessionID, isGroup);
			}
		}
	}
}
