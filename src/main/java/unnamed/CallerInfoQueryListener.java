/*
 * When a caller lookup completes, stores the resulting CallerInfo as userdata on the
 * CallerInfoTarget passed in as the cookie.
 */
package unnamed;

final class CallerInfoQueryListener implements QueryListener {

    @Override
    public void onQueryComplete(int token, Object cookie, CallerInfo ci) {
        CallerInfoUtils.log("OnQueryCompleteListener", "query complete, updating connection.userdata");
        ((CallerInfoTarget) cookie).setUserdata(ci);
    }

}
