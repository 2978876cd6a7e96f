/*
 * Declares accessibility callbacks, each taking the host view, or for
 * onRequestSendAccessibilityEvent the parent and child. Most names match those of Android's
 * View.AccessibilityDelegate.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

public interface AccessibilityDelegate {
    void sendAccessibilityEvent(View host, int eventType);

    boolean performAccessibilityAction(View host, int action, Bundle args);

    /**
     * The node provider, and the node info at setAccessibilityNodeInfo, are typed as plain Object,
     * so both sides must cast to the platform types.
     */
    Object getAccessibilityNodeProvider(View host);

    void setAccessibilityNodeInfo(View host, Object info);

    boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event);

    boolean onRequestSendAccessibilityEvent(ViewGroup parent, View child, AccessibilityEvent event);

    void onInitializeAccessibilityEvent(View host, AccessibilityEvent event);

    void onPopulateAccessibilityEvent(View host, AccessibilityEvent event);

    void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event);
}
