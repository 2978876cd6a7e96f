/*
 * Renders the foreground call on a card. refreshState reads the foreground and background calls
 * from CallManager, and displayMainCallStatus hides the main group when there is no call.
 * Otherwise it sets the title and timer from the call state, then the caller details, then the
 * photo. Caller details come either from data already attached to the call's connection or from an
 * asynchronous CallerInfoUtils lookup, whose result reaches onQueryComplete with the SipCall as
 * cookie so the card can redraw for that call. photoState is shared by updateDisplayForPerson and
 * updatePhotoForCallState; it holds the shown contact and a numeric state that gates photo loads.
 * The last ended-call title id is kept in a static field, so a later IDLE state can reuse it.
 */
package tj.tcell.client.android.phone.common.ui.call;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Contacts;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import unnamed.AppConfig;
import unnamed.CallerInfoTarget;
import unnamed.CallDirection;
import unnamed.CallManager;
import unnamed.CallState;
import unnamed.CallerInfo;
import unnamed.CallerInfoResult;
import unnamed.CallerInfoUtils;
import unnamed.Utils;
import unnamed.ContactImageLoader;
import unnamed.ContactManager2;
import unnamed.ContactUriHolder;
import unnamed.DeviceUtils;
import unnamed.ImageLoadCallback;
import unnamed.Contact;
import unnamed.ContactDetail;
import unnamed.QueryListener;
import unnamed.Ringer;
import unnamed.SipCall;
import unnamed.ColorRes;
import unnamed.DrawableRes;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * Shows the state, the caller details and the photo of the current call.
 */
public class CallCard extends FrameLayout
        implements View.OnClickListener,
                   QueryListener, ImageLoadCallback  {
    private static final String TAG = AppConfig.appName;

    // String resource of the last "call ended" style title
    private static int callEndedResId;

    // Top-level subviews of the CallCard
    private ViewGroup mainCallGroup;
    
    /**
     * Shows the state title; it is set to GONE whenever setUpperTitle gets an empty title, which
     * is how clearUpperTitle removes it.
     */
    private TextView upperTitleView;
    
    private View badgeView;
    /**
     * Public, so other classes can reach the timer; it runs only while the main call is ACTIVE,
     * with its base taken from the call's timestamp.
     */
    public Chronometer callTimer;

    /**
     * activeColor colors the timer in the ACTIVE state; endedColor colors the title and timer in
     * the ended, declined, cancelled, no-answer and busy states.
     */
    private int activeColor;
    private int endedColor;

    /**
     * Color of the number line when it shows the caller's number; a rotary hint replaces it with
     * the hint's own color.
     */
    private int secondaryTextColor;
    
    /**
     * Tracks the contact the photo belongs to and a numeric load state: updateDisplayForPerson
     * resets it to -1, and updatePhotoForCallState starts an image load only when it reads -2.
     */
    private ContactUriHolder photoState; 
    
    /**
     * Set by setRotarySelectorHint; a non-zero text id makes displayMainCallStatus put this text
     * and color into the number line after the caller details are drawn.
     */
    private int rotaryHintTextResId;
    private int rotaryHintColorResId;
    
    private ImageView photoView;
    private TextView nameView;
    private TextView numberView;
    /**
     * Title color for states that updateCardTitleWidgets has no case for, such as INCOMING,
     * OUTGOING and CALLED_PARTY_RINGING.
     */
    private int defaultTitleColor;
    
    /**
     * Inflates the card layout into this view and creates the photo tracker; the child view fields
     * stay null until onFinishInflate fills them.
     */
    public CallCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        logEvent("CallCard", "CallCard constructor...");
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.call_card, this, true);
        photoState = new ContactUriHolder();
    }

    /**
     * Looks up the child views once inflation is done; the display methods dereference these
     * fields, so they must not run before this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logEvent("onFinishInflate", "entered");

        mainCallGroup = (ViewGroup) findViewById(ViewIds.main_call_group);

        upperTitleView = (TextView) findViewById(ViewIds.upper_title);
        // Selected so that a long title can scroll (marquee).
        upperTitleView.setSelected(true);

        callTimer = (Chronometer) findViewById(ViewIds.call_timer);

        badgeView = findViewById(ViewIds.badge);


        // All four colors read the same color resource, so title, timer and number text share one
        // color.
        defaultTitleColor = getResources().getColor(ColorRes.call_card_text);
        secondaryTextColor = getResources().getColor(ColorRes.call_card_text);
        activeColor = getResources().getColor(ColorRes.call_card_text);
        endedColor = getResources().getColor(ColorRes.call_card_text);

        photoView = (ImageView) findViewById(ViewIds.photo);
        nameView = (TextView) findViewById(ViewIds.name);
        numberView = (TextView) findViewById(ViewIds.phone_number);
    }

    /**
     * Entry point for a redraw: it reads both calls from CallManager at the moment of the call and
     * sends the foreground one to the main display and the background one to the on-hold display;
     * either may be null.
     */
    public void refreshState()
    {
        logEvent("updateState", "entered");
        
        SipCall foregroundCall = CallManager.foregroundCall;
        if (null!= foregroundCall)
        {
            logEvent("updateState", "foregroundCall state: " + foregroundCall.getState()+ ", foregroundCall Id: " + foregroundCall.getCallIndex());
        }
        SipCall backgroundCall = CallManager.backgroundCall;
        if (null!= backgroundCall)
        {
            logEvent("updateState", "backgroundCall state: " + backgroundCall.getState()+ ", backgroundCall Id: " + backgroundCall.getCallIndex());
        }

        displayMainCallStatus(foregroundCall);
        displayOnHoldCallStatus(backgroundCall);
    }

    /**
     * A null call hides the whole main group and returns at once. Otherwise the order is title
     * widgets, caller details, photo, and finally the rotary hint, which must come last to
     * overwrite the number line.
     */
    public void displayMainCallStatus(SipCall call)
    {
        if (call == null)
        {
            logEvent("displayMainCallStatus", "entered, call is null!");
            mainCallGroup.setVisibility(View.GONE);
            return;
        }
        else
        {
            logEvent("displayMainCallStatus", "entered. callState: " + call.getState()+ ", callId: " + call.getCallIndex());
        }

        mainCallGroup.setVisibility(View.VISIBLE);

        // Update the onscreen info for the current call or the
        // "ended call" state.
        updateCardTitleWidgets(call);

        // The connection's user data holds whatever caller lookup result was attached earlier: a
        // finished CallerInfo, a pending CallerInfoResult, or any other object.
        CallerInfoTarget connection = call.getConnection();
        if (connection == null)
        {
            logEvent("displayMainCallStatus", "Connection is null");
        }
        else
        {
            Object connectionData = connection.getUserdata();
            boolean connectionMismatch = false;
            // For a pending result its CallerInfo is compared with the contact photoState holds;
            // any other data is checked against the connection itself. True means the shown
            // details may belong to a different caller, so a new lookup is needed.
            if (connectionData instanceof CallerInfoResult)
            {
                connectionMismatch = photoState.hasContactChanged((((CallerInfoResult) connectionData).callerInfo));
            }
            else
            {
                connectionMismatch = photoState.shouldUpdateFrom(connection);
            }
            if (connectionMismatch)
            {
                logEvent("displayMainCallStatus", "Starting CallerInfo query...");
                // The card is the listener and the call the cookie, so onQueryComplete can redraw
                // for this call; the immediate result is drawn now and treated as temporary unless
                // isFinal is set.
                CallerInfoResult callerInfoResult = CallerInfoUtils.startGetCallerInfo(getContext(), connection, this, call);
                updateDisplayForPerson(callerInfoResult.callerInfo, !callerInfoResult.isFinal, call);
            }
            else
            {
                logEvent("displayMainCallStatus", "Using data we already have...");
                // A CallerInfo is drawn as final; a CallerInfoResult as temporary, which hides the
                // photo in updateDisplayForPerson unless its info is cached. Other data types
                // leave the caller fields as they were.
                if (connectionData instanceof CallerInfo)
                {
                    CallerInfo callerInfo = (CallerInfo) connectionData;
                    logEvent("displayMainCallStatus", "Got CallerInfo; updating display: callerInfo = " + callerInfo);
                    updateDisplayForPerson(callerInfo, false, call);
                }
                else if (connectionData instanceof CallerInfoResult)
                {
                    CallerInfo callerInfo = ((CallerInfoResult) connectionData).callerInfo;
                    logEvent("displayMainCallStatus", "Got CallerInfoToken; updating display: callerInfo = " + callerInfo);
                    updateDisplayForPerson(callerInfo, true, call);
                }
            }
        }

        // Update the call's image as well.
        updatePhotoForCallState(call);

        // Runs after updateDisplayForPerson, so the hint replaces the number text and color set
        // there; a zero resource id means no hint.
        if (rotaryHintTextResId != 0)
        {
            numberView.setText(rotaryHintTextResId);
            numberView.setTextColor(getResources().getColor(rotaryHintColorResId));
            numberView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called when a caller lookup ends; the cookie decides what to redraw. A SipCall gets full
     * caller details marked final plus its photo, a TextView gets only the compact name, and any
     * other cookie is ignored.
     */
    @Override
    public void onQueryComplete(int token, Object cookie, CallerInfo callerInfo)
    {
        logEvent("onQueryComplete", "token " + token + ", cookie " + cookie + ", callerInfo " + callerInfo);

        if (cookie instanceof SipCall)
        {
            logEvent("onQueryComplete", "callerinfo query complete, updating ui from displayMainCallStatus()");

            SipCall call = (SipCall) cookie;
            // Update the overall UI display, which includes whether or not the photoView
            // is visible and calling updatePhotoForCallState() to update the image state.
            updateDisplayForPerson(callerInfo, false, call);
            updatePhotoForCallState(call);
        }
        else if (cookie instanceof TextView)
        {
            logEvent("onQueryComplete", "callerinfo query complete, updating ui from ongoing or onhold");
            TextView tv = (TextView) cookie;
            tv.setText(CallerInfoUtils.getCompactNameFromCallerInfo(callerInfo, getContext()));
        }
    }

    /**
     * A non-null cookie is cast straight to SipCall, so only a SipCall may be passed as cookie;
     * the photo is then redrawn for that call's current state.
     */
    @Override
    public void onImageLoaded(int token, Object cookie, ImageView view, boolean imagePresent)
    {
        logEvent("onImageLoadComplete", "entered");
        if (cookie != null)
        {
            updatePhotoForCallState((SipCall) cookie);
        }
    }


    /**
     * Sets the upper title and timer from the call state. ACTIVE clears the title and runs the
     * timer; the ended-like states show the title in endedColor and hide the timer; held states
     * clear the title and hide the timer; states with no case show the title in defaultTitleColor
     * with the timer reset to 00:00 and hidden.
     */
    private void updateCardTitleWidgets(SipCall call)
    {
        CallState state = call.getState();
        logEvent("updateCardTitleWidgets", "call state: " + state.toString());

        // Computed for every state, including those that clear the title; for IDLE and the ended
        // states this also updates the static ended-title id.
        String cardTitle = getTitleForCallCard(call);

        logEvent("updateCardTitleWidgets", "cardTitle: " + cardTitle);

        switch (state)
        {
            case ACTIVE:
                int color = activeColor;
                clearUpperTitle();

                // Show the time - the user cares how long the call has been going.
                callTimer.setVisibility(View.VISIBLE);
                callTimer.setTextColor(color);
                // Chronometer counts from a base on the SystemClock.elapsedRealtime clock, so
                // call.timestamp must be on that clock for the shown duration to be right.
                callTimer.setBase(call.timestamp);
                callTimer.start();

                resetIndicator();

                break;

            // IDLE changes neither title nor timer, so the last ended title stays on screen.
            case IDLE:
            	resetIndicator();
                break;

            case CALL_ENDED:
                setUpperTitle(cardTitle, endedColor, state);
                callTimer.setVisibility(View.INVISIBLE);
                callTimer.setTextColor(endedColor);
                callTimer.stop();
                resetIndicator();
                break;

            case INCOMING_CALL_DECLINED:
                // Update the title and hide the onscreen clock.
                setUpperTitle(cardTitle, endedColor, state);
                resetEndedIndicator();
                callTimer.setVisibility(View.INVISIBLE);
                break;

            case CALL_CANCELLED:
            case CALLED_PARTY_NO_ANSWER:
                setUpperTitle(cardTitle, endedColor, state);
                callTimer.setVisibility(View.INVISIBLE);
                resetIndicator();
                break;

            case CALLED_PARTY_BUSY:
                setUpperTitle(cardTitle, endedColor, state);
                callTimer.setVisibility(View.INVISIBLE);
                resetIndicator();
                break;

            // Held states hide the timer without stopping it; when the call returns to ACTIVE its
            // base is set again from call.timestamp.
            case LOCALLY_HELD:
            case REMOTELY_HELD:
                clearUpperTitle();
                callTimer.setVisibility(View.INVISIBLE);
                break;
                
            default:
                setUpperTitle(cardTitle, defaultTitleColor, state);
                callTimer.setText("00:00");
                callTimer.setVisibility(View.INVISIBLE);
                resetIndicator();
                break;
                
        }
    }

    /**
     * Maps the call state to a localized title. Incoming and outgoing calls take the special title
     * first, then the alternate one, else the plain one; IDLE and the three ended states go
     * through getCallEndedString. States with no case return null, which setUpperTitle treats as
     * empty and hides the title.
     */
    private String getTitleForCallCard(SipCall call)
    {
        logEvent("getTitleForCallCard", "call state: " + call.getState().toString());

        String retVal = null;
        CallState state = call.getState();
        Context context = getContext();
        switch (state)
        {
            case ACTIVE:
                retVal = context.getString(StringIds.card_title_active);
                break;

            case INCOMING:
                if ((call.hasSpecialTitle() == true))
                {    
                    retVal = context.getString(StringIds.card_title_incoming_special);
                }
                else if (call.hasAlternateTitle() == true)
                {    
                    retVal = context.getString(StringIds.card_title_incoming_alternate);
                }
                else
                {
                    retVal = context.getString(StringIds.card_title_incoming);
                }
               break;

            case CALLED_PARTY_RINGING:
                retVal = context.getString(StringIds.card_title_ringing);
                break;

            case IDLE:
                retVal = getCallEndedString(call);
                break;

            case CALL_ENDED:
            case INCOMING_CALL_DECLINED:
            case CALL_CANCELLED:
                retVal = getCallEndedString(call);
                break;

            case CALLED_PARTY_NO_ANSWER:
                retVal = context.getString(StringIds.card_title_no_answer);
                break;

            case CALLED_PARTY_BUSY:
                retVal = context.getString(StringIds.card_title_busy);
                break;
                
            case OUTGOING:
                if ((call.hasSpecialTitle() == true))
                {    
                    retVal = context.getString(StringIds.card_title_outgoing_special);
                }
                else if (call.hasAlternateTitle() == true)
                {    
                    retVal = context.getString(StringIds.card_title_outgoing_alternate);
                }
                else
                {
                    retVal = context.getString(StringIds.card_title_outgoing);
                }  
                break;
        }

        logEvent("getTitleForCallCard", "call state : " + state.toString() + ", card title : " + retVal);

        return retVal;
    }

    /**
     * Acts only when a held call exists, the foreground call is ACTIVE or held, and the background
     * call is held; the checks read CallManager directly rather than the argument.
     */
    private void displayOnHoldCallStatus(SipCall call)
    {
        logEvent("displayOnHoldCallStatus", "entered");

        if (call == null || !CallManager.hasHeldCall())
        {
            logEvent("displayOnHoldCallStatus", "entered, call is null or there is no holding call!");
        }
        else
        {
            if (((CallManager.foregroundCall != null)&& 
                 ((CallManager.foregroundCall.getState() == CallState.REMOTELY_HELD) || (CallManager.foregroundCall.getState() == CallState.ACTIVE) || (CallManager.foregroundCall.getState() == CallState.LOCALLY_HELD)) &&
                 (CallManager.backgroundCall != null ) && (CallManager.backgroundCall.getState() == CallState.REMOTELY_HELD || CallManager.backgroundCall.getState() == CallState.LOCALLY_HELD)))
            {
                logEvent("displayOnHoldCallStatus", "entered. callState: " + call.getState()+ ", callId: " + call.getCallIndex());

                // No state needs a separate update yet.
                CallState state = call.getState();
                switch (state){
                    case IDLE:
                        break;
                    case LOCALLY_HELD:
                        break;
                    case REMOTELY_HELD:
                        break;
                }
            }
        }
    }

    /**
     * Picks the ended-call title and stores its id in the static callEndedResId, which outlives
     * any one card. Example: a CALL_CANCELLED call stores card_title_call_cancelled; when it later
     * turns IDLE that id is one of the three ended ids and is kept, so the title still reads
     * cancelled. With callEndedResId still 0, IDLE falls back to card_title_call_ended.
     */
    private String getCallEndedString(SipCall call) {
        CallState state = call.getState();
        logEvent("getCallEndedString", "callState: " + state.toString());

        switch (state) {
            case IDLE:
                // Keep the last "ended" title, falling back to "call ended".
                if(!(callEndedResId == StringIds.card_title_call_cancelled || callEndedResId == StringIds.card_title_call_ended || callEndedResId == StringIds.card_title_call_declined))
                   callEndedResId = StringIds.card_title_call_ended;
                   break;
            case CALL_ENDED:
                callEndedResId = StringIds.card_title_call_ended;
                break;
    
            case INCOMING_CALL_DECLINED:
                callEndedResId = StringIds.card_title_call_declined;
                break;
            
            case CALL_CANCELLED:    
                callEndedResId = StringIds.card_title_call_cancelled;
                break;
        }

        String retVal = getContext().getString(callEndedResId);
        logEvent("getCallEndedString", "callState: " + state.toString() + ", callEndedString : " + retVal);

        return retVal;
    }

    /**
     * Fills name, number, badge and photo for a call, stores the chosen name and number on the
     * SipCall, and shows or cancels the incoming-call notifier. It is synchronized on the card, so
     * the direct display path and onQueryComplete cannot interleave their writes to photoState and
     * the views.
     */
    private synchronized void updateDisplayForPerson(CallerInfo info, boolean isTemporaryNumber, SipCall call)
    {
        logEvent("updateDisplayForPerson", "entered");

        // The -1 state set here means updatePhotoForCallState will not start an image load, which
        // it does only at -2.
        photoState.setContact(info);
        photoState.setState(-1);
        
        String displayNumber = null;
        String callerId = null;
        boolean isBadge = false;
        String displayName;

        if (info != null)
        {
            // Without a label the name comes from a ContactManager2 match by number, or falls back
            // to the number itself; with a label it comes from info.name.
            if (TextUtils.isEmpty(info.label))
            {
                if (TextUtils.isEmpty(info.number))
                {
                    displayName = getContext().getString(StringIds.unknown_caller);
                }
                else
                {
                    logEvent("updateDisplayForPerson", "Searching among server contacts and buddies: " + info.number);
                    
                    // A match supplies name, caller id, number and badge and, when it has one, a
                    // bitmap that is also stored on the call so later redraws can reuse it.
                    Contact targetContact = ContactManager2.findContactByNumber(info.number);
                    if (targetContact != null)
                    {
                        callerId = targetContact.getDisplayName();
                        displayName = targetContact.getDisplayName();
                        displayNumber = info.number;
                        List<ContactDetail> srvNumbers = targetContact.getPhoneNumbers();
                        String numberTypeLabel = null;
                        // The scan does not stop at the first hit, so when several entries match
                        // the number the last one's type label is kept.
                        for (int i=0; i < srvNumbers.size(); i++)
                        {
                            ContactDetail srvNumber = srvNumbers.get(i);
                            if (srvNumber.getNumber().equals(info.number))
                            {
                                numberTypeLabel = srvNumber.getNumberTypeLabel();
                            }
                        }
                        
                        // The badge reflects whether the contact has any known number type, not
                        // the type of the matched number.
                        isBadge = targetContact.hasKnownNumberType();
                        
                        Bitmap contactBmp = Utils.getContactBitmap(targetContact);
                        if (contactBmp != null)
                        {
                            call.setPhoto(contactBmp);
                            photoView.setImageBitmap(contactBmp);
                        }
                    }
                    else
                    {
                        // This matches "UNKNOWN" in any case. It overwrites info.number, so
                        // any later display of this CallerInfo shows the localized text.
                        if(info.number.equalsIgnoreCase("UNKNOWN"))
                        {
                            info.number = getContext().getString(StringIds.unknown_caller);
                        }
                        displayName = info.number;
                    }
                }
            }
            else
            {
                logEvent("updateDisplayForPerson", "This number is among phone contacts: " + info.number);
                
                Contact targetContact = ContactManager2.findContactByNumber(info.number);
                
                // The caller id used by the notifier prefers the contact's name and falls back to
                // the raw number.
                callerId = (null == targetContact)? info.number : targetContact.getDisplayName();
                displayName = info.name;
                // Dashes are removed from the shown number, e.g. 555-0100 becomes 5550100.
                displayNumber = info.number.replaceAll("-", "");
            }

            ContentUris.withAppendedId(Contacts.People.CONTENT_URI, info.personId);
        }
        else
        {
            logEvent("updateDisplayForPerson", "Caller info is null");

            displayName = getContext().getString(StringIds.unknown_caller);
            callerId = null;
            displayNumber = null;
            isBadge = false;
        }

        // For incoming calls still in INCOMING, the notifier is shown with callerId only while the
        // ringer is silent; callerId can be null, e.g. for an unmatched number without a label.
        // Once the call leaves INCOMING the notifier is cancelled, on feature phones only when the
        // ringer is idle. Any exception is printed and swallowed so the card still updates.
        try
        {
            if (call.getDirection() == CallDirection.INCOMING)
            {
            	if (DeviceUtils.isFeaturePhone())
                {
            		if (call.getState() == CallState.INCOMING)
                	{
                        boolean ringerIsIdle = !Ringer.isRinging();
                        if (ringerIsIdle)
                        {
                            AppConfig.incomingCallNotifier.show(callerId);
                        }
                	}
                    else if (!Ringer.isRinging())
                    {
                    	AppConfig.incomingCallNotifier.cancel();
                    }
                }
                else
                {
                	 if (call.getState() == CallState.INCOMING)
                	 {
                         boolean ringerIsIdle = !Ringer.isRinging();
                         if (ringerIsIdle)
                         {
                             AppConfig.incomingCallNotifier.show(callerId);
                         }
                 	}
                     else
                     {
                     	AppConfig.incomingCallNotifier.cancel();
                     }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // SIP addresses of phone users are shown as the plain number.
        if (displayName.contains("user=phone"))
        {
            displayName = Utils.extractNumber(displayName);
        }
        
        // Every branch above assigns displayName, so the contains check and these calls never see
        // null; the same text goes to the call and to the name view.
        call.setDisplayName(displayName);
        nameView.setText(displayName);
        nameView.setVisibility(View.VISIBLE);

        badgeView.setVisibility(isBadge?View.VISIBLE:View.GONE);
        
        // Photo choice in order: a temporary, uncached result hides the photo; a non-zero
        // contactType is shown as a drawable resource id; otherwise a cached photo, then the
        // call's stored bitmap, then the default photo.
        if (isTemporaryNumber && (info == null || !info.isCached))
        {
            photoView.setVisibility(View.INVISIBLE);
        }
        else if (info != null && info.contactType != 0)
        {
            showImageResource(photoView, info.contactType);
        }
        else if (!showCachedImage(photoView, info))
        {
            if (call.getPhoto() == null)
            {
                photoView.setImageResource(DrawableRes.default_contact_photo);
                photoView.setVisibility(View.VISIBLE);
            }
            else
            {
                photoView.setImageBitmap(call.getPhoto());
                photoView.setVisibility(View.VISIBLE);
            }
        }

        // displayNumber is set only for a labelled caller or a matched contact; without it the
        // number line is hidden.
        if (displayNumber != null)
        {
            call.setCallerId(displayNumber);
            numberView.setText(displayNumber);
            numberView.setTextColor(secondaryTextColor);
            numberView.setVisibility(View.VISIBLE);
        }
        else
        {
            numberView.setVisibility(View.GONE);
        }
        
        // The call is written back to CallManager only when its index is already in the table, so
        // a call that is no longer listed is not added again.
        if (CallManager.callIdCallTable.containsKey(call.getCallIndex()))
        {
            CallManager.putCall(call.getCallIndex(), call);
        }
    }

    /**
     * Every state with a case sets tempPhotoId to 0 and reaches the final check, which then leaves
     * the photo drawn by updateDisplayForPerson. Other states, such as INCOMING, OUTGOING and the
     * held states, read the caller info from the connection: a non-zero contactType is shown as a
     * drawable resource, otherwise a cached image is shown or, failing that and with photoState at
     * -2, an image load starts.
     */
    private void updatePhotoForCallState(SipCall call)
    {
        logEvent("updatePhotoForCallState", "entered");

        int tempPhotoId = 0;
        CallState state = call.getState();

        switch (state)
        {
            case ACTIVE:
                tempPhotoId = 0;
                break;

            case IDLE:
                tempPhotoId = 0;
                break;

            case CALL_ENDED:
                tempPhotoId = 0;
                break;

            case INCOMING_CALL_DECLINED:
                tempPhotoId = 0;
                break;

            case CALL_CANCELLED:
                tempPhotoId = 0;
                break;

            case CALLED_PARTY_NO_ANSWER:
                tempPhotoId = 0;
                break;

            case CALLED_PARTY_BUSY:
                tempPhotoId = 0;
                break;

            case CALLED_PARTY_RINGING:
                tempPhotoId = 0;
                break;

            default:
                CallerInfo contact = null;
                Object connectionData = null;
                
                CallerInfoTarget connection = call.getConnection();
                if (connection != null)
                {
                    connectionData = connection.getUserdata();
                    if (connectionData instanceof CallerInfo)
                    {
                        contact = (CallerInfo) connectionData;
                    }
                    else if (connectionData instanceof CallerInfoResult)
                    {
                        CallerInfoResult info = ((CallerInfoResult) connectionData);
                        contact = info.callerInfo;

                    }
                }

                // If we have a photoResource available, show it,
                // otherwise if no cached image can be shown,
                // go query for the image.
                if (contact != null)
                {
                    tempPhotoId = contact.contactType;
                }

                if (tempPhotoId == 0)
                {
                    if (!showCachedImage(photoView, contact) && photoState.getState() == -2)
                    {
                        // Setting -1 right after the load starts keeps later calls from starting
                        // another one until the state is set to -2 again.
                        ContactImageLoader.loadImage(contact, getContext(), this.photoView, photoState.getContactUri(), -1);
                        photoState.setState(-1);
                    }
                    return;
                }
                else
                {
                    showImageResource(photoView, tempPhotoId);
                    photoState.setState(-1);
                    return;
                }
        }

        // at this point, if we have an icon available, we should overwrite anything that may be set.
        if (tempPhotoId != 0)
        {
            logEvent("updatePhotoForCallState", "overrriding photo image: " + tempPhotoId);
            showImageResource(photoView, tempPhotoId);
            photoState.setState(-2);
        }
    }

     /**
      * Returns true only for a non-null CallerInfo with isCached set, after showing its photo or,
      * when that is null, the default photo; otherwise it returns false and leaves the view
      * untouched.
      */
     private static final boolean showCachedImage(ImageView imageView, CallerInfo ci) {
        logEvent("showCachedImage", "entered");

        boolean cachedContactInfoIsValid = ci != null && ci.isCached;
        if (cachedContactInfoIsValid) {
            if (ci.photo != null) {
                showImageDrawable(imageView, ci.photo);
            } else {
                showImageResource(imageView, DrawableRes.default_contact_photo);
            }
        }
        return cachedContactInfoIsValid;

    }

    /**
     * Forces the view visible because earlier paths may have left it INVISIBLE.
     */
    private static final void showImageResource(ImageView imageView, int resoureId) {
        logEvent("showImage", "entered");
        
        imageView.setImageResource(resoureId);
        imageView.setVisibility(View.VISIBLE);
    }

    private static final void showImageDrawable(ImageView imageView, Drawable drawable) {
        logEvent("showImage", "entered");
        
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
    }

    
    /**
     * Updates the "upper title" area of the CallCard, or hides it
     * when the title is empty.
     */
    private void setUpperTitle(String title, int color, CallState state) {
        logEvent("Callcard.setUpperTitle", "Title/Status: " + title);

        if (TextUtils.isEmpty(title)) {
            upperTitleView.setVisibility(View.GONE);
        } else {
            upperTitleView.setVisibility(View.VISIBLE);
            upperTitleView.setText(title);
            upperTitleView.setTextColor(color);
            // Removes any compound drawables so no icon remains beside the title text.
            upperTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Gives other code direct access to the title view; the next state update may overwrite what
     * it sets there.
     */
    public TextView getUpperTitleView(){
        return upperTitleView;
    }

    /**
     * Clears the "upper title" area of the CallCard.
     */
    private void clearUpperTitle() {
        setUpperTitle("", 0, CallState.IDLE);
    }

    private void resetIndicator()
    {
    }

    
	private void resetEndedIndicator()
    {
    }

    /**
     * Only stores the hint; it appears on the next displayMainCallStatus, and a text id of 0 stops
     * later redraws from applying it.
     */
    public void setRotarySelectorHint(int hintTextResId, int hintColorResId){
        rotaryHintTextResId = hintTextResId;
        rotaryHintColorResId = hintColorResId;
    }
    
    /**
     * Logs the clicked view's id through logEvent and takes no other action.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        logEvent("onClick", "View: " + view + ", id: " + id + ")...");
    }

    /**
     * The body is empty, so the logging calls in this class only build their argument strings.
     */
    private static void logEvent(String MethodName, String info)
    {
    }
    
}
