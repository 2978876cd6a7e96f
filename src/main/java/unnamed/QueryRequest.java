/*
 * Plain data for one lookup request: number, listener, cookie and token.
 */
package unnamed;

final class QueryRequest {
    public String number;
    public QueryListener listener;
    public Object cookie;
    public int token;
}
