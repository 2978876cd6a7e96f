/*
 * Three prompt modes, IGNORE, DIALOG and FORCE, with no behavior of their own.
 */
package unnamed;

public enum PromptMode {
	IGNORE, DIALOG, FORCE
}
