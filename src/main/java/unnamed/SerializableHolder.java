/*
 * Serializable wrapper around one public string, with a private constructor that stops other
 * classes from creating it directly.
 */
package unnamed;

import java.io.Serializable;

public class SerializableHolder implements Serializable {
    public String value;

    private SerializableHolder() {
    }
}
