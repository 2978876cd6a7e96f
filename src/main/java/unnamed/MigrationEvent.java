/*
 * Immutable, serializable key-value pair; the constructor sets both fields once.
 */
package unnamed;

import java.io.Serializable;

public class MigrationEvent implements Serializable {
    public final String key;
    public final String value;

    public MigrationEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
