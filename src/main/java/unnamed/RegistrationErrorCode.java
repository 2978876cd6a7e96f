package unnamed;

/**
 * NO_ERR_USER_SIGN_OUT and NO_ERR both mean no error. Only the first also records a sign-out.
 */
public enum RegistrationErrorCode
{
    /**
     * No error; the user signed out.
     */
    NO_ERR_USER_SIGN_OUT,

    /**
     * Error code indicating that the user has signed in elsewhere.
     */
    USER_SIGNED_IN_ELSEWHERE,

    /**
     * Error code indicating an options timeout error.
     */
    OPTIONS_TIMEOUT,

    /**
     * Error code indicating a transaction failure.
     */
    TRNSCT_FAILURE,

    /**
     * Error code indicating internet connection failure.
     */
    NO_INT_CONN,

    /**
     * Error code indicating a registration timeout.
     */
    REG_TIMEOUT,

    /**
     * No error.
     */
    NO_ERR
}
