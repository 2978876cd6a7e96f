/*
 * Receives credentials to save and a remembered flag, both as plain strings.
 */
package unnamed;

public interface CredentialsCallback {
    void saveCredentials(String gsmno, String password);

    void setRemembered(String callback);
}
