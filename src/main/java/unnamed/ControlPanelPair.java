/*
 * Keeps two CallControlPanel instances in step: only one is visible at a time, and each setter
 * writes the same checked value to both panels, so switching panels never shows a stale toggle.
 */
package unnamed;

public class ControlPanelPair {

    private CallControlPanel firstControls;

    private CallControlPanel secondControls;

    public ControlPanelPair(CallControlPanel one, CallControlPanel other) {
        this.firstControls = one;
        this.secondControls = other;
    }

    /**
     * Mode 2 shows the second panel and copies the first panel's toggles into it; any other value,
     * such as 0 or 1, shows the first panel and copies the toggles from the second.
     */
    public void selectMode(int mode) {
        if (mode == 2) {
            this.firstControls.setVisible(false);
            this.secondControls.setVisible(true);
            this.secondControls.copyStateFrom(this.firstControls);
        } else {
            this.firstControls.setVisible(true);
            this.secondControls.setVisible(false);
            this.firstControls.copyStateFrom(this.secondControls);
        }
    }

    public void setMute(boolean isChecked) {
        this.firstControls.muteToggle.setChecked(isChecked);
        this.secondControls.muteToggle.setChecked(isChecked);
    }

    public void setRecord(boolean isChecked) {
        this.firstControls.recordToggle.setChecked(isChecked);
        this.secondControls.recordToggle.setChecked(isChecked);
    }

    public void setSpeaker(boolean isChecked) {
        this.firstControls.speakerToggle.setChecked(isChecked);
        this.secondControls.speakerToggle.setChecked(isChecked);
    }

    public void setHold(boolean isChecked) {
        this.firstControls.holdToggle.setChecked(isChecked);
        this.secondControls.holdToggle.setChecked(isChecked);
    }
}
