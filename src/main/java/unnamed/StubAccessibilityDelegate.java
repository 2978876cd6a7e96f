/*
 * Implements AccessibilityDelegateBridge with no behaviour. Every method either does nothing or
 * returns a fixed value, so callers get neither delegate objects nor a node provider.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility delegate implementation that does nothing.
 */
class StubAccessibilityDelegate implements AccessibilityDelegateBridge  {
    @Override
    public boolean dispatchPopulateAccessibilityEvent(Object delegate,
            View host, AccessibilityEvent event) {
        // false means the event was not populated with text.
        return false;
    }

    @Override
    public Object createAccessibilityDelegate() {
        // null means no platform delegate is created, so callers must handle null.
        return null;
    }

    @Override
    public Object createBridgeDelegate(AccessibilityDelegateHolder compat) {
        return null;
    }

    @Override
    public void onInitializeAccessibilityEvent(Object delegate, View host,
            AccessibilityEvent event) {
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(Object delegate, View host,
            AccessibilityNodeInfoWrapper info) {
    }

    @Override
    public void onPopulateAccessibilityEvent(Object delegate, View host,
            AccessibilityEvent event) {
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(Object delegate,
            ViewGroup host, View child, AccessibilityEvent event) {
        // true lets a child's event continue up to the parent.
        return true;
    }

    @Override
    public void sendAccessibilityEvent(Object delegate, View host,
            int eventType) {
    }

    @Override
    public void sendAccessibilityEventUnchecked(Object delegate, View host,
            AccessibilityEvent event) {
    }

    @Override
    public NodeProvider getAccessibilityNodeProviderForView(Object delegate,
            View host) {
        // null means the host has no virtual view hierarchy.
        return null;
    }

    @Override
    public boolean performAccessibilityAction(Object delegate, View host,
            int action, Bundle args) {
        // false means no action was handled.
        return false;
    }
}
