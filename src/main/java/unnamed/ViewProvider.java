/*
 * Supplies the view that OutsideTapDetector uses as its content root.
 */
package unnamed;

import android.view.View;

interface ViewProvider
{
    View getContentView();
}
