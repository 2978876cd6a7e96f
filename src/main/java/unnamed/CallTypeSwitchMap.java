/*
 * Declares no members, so it holds no state and no behavior.
 */
package unnamed;

public class CallTypeSwitchMap {
}
