/*
 * One set of in-call controls: bind finds four toggle buttons and an image under a root view and
 * gives them all one shared click listener, after which the panel can be shown or hidden and can
 * take toggle states from another panel.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

public class CallControlPanel {

    private View rootView;

    ToggleButton muteToggle;

    ToggleButton holdToggle;

    ToggleButton speakerToggle;

    ToggleButton recordToggle;

    ImageView videoImage;

    public CallControlPanel() {
    }

    /**
     * Copies only the four toggles' checked states, not videoImage; both panels must be bound
     * first, since these fields stay null until bind runs.
     */
    public void copyStateFrom(CallControlPanel other) {
        muteToggle.setChecked(other.muteToggle.isChecked());
        speakerToggle.setChecked(other.speakerToggle.isChecked());
        holdToggle.setChecked(other.holdToggle.isChecked());
        recordToggle.setChecked(other.recordToggle.isChecked());
    }

    public void bind(View rootView, View.OnClickListener handlers) {
        this.rootView = rootView;
        muteToggle = rootView.findViewById(ViewIds.menuButton);
        muteToggle.setOnClickListener(handlers);

        holdToggle = rootView.findViewById(ViewIds.muteButton);
        holdToggle.setOnClickListener(handlers);

        speakerToggle = rootView.findViewById(ViewIds.speakerButton);
        speakerToggle.setOnClickListener(handlers);

        videoImage = rootView.findViewById(ViewIds.endCallButton);
        videoImage.setOnClickListener(handlers);

        recordToggle = rootView.findViewById(ViewIds.dialPadButton);
        recordToggle.setOnClickListener(handlers);
    }

    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
