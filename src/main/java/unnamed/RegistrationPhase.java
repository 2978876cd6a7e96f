package unnamed;

/**
 * Coarse registration phase, kept separate from RegistrationState.
 */
public enum RegistrationPhase
{
    /**
     * Fully registered.
     */
    REGISTERED_FULL,

    /**
     * Waiting for a registration.
     */
    AWAITING_REGISTER,

    /**
     * Waiting for a network connection.
     */
    AWAITING_NETWORK,

    /**
     * A network error occurred.
     */
    NETWORK_ERROR
}
