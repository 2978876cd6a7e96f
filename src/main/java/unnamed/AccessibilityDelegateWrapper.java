/*
 * Adapts raw accessibility callbacks onto an AccessibilityDelegateListener. Each callback hands
 * its View, event, action or flag arguments to a delegate method and returns the delegate's result
 * unchanged. Arguments are translated in only two places: node info is wrapped before it reaches
 * the delegate, and the delegate's provider wrapper is unwrapped on the way back.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class AccessibilityDelegateWrapper
        implements AccessibilityBridge

{

    AccessibilityDelegateWrapper(CompatCallbackAdapter callbackprovider, AccessibilityDelegateListener accessibilitydelegatelistener)
    {
        super();
        parent = callbackprovider;
        delegate = accessibilitydelegatelistener;
    }

    public boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityevent)
    {
        return delegate.dispatchPopulateAccessibilityEvent(view, accessibilityevent);
    }

    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityevent)
    {
        delegate.onPopulateAccessibilityEvent(view, accessibilityevent);
    }

    public void onInitializeAccessibilityNodeInfo(View view, Object obj)
    {
        // The node-info object arrives untyped as Object, so a new AccessibilityNodeInfoWrapper is
        // built around it on every call. The delegate therefore only ever sees the wrapper type.
        delegate.onInitializeAccessibilityNodeInfo(view, new AccessibilityNodeInfoWrapper(obj));
    }

    public void onPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityevent)
    {
        delegate.sendAccessibilityEventUnchecked(view, accessibilityevent);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup viewgroup, View view, AccessibilityEvent accessibilityevent)
    {
        return delegate.onRequestSendAccessibilityEvent(viewgroup, view, accessibilityevent);
    }

    public void sendAccessibilityEvent(View view, int i)
    {
        delegate.sendAccessibilityEventType(view, i);
    }

    public void sendAccessibilityEventUnchecked(View view, AccessibilityEvent accessibilityevent)
    {
        delegate.sendAccessibilityEvent(view, accessibilityevent);
    }

    public Object getAccessibilityNodeProvider(View view)
    {
        AccessibilityNodeProviderWrapper provider = delegate.getAccessibilityNodeProvider(view);
        // When the delegate supplies no provider wrapper, null is returned in place of a raw
        // provider object.
        if(provider != null)
            return provider.getProvider();
        else
            return null;
    }

    public boolean performAccessibilityAction(View view, int i, Bundle bundle)
    {
        return delegate.performAccessibilityAction(view, i, bundle);
    }

    /**
     * Receives every forwarded callback and is fixed at construction.
     */
    final AccessibilityDelegateListener delegate;
    final CompatCallbackAdapter parent;
}
