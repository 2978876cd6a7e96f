/*
 * Adapts AccessibilityBridge calls to an AccessibilityDelegateListener. Each method passes its
 * view and event straight to the callbacks object and returns that object's answer where one
 * exists. Several bridge method names differ from the callbacks they reach, so follow the call
 * rather than the name when changing either side.
 */
package unnamed;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class IcsDelegateWrapper implements AccessibilityBridge {

    final IcsAccessibilityDelegate owner;
    final AccessibilityDelegateListener callbacks;

    IcsDelegateWrapper(IcsAccessibilityDelegate icsdelegate, AccessibilityDelegateListener accessibilitydelegatelistener) {
        owner = icsdelegate;
        callbacks = accessibilitydelegatelistener;
    }

    @Override
    public boolean dispatchPopulateEvent(View view, AccessibilityEvent accessibilityevent) {
        return callbacks.dispatchPopulateAccessibilityEvent(view, accessibilityevent);
    }

    @Override
    public void onPopulateEvent(View view, AccessibilityEvent accessibilityevent) {
        callbacks.onPopulateAccessibilityEvent(view, accessibilityevent);
    }

    /**
     * Wraps obj in AccessibilityNodeInfoCompat, which holds it as the platform node info, and
     * reaches onInitializeAccessibilityNodeInfo rather than any tag setter.
     */
    @Override
    public void setAccessibilityTagObject(View view, Object obj) {
        callbacks.onInitializeAccessibilityNodeInfo(view, new AccessibilityNodeInfoCompat(obj));
    }

    /**
     * Despite its name, this forwards to sendAccessibilityEventUnchecked.
     */
    @Override
    public void onInitializeEvent(View view, AccessibilityEvent accessibilityevent) {
        callbacks.sendAccessibilityEventUnchecked(view, accessibilityevent);
    }

    /**
     * Returns the callback's answer, where true lets the child's event continue up through
     * viewgroup.
     */
    @Override
    public boolean interceptEvent(ViewGroup viewgroup, View view, AccessibilityEvent accessibilityevent) {
        return callbacks.onRequestSendAccessibilityEvent(viewgroup, view, accessibilityevent);
    }

    /**
     * The int is passed unchanged as the event type to sendAccessibilityEventType.
     */
    @Override
    public void notifySubtreeChanged(View view, int i) {
        callbacks.sendAccessibilityEventType(view, i);
    }

    /**
     * Forwards to sendAccessibilityEvent, the checked variant of the call in onInitializeEvent.
     */
    @Override
    public void onRequestEvent(View view, AccessibilityEvent accessibilityevent) {
        callbacks.sendAccessibilityEvent(view, accessibilityevent);
    }
}
