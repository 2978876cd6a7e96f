/*
 * Feeds a chat ListView. It keeps the messages to show in an in-memory list and maps each message
 * to one of 28 row types. The type comes from the message's direction, its sent flag, its content
 * type, and whether the message before it in the stored conversation came from the same sender. In
 * getView the adapter inflates or recycles the layout for that type and fills it: text rows go
 * through the activity's emoticon or search-highlight helper, image rows choose a cached, blurred,
 * rotated or Picasso-loaded thumbnail depending on whether the media file is on disk, and audio
 * and location rows bind playback controls and map images. The bind*Status methods then set
 * progress wheels, footers and delivery icons from the MessageStatus. Multi-select state is shared
 * with the IMActivity through its historyCleared flag and with the session in ImManager.sessions,
 * whose participant collection holds the selected message ids; removeItem and every accepted
 * addItem must run on the main thread.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.utils.ProgressWheel;

import com.squareup.picasso.Picasso;

/**
 * The ListView hands back recycled views of the same type. Each getView branch therefore builds
 * its holder only on first inflation and afterwards only rebinds. Anything a branch shows for one
 * message (visibility, text, images, click listeners) has to be set again on every bind, or it
 * carries over from the message the recycled row showed before.
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * Owning screen. The adapter reads and writes its fields directly (contactId, emoticonHelper,
     * cacheManager, avatarSize, historyCleared). It also uses the activity as the Context for the
     * inflater, toasts, resource decoding and bitmap blurring.
     */
    IMActivity activity;
    /**
     * Rows in display order. Every element must be a ChatMessage, because getItemViewType, getView
     * and indexOfMessage cast without checking. The list is changed only through addItem and
     * removeItem, which check for the main thread before touching it.
     */
    private ArrayList items = new ArrayList();

    private LayoutInflater inflater;
    /**
     * Fixed at construction. It makes isSameSenderAsPrevious also compare recipient names,
     * switches setSenderAvatar from the conversation contact to a per-sender buddy lookup, and
     * decides whether sender-name labels are shown or hidden on rows.
     */
    private boolean isGroup = false;

    public MessageListAdapter(IMActivity activity, boolean isGroup) {
        this.activity = activity;
        this.isGroup = isGroup;

        // Obtained once from the activity's LAYOUT_INFLATER_SERVICE, so inflated rows carry the
        // activity's theme. Every row layout below is inflated with it and a null parent.
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Removes a row by equality. List.remove(Object) drops the first element equal to msg and does
     * nothing when none matches.
     */
    public void removeItem(ChatMessage msg) {
        // The ArrayList is read by the ListView on the UI thread during layout. A call from any
        // other thread is therefore rejected with IllegalStateException before the list is
        // touched.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Access out of Main thread");
        }

        // The list is not notified here. Callers must call notifyDataSetChanged afterwards, or the
        // ListView keeps using the old count and positions.
        items.remove(msg);
    }

    /**
     * Adds a message unless its row type marks it as a group system row that should be hidden.
     */
    public void addItem(ChatMessage msg) {
        // The type is computed before any filtering or thread check. For unsent messages that
        // involves isSameSenderAsPrevious reading the stored session.
        int type = getItemType(msg);
        boolean shouldAdd;
        // Types 24 and 25 are participant-status rows. They are dropped when
        // ImDraftStore.isCurrentUser reports the message's recipient name as the current user, so
        // status rows naming the current user are not listed.
        if (type == 24 || type == 25) {
            shouldAdd = !ImDraftStore.isCurrentUser(msg.getRecipientName());
        } else if (type == 26 || type == 27) {
            // Types 26 and 27 come only from GROUP_SESSION messages, and this cast assumes those
            // are GroupSession instances. Such a row is added only while isSessionStarted() is
            // false.
            shouldAdd = !((GroupSession) msg).isSessionStarted();
        } else {
            shouldAdd = true;
        }

        if (shouldAdd) {
            // The main-thread check sits inside the accepted branch. A filtered message returns
            // silently from any thread, while an accepted one from a background thread throws
            // before the list changes.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                throw new IllegalStateException("Access out of Main thread");
            }

            // No notifyDataSetChanged is issued here. The caller must notify the list after
            // adding, just as after removeItem.
            items.add(msg);
        }
    }

    @Override
    public int getCount() {
        // Count of held rows. It drops to zero only when every message has been removed; nothing
        // here clears the list in one step.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw element; callers cast it to ChatMessage. Positions outside 0..size-1
        // throw IndexOutOfBoundsException from the ArrayList.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever an earlier row is removed.
        // hasStableIds is not overridden (BaseAdapter returns false), so the list does not rely on
        // ids staying stable.
        return position;
    }

    /**
     * Linear scan that compares each row's getConversationId() with the given id and returns the
     * first matching position. It returns -1 when nothing matches, when the list is empty, or when
     * the argument is null. The index stays valid only until the next addItem or removeItem.
     */
    public int indexOfMessage(String messageId) {
        for (int i = 0; i < items.size(); i++) {
            if (((ChatMessage) items.get(i)).getConversationId().equals((messageId))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Recomputed on every call rather than stored. The type follows the session's current
        // order, so a message can move between the continuation and first-from-sender layouts if
        // the message before it in the session changes.
        int type = getItemType((ChatMessage) getItem(position));
        return type;
    }

    /**
     * Maps a message to one of the 28 view types; the layout depends on direction, sent state,
     * content type and whether the previous message came from the same sender.
     */
    private int getItemType(ChatMessage msg) {
        // Starts at 0 and stays 0 for any combination not matched below, such as an unhandled
        // MessageType for a known direction. Such a message is drawn by getView's type-0 branch.
        int type = 0;
        // Worked example: an INCOMING TEXT with isSent() false whose predecessor in the session is
        // also INCOMING gives 0. With an OUTGOING predecessor it gives 12. The same message with
        // isSent() true gives 1, whatever came before it.
        switch (msg.getDirection()) {
            case INCOMING: {
                // Sent messages get one fixed type per content kind and skip the same-sender
                // check; IMAGE and VIDEO share a type.
                if (msg.isSent()) {
                    if (msg.getType() == MessageType.IMAGE || msg.getType() == MessageType.VIDEO) {
                        type = 5;
                    } else if (msg.getType() == MessageType.TEXT) {
                        type = 1;
                    } else if (msg.getType() == MessageType.LOCATION) {
                        type = 9;
                    } else if (msg.getType() == MessageType.AUDIO) {
                        type = 19;
                    }
                } else {
                    // Unsent messages split on isSameSenderAsPrevious. The lower number is the
                    // continuation layout; the higher number (12 to 17, 22, 23) is the
                    // first-from-sender layout.
                    if (msg.getType() == MessageType.IMAGE || msg.getType() == MessageType.VIDEO) {
                        type = isSameSenderAsPrevious(msg) ? 4 : 14;
                    } else if (msg.getType() == MessageType.TEXT) {
                        type = isSameSenderAsPrevious(msg) ? 0 : 12;
                    } else if (msg.getType() == MessageType.LOCATION) {
                        type = isSameSenderAsPrevious(msg) ? 8 : 16;
                    } else if (msg.getType() == MessageType.AUDIO) {
                        // Same rule as the ternaries, written as a reassignment: 18 for a
                        // continuation, 22 otherwise.
                        type = 18;
                        if (!isSameSenderAsPrevious(msg)) {
                            type = 22;
                        }
                    }
                }
                break;
            }
            // Mirror of the INCOMING block with its own numbers. Sent outgoing rows are 3, 7, 11
            // and 21; unsent ones pair 2/13, 6/15, 10/17 and 20/23.
            case OUTGOING: {
                if (msg.isSent()) {
                    if (msg.getType() == MessageType.IMAGE || msg.getType() == MessageType.VIDEO) {
                        type = 7;
                    } else if (msg.getType() == MessageType.TEXT) {
                        type = 3;
                    } else if (msg.getType() == MessageType.LOCATION) {
                        type = 11;
                    } else if (msg.getType() == MessageType.AUDIO) {
                        type = 21;
                    }
                } else {
                    if (msg.getType() == MessageType.IMAGE || msg.getType() == MessageType.VIDEO) {
                        type = isSameSenderAsPrevious(msg) ? 6 : 15;
                    } else if (msg.getType() == MessageType.TEXT) {
                        type = isSameSenderAsPrevious(msg) ? 2 : 13;
                    } else if (msg.getType() == MessageType.LOCATION) {
                        type = isSameSenderAsPrevious(msg) ? 10 : 17;
                    } else if (msg.getType() == MessageType.AUDIO) {
                        type = isSameSenderAsPrevious(msg) ? 20 : 23;
                    }
                }
                break;
            }
            // NONE marks group system rows. Only GROUP_PARTICIPANT_STATUS and GROUP_SESSION are
            // mapped here. The sent flag picks 25 or 27, whose getView branches also show a date
            // subtitle; 24 and 26 do not.
            case NONE: {
                if (msg.isSent()) {
                    if (msg.getType() == MessageType.GROUP_PARTICIPANT_STATUS) {
                        type = 25;
                    } else if (msg.getType() == MessageType.GROUP_SESSION) {
                        type = 27;
                    }
                } else {
                    if (msg.getType() == MessageType.GROUP_PARTICIPANT_STATUS) {
                        type = 24;
                    } else if (msg.getType() == MessageType.GROUP_SESSION) {
                        type = 26;
                    }
                }
                break;
            }
            // Any other direction keeps type 0. A null direction throws NullPointerException at
            // the switch instead of reaching this case.
            default:
                break;
        }
        return type;
    }

    /**
     * Decides whether a message continues a run from the same sender. It looks at the message's
     * predecessor in the stored Conversation for activity.contactId, not in this adapter's list. A
     * message whose predecessor cannot be found gets the first-from-sender layout.
     */
    private boolean isSameSenderAsPrevious(ChatMessage item) {
        boolean isSame = false;

        try {
            activity.getMessageList();
            // ImManager.sessions holds Conversation values keyed by the activity's contactId. A
            // missing entry leaves chatSession null; the next line then throws, and the catch
            // turns that into false.
            Conversation chatSession = (Conversation) ImManager.sessions.get(activity.contactId);
            // indexOf uses equals on the session's list, so the message object (or an equal one)
            // must be stored there for the lookup to succeed.
            int index = chatSession.getMessages().indexOf(item);

            if (!isGroup) {
                // index > 0 rules out both -1 (message not in the session) and 0 (nothing before
                // it). The first stored message is therefore treated as starting a run.
                if (index >= 0 && index != 0) {
                    ChatMessage previous = (ChatMessage) chatSession.getMessages().get(index - 1);
                    isSame = previous.getDirection() == item.getDirection();
                }
            } else {
                if (index >= 0 && index != 0) {
                    ChatMessage previous = (ChatMessage) chatSession.getMessages().get(index - 1);
                    // In group mode the recipient names must also be equal, and directions are
                    // compared by their toString text. Example: two INCOMING messages with
                    // recipient names A and B give false, while two INCOMING messages from A give
                    // true.
                    isSame = previous.getDirection().toString().equals(item.getDirection().toString())
                            && item.getRecipientName().equals(previous.getRecipientName());
                }
            }
        } catch (NullPointerException e) {
            // Any null on the way lands here, such as a missing session or a null direction or
            // recipient name. isSame then stays false, so the row uses its first-from-sender
            // layout.
            e.printStackTrace();
        }

        return isSame;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the highest value getItemType can return, which is 27. The ListView
        // keeps a separate recycle pool per type and expects each type to lie in 0..count-1.
        return 28;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every row is enabled, including group system rows, so the ListView treats all positions
        // as clickable and selectable.
        return true;
    }


    @Override
    public boolean isEnabled(int position) {
        // Kept consistent with areAllItemsEnabled. Returning false for any position would also
        // require areAllItemsEnabled to return false.
        return true;
    }

    /**
     * Opens the location in whatever app handles geo: URIs. Locale.ENGLISH keeps a dot as the
     * decimal separator whatever the device locale, and %f prints six decimals. Example: latitude
     * 38.5, longitude 68.78 and text Home give
     * geo:38.500000,68.780000?z=15&q=38.500000,68.780000(Home), which is zoom 15 with the text as
     * the label in parentheses.
     */
    void openMapLocation(Context context, LocationMessage locationMsg, String text) {
        Double lat = locationMsg.getLatitude();
        Double lng = locationMsg.getLongitude();

        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=15&q=%f,%f(%s)", lat, lng, lat, lng, text);
        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // FLAG_ACTIVITY_NEW_TASK is required when the given context is not an Activity, such as
        // the application context. Starting an activity from a non-Activity context without it
        // throws.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    /**
     * Picks the row layout by view type and fills it. Each branch follows the same order: reuse
     * the tagged holder or inflate a layout and build one; wire long-click and the selection
     * overlay; bind the content; then hand off to a status binder. Image branches return null when
     * the message is neither a ThumbnailImageMessage nor a FileTransfer.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessage item = (ChatMessage) getItem(position);
        int type = getItemViewType(position);
        // stat is read once here and passed to the text, image and some location binders. The
        // audio branches and two location branches read getStatus() again when binding.
        final MessageStatus stat = item.getStatus();

        // Type 24: a participant-status message not marked sent. The title says who was added or
        // left and names the session, with no date subtitle; type 25 adds one.
        if (type == 24) {
            TextMessageViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the root's XML layout params are not applied;
                // the ListView supplies its own when it attaches the row.
                convertView = inflater.inflate(ChatResources.imGroupSystemMessageView, null);
                holder = new TextMessageViewHolder(this, convertView);
                convertView.setTag(holder);
            } else {
                // A recycled view is reused only if its tag is a TextMessageViewHolder. Anything
                // else gets a fresh view and holder, and convertView is replaced so the fresh view
                // is what gets returned.
                if (convertView.getTag() instanceof TextMessageViewHolder) {
                    holder = (TextMessageViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(ChatResources.imGroupSystemMessageView, null);
                    holder = new TextMessageViewHolder(this, convertView);
                    convertView.setTag(holder);
                }
            }

            TextView mTxView = holder.getTitleText();

            ParticipantStatusMessage sysItem = (ParticipantStatusMessage) item;
            // The recipient name is normalized by Utils.normalizeNumber before the name lookup.
            // The session is then fetched by the message's contact name, and its owner id is the
            // session name used in the sentence.
            String changeGuyMsisdn = sysItem.getRecipientName();
            changeGuyMsisdn = Utils.normalizeNumber(changeGuyMsisdn);
            String changeGuyName = ImDraftStore.getGroupInviterName(changeGuyMsisdn);
            ChatSession chatSessionStatus = (ChatSession) ImManager.getSession(sysItem.getContactName());
            String sessionName = chatSessionStatus.getOwnerId();

            // The body is compared with the lowercased toString of Participant.ADDED and LEFT, so
            // letter case does not matter: a body of Added or added both match ADDED. Both format
            // strings take the changed member's name first and the session name second.
            if (sysItem.getBody().toLowerCase().equals(Participant.ADDED.toString().toLowerCase())) {
                mTxView.setText(String.format(AppConfig.context.getResources().getString(StringIds.groupParticipantAdded), changeGuyName, sessionName));
            } else if (sysItem.getBody().toLowerCase().equals(Participant.LEFT.toString().toLowerCase())) {
                mTxView.setText(String.format(AppConfig.context.getResources().getString(StringIds.groupParticipantLeft), changeGuyName, sessionName));
            } else {
                // Any other body clears the title rather than leaving it alone. The holder may
                // come from a previous status row and would otherwise still show that row's
                // sentence.
                mTxView.setText("");
            }

        } else if (type == 26) {
            TextMessageViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imGroupSystemMessageViewSessionStop, null);
                holder = new TextMessageViewHolder(this, convertView);
                convertView.setTag(holder);
            } else {
                if (convertView.getTag() instanceof TextMessageViewHolder) {
                    holder = (TextMessageViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(ChatResources.imGroupSystemMessageView, null);
                    holder = new TextMessageViewHolder(this, convertView);
                    convertView.setTag(holder);
                }
            }

            TextView mTxView = holder.getTitleText();

            GroupSession groupSession = (GroupSession) item;
            // getRecipientName() is the value passed to the name lookup and to the current-user
            // check. getRecipient() supplies the session name shown in the text.
            String ownerMsisdn = groupSession.getRecipientName();
            String ownerName = ImDraftStore.getGroupInviterName(ownerMsisdn);
            String sessionName = groupSession.getRecipient();

            // When the recipient name is the current user, the ByMe string is formatted with the
            // session name only. Otherwise the name from ImDraftStore.getGroupInviterName comes
            // first, then the session name.
            if (ImDraftStore.isCurrentUser(groupSession.getRecipientName())) {
                mTxView.setText(String.format(AppConfig.context.getResources().getString(StringIds.sessionCreatedByMe), sessionName));
            } else {
                mTxView.setText(String.format(AppConfig.context.getResources().getString(StringIds.sessionCreatedBy), ownerName, sessionName));
            }
        } else if (type == 27) {
            AppLog.i("Group", "STEP group session item drawn...");
            TextMessageViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imGroupSystemMessageViewSessionStart, null);
                holder = new TextMessageViewHolder(this, convertView);
                convertView.setTag(holder);
            } else {
                if (convertView.getTag() instanceof TextMessageViewHolder) {
                    holder = (TextMessageViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(ChatResources.imGroupSystemMessageView, null);
                    holder = new TextMessageViewHolder(this, convertView);
                    convertView.setTag(holder);
                }
            }

            TextView mTxView = holder.getTitleText();

            GroupSession groupSession = (GroupSession) item;
            String ownerMsisdn = groupSession.getRecipientName();
            String ownerName = ImDraftStore.getGroupInviterName(ownerMsisdn);
            String sessionName = groupSession.getRecipient();


            if (ImDraftStore.isCurrentUser(groupSession.getRecipientName())) {
                mTxView.setText(String.format(AppConfig.context.getResources().getString(StringIds.sessionCreatedByMe), sessionName));
            } else {
                mTxView.setText(String.format(AppConfig.context.getResources().getString(StringIds.sessionCreatedBy), ownerName, sessionName));
            }

            // getTimestamp() returns a boxed Long that is unboxed here, so a message without a
            // timestamp throws NullPointerException at this point.
            holder.getSubtitleText().setText(Utils.formatDate(item.getTimestamp().longValue()));
        } else if (type == 25) {
            AppLog.i("Group", "STEP group status item drawn...");
            TextMessageViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imGroupSystemMessageViewChange, null);
                holder = new TextMessageViewHolder(this, convertView);
                convertView.setTag(holder);
            } else {
                if (convertView.getTag() instanceof TextMessageViewHolder) {
                    holder = (TextMessageViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(ChatResources.imGroupSystemMessageView, null);
                    holder = new TextMessageViewHolder(this, convertView);
                    convertView.setTag(holder);
                }
            }

            TextView mTxView = holder.getTitleText();

            ParticipantStatusMessage sysItem = (ParticipantStatusMessage) item;
            String changeGuyMsisdn = sysItem.getRecipientName();
            changeGuyMsisdn = Utils.normalizeNumber(changeGuyMsisdn);
            String changeGuyName = ImDraftStore.getGroupInviterName(changeGuyMsisdn);
            ChatSession chatSessionStatus = (ChatSession) ImManager.getSession(sysItem.getContactName());
            String sessionName = chatSessionStatus.getOwnerId();

            if (sysItem.getBody().toLowerCase().equals(Participant.ADDED.toString().toLowerCase())) {
                mTxView.setText(String.format(AppConfig.context.getResources().getString(StringIds.groupParticipantAdded), changeGuyName, sessionName));
            } else if (sysItem.getBody().toLowerCase().equals(Participant.LEFT.toString().toLowerCase())) {
                mTxView.setText(String.format(AppConfig.context.getResources().getString(StringIds.groupParticipantLeft), changeGuyName, sessionName));
            } else {
                mTxView.setText("");
            }

            holder.getSubtitleText().setText(Utils.formatDate(item.getTimestamp().longValue()));
        } else if (type == 0) {
            ContactViewHolder2 holder;
            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imSystemMessageView, null);
                holder = new ContactViewHolder2(this, convertView);
                convertView.setTag(holder);
            } else {
                // Plain cast of the tag. The list recycles only type-0 views into this branch, so
                // the tag is the ContactViewHolder2 created above.
                holder = (ContactViewHolder2) convertView.getTag();
            }

            TextView date = holder.getTimeView();
            TextView message = holder.getTitleView();

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            // Shows the selection overlay with its checked state while the activity is in
            // selection mode. The overlay's click listener is rebuilt with this message on each
            // bind, so a recycled overlay refers to the current row.
            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new ImageItemClickListener(this, check, uncheck, item));

            setItemLongClick(item, holder.getBubble());

            // The emoticon helper is stored on the activity and created on first use, so all text
            // rows share one instance.
            if (activity.emoticonHelper == null) {
                activity.emoticonHelper = EmoticonHelper.getInstance();
            }

            CharSequence text = "";
            try {
                // In search mode (activity.hasHighItem()), the body is highlighted against
                // ImManager.lastSearchTerm instead of having emoticons replaced. A
                // NullPointerException from either path, for example a null body, falls back to
                // the raw body.
                if (!activity.hasHighItem()) {
                    text = activity.emoticonHelper.replaceEmoticons(item.getBody());
                } else {
                    text = activity.emoticonHelper.highlightSearch(item.getBody(), ImManager.lastSearchTerm);
                }
            } catch (NullPointerException e) {
                text = item.getBody();
            }
            message.setText(text);
            date.setText(Utils.formatTime(item.getTimestamp().longValue()));
        } else if (type == 1 || type == 12) {
            ContactViewHolder2 holder;
            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewPlain, null);
                holder = new ContactViewHolder2(this, convertView);
                convertView.setTag(holder);
            } else {

                // Reused only when the tag is a ContactViewHolder2 whose layout has a date
                // separator; otherwise a fresh layout is inflated. On the reuse path this ensures
                // sep below is non-null.
                if (convertView.getTag() instanceof ContactViewHolder2 && ((ContactViewHolder2) convertView.getTag()).getDateSeparator() != null) {
                    holder = (ContactViewHolder2) convertView.getTag();
                } else {
                    convertView = inflater.inflate(ChatResources.imCustomViewPlain, null);
                    holder = new ContactViewHolder2(this, convertView);
                    convertView.setTag(holder);
                }
            }

            TextView sep = holder.getDateSeparator();
            TextView date = holder.getTimeView();
            TextView message = holder.getTitleView();
            ImageView avatar = holder.getAvatarView();

            setItemLongClick(item, holder.getBubble());

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            // The overlay listener gets this row's icons and message, so tapping it works on the
            // current message rather than a recycled one.
            overlay.setOnClickListener(new ImageItemLongClickListener(this, check, uncheck, item));

            // Type 12 hides the date separator; type 1 shows it, filled with the date below.
            if (sep != null) {
                if (type == 12) {
                    sep.setVisibility(View.GONE);
                } else {
                    sep.setVisibility(View.VISIBLE);
                }
            }

            if (activity.emoticonHelper == null) {
                activity.emoticonHelper = EmoticonHelper.getInstance();
            }

            CharSequence text = "";
            try {
                AppLog.i("IM", "STEP search inSearchMode: " + activity.hasHighItem());
                if (!activity.hasHighItem()) {
                    text = activity.emoticonHelper.replaceEmoticons(item.getBody());
                } else {
                    text = activity.emoticonHelper.highlightSearch(item.getBody(), ImManager.lastSearchTerm);
                }
            } catch (NullPointerException e) {
                text = item.getBody();
            }

            message.setText(text);
            // The time of day goes in the time view and the calendar date in the separator, both
            // taken from the same timestamp.
            date.setText(Utils.formatTime(item.getTimestamp().longValue()));
            sep.setText(Utils.formatDate(item.getTimestamp().longValue()));

            // In group mode the sender label is made visible and given the sender's name. Outside
            // group mode it keeps whatever visibility the layout defines.
            if (isGroup) {
                TextView sender = holder.getSubtitleView();
                sender.setVisibility(View.VISIBLE);
                sender.setText(ImDraftStore.getGroupInviterName(item.getRecipientName()));
            }

            // In one-to-one chats the avatar comes from the conversation contact; in groups it
            // comes from the sender's buddy; see setSenderAvatar.
            setSenderAvatar(avatar, item.getRecipientName());
        } else if (type == 6) {
            final ProgressMessageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewImageRecievedFirst, null);

                holder = new ProgressMessageViewHolder(this, convertView, type);
                holder.thumbnailImage3 = (ImageView) convertView.findViewById(ViewIds.image);
                holder.icon = (ImageView) convertView.findViewById(ViewIds.icon);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.imageTime);

                holder.titleText = (TextView) convertView.findViewById(ViewIds.senderName);

                holder.progressWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.downloadImage = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.cancelImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.statusImage = (ImageView) convertView.findViewById(ViewIds.statusButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.bindClickListeners();

                holder.getSenderName();
                holder.getPendingImage();
                holder.getSentImage();
                holder.getDeliveredImage();
                holder.getReadImage();
                holder.getErrorIcon();

                holder.progressWheel.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ProgressMessageViewHolder) convertView.getTag();
                // A recycled holder first shows the stock gallery icon. The previous message's
                // thumbnail is then not visible while this row's image is chosen or loaded.
                holder.thumbnailImage3.setImageResource(android.R.drawable.ic_menu_gallery);
            }

            // Long click is wired on both the bubble and the thumbnail, because the thumbnail also
            // receives its own click listener further down.
            setItemLongClick(item, holder.getBubbleImage());
            setItemLongClick(item, holder.thumbnailImage3);

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new SharedImageClickListener3(this, check, uncheck, item));

            final FileTransfer image;
            String recId = null;
            String bmResourceId = null;
            Bitmap bm = null;
            boolean isPendingImMsg = true;
            byte[] imageBytes = null;

            // ThumbnailImageMessage rows count as pending (isPendingImMsg true). Any other
            // FileTransfer takes the full-media path with rotation and Picasso. Anything else
            // shows an error toast and getView returns null instead of a row.
            if (item instanceof ThumbnailImageMessage) {
                ThumbnailImageMessage msg = (ThumbnailImageMessage) item;
                image = msg;
            } else {
                if (item instanceof FileTransfer) {
                    isPendingImMsg = false;
                    FileTransfer pendingMsg = (FileTransfer) item;
                    image = pendingMsg;
                } else {
                    Toast.makeText(
                            activity.getApplicationContext(),
                            AppConfig.context.getResources().getString(StringIds.unexpectedError),
                            Toast.LENGTH_SHORT).show();
                    return null;
                }
            }

            holder.attachment = image;
            // recId, the conversation id, is the key for both the bitmap cache and
            // Utils.getMediaUri. getMessageId() is used as a file path, both for the file name
            // here and for the existence checks below. medId, the file name without its extension,
            // is passed to the click listener and the status binder.
            recId = image.getConversationId();
            bmResourceId = MediaUtils.getFileName(image.getMessageId());

            final String medId = MediaUtils.removeExtension(bmResourceId);

            // The embedded thumbnail bytes are decoded once per recId and kept in
            // activity.cacheManager, so scrolling back to the row reuses the bitmap. With no
            // bytes, or an empty array, bm stays null.
            if (image.getData() != null && image.getData().length != 0) {
                bm = (Bitmap) activity.cacheManager.get((Object) recId);

                if (bm != null) {
                    AppLog.i("IMActivity", "STEP thumb bitmap cache hit!");
                } else {
                    AppLog.i("IMActivity", "STEP thumb bitmap cache miss!");
                    imageBytes = image.getData();
                    bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    activity.cacheManager.put(recId, bm);
                }
            }

            // Pending rows show the sharp bitmap only when a media URI is known and the file at
            // getMessageId() exists; otherwise they show a blurred copy. Full-media rows load the
            // file through Picasso in that same case; otherwise they show the blurred thumbnail
            // rotated by the file's angle.
            try {
                if (isPendingImMsg) {
                    if (Utils.getMediaUri(recId) != null) {
                        if (new File(image.getMessageId()).exists()) {
                            holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.thumbnailImage3.setImageBitmap(bm);
                        } else {
                            holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.thumbnailImage3.setImageBitmap(ImDraftStore.blurBitmap(activity, bm));
                        }
                    } else {
                        holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.thumbnailImage3.setImageBitmap(ImDraftStore.blurBitmap(activity, bm));
                    }
                } else {
                    // Rotation angle for the same path from Utils.getRotationAngle. It is applied
                    // both to the Picasso request and to the blurred fallback, so both face the
                    // same way.
                    float rotationAngleRx = Utils.getRotationAngle(image.getMessageId());

                    String imageVUri = Utils.getMediaUri(recId);
                    if (imageVUri != null) {
                        if (new File(image.getMessageId()).exists()) {
                            // skipMemoryCache keeps Picasso from reading or filling its memory
                            // cache for this request. fit waits for the view's measured size and
                            // decodes to it, and centerCrop fills the square.
                            Picasso.with(AppConfig.context)
                                    .load(imageVUri)
                                    .rotate(rotationAngleRx)
                                    .skipMemoryCache()
                                    .fit()
                                    .centerCrop()
                                    .into(holder.thumbnailImage3);
                        } else {
                            holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Blurred first, then rotated, so the blurred preview has the same
                            // orientation the full image would have.
                            holder.thumbnailImage3.setImageBitmap(ImDraftStore.rotateBitmap(ImDraftStore.blurBitmap(activity, bm), rotationAngleRx));
                        }
                    } else {
                        holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.thumbnailImage3.setImageBitmap(ImDraftStore.rotateBitmap(ImDraftStore.blurBitmap(activity, bm), rotationAngleRx));
                    }
                }
            } catch (NullPointerException e) {
                // A null along this path lands here, for example new File(null) when
                // getMessageId() is null. The thumbnail then keeps the gallery icon or whatever
                // was set before the failure.
                e.printStackTrace();
            }

            holder.thumbnailImage3.setOnClickListener(new FileAttachClickListener(this, medId, image));
            // The thumbnail is forced to a square of activity.avatarSize on both axes, whatever
            // the bitmap's proportions.
            holder.thumbnailImage3.getLayoutParams().width = activity.avatarSize;
            holder.thumbnailImage3.getLayoutParams().height = activity.avatarSize;

            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            // Footer, progress wheel and delivery icons follow the status; see bindImageStatus.
            bindImageStatus(image, holder, stat, medId, isPendingImMsg);
        } else if (type == 2) {
            ContactViewHolder2 holder;
            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewPlainSending, null);
                holder = new ContactViewHolder2(this, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder2) convertView.getTag();
            }

            TextView date = holder.getTimeView();
            TextView message = holder.getTitleView();
            ImageView pending = holder.getPendingIcon();
            ImageView send = holder.getSendIcon();
            ImageView delivered = holder.getDeliveredIcon();
            ImageView error = holder.getErrorIcon();
            ImageView read = holder.getReadIcon();

            setItemLongClick(item, holder.getBubble());

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setClickable(true);
            overlay.setOnClickListener(new ImageItemImClickListener(this, check, uncheck, item));

            // The separate error icon is hidden on every bind; updateStatusIcons below handles the
            // other four icons.
            error.setVisibility(View.GONE);

            if (activity.emoticonHelper == null) {
                activity.emoticonHelper = EmoticonHelper.getInstance();
            }

            CharSequence text = "";
            try {
                AppLog.i("IM", "STEP search inSearchMode: " + activity.hasHighItem());
                if (!activity.hasHighItem()) {
                    text = activity.emoticonHelper.replaceEmoticons(item.getBody());
                } else {
                    text = activity.emoticonHelper.highlightSearch(item.getBody(), ImManager.lastSearchTerm);
                }
            } catch (NullPointerException e) {
                text = item.getBody();
            }
            // BufferType.SPANNABLE stores the text as a Spannable, so its spans can still be
            // changed after setText.
            message.setText(text, TextView.BufferType.SPANNABLE);

            // Exactly one delivery icon is shown for the known statuses; see updateStatusIcons.
            updateStatusIcons(stat, pending, send, delivered, read);
            date.setText(Utils.formatTime(item.getTimestamp().longValue()));
        } else if (type == 4) {
            final ProgressMessageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewSendRecievedImage, null);

                holder = new ProgressMessageViewHolder(this, convertView, type);
                holder.thumbnailImage3 = (ImageView) convertView.findViewById(ViewIds.image);
                holder.icon = (ImageView) convertView.findViewById(ViewIds.icon);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.imageTime);

                holder.titleText = (TextView) convertView.findViewById(ViewIds.senderName);

                holder.progressWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.downloadImage = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.cancelImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.statusImage = (ImageView) convertView.findViewById(ViewIds.statusButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.bindClickListeners();

                holder.getSenderName();

                convertView.setTag(holder);
            } else {
                holder = (ProgressMessageViewHolder) convertView.getTag();
                holder.thumbnailImage3.setImageResource(android.R.drawable.ic_menu_gallery);
            }

            setItemLongClick(item, holder.getBubbleImage());
            setItemLongClick(item, holder.thumbnailImage3);

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new ImageItemDisplayListener(this, check, uncheck, item));

            final FileTransfer image;
            String recId = null;
            String bmResourceId = null;
            Bitmap bm = null;
            boolean isPendingImMsg = true;

            if (item instanceof ThumbnailImageMessage) {
                final ThumbnailImageMessage msg = (ThumbnailImageMessage) item;
                image = msg;
            } else {
                if (item instanceof FileTransfer) {
                    isPendingImMsg = false;
                    FileTransfer pendingMsg = (FileTransfer) item;
                    image = pendingMsg;
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Unexpected error occurred", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }

            holder.attachment = image;
            recId = image.getConversationId();
            bmResourceId = MediaUtils.getFileName(image.getMessageId());

            final String medId = MediaUtils.removeExtension(bmResourceId);

            if (image.getData() != null && image.getData().length != 0) {
                bm = Utils.decodeThumbnail(image.getData(), 200, 200);
            }

            holder.thumbnailImage3.getLayoutParams().width = activity.avatarSize;
            holder.thumbnailImage3.getLayoutParams().height = activity.avatarSize;

            // The thumbnail starts out not clickable here. bindImageItemStatus makes it clickable
            // again when the status is COMPLETED.
            holder.thumbnailImage3.setClickable(false);

            try {
                // Pending path, checked in order. A known media URI, a non-null message id, an
                // existing file and COMPLETED status give the sharp bitmap. A known URI with a
                // null message id also gives the sharp bitmap. Every other case gives the blurred
                // one.
                if (isPendingImMsg) {
                    if (Utils.getMediaUri(recId) != null) {
                        if (image.getMessageId() != null) {
                            if (new File(image.getMessageId()).exists()) {
                                if (image.getStatus() == MessageStatus.COMPLETED) {
                                    holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    holder.thumbnailImage3.setImageBitmap(bm);
                                } else {
                                    holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    holder.thumbnailImage3.setImageBitmap(ImDraftStore.blurBitmap(activity, bm));
                                }
                            } else {
                                holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.thumbnailImage3.setImageBitmap(ImDraftStore.blurBitmap(activity, bm));
                            }
                        } else {
                            holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.thumbnailImage3.setImageBitmap(bm);
                        }
                    } else {
                        holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.thumbnailImage3.setImageBitmap(ImDraftStore.blurBitmap(activity, bm));
                    }
                } else {
                    // Full-media path. A known URI is loaded through Picasso, except when a
                    // non-null message id points at a missing file; in that case the blurred,
                    // rotated thumbnail is shown instead.
                    float rotationAngleRx = Utils.getImageRotation(image.getMessageId());

                    String imageVUri = Utils.getMediaUri(recId);
                    if (imageVUri != null) {
                        if (image.getMessageId() != null) {
                            if (new File(image.getMessageId()).exists()) {
                                Picasso.with(AppConfig.context)
                                        .load(imageVUri)
                                        .skipMemoryCache()
                                        .rotate(rotationAngleRx)
                                        .fit()
                                        .centerCrop()
                                        .into(holder.thumbnailImage3);
                            } else {
                                holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.thumbnailImage3.setImageBitmap(ImDraftStore.rotateBitmap(ImDraftStore.blurBitmap(activity, bm), rotationAngleRx));
                            }
                        } else {
                            // With a known URI but a null message id there is no path to check, so
                            // the URI is loaded through Picasso directly.
                            Picasso.with(AppConfig.context)
                                    .load(imageVUri)
                                    .skipMemoryCache()
                                    .rotate(rotationAngleRx)
                                    .fit()
                                    .centerCrop()
                                    .into(holder.thumbnailImage3);
                        }
                    } else {
                        // With no media URI, Picasso is still called, with that null URI and the
                        // thumbnail as placeholder: sharp when the transfer is COMPLETED, blurred
                        // otherwise. centerInside keeps the whole picture inside the square.
                        if (image.getStatus() == MessageStatus.COMPLETED) {
                            Picasso.with(AppConfig.context)
                                    .load(imageVUri)
                                    .rotate(rotationAngleRx)
                                    .skipMemoryCache()
                                    .fit()
                                    .centerInside()
                                    .placeholder(new BitmapDrawable(bm))
                                    .into(holder.thumbnailImage3);
                        } else {
                            Picasso.with(AppConfig.context)
                                    .load(imageVUri)
                                    .rotate(rotationAngleRx)
                                    .skipMemoryCache()
                                    .fit()
                                    .centerInside()
                                    .placeholder(new BitmapDrawable(ImDraftStore.blurBitmap(activity, bm)))
                                    .into(holder.thumbnailImage3);
                        }
                        holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Tapping opens the file only when a message id is present and the file exists on
            // disk.
            if (image.getMessageId() != null && new File(image.getMessageId()).exists()) {
                holder.thumbnailImage3.setOnClickListener(new FileOpenClickListener(this, medId, image));
            }

            // The retry button is made clickable and rebound on every bind, so it acts on this
            // row's transfer.
            holder.downloadImage.setClickable(true);
            holder.downloadImage.setOnClickListener(new IncomingImageRetryListener(this, image));

            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            bindImageItemStatus(image, holder, stat, medId, isPendingImMsg);
        } else if (type == 8) {
            final ImageMessageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewLocationRecieved, null);

                holder = new ImageMessageViewHolder(this, convertView);
                holder.locationText = (TextView) convertView.findViewById(ViewIds.locationText);
                holder.thumbnailImage4 = (ImageView) convertView.findViewById(ViewIds.image);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.messageTime);

                holder.progressWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.retryButton = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.cancelImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.progressWheel.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ImageMessageViewHolder) convertView.getTag();
            }

            setItemLongClick(item, holder.getBubbleImage());
            setItemLongClick(item, holder.thumbnailImage4);

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new ImageItemOpenListener(this, check, uncheck, item));

            final LocationMessage loc = (LocationMessage) item;
            holder.locationText.setText(loc.getLabel());
            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            byte[] imageBytes = null;

            // loading map image
            if (loc.getData() != null) {
                imageBytes = loc.getData();
                // Stored map images under 50000 bytes are replaced by the copy from
                // ImHistoryStore.loadMapImage for this contact and message before decoding, and
                // that copy is written back onto the message.
                if (imageBytes.length < 50000) {
                    loc.setData(ImHistoryStore.loadMapImage(activity.contactId, loc.getConversationId()));
                    imageBytes = loc.getData();
                    String latlng = loc.getLatitude() + "," + loc.getLongitude();
                    String map = "http://maps.googleapis.com/maps/api/staticmap?center=" + latlng + "&zoom=10&size=150x150&scale=2&markers" +
                            "=color:red%7C" + latlng + "&sensor=false";
                }

                // decodeByteArray returns null for bytes it cannot decode, and
                // setImageBitmap(null) then leaves the map view empty.
                Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                holder.thumbnailImage4.setImageBitmap(bm);
            } else {
                // Without map bytes, the placeholder drawable is shown.
                holder.thumbnailImage4.setImageResource(DrawableIds.placeholderImage);
            }

            // The map image gets a listener bound to this location. Status binding passes
            // loc.getStatus() rather than the stat read at the top.
            holder.thumbnailImage4.setOnClickListener(new ItemRetryClickListener(this, loc));
            bindIncomingLocationStatus(loc, holder, loc.getStatus(), 0.0F);
        } else if (type == 10) {
            final ImageMessageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewLocationSending, null);

                holder = new ImageMessageViewHolder(this, convertView);
                holder.locationText = (TextView) convertView.findViewById(ViewIds.locationText);
                holder.thumbnailImage4 = (ImageView) convertView.findViewById(ViewIds.image);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.messageTime);

                holder.progressWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.retryButton = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.cancelImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.getPendingImage();
                holder.getSentImage();
                holder.getErrorImage();
                holder.getReadImage();
                holder.getErrorIcon();

                holder.retryButton.setVisibility(View.GONE);
                holder.cancelImage.setVisibility(View.GONE);

                holder.progressWheel.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ImageMessageViewHolder) convertView.getTag();
            }

            setItemLongClick(item, holder.getBubbleImage());
            setItemLongClick(item, holder.thumbnailImage4);

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new ImageItemPreviewListener(this, check, uncheck, item));

            final LocationMessage loc = (LocationMessage) item;
            holder.locationText.setText(loc.getLabel());
            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            byte[] imageBytes = null;

            // loading map image
            if (loc.getData() != null) {
                imageBytes = loc.getData();
                Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                holder.thumbnailImage4.setImageBitmap(bm);
            } else {
                holder.thumbnailImage4.setImageResource(DrawableIds.placeholderImage);
            }

            holder.thumbnailImage4.setOnClickListener(new ItemDeleteClickListener(this, loc));
            // bindLocationStatus also sizes the map square and sets the delivery icons from stat.
            bindLocationStatus(loc, holder, stat, 0.0F);
        } else if (type == 15 || type == 7) {
            final ProgressMessageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewImageSendFirst, null);

                holder = new ProgressMessageViewHolder(this, convertView, type);
                holder.thumbnailImage3 = (ImageView) convertView.findViewById(ViewIds.image);
                holder.icon = (ImageView) convertView.findViewById(ViewIds.icon);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.imageTime);

                holder.titleText = (TextView) convertView.findViewById(ViewIds.senderName);

                holder.progressWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.downloadImage = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.cancelImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.statusImage = (ImageView) convertView.findViewById(ViewIds.statusButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.bindClickListeners();

                holder.getSenderName();
                holder.getPendingImage();
                holder.getSentImage();
                holder.getDeliveredImage();
                holder.getReadImage();
                holder.getErrorIcon();

                holder.progressWheel.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ProgressMessageViewHolder) convertView.getTag();
                holder.thumbnailImage3.setImageResource(android.R.drawable.ic_menu_gallery);
            }

            // In group mode the sender-name label is hidden on these outgoing image rows.
            if (isGroup) {
                holder.getSenderName().setVisibility(View.GONE);
            }

            setItemLongClick(item, holder.getBubbleImage());
            setItemLongClick(item, holder.thumbnailImage3);

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new ImageItemTapListener(this, check, uncheck, item));
            // The avatar is the user's own profile picture, set on every bind; see
            // setDefaultAvatar.
            setDefaultAvatar(holder.getAvatarImage());

            final FileTransfer image;
            String recId = null;
            String bmResourceId = null;
            Bitmap bm = null;
            boolean isPendingImMsg = true;
            byte[] imageBytes = null;

            if (item instanceof ThumbnailImageMessage) {
                ThumbnailImageMessage msg = (ThumbnailImageMessage) item;
                image = msg;
            } else {
                if (item instanceof FileTransfer) {
                    isPendingImMsg = false;
                    FileTransfer pendingMsg = (FileTransfer) item;
                    image = pendingMsg;
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Hata! Tekrar deneyiniz.", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }

            holder.attachment = image;
            recId = image.getConversationId();
            bmResourceId = MediaUtils.getFileName(image.getMessageId());

            final String medId = MediaUtils.removeExtension(bmResourceId);

            // Same cache rule as type 6: look up by recId, and on a miss decode the bytes and
            // store the result.
            if (image.getData() != null && image.getData().length != 0) {
                bm = (Bitmap) activity.cacheManager.get((Object) recId);

                if (bm == null) {
                    imageBytes = image.getData();
                    bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    activity.cacheManager.put(recId, bm);
                }
            }

            try {
                if (isPendingImMsg) {
                    if (Utils.getMediaUri(recId) != null) {
                        if (new File(image.getMessageId()).exists()) {
                            holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.thumbnailImage3.setImageBitmap(bm);
                        } else {
                            holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.thumbnailImage3.setImageBitmap(ImDraftStore.blurBitmap(activity, bm));
                        }
                    } else {
                        holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.thumbnailImage3.setImageBitmap(ImDraftStore.blurBitmap(activity, bm));
                    }
                } else {
                    float rotationAngleRx = Utils.getRotationAngle(image.getMessageId());

                    String imageVUri = Utils.getMediaUri(recId);
                    if (imageVUri != null) {
                        if (new File(image.getMessageId()).exists()) {
                            Picasso.with(AppConfig.context)
                                    .load(imageVUri)
                                    .rotate(rotationAngleRx)
                                    .skipMemoryCache()
                                    .fit()
                                    .centerCrop()
                                    .into(holder.thumbnailImage3);
                        } else {
                            holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.thumbnailImage3.setImageBitmap(ImDraftStore.rotateBitmap(ImDraftStore.blurBitmap(activity, bm), rotationAngleRx));
                        }
                    } else {
                        holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.thumbnailImage3.setImageBitmap(ImDraftStore.rotateBitmap(ImDraftStore.blurBitmap(activity, bm), rotationAngleRx));
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The click listener receives medId and the transfer, so it acts on this row's file.
            holder.thumbnailImage3.setOnClickListener(new FileAttachClickListener2(this, medId, image));
            holder.thumbnailImage3.getLayoutParams().width = activity.avatarSize;
            holder.thumbnailImage3.getLayoutParams().height = activity.avatarSize;

            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            bindImageStatus(image, holder, stat, medId, isPendingImMsg);
        } else if (type == 20) {
            final AudioMessageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewMediaSending, null);

                holder = new AudioMessageViewHolder(this, convertView, type);
                holder.thumbnailImage2 = (ImageView) convertView.findViewById(ViewIds.icon);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.messageTime);

                holder.cancelWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.retryImage = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.stopImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.statusImage = (ImageView) convertView.findViewById(ViewIds.statusButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.playImage = (ImageView) convertView.findViewById(ViewIds.playButton);
                holder.pauseImage = (ImageView) convertView.findViewById(ViewIds.pauseButton);
                holder.loadingBar = (ProgressBar) convertView.findViewById(ViewIds.audioProgress);
                holder.durationText = (TextView) convertView.findViewById(ViewIds.audioDuration);

                holder.bindClickListeners();

                holder.getActionsView();
                holder.getErrorImage();
                holder.getDeliveredImage();
                holder.getDownloadImage();
                holder.getReadImage();
                holder.getErrorIcon();

                // The wheel is made visible at creation; whether the footer around it shows is
                // left to the status binder.
                holder.cancelWheel.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (AudioMessageViewHolder) convertView.getTag();
            }

            AudioMessage audioMsg = (AudioMessage) item;
            // holder.audioMessage is updated on every bind, so it refers to the message currently
            // shown in this row.
            holder.audioMessage = audioMsg;
            holder.durationText.setText(Utils.formatDuration(audioMsg.getDuration()));

            // The playback bar's maximum is the duration in whole seconds. Example: 45000 ms gives
            // 45, and a 900 ms clip gives 0.
            holder.loadingBar.setMax((int) (audioMsg.getDuration() / 1000));

            // Both controls start hidden. The status binder below reveals the right one, and for
            // PENDING leaves both hidden.
            holder.playImage.setVisibility(View.GONE);
            holder.pauseImage.setVisibility(View.GONE);

            holder.playImage.setOnClickListener(new AudioPlayClickListener(this, audioMsg));
            holder.pauseImage.setOnClickListener(new AudioSeekClickListener(this, audioMsg));

            setItemLongClick(item, holder.getBubbleImage());

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new ImageItemShowListener(this, check, uncheck, item));
            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            // The status is read from the audio message itself, not from the stat captured at the
            // top.
            bindAudioStatus(audioMsg, holder, audioMsg.getStatus());
        } else if (type == 18) {
            final AudioMessageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewMediaIncomingContinued, null);

                holder = new AudioMessageViewHolder(this, convertView, type);
                holder.thumbnailImage2 = (ImageView) convertView.findViewById(ViewIds.icon);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.messageTime);

                holder.cancelWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.retryImage = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.stopImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.statusImage = (ImageView) convertView.findViewById(ViewIds.statusButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.playImage = (ImageView) convertView.findViewById(ViewIds.playButton);
                holder.pauseImage = (ImageView) convertView.findViewById(ViewIds.pauseButton);
                holder.loadingBar = (ProgressBar) convertView.findViewById(ViewIds.audioProgress);
                holder.durationText = (TextView) convertView.findViewById(ViewIds.audioDuration);

                holder.bindClickListeners();

                holder.getActionsView();
                holder.getErrorImage();
                holder.getDeliveredImage();
                holder.getDownloadImage();
                holder.getReadImage();
                holder.getErrorIcon();

                holder.cancelWheel.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (AudioMessageViewHolder) convertView.getTag();
            }

            AudioMessage audioMsg = (AudioMessage) item;
            holder.audioMessage = audioMsg;
            holder.durationText.setText(Utils.formatDuration(audioMsg.getDuration()));
            AppLog.i("Audio", "STEP audip inc prog bar max: " + (int) (audioMsg.getDuration() / 1000));
            holder.loadingBar.setMax((int) (audioMsg.getDuration() / 1000));

            holder.playImage.setVisibility(View.GONE);
            holder.pauseImage.setVisibility(View.GONE);

            holder.playImage.setOnClickListener(new AudioPlayStartListener(this, audioMsg));
            holder.pauseImage.setOnClickListener(new AudioSeekResumeListener(this, audioMsg));

            setItemLongClick(item, holder.getBubbleImage());

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new ImageItemZoomListener(this, check, uncheck, item));
            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            bindIncomingAudioStatus(audioMsg, holder, audioMsg.getStatus());
        } else if (type == 19 || type == 22) {
            AppLog.i("IMActvity", "STEP receive media object @getView: " + item.toString());

            final AudioMessageViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewMediaIncoming, null);

                holder = new AudioMessageViewHolder(this, convertView, type);
                holder.thumbnailImage2 = (ImageView) convertView.findViewById(ViewIds.icon);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.messageTime);

                holder.cancelWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.retryImage = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.stopImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.statusImage = (ImageView) convertView.findViewById(ViewIds.statusButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.playImage = (ImageView) convertView.findViewById(ViewIds.playButton);
                holder.pauseImage = (ImageView) convertView.findViewById(ViewIds.pauseButton);
                holder.loadingBar = (ProgressBar) convertView.findViewById(ViewIds.audioProgress);
                holder.durationText = (TextView) convertView.findViewById(ViewIds.audioDuration);

                holder.bindClickListeners();

                holder.getActionsView();
                holder.getErrorImage();
                holder.getDeliveredImage();
                holder.getDownloadImage();
                holder.getReadImage();
                holder.getErrorIcon();

                holder.cancelWheel.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (AudioMessageViewHolder) convertView.getTag();
            }

            setSenderAvatar(holder.getAvatarImage(), item.getRecipientName());

            AudioMessage audioMsg = (AudioMessage) item;
            holder.audioMessage = audioMsg;

            if (isGroup) {
                TextView sender = holder.getSenderName();
                sender.setVisibility(View.VISIBLE);
                sender.setText(ImDraftStore.getGroupInviterName(audioMsg.getRecipientName()));
            }

            holder.durationText.setText(Utils.formatDuration(audioMsg.getDuration()));
            AppLog.i("Audio", "STEP audip inc prog bar max 2: " + (int) (audioMsg.getDuration() / 1000));
            holder.loadingBar.setMax((int) (audioMsg.getDuration() / 1000));

            holder.playImage.setVisibility(View.GONE);
            holder.pauseImage.setVisibility(View.GONE);

            holder.playImage.setOnClickListener(new AudioPlayLoopListener(this, audioMsg));
            holder.pauseImage.setOnClickListener(new AudioSeekEndListener(this, audioMsg));

            setItemLongClick(item, holder.getBubbleImage());

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new SharedImageClickListener(this, check, uncheck, item));
            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            bindIncomingAudioStatus(audioMsg, holder, audioMsg.getStatus());
        } else if (type == 23 || type == 21) {
            final AudioMessageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewMediaOutgoing, null);

                holder = new AudioMessageViewHolder(this, convertView, type);
                holder.thumbnailImage2 = (ImageView) convertView.findViewById(ViewIds.icon);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.messageTime);

                holder.cancelWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.retryImage = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.stopImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.statusImage = (ImageView) convertView.findViewById(ViewIds.statusButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.playImage = (ImageView) convertView.findViewById(ViewIds.playButton);
                holder.pauseImage = (ImageView) convertView.findViewById(ViewIds.pauseButton);
                holder.loadingBar = (ProgressBar) convertView.findViewById(ViewIds.audioProgress);
                holder.durationText = (TextView) convertView.findViewById(ViewIds.audioDuration);

                holder.bindClickListeners();

                holder.getActionsView();
                holder.getErrorImage();
                holder.getDeliveredImage();
                holder.getDownloadImage();
                holder.getReadImage();
                holder.getErrorIcon();

                holder.cancelWheel.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (AudioMessageViewHolder) convertView.getTag();
            }

            setDefaultAvatar(holder.getAvatarImage());
            AudioMessage audioMsg = (AudioMessage) item;
            holder.audioMessage = audioMsg;

            if (isGroup) {
                TextView sender = holder.getSenderName();
                sender.setVisibility(View.GONE);
            }

            holder.loadingBar.setMax((int) (audioMsg.getDuration() / 1000));
            holder.durationText.setText(Utils.formatDuration(audioMsg.getDuration()));

            holder.playImage.setVisibility(View.GONE);
            holder.pauseImage.setVisibility(View.GONE);

            holder.playImage.setOnClickListener(new AudioPlayResumeClickListener(this, audioMsg));
            holder.pauseImage.setOnClickListener(new AudioSeekStartListener(this, audioMsg));

            setItemLongClick(item, holder.getBubbleImage());

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new SharedImageClickListener5(this, check, uncheck, item));
            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            bindAudioStatus(audioMsg, holder, audioMsg.getStatus());
        } else if (type == 17 || type == 11) {
            final ImageMessageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewLocationSend, null);

                holder = new ImageMessageViewHolder(this, convertView);
                holder.locationText = (TextView) convertView.findViewById(ViewIds.locationText);
                holder.thumbnailImage4 = (ImageView) convertView.findViewById(ViewIds.image);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.messageTime);

                holder.progressWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.retryButton = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.cancelImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);

                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.getPendingImage();
                holder.getSentImage();
                holder.getErrorImage();
                holder.getReadImage();
                holder.getErrorIcon();

                // The own avatar is set only when the view is first inflated, not when a recycled
                // holder is reused.
                setDefaultAvatar(holder.getAvatarImage());

                holder.retryButton.setVisibility(View.GONE);
                holder.cancelImage.setVisibility(View.GONE);

                holder.progressWheel.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ImageMessageViewHolder) convertView.getTag();
            }

            setItemLongClick(item, holder.getBubbleImage());
            setItemLongClick(item, holder.thumbnailImage4);

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new ImageItemSelectListener(this, check, uncheck, item));

            final LocationMessage loc = (LocationMessage) item;

            if (isGroup) {
                TextView sender = holder.getSenderName();
                sender.setVisibility(View.GONE);
            }

            holder.locationText.setText(loc.getLabel());
            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            byte[] imageBytes = null;

            // loading map image
            if (loc.getData() != null) {
                imageBytes = loc.getData();
                Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                holder.thumbnailImage4.setImageBitmap(bm);
            } else {
                holder.thumbnailImage4.setImageResource(DrawableIds.placeholderImage);
            }

            holder.thumbnailImage4.setOnClickListener(new ItemCancelClickListener(this, loc));
            bindLocationStatus(loc, holder, stat, 0.0F);
        } else if (type == 16 || type == 9) {
            final ImageMessageViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewLocationSendSingle, null);

                holder = new ImageMessageViewHolder(this, convertView);
                holder.locationText = (TextView) convertView.findViewById(ViewIds.locationText);
                holder.thumbnailImage4 = (ImageView) convertView.findViewById(ViewIds.image);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.messageTime);

                holder.progressWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.retryButton = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.cancelImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.progressWheel.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ImageMessageViewHolder) convertView.getTag();
            }

            setItemLongClick(item, holder.getBubbleImage());
            setItemLongClick(item, holder.thumbnailImage4);

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new ImageItemViewListener(this, check, uncheck, item));
            setSenderAvatar(holder.getAvatarImage(), item.getRecipientName());

            final LocationMessage loc = (LocationMessage) item;
            if (isGroup) {
                TextView sender = holder.getSenderName();
                sender.setVisibility(View.VISIBLE);
                sender.setText(ImDraftStore.getGroupInviterName(loc.getRecipientName()));
            }

            holder.locationText.setText(loc.getLabel());
            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            byte[] imageBytes = null;

            // loading map image
            if (loc.getData() != null) {
                imageBytes = loc.getData();
                // Same 50000-byte rule as type 8. For example, a 12000-byte map is swapped for the
                // copy loaded for this contact and message, while a 60000-byte one is decoded as
                // it is.
                if (imageBytes.length < 50000) {
                    loc.setData(ImHistoryStore.loadMapImage(activity.contactId, loc.getConversationId()));
                    imageBytes = loc.getData();
                    String latlng = loc.getLatitude() + "," + loc.getLongitude();
                    String map = "http://maps.googleapis.com/maps/api/staticmap?center=" + latlng + "&zoom=10&size=150x150&scale=2&markers" +
                            "=color:red%7C" + latlng + "&sensor=false";
                }

                Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                holder.thumbnailImage4.setImageBitmap(bm);
            } else {
                holder.thumbnailImage4.setImageResource(DrawableIds.placeholderImage);
            }

            holder.thumbnailImage4.setOnClickListener(new ItemResendClickListener(this, loc));
            bindIncomingLocationStatus(loc, holder, loc.getStatus(), 0.0F);
        } else if (type == 14 || type == 5) {
            final ProgressMessageViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewImageIncoming, null);

                holder = new ProgressMessageViewHolder(this, convertView, type);
                holder.thumbnailImage3 = (ImageView) convertView.findViewById(ViewIds.image);
                holder.icon = (ImageView) convertView.findViewById(ViewIds.icon);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.imageTime);

                holder.titleText = (TextView) convertView.findViewById(ViewIds.senderName);

                holder.progressWheel = (ProgressWheel) convertView.findViewById(ViewIds.progressWheel);

                holder.downloadImage = (ImageView) convertView.findViewById(ViewIds.retryButton);
                holder.cancelImage = (ImageView) convertView.findViewById(ViewIds.cancelButton);
                holder.statusImage = (ImageView) convertView.findViewById(ViewIds.statusButton);
                holder.footerLayout = (RelativeLayout) convertView.findViewById(ViewIds.progressLayout);

                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.bindClickListeners();

                holder.getSenderName();

                convertView.setTag(holder);
            } else {
                holder = (ProgressMessageViewHolder) convertView.getTag();
                holder.thumbnailImage3.setImageResource(android.R.drawable.ic_menu_gallery);
            }

            setItemLongClick(item, holder.getBubbleImage());
            setItemLongClick(item, holder.thumbnailImage3);

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setOnClickListener(new SharedImageClickListener4(this, check, uncheck, item));
            setSenderAvatar(holder.getAvatarImage(), item.getRecipientName());

            final FileTransfer image;
            String recId = null;
            String bmResourceId = null;
            Bitmap bm = null;
            boolean isPendingImMsg = true;

            if (item instanceof ThumbnailImageMessage) {
                ThumbnailImageMessage msg = (ThumbnailImageMessage) item;
                image = msg;
            } else {
                if (item instanceof FileTransfer) {
                    isPendingImMsg = false;
                    FileTransfer pendingMsg = (FileTransfer) item;
                    image = pendingMsg;
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Unexpected error occurred", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }

            holder.attachment = image;
            recId = image.getConversationId();
            bmResourceId = MediaUtils.getFileName(image.getMessageId());

            final String medId = MediaUtils.removeExtension(bmResourceId);

            if (image.getData() != null && image.getData().length != 0) {
                bm = Utils.decodeThumbnail(image.getData(), 200, 200);
            }

            holder.thumbnailImage3.getLayoutParams().width = activity.avatarSize;
            holder.thumbnailImage3.getLayoutParams().height = activity.avatarSize;

            holder.thumbnailImage3.setClickable(false);

            // In group mode the sender label shows the name looked up from the transfer's
            // recipient name.
            if (isGroup) {
                TextView sender = holder.getSenderName();
                sender.setVisibility(View.VISIBLE);
                sender.setText(ImDraftStore.getGroupInviterName(image.getRecipientName()));
            }

            try {
                if (isPendingImMsg) {
                    if (Utils.getMediaUri(recId) != null) {
                        if (image.getMessageId() != null) {
                            if (new File(image.getMessageId()).exists()) {
                                if (image.getStatus() == MessageStatus.COMPLETED) {
                                    holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    holder.thumbnailImage3.setImageBitmap(bm);
                                } else {
                                    holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    holder.thumbnailImage3.setImageBitmap(ImDraftStore.blurBitmap(activity, bm));
                                }
                            } else {
                                holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.thumbnailImage3.setImageBitmap(ImDraftStore.blurBitmap(activity, bm));
                            }
                        } else {
                            holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.thumbnailImage3.setImageBitmap(bm);
                        }
                    } else {
                        holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.thumbnailImage3.setImageBitmap(ImDraftStore.blurBitmap(activity, bm));
                    }
                } else {
                    float rotationAngleRx = Utils.getImageRotation(image.getMessageId());

                    String imageVUri = Utils.getMediaUri(recId);
                    if (imageVUri != null) {
                        if (image.getMessageId() != null) {
                            if (new File(image.getMessageId()).exists()) {
                                Picasso.with(AppConfig.context).load(imageVUri).skipMemoryCache().rotate(rotationAngleRx).fit().centerCrop().into(holder.thumbnailImage3);
                            } else {
                                holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.thumbnailImage3.setImageBitmap(ImDraftStore.rotateBitmap(ImDraftStore.blurBitmap(activity, bm), rotationAngleRx));
                            }
                        } else {
                            Picasso.with(AppConfig.context).load(imageVUri).skipMemoryCache().rotate(rotationAngleRx).fit().centerCrop().into(holder.thumbnailImage3);
                        }
                    } else {
                        // As in type 4, a missing URI still goes to Picasso with the thumbnail as
                        // placeholder, sharp only when the transfer is COMPLETED.
                        if (image.getStatus() == MessageStatus.COMPLETED) {
                            Picasso.with(AppConfig.context)
                                    .load(imageVUri)
                                    .rotate(rotationAngleRx)
                                    .skipMemoryCache()
                                    .fit()
                                    .centerInside()
                                    .placeholder(new BitmapDrawable(bm))
                                    .into(holder.thumbnailImage3);
                        } else {
                            Picasso.with(AppConfig.context)
                                    .load(imageVUri)
                                    .rotate(rotationAngleRx)
                                    .skipMemoryCache()
                                    .fit()
                                    .centerInside()
                                    .placeholder(new BitmapDrawable(ImDraftStore.blurBitmap(activity, bm)))
                                    .into(holder.thumbnailImage3);
                        }
                        holder.thumbnailImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Tapping opens or shares the file only when a message id is present and the file
            // exists on disk.
            if (image.getMessageId() != null && new File(image.getMessageId()).exists()) {
                holder.thumbnailImage3.setOnClickListener(new FileShareClickListener(this, medId, image));
            }

            holder.downloadImage.setClickable(true);
            holder.downloadImage.setOnClickListener(new IncomingImageRetryListener(this, image));

            holder.timeText.setText(Utils.formatTime(item.getTimestamp().longValue()));
            bindImageItemStatus(image, holder, stat, medId, isPendingImMsg);
        } else if (type == 3 || type == 13) {
            ContactViewHolder2 holder;
            if (convertView == null) {
                convertView = inflater.inflate(ChatResources.imCustomViewPlainIncoming, null);

                holder = new ContactViewHolder2(this, convertView);
                convertView.setTag(holder);
            } else {
                // Same reuse rule as types 1 and 12: only a ContactViewHolder2 with a date
                // separator is reused.
                if (convertView.getTag() instanceof ContactViewHolder2 && ((ContactViewHolder2) convertView.getTag()).getDateSeparator() != null) {
                    holder = (ContactViewHolder2) convertView.getTag();
                } else {
                    convertView = inflater.inflate(ChatResources.imCustomViewPlainIncoming, null);
                    holder = new ContactViewHolder2(this, convertView);
                    convertView.setTag(holder);
                }
            }

            TextView sep = holder.getDateSeparator();
            TextView date = holder.getTimeView();
            TextView message = holder.getTitleView();
            ImageView pending = holder.getPendingIcon();
            ImageView send = holder.getSendIcon();
            ImageView delivered = holder.getDeliveredIcon();
            ImageView error = holder.getErrorIcon();
            ImageView read = holder.getReadIcon();

            setItemLongClick(item, holder.getBubble());

            View overlay = holder.getSelectionOverlay();
            final ImageView check = holder.getCheckedIcon();
            final ImageView uncheck = holder.getUncheckedIcon();

            updateSelectionCheck(overlay, check, uncheck, item.getConversationId());
            overlay.setClickable(true);
            overlay.setOnClickListener(new SharedImageClickListener2(this, check, uncheck, item));
            ImageView avatar = holder.getAvatarView();

            error.setVisibility(View.GONE);
            setDefaultAvatar(avatar);

            // Type 13 hides the separator; type 3 shows it, filled with the date below.
            if (type == 13) {
                sep.setVisibility(View.GONE);
            } else {
                sep.setVisibility(View.VISIBLE);
            }

            if (activity.emoticonHelper == null) {
                activity.emoticonHelper = EmoticonHelper.getInstance();
            }

            CharSequence text = "";
            try {
                if (!activity.hasHighItem()) {
                    text = activity.emoticonHelper.replaceEmoticons(item.getBody());
                } else {
                    text = activity.emoticonHelper.highlightSearch(item.getBody(), ImManager.lastSearchTerm);
                }
            } catch (NullPointerException e) {
                text = item.getBody();
            }
            message.setText(text);

            updateStatusIcons(stat, pending, send, delivered, read);
            date.setText(Utils.formatTime(item.getTimestamp().longValue()));
            sep.setText(Utils.formatDate(item.getTimestamp().longValue()));

            // In group mode the subtitle is hidden on outgoing text rows.
            if (isGroup) {
                holder.getSubtitleView().setVisibility(View.GONE);
            }
        }

        // Each of the 28 types has a branch above, so this returns the bound view, either the
        // recycled one or a newly inflated one.
        return convertView;
    }

    /**
     * In one-to-one chats the avatar is the conversation contact's picture on every incoming row,
     * whatever senderMsisdn holds; in groups it is the buddy registered under senderMsisdn. The
     * default drawable is used only when the contact (one-to-one) or buddy (group) is missing. A
     * contact without an avatar bitmap leaves the image view unchanged.
     */
    private void setSenderAvatar(ImageView avatar, String senderMsisdn) {
        if (!isGroup) {
            Conversation session = (Conversation) ImManager.sessions.get(activity.contactId);
            Contact contact = session.getSettings();

            if (contact != null) {
                Bitmap avatarBitmap = Utils.getContactAvatar(contact);
                if (avatarBitmap != null) {
                    avatar.setImageBitmap(avatarBitmap);
                }
            } else {
                // decodeResource decodes the default drawable again on each bind of such a row.
                avatar.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), DrawableIds.defaultAvatar));
            }
        } else {
            // BuddyManager.buddies is looked up by the sender string exactly as passed in, without
            // normalizing it.
            Buddy buddy = (Buddy) BuddyManager.buddies.get(senderMsisdn);
            if (buddy != null) {
                Contact contact = buddy.getContact();

                if (contact != null) {
                    Bitmap avatarBitmap = Utils.getContactAvatar(contact);
                    if (avatarBitmap != null) {
                        avatar.setImageBitmap(avatarBitmap);
                    }
                }
            } else {
                avatar.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), DrawableIds.defaultAvatar));
            }
        }
    }

    /**
     * Sets the user's own avatar. If the profile has a contact, that contact's avatar is used, and
     * a null one is not replaced by the profile avatar. Only a profile without a contact falls
     * back to its own avatar. Nothing is set when there is no profile, no bitmap, or no avatar
     * view in the layout.
     */
    private void setDefaultAvatar(ImageView avatar) {
        Bitmap avatarBitmap = null;
        if (BuddyManager.myProfile != null) {
            if (BuddyManager.myProfile.getContact() != null) {
                avatarBitmap = BuddyManager.myProfile.getContact().getAvatar();
            } else {
                if (BuddyManager.myProfile.getAvatar() != null) {
                    avatarBitmap = BuddyManager.myProfile.getAvatar();
                }
            }
        }

        if (avatarBitmap != null && avatar != null) {
            avatar.setImageBitmap(avatarBitmap);
        }
    }

    /**
     * Shows one of four delivery icons per status. PENDING shows pending; FAIL shows the fourth
     * view, where callers pass the read icon; DELIVERED_TO_SERVER and RECEIVED_BY_ME show send;
     * DISPLAYED_ON_DEVICE shows delivered.
     */
    private void updateStatusIcons(MessageStatus stat, ImageView pending, ImageView send, ImageView delivered,
                                   ImageView read) {
        switch (stat) {
            case PENDING: {
                pending.setVisibility(View.VISIBLE);
                send.setVisibility(View.GONE);
                delivered.setVisibility(View.GONE);
                read.setVisibility(View.GONE);
                break;
            }
            case FAIL: {
                pending.setVisibility(View.GONE);
                send.setVisibility(View.GONE);
                delivered.setVisibility(View.GONE);
                read.setVisibility(View.VISIBLE);
                break;
            }
            case DELIVERED_TO_SERVER: {
                pending.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);
                delivered.setVisibility(View.GONE);
                read.setVisibility(View.GONE);
                break;

            }
            case RECEIVED_BY_ME: {
                pending.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);
                delivered.setVisibility(View.GONE);
                read.setVisibility(View.GONE);
                break;

            }
            case DISPLAYED_ON_DEVICE: {
                pending.setVisibility(View.GONE);
                send.setVisibility(View.GONE);
                delivered.setVisibility(View.VISIBLE);
                read.setVisibility(View.GONE);
                break;
            }
            // Any other status leaves all four icons as they were, so a recycled row keeps the
            // icon it last showed.
            default:
                break;
        }
    }

    /**
     * Binds the footer and progress wheel of outgoing image rows (types 6, 7 and 15). After a
     * final status, pending thumbnail rows keep the footer up with the status button, while
     * full-media rows hide it. Statuses not listed, such as COMPLETED, leave the footer as it was
     * but still update the icons.
     */
    private void bindImageStatus(final FileTransfer image, final ProgressMessageViewHolder holder, MessageStatus status,
                                 String mediaId, boolean isPendingImMsg) {
        // Background set to 0, which is fully transparent, on each bind.
        holder.thumbnailImage3.setBackgroundColor(0);
        if (status == MessageStatus.FAIL) {
            holder.progressWheel.setProgress(0.0F);
            if (isPendingImMsg) {
                // The rim colour comes from a fixed hex string; the same value is used wherever a
                // wheel is recoloured in this class.
                holder.progressWheel.setRimColor(Color.parseColor("#9ab131"));

                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.downloadImage.setVisibility(View.GONE);
                holder.cancelImage.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.VISIBLE);
            } else {
                holder.footerLayout.setVisibility(View.GONE);
            }
        } else {
            // With a zero file size there is no ratio to show, so the wheel spins. Otherwise any
            // spin is stopped and the wheel shows getProgressRatio(), with the cancel button
            // visible.
            if (status == MessageStatus.PENDING) {
                if (image.getFileSize() == 0) {
                    holder.progressWheel.spin();
                } else {
                    if (holder.progressWheel.isSpinning()) {
                        holder.progressWheel.stopSpinning();
                    }

                    holder.progressWheel.setProgress(image.getProgressRatio());
                }

                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.downloadImage.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.GONE);
                holder.cancelImage.setVisibility(View.VISIBLE);
            } else if (status == MessageStatus.DELIVERED_TO_SERVER) {
                if (isPendingImMsg) {
                    holder.progressWheel.setRimColor(Color.parseColor("#9ab131"));
                    holder.progressWheel.setProgress(0.0F);
                    holder.footerLayout.setVisibility(View.VISIBLE);
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.cancelImage.setVisibility(View.GONE);
                    holder.statusImage.setVisibility(View.VISIBLE);
                } else {
                    holder.footerLayout.setVisibility(View.GONE);
                }
            } else if (status == MessageStatus.RECEIVED_BY_DEVICE) {
                if (isPendingImMsg) {
                    holder.progressWheel.setRimColor(Color.parseColor("#9ab131"));
                    holder.footerLayout.setVisibility(View.VISIBLE);
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.cancelImage.setVisibility(View.GONE);
                    holder.statusImage.setVisibility(View.VISIBLE);
                } else {
                    holder.footerLayout.setVisibility(View.GONE);
                }
            } else if (status == MessageStatus.RECEIVED_BY_ME) {
                if (isPendingImMsg) {
                    holder.progressWheel.setRimColor(Color.parseColor("#9ab131"));
                    holder.footerLayout.setVisibility(View.VISIBLE);
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.cancelImage.setVisibility(View.GONE);
                    holder.statusImage.setVisibility(View.VISIBLE);
                } else {
                    holder.footerLayout.setVisibility(View.GONE);
                }
            } else if (status == MessageStatus.DISPLAYED_ON_DEVICE) {
                if (isPendingImMsg) {
                    holder.progressWheel.setRimColor(Color.parseColor("#9ab131"));
                    holder.footerLayout.setVisibility(View.VISIBLE);
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.cancelImage.setVisibility(View.GONE);
                    holder.statusImage.setVisibility(View.VISIBLE);
                } else {
                    holder.footerLayout.setVisibility(View.GONE);
                }
            }
        }

        // Icon views are passed as pending, sent, delivered, read, error; see
        // updateImageStatusIcons for which one shows per status.
        updateImageStatusIcons(status, holder.getPendingImage(), holder.getSentImage(), holder.getDeliveredImage(),
                holder.getReadImage(), holder.getErrorIcon());
    }

    /**
     * Binds outgoing audio rows (types 20, 21 and 23). FAIL and the four delivery statuses hide
     * the footer and hand the play controls to updateAudioProgressUi. Other statuses, such as
     * COMPLETED, keep the state getView left, with both controls hidden.
     */
    private void bindAudioStatus(final AudioMessage audioMsg, final AudioMessageViewHolder holder, MessageStatus status) {
        if (status == MessageStatus.FAIL) {
            holder.cancelWheel.setProgress(0.0F);
            holder.footerLayout.setVisibility(View.GONE);
            updateAudioProgressUi(audioMsg, holder);
        } else {
            // PENDING shows the stop button over the wheel, spinning when the file size is 0, and
            // empties the playback bar.
            if (status == MessageStatus.PENDING) {
                if (audioMsg.getFileSize() == 0) {
                    holder.cancelWheel.spin();
                } else {
                    if (holder.cancelWheel.isSpinning()) {
                        holder.cancelWheel.stopSpinning();
                    }

                    holder.cancelWheel.setProgress(audioMsg.getProgressRatio());
                }

                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.retryImage.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.GONE);
                holder.stopImage.setVisibility(View.VISIBLE);
                holder.loadingBar.setProgress(0);
            } else if (status == MessageStatus.DELIVERED_TO_SERVER) {
                holder.footerLayout.setVisibility(View.GONE);
                updateAudioProgressUi(audioMsg, holder);
            } else if (status == MessageStatus.RECEIVED_BY_DEVICE) {
                holder.footerLayout.setVisibility(View.GONE);
                updateAudioProgressUi(audioMsg, holder);
            } else if (status == MessageStatus.RECEIVED_BY_ME) {
                holder.footerLayout.setVisibility(View.GONE);
                updateAudioProgressUi(audioMsg, holder);
            } else if (status == MessageStatus.DISPLAYED_ON_DEVICE) {
                holder.footerLayout.setVisibility(View.GONE);
                updateAudioProgressUi(audioMsg, holder);
            }
        }

        // Icons are passed in a different order than for image rows. The holder's error image
        // fills the pending slot, its delivered image the sent slot and its download image the
        // delivered slot; for example, DELIVERED_TO_SERVER shows the delivered image.
        updateImageStatusIcons(status, holder.getErrorImage(), holder.getDeliveredImage(), holder.getDownloadImage(),
                holder.getReadImage(), holder.getErrorIcon());
    }

    /**
     * Updates elements in the passed in holder, according to the message's playback state. If playing or paused, the corresponding controls
     * will be displayed.
     *
     * @param msg        message object
     * @param audioHolder audio holder
     */
    private void updateAudioProgressUi(AudioMessage msg, AudioMessageViewHolder audioHolder) {
        // Three states. isRetracted shows pause plus the progress. An unflagged message shows play
        // with an empty bar and its full duration. A flagged one shows play and keeps its
        // progress.
        if (msg.isRetracted()) {
            audioHolder.playImage.setVisibility(View.GONE);
            audioHolder.pauseImage.setVisibility(View.VISIBLE);
            updateAudioProgress(msg, audioHolder);
        } else if (!msg.isFlagged()) {
            audioHolder.playImage.setVisibility(View.VISIBLE);
            audioHolder.pauseImage.setVisibility(View.GONE);
            audioHolder.loadingBar.setProgress(0);
            audioHolder.durationText.setText(Utils.formatDuration(msg.getDuration()));
        } else {
            audioHolder.playImage.setVisibility(View.VISIBLE);
            audioHolder.pauseImage.setVisibility(View.GONE);
            updateAudioProgress(msg, audioHolder);
        }
    }

    /**
     * Sets the playback bar to the remaining whole seconds and the label to the elapsed time.
     * Duration and start time are each capped at 30000 ms first.
     */
    private void updateAudioProgress(AudioMessage msg, AudioMessageViewHolder audioHolder) {
        long duration = msg.getDuration();
        if (duration > 30000) duration = 30000;
        long progress = msg.getStartTime();
        if (progress > 30000) progress = 30000;

        // A start time below 300 ms counts as not started, so the bar shows the full duration.
        // Example: a duration of 45000 is capped to 30000. A start of 12000 gives (30000 - 12000)
        // / 1000 = 18 on the bar; a start of 200 gives 30.
        if (progress < 300) {
            audioHolder.loadingBar.setProgress((int) (duration / 1000));
        } else {
            audioHolder.loadingBar.setProgress((int) ((duration - progress) / 1000));
        }

        // The label is derived back from the bar, so it inherits the bar's whole-second rounding.
        int progressValue = audioHolder.loadingBar.getProgress();

        // A negative start time is also below 300, so it gets the full bar and a zero label.
        if (progress < 0) {
            audioHolder.durationText.setText(Utils.formatDuration(0));
        } else if (progress < 300) {
            audioHolder.durationText.setText(Utils.formatDuration(0));
        } else {
            // Example continued: with 30 whole seconds and 18 on the bar, the label shows (30 -
            // 18) * 1000 = 12000 ms elapsed.
            audioHolder.durationText.setText(Utils.formatDuration(((int) (duration / 1000) - progressValue) * 1000));
        }
    }

    /**
     * Outgoing location status. It sizes the map square, then: FAIL resets the wheel and shows the
     * footer; PENDING spins the wheel with the footer shown; any other status resets the wheel and
     * hides the footer. The delivery icons are set afterwards.
     */
    private void bindLocationStatus(final LocationMessage locationMessage, final ImageMessageViewHolder imageHolder,
                                    MessageStatus status, float imageRatio) {
        imageHolder.thumbnailImage4.setBackgroundColor(0);
        imageHolder.thumbnailImage4.getLayoutParams().width = activity.avatarSize;
        imageHolder.thumbnailImage4.getLayoutParams().height = activity.avatarSize;
        if (status == MessageStatus.FAIL) {
            imageHolder.progressWheel.setProgress(0.0F);
            imageHolder.footerLayout.setVisibility(View.VISIBLE);
        } else {
            if (status == MessageStatus.PENDING) {
                imageHolder.progressWheel.spin();
                imageHolder.footerLayout.setVisibility(View.VISIBLE);
            } else {
                imageHolder.progressWheel.setProgress(0.0F);
                imageHolder.footerLayout.setVisibility(View.GONE);
            }
        }

        // Icon views are passed as pending, sent, error image, read and error icon; see
        // updateImageStatusIcons for the slot each status shows.
        updateImageStatusIcons(status, imageHolder.getPendingImage(), imageHolder.getSentImage(), imageHolder.getErrorImage(),
                imageHolder.getReadImage(), imageHolder.getErrorIcon());
    }

    /**
     * Binds incoming audio rows (types 18, 19 and 22). FAIL offers retry for INCOMING messages and
     * the status button otherwise. COMPLETED hides the footer and shows the playback controls. Any
     * status not listed leaves the footer and buttons as they were.
     */
    private void bindIncomingAudioStatus(AudioMessage msg, AudioMessageViewHolder holder, MessageStatus stat) {
        if (stat == MessageStatus.FAIL) {
            holder.cancelWheel.setProgress(0.0F);
            holder.footerLayout.setVisibility(View.GONE);
            if (msg.getDirection() == Direction.INCOMING) {
                holder.statusImage.setVisibility(View.GONE);
                holder.retryImage.setVisibility(View.VISIBLE);
            } else {
                holder.cancelWheel.setRimColor(Color.parseColor("#9ab131"));
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.retryImage.setVisibility(View.GONE);
            }
        } else if (stat == MessageStatus.COMPLETED) {
            holder.footerLayout.setVisibility(View.GONE);
            updateAudioProgressUi(msg, holder);
        } else if (stat == MessageStatus.PENDING) {
            if (msg.getFileSize() == 0) {
                holder.cancelWheel.spin();
            } else {
                if (holder.cancelWheel.isSpinning()) {
                    holder.cancelWheel.stopSpinning();
                }

                // Uses getProgress() directly, while the outgoing binders use getProgressRatio().
                holder.cancelWheel.setProgress(msg.getProgress());
            }

            holder.cancelWheel.setVisibility(View.VISIBLE);
            holder.footerLayout.setVisibility(View.VISIBLE);
            holder.stopImage.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.GONE);
            holder.retryImage.setVisibility(View.GONE);
        } else if (stat == MessageStatus.RECEIVED_BY_ME) {
            if (msg.getFileSize() == 0) {
                holder.cancelWheel.spin();
            } else {
                if (holder.cancelWheel.isSpinning()) {
                    holder.cancelWheel.stopSpinning();
                }

                holder.cancelWheel.setProgress(msg.getProgress());
            }

            holder.cancelWheel.setVisibility(View.VISIBLE);
            holder.footerLayout.setVisibility(View.VISIBLE);
            holder.stopImage.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.GONE);
            holder.retryImage.setVisibility(View.GONE);
        } else if (stat == MessageStatus.DISPLAYED_BY_ME) {
            if (msg.getFileSize() == 0) {
                holder.cancelWheel.spin();
            } else {
                if (holder.cancelWheel.isSpinning()) {
                    holder.cancelWheel.stopSpinning();
                }

                holder.cancelWheel.setProgress(msg.getProgress());
            }

            holder.cancelWheel.setVisibility(View.VISIBLE);
            holder.footerLayout.setVisibility(View.VISIBLE);
            holder.stopImage.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.GONE);
            holder.retryImage.setVisibility(View.GONE);
        }

        // The bound status is written back onto the message's status field.
        msg.status = stat;
    }

    /**
     * Binds incoming image rows (types 4, 5 and 14). On FAIL, INCOMING transfers get the download
     * button and others the status button. The COMPLETED branch makes the thumbnail clickable
     * again after getView disabled it; there, pending thumbnail messages keep the footer with the
     * status button, while full-media ones hide it.
     */
    private void bindImageItemStatus(final FileTransfer image, final ProgressMessageViewHolder holder, MessageStatus state,
                                     String mediaId, boolean isPendingImMsg) {
        AppLog.i("Image stat", "STEP image item id: " + image.getConversationId());
        AppLog.i("Image stat", "STEP image item state: " + state);

        if (state == MessageStatus.FAIL) {
            holder.progressWheel.setProgress(0.0F);
            holder.footerLayout.setVisibility(View.GONE);
            if (image.getDirection() == Direction.INCOMING) {
                holder.statusImage.setVisibility(View.GONE);
                holder.downloadImage.setVisibility(View.VISIBLE);
            } else {
                holder.progressWheel.setRimColor(Color.parseColor("#9ab131"));
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.downloadImage.setVisibility(View.GONE);
            }
        } else if (state == MessageStatus.COMPLETED) {
            holder.thumbnailImage3.setBackgroundColor(0);
            if (isPendingImMsg) {
                holder.progressWheel.setRimColor(Color.parseColor("#9ab131"));
                holder.progressWheel.setProgress(0.0F);
                holder.progressWheel.setVisibility(View.VISIBLE);

                holder.thumbnailImage3.setClickable(true);

                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.cancelImage.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.downloadImage.setVisibility(View.GONE);
            } else {
                holder.thumbnailImage3.setClickable(true);
                holder.footerLayout.setVisibility(View.GONE);
                holder.downloadImage.setVisibility(View.GONE);
            }
        } else if (state == MessageStatus.PENDING) {
            if (image.getFileSize() == 0) {
                holder.progressWheel.spin();
            } else {
                if (holder.progressWheel.isSpinning()) {
                    holder.progressWheel.stopSpinning();
                }

                holder.progressWheel.setProgress(image.getProgress());
            }

            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.footerLayout.setVisibility(View.VISIBLE);
            holder.cancelImage.setVisibility(View.VISIBLE);

            holder.statusImage.setVisibility(View.GONE);
            holder.downloadImage.setVisibility(View.GONE);
        } else if (state == MessageStatus.RECEIVED_BY_ME) {
            if (image.getFileSize() == 0) {
                holder.progressWheel.spin();
            } else {
                if (holder.progressWheel.isSpinning()) {
                    holder.progressWheel.stopSpinning();
                }

                holder.progressWheel.setProgress(image.getProgress());
            }

            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.footerLayout.setVisibility(View.VISIBLE);
            holder.cancelImage.setVisibility(View.VISIBLE);

            holder.statusImage.setVisibility(View.GONE);
            holder.downloadImage.setVisibility(View.GONE);
        } else if (state == MessageStatus.DISPLAYED_BY_ME) {
            if (image.getFileSize() == 0) {
                holder.progressWheel.spin();
            } else {
                if (holder.progressWheel.isSpinning()) {
                    holder.progressWheel.stopSpinning();
                }

                holder.progressWheel.setProgress(image.getProgress());
            }

            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.footerLayout.setVisibility(View.VISIBLE);
            holder.cancelImage.setVisibility(View.VISIBLE);

            holder.statusImage.setVisibility(View.GONE);
            holder.downloadImage.setVisibility(View.GONE);
        }

        // The bound status is stored back on the transfer; no delivery icons are set for incoming
        // image rows.
        image.status = state;
    }

    /**
     * Same footer and wheel rules as bindLocationStatus, used for incoming location rows, without
     * setting any delivery icons.
     */
    private void bindIncomingLocationStatus(LocationMessage locationMessage, ImageMessageViewHolder imageHolder,
                                            MessageStatus status, float imageRatio) {
        imageHolder.thumbnailImage4.setBackgroundColor(0);
        imageHolder.thumbnailImage4.getLayoutParams().width = activity.avatarSize;
        imageHolder.thumbnailImage4.getLayoutParams().height = activity.avatarSize;
        if (status == MessageStatus.FAIL) {
            imageHolder.progressWheel.setProgress(0.0F);
            imageHolder.footerLayout.setVisibility(View.VISIBLE);
        } else {
            if (status == MessageStatus.PENDING) {
                imageHolder.progressWheel.spin();
                imageHolder.footerLayout.setVisibility(View.VISIBLE);
            } else {
                imageHolder.progressWheel.setProgress(0.0F);
                imageHolder.footerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Five-view version of updateStatusIcons. PENDING shows pending; FAIL shows read;
     * DELIVERED_TO_SERVER shows send; RECEIVED_BY_ME and RECEIVED_BY_DEVICE show error;
     * DISPLAYED_ON_DEVICE shows delivered. What each slot displays depends on the views the caller
     * passes.
     */
    private void updateImageStatusIcons(MessageStatus stat, ImageView pending, ImageView send, ImageView delivered, ImageView read, ImageView error) {
        switch (stat) {
            case PENDING: {
                pending.setVisibility(View.VISIBLE);
                send.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                delivered.setVisibility(View.GONE);
                read.setVisibility(View.GONE);
                break;
            }
            case FAIL: {
                pending.setVisibility(View.GONE);
                send.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                delivered.setVisibility(View.GONE);
                read.setVisibility(View.VISIBLE);
                break;
            }
            case DELIVERED_TO_SERVER: {
                pending.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                delivered.setVisibility(View.GONE);
                read.setVisibility(View.GONE);
                break;
            }
            case RECEIVED_BY_ME: {
                pending.setVisibility(View.GONE);
                send.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                delivered.setVisibility(View.GONE);
                read.setVisibility(View.GONE);
                break;
            }
            case DISPLAYED_ON_DEVICE: {
                pending.setVisibility(View.GONE);
                send.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                delivered.setVisibility(View.VISIBLE);
                read.setVisibility(View.GONE);
                break;
            }
            case RECEIVED_BY_DEVICE: {
                pending.setVisibility(View.GONE);
                send.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                delivered.setVisibility(View.GONE);
                read.setVisibility(View.GONE);
                break;
            }
            // Other statuses, such as COMPLETED, leave all five views unchanged.
            default:
                break;
        }
    }

    /**
     * Replaces the long-click listener with one bound to the current message, so a recycled view
     * does not act on the message it showed before.
     */
    public void setItemLongClick(final ChatMessage msg, View view) {
        view.setOnLongClickListener(new ItemLongClickListener(this, msg));
    }

    /**
     * Selection mode is the activity's historyCleared flag. While it is set, the overlay covers
     * the row, and the checked or unchecked icon shows whether aId is in the session's participant
     * collection. If no session is found, the icons keep their previous state. Outside selection
     * mode only the overlay is hidden.
     */
    public void updateSelectionCheck(View overlay, View check, View uncheck, String aId) {
        if (activity.historyCleared) {
            overlay.setVisibility(View.VISIBLE);
            Conversation chatSession = ImManager.getSession(activity.contactId);
            if (chatSession != null) {
                // The participant collection serves as the set of selected message ids, tested
                // with contains().
                if (chatSession.getParticipants().contains(aId)) {
                    check.setVisibility(View.VISIBLE);
                    uncheck.setVisibility(View.GONE);
                } else {
                    check.setVisibility(View.GONE);
                    uncheck.setVisibility(View.VISIBLE);
                }
            }
        } else {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles messageId in the session's participant collection and stores the session back in
     * ImManager.sessions under the activity's contactId. It then sets the icons and asks the
     * activity to refresh its count. On API 12 and above, adding animates through flipView; below
     * that, the icons are set directly.
     */
    public void toggleSelection(final ImageView check, final ImageView uncheck, Conversation chatSession, String messageId) {
        if (chatSession.getParticipants().contains(messageId)) {
            chatSession.removeParticipant(messageId);
            ImManager.sessions.put(activity.contactId, chatSession);
            // ObjectAnimator and the rotationY property used in flipView exist from API 11, so the
            // animated path is limited to API 12 and above.
            if (Build.VERSION.SDK_INT >= 12) {
                check.setVisibility(View.VISIBLE);
                uncheck.setVisibility(View.GONE);
                // Removal ends with check hidden and uncheck shown: the two lines above set the
                // reverse, and showFrontView then overrides them.
                showFrontView(check, uncheck);
                activity.updateMessageCount();
            } else {
                uncheck.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
                activity.updateMessageCount();
            }
        } else {
            chatSession.addParticipant(messageId);
            ImManager.sessions.put(activity.contactId, chatSession);
            if (Build.VERSION.SDK_INT >= 12) {
                uncheck.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
                // Adding starts with uncheck visible and check hidden. flipView then animates
                // uncheck and passes both views to ImageSwapAnimatorListener.
                flipView(check, uncheck);
                activity.updateMessageCount();
            } else {
                uncheck.setVisibility(View.GONE);
                check.setVisibility(View.VISIBLE);
                activity.updateMessageCount();
            }
        }
    }

    /**
     * Rotates the unchecked icon around its vertical axis from 0 to 180 degrees over 500 ms. The
     * NewApi lint warning is suppressed because toggleSelection calls this only on API 12 and
     * above.
     */
    @SuppressLint("NewApi")
    public void flipView(final ImageView check, final ImageView uncheck) {
        final ObjectAnimator oa1 = ObjectAnimator.ofFloat(uncheck, "rotationY", 0f, 180f);
        oa1.setDuration(500);

        // The listener receives uncheck first and check second, the reverse of this method's own
        // parameter order.
        oa1.addListener(new ImageSwapAnimatorListener(this, uncheck, check));
        oa1.start();
    }

    /**
     * Non-animated counterpart used on the removal path: hides check and shows uncheck.
     */
    @SuppressLint("NewApi")
    public void showFrontView(final ImageView check, final ImageView uncheck) {
        check.setVisibility(View.GONE);
        uncheck.setVisibility(View.VISIBLE);
    }
}
