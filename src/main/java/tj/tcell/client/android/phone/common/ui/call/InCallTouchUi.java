package tj.tcell.client.android.phone.common.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;
import android.widget.FrameLayout;

import unnamed.CallManager;
import unnamed.CallState;
import unnamed.CallStateSnapshot;
import unnamed.CenterTouchFilter;
import unnamed.SipCall;
import unnamed.ViewIds;

/**
 * The in-call touch controls: answer and decline while a call rings, and mute, speaker, keypad,
 * video, contacts and end during a call. Every button goes to InCallScreen.handleButtonClick with
 * its id; the states of the buttons come from the screen's CallStateSnapshot.
 */
public class InCallTouchUi extends FrameLayout implements View.OnClickListener {

    private InCallScreen inCallScreen;

    private View incomingCallWidget;
    private View inCallControls;
    private Button answerButton;
    private Button rejectButton;
    private ToggleButton muteButton;
    private ToggleButton speakerButton;
    private ToggleButton dialpadButton;
    private Button swapButton;
    private Button contactsButton;

    private boolean uiShown;

    public InCallTouchUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(tj.tcell.client.android.phone.chigap.R.layout.incall_touch_ui, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        incomingCallWidget = findViewById(tj.tcell.client.android.phone.chigap.R.id.incomingCallWidget);
        inCallControls = findViewById(tj.tcell.client.android.phone.chigap.R.id.inCallControls);
        answerButton = (Button) findViewById(ViewIds.answerButton);
        rejectButton = (Button) findViewById(ViewIds.rejectButton);
        muteButton = (ToggleButton) findViewById(ViewIds.muteButton);
        speakerButton = (ToggleButton) findViewById(ViewIds.speakerToggleButton);
        dialpadButton = (ToggleButton) findViewById(ViewIds.showDialpadButton);
        swapButton = (Button) findViewById(ViewIds.swapButton);
        contactsButton = (Button) findViewById(ViewIds.contactsButton);

        View[] buttons = { answerButton, rejectButton, muteButton, speakerButton, dialpadButton,
                swapButton, contactsButton };
        for (View button : buttons) {
            button.setOnClickListener(this);
        }
        // A tap on the answer button counts only in its central area, so a brush of its edge
        // does not answer.
        answerButton.setOnTouchListener(new CenterTouchFilter(this));
    }

    public void setInCallScreen(InCallScreen inCallScreen) {
        this.inCallScreen = inCallScreen;
    }

    @Override
    public void onClick(View view) {
        if (inCallScreen != null) {
            inCallScreen.handleButtonClick(view.getId());
        }
    }

    /**
     * Shows the controls that fit the foreground call: answer and decline while it rings, the
     * call controls while it is dialled, active or held, nothing once it has ended.
     */
    public void updateState() {
        SipCall call = CallManager.foregroundCall;
        if (inCallScreen == null || call == null || call.getState() == null) {
            showUi(false);
            return;
        }
        switch (call.getState()) {
            case INITIAL_INCOMING:
            case INCOMING:
                incomingCallWidget.setVisibility(View.VISIBLE);
                inCallControls.setVisibility(View.GONE);
                rejectButton.setVisibility(View.VISIBLE);
                showUi(true);
                break;

            case OUTGOING:
            case CALLED_PARTY_RINGING:
            case ACTIVE:
            case ACTIVE_VIDEO:
            case LOCALLY_HELD:
            case REMOTELY_HELD:
                incomingCallWidget.setVisibility(View.GONE);
                inCallControls.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.VISIBLE);
                updateInCallControls(inCallScreen.getControlState(call));
                showUi(true);
                break;

            default:
                showUi(false);
                break;
        }
    }

    private void updateInCallControls(CallStateSnapshot state) {
        muteButton.setChecked(state.muted);
        speakerButton.setChecked(state.speakerOn);
        // The keypad is there only during an active call.
        dialpadButton.setEnabled(state.keypadEnabled);
        dialpadButton.setChecked(inCallScreen.isDialpadShown());
        swapButton.setEnabled(state.isActive);
        muteButton.setEnabled(state.ready);
        speakerButton.setEnabled(state.ready);
    }

    private void showUi(boolean show) {
        uiShown = show;
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isUiShown() {
        return uiShown;
    }

    /**
     * Sets the button texts again (after a change of the app's language).
     */
    public void updateLabels() {
        answerButton.setText(tj.tcell.client.android.phone.chigap.R.string.incall_answer);
        rejectButton.setText(tj.tcell.client.android.phone.chigap.R.string.incall_end);
        swapButton.setText(tj.tcell.client.android.phone.chigap.R.string.incall_video);
        contactsButton.setText(tj.tcell.client.android.phone.chigap.R.string.incall_contacts);
        muteButton.setTextOn(getContext().getString(tj.tcell.client.android.phone.chigap.R.string.incall_mute));
        muteButton.setTextOff(getContext().getString(tj.tcell.client.android.phone.chigap.R.string.incall_mute));
        speakerButton.setTextOn(getContext().getString(tj.tcell.client.android.phone.chigap.R.string.incall_speaker));
        speakerButton.setTextOff(getContext().getString(tj.tcell.client.android.phone.chigap.R.string.incall_speaker));
        dialpadButton.setTextOn(getContext().getString(tj.tcell.client.android.phone.chigap.R.string.incall_keypad));
        dialpadButton.setTextOff(getContext().getString(tj.tcell.client.android.phone.chigap.R.string.incall_keypad));
        // a ToggleButton shows its new texts at its next setChecked
        muteButton.setChecked(muteButton.isChecked());
        speakerButton.setChecked(speakerButton.isChecked());
        dialpadButton.setChecked(dialpadButton.isChecked());
    }
}
