/*
 * Declares the operations of an accessibility delegate whose concrete type is hidden behind
 * Object, so one interface can front differing delegate implementations; every call except
 * createDelegate and getHelperObject takes the delegate plus the host view.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

interface AccessibilityDelegateBridge
{
	/**
	 * Callers keep the returned object and pass it back unchanged as the first argument of the
	 * later calls.
	 */
	Object createDelegate(AccessibilityDelegateListener listener);
	boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args);
	boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);
	boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event);
	void sendAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);
	void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event);
	void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);
	void onInitializeAccessibilityNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info);
	NodeProvider getAccessibilityNodeProvider(Object delegate, View host);
	void sendAccessibilityEventType(Object delegate, View host, int eventType);
	Object getHelperObject();
}
