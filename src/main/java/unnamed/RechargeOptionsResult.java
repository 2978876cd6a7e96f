/*
 * Response result that also carries the parsed recharge options. The list starts empty, so the
 * parser can add options without a null check.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RechargeOptionsResult extends ResponseResult
{
    List options;
    
    public RechargeOptionsResult() {
        this.options = new ArrayList();
    }
    
    public List getOptions() {
        return this.options;
    }
}
