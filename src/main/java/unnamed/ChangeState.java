/*
 * Edit states that ChangeRecord tracks for each contact detail while editing.
 */
package unnamed;

public enum ChangeState
{
    NO_CHANGES, ADDED, DELETED, EDITED, DISCARDED;

    private ChangeState()
    {
    }

}
