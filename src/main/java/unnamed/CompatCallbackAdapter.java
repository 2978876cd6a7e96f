/*
 * Accessibility delegate adapter that hands each call to AccessibilityCompatHelper. Node-provider
 * creation wraps this adapter and the compat object in an AccessibilityDelegateWrapper, lookups
 * wrap a found provider in NodeProvider, and actions are forwarded unchanged.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

class CompatCallbackAdapter extends IcsAccessibilityDelegate {
    @Override
    public Object getAccessibilityNodeProvider(AccessibilityCompat object) {
        return AccessibilityCompatHelper.createDelegate(new AccessibilityDelegateWrapper(this, object));
    }

    @Override
    public NodeProvider getAccessibilityNodeProviderForView(Object object, View view) {
        Object provider = AccessibilityCompatHelper.getNodeProvider(object, view);
        // A null from the helper passes through as null instead of an empty wrapper.
        return provider != null ? new NodeProvider(provider) : null;
    }

    @Override
    public boolean performAccessibilityAction(Object object, View view, int action, Bundle bundle) {
        return AccessibilityCompatHelper.performAction(object, view, action, bundle);
    }
}
