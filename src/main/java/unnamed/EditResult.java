/*
 * Edit states passed to EditListener: an edit began, was canceled, or was saved.
 */
package unnamed;

public enum EditResult
{
    STARTED, 
    CANCELED, 
    SAVED;
}
