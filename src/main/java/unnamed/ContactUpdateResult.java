/*
 * Immutable holder of an account name and two flags that say whether favorites and hidden contacts
 * are included.
 */
package unnamed;

public class ContactUpdateResult {
    public final boolean includeFavorites;
    public final boolean includeHidden;
    public final String accountName;

    public ContactUpdateResult(boolean includeFavorites, boolean includeHidden, String accountName) {
        this.includeFavorites = includeFavorites;
        this.includeHidden = includeHidden;
        this.accountName = accountName;
    }
}
