/*
 * Routes accessibility callbacks for a host view through one implementation, picked once by
 * platform level. Each public method passes that implementation one shared delegate object, built
 * when the class loads, together with its own host, event or node arguments, and returns the
 * implementation's result unchanged.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityDelegateListener {
    private static AccessibilityDelegateVersionImpl IMPL;
    private static final Object DELEGATE;

    static {
        // API 16 and up gets CompatCallbackAdapter, 14 and 15 get IcsAccessibilityDelegate, and
        // anything lower gets StubAccessibilityDelegate. IMPL must be set here before the next
        // line builds DELEGATE from it.
        if (Build.VERSION.SDK_INT >= 16) IMPL = new CompatCallbackAdapter(); else if (Build.VERSION.SDK_INT >= 14) IMPL = new IcsAccessibilityDelegate(); else IMPL = new StubAccessibilityDelegate();
        DELEGATE = IMPL.createAccessibilityDelegate();
    }

    final Object delegate;

    Object getHelperObject() {
        return this.delegate;
    }

    public AccessibilityDelegateListener() {
        // Each instance gets its own object from the implementation, built with this listener as
        // the argument, and getHelperObject returns it. The forwarding methods still pass the
        // shared DELEGATE instead.
        this.delegate = IMPL.getAccessibilityNodeProvider(this);
    }

    public void sendAccessibilityEventType(View host, int eventType) {
        IMPL.sendAccessibilityEvent(DELEGATE, host, eventType);
    }

    public void sendAccessibilityEvent(View host, AccessibilityEvent event) {
        IMPL.sendAccessibilityEventUnchecked(DELEGATE, host, event);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return IMPL.dispatchPopulateAccessibilityEvent(DELEGATE, host, event);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        IMPL.onPopulateAccessibilityEvent(DELEGATE, host, event);
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        IMPL.onInitializeAccessibilityEvent(DELEGATE, host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        IMPL.onInitializeAccessibilityNodeInfo(DELEGATE, host, info);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return IMPL.onRequestSendAccessibilityEvent(DELEGATE, host, child, event);
    }


    public NodeProvider getAccessibilityNodeProvider(View host) {
        return IMPL.getAccessibilityNodeProviderForView(DELEGATE , host);
    }


    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return IMPL.performAccessibilityAction(DELEGATE, host, action, args);
    }


}
