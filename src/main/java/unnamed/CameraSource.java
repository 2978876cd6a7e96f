/*
 * Lists the three video sources a call can use, each with a display label.
 */
package unnamed;

public enum CameraSource {

    FRONT_CAMERA("Front camera"),

    BACK_CAMERA("Back camera"),

    CAMERA_OFF_IMAGE("Static image generator");

    public final String label;

    CameraSource(String label) {
        this.label = label;
    }
}
