/*
 * The three call-forwarding modes a CfwItem can represent.
 */
package unnamed;

public enum CfwMode
{
    REGISTERED,
    ALWAYS,
    DISABLED
}
