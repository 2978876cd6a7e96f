/*
 * Static helpers that pass accessibility delegates around as plain Object. createDelegate wraps a
 * callback in an AccessibilityDelegateBridge, and the other two methods cast their Object argument
 * to View.AccessibilityDelegate and forward the call, so that argument must be one.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

class AccessibilityCompatHelper {
   public static Object createDelegate(AccessibilityDelegateCallback listener) {
      return new AccessibilityDelegateBridge(listener);
   }

   public static Object getNodeProvider(Object delegate, View host) {
      return ((android.view.View.AccessibilityDelegate) delegate).getAccessibilityNodeProvider(host);
   }

   public static boolean performAction(Object delegate, View host, int action, Bundle args) {
      return ((android.view.View.AccessibilityDelegate) delegate).performAccessibilityAction(host, action, args);
   }
}
