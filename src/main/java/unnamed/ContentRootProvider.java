/*
 * Gives OutsideTapDetector the first child of the owning activity's android.R.id.content frame,
 * which is the root of the layout set with setContentView.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

class ContentRootProvider implements ViewProvider
{
    final OutsideTapDetector owner;
    
    ContentRootProvider(final OutsideTapDetector owner) {
        this.owner = owner;
    }
    
    @Override
    public View getContentView() {
        return ((ViewGroup)this.owner.activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
