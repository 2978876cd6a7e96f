package unnamed;

/**
 * The possible states of registration.
 *
 */
public enum RegistrationState
{

    /**
     * The account is registered.
     */
    REGISTERED,

    /**
     * A registration is in progress.
     */
    REGISTERING,

    /**
     * The account is not registered.
     */
    UNREGISTERED,

    /**
     * An unregistration is in progress.
     */
    UNREGISTERING

}
