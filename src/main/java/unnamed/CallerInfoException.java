/*
 * Database-level exception that carries only a message about caller information.
 */
package unnamed;

import android.database.SQLException;

public class CallerInfoException extends SQLException {
    public CallerInfoException(String message) {
        super(message);
    }
}
