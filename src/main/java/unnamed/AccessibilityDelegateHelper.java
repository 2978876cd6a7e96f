/*
 * Static wrappers that take a platform accessibility delegate typed as Object, cast it to
 * View.AccessibilityDelegate, and forward each call to the matching delegate method, returning its
 * result unchanged. Callers hold delegates only as Object, made by createDelegate or
 * createDelegateBridge. Every method casts its first argument, so an object that is not a
 * View.AccessibilityDelegate makes the call throw ClassCastException.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityDelegateHelper
{
    public static Object createDelegate() {
        return new View.AccessibilityDelegate();
    }
    
    /**
     * Returns a DelegateBridge built around the given bridge, typed as Object in the same way as
     * the plain delegate.
     */
    public static Object createDelegateBridge(final AccessibilityBridge accessibilityBridge) {
        return new DelegateBridge(accessibilityBridge);
    }
    
    public static boolean dispatchPopulateEvent(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
        return ((View.AccessibilityDelegate)o).dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
    }
    
    public static void onInitializeEvent(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
        ((View.AccessibilityDelegate)o).onInitializeAccessibilityEvent(view, accessibilityEvent);
    }
    
    /**
     * The node info also arrives as Object and is cast to AccessibilityNodeInfo before it is
     * forwarded.
     */
    public static void onInitializeNodeInfo(final Object o, final View view, final Object o2) {
        ((View.AccessibilityDelegate)o).onInitializeAccessibilityNodeInfo(view, (AccessibilityNodeInfo)o2);
    }
    
    public static void onPopulateEvent(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
        ((View.AccessibilityDelegate)o).onPopulateAccessibilityEvent(view, accessibilityEvent);
    }
    
    /**
     * Returns the delegate's answer on whether the child's event may be sent on by the parent.
     */
    public static boolean onRequestSendEvent(final Object o, final ViewGroup viewGroup, final View view, final AccessibilityEvent accessibilityEvent) {
        return ((View.AccessibilityDelegate)o).onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }
    
    public static void sendEvent(final Object o, final View view, final int n) {
        ((View.AccessibilityDelegate)o).sendAccessibilityEvent(view, n);
    }
    
    public static void sendEventUnchecked(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
        ((View.AccessibilityDelegate)o).sendAccessibilityEventUnchecked(view, accessibilityEvent);
    }
}
