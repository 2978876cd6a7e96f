/*
 * Shows a status strip for a registration phase, built from an inflated child layout that supplies
 * a message text, a progress spinner and an error icon. Every constructor calls initViews, so the
 * three child fields are set before updateState can run. updateState picks the strip's own
 * visibility first and then the text and child visibility for the phase. A null phase only changes
 * the text, and a phase with no case in the switch only changes the strip's visibility.
 */
package tj.tcell.client.android.phone.common.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.RegistrationPhase;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;

public class InteractionStateNotifierView extends RelativeLayout {

    private TextView messageView;
    private ProgressBar progressBar;
    private View errorIcon;

    public InteractionStateNotifierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    public InteractionStateNotifierView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public InteractionStateNotifierView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        // Passing true attaches the inflated views as children of this layout, which is why
        // findViewById on this view finds them just below.
        LayoutInflater.from(context).inflate(LayoutIds.interactionStateNotifier, this, true);

        messageView = (TextView) findViewById(ViewIds.messageView);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        errorIcon = findViewById(ViewIds.errorIcon);
    }

    public void updateState(RegistrationPhase registrationPhase) {
        // On null the spinner and icon keep whatever visibility an earlier call gave them, and
        // invalidate is skipped.
        if (registrationPhase == null) {
            messageView.setText("undefined error");

            setVisibility(VISIBLE);
        } else {
            // Full registration hides the whole strip, but the switch below still resets its text
            // and children, so they are already cleared if the strip is shown again.
            if (registrationPhase == RegistrationPhase.REGISTERED_FULL) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }

            // A phase with no matching case keeps the previous message, spinner and icon, while
            // the strip itself is made visible.
            switch (registrationPhase) {

                case AWAITING_REGISTER:
                case AWAITING_NETWORK:
                    messageView.setText(getContext().getString(StringIds.connecting));
                    progressBar.setVisibility(VISIBLE);
                    // INVISIBLE hides the icon but keeps its space in layout, unlike GONE.
                    errorIcon.setVisibility(INVISIBLE);
                    break;
                case NETWORK_ERROR:
                    messageView.setText(getContext().getString(StringIds.networkError));
                    progressBar.setVisibility(INVISIBLE);
                    errorIcon.setVisibility(VISIBLE);
                    break;
                case REGISTERED_FULL:
                    messageView.setText("");
                    progressBar.setVisibility(INVISIBLE);
                    errorIcon.setVisibility(INVISIBLE);
                    break;
            }

            // Requests a redraw of the message view after its text has changed.
            messageView.invalidate();
        }
    }
}
