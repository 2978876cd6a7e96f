/*
 * Callback with the token and cookie given at registration and the lookup's result.
 */
package unnamed;

public interface QueryListener {

    void onQueryComplete(int token, Object cookie, CallerInfo ci);

}
