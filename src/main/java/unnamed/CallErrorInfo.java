/*
 * Holds one error result (a numeric code, a display message and a detail string), which the
 * error-building methods fill through setters.
 */
package unnamed;

public class CallErrorInfo
{
    private int code;
    private String message;
    private String detail;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Returns only the message, so printing the object gives the user-facing text without the code
     * or detail.
     */
    @Override
    public String toString()
    {
        return message;
    }
}
