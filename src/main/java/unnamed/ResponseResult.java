/*
 * Holds a server reply's error_code and error_message text. The callbacks treat code 0 as success.
 */
package unnamed;

public class ResponseResult
{
    protected int code;
    protected String message;
    
    public int getCode() {
        return this.code;
    }
    
    public String getMessage() {
        return this.message;
    }
}
