/*
 * Implements each accessibility delegate call by forwarding it to a static method of
 * AccessibilityDelegateHelper, passing the opaque delegate object and the host view through
 * unchanged. The delegate object comes from createAccessibilityDelegate, and later calls hand it
 * back. For the node provider, this object and the caller's listener are wrapped in an
 * IcsDelegateWrapper, which the helper turns into a bridge.
 */
package unnamed;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class IcsAccessibilityDelegate extends EmptyAccessibilityDelegate {
    @Override
    public Object createAccessibilityDelegate() {
        return AccessibilityDelegateHelper.createDelegate();
    }

    @Override
    public Object getAccessibilityNodeProvider(final AccessibilityDelegateListener listener) {
        // The wrapper pairs this delegate with the listener so that the bridge can reach both.
        return AccessibilityDelegateHelper.createDelegateBridge(new IcsDelegateWrapper(this, listener));
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final Object delegate, final View host, final AccessibilityEvent event) {
        return AccessibilityDelegateHelper.dispatchPopulateEvent(delegate, host, event);
    }

    @Override
    public void onInitializeAccessibilityEvent(final Object delegate, final View host, final AccessibilityEvent event) {
        AccessibilityDelegateHelper.onInitializeEvent(delegate, host, event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final Object delegate, final View host, final AccessibilityNodeInfoCompat info) {
        // The helper receives the platform node object unwrapped from the compat wrapper by
        // getInfo.
        AccessibilityDelegateHelper.onInitializeNodeInfo(delegate, host, info.getInfo());
    }

    @Override
    public void onPopulateAccessibilityEvent(final Object delegate, final View host, final AccessibilityEvent event) {
        AccessibilityDelegateHelper.onPopulateEvent(delegate, host, event);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(final Object delegate, final ViewGroup host, final View child, final AccessibilityEvent event) {
        return AccessibilityDelegateHelper.onRequestSendEvent(delegate, host, child, event);
    }

    @Override
    public void sendAccessibilityEvent(final Object delegate, final View host, final int eventType) {
        AccessibilityDelegateHelper.sendEvent(delegate, host, eventType);
    }

    @Override
    public void sendAccessibilityEventUnchecked(final Object delegate, final View host, final AccessibilityEvent event) {
        AccessibilityDelegateHelper.sendEventUnchecked(delegate, host, event);
    }
};
