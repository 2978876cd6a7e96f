/*
 * Enumerates eight kinds of chat event, including text, typing and media.
 */
package unnamed;

public enum ChatEventType
{
    TEXT,
    TYPING,
    DELIVERED,
    DISPLAYED,
    IMAGE,
    LOCATION,
    VIDEO,
    AUDIO
}
