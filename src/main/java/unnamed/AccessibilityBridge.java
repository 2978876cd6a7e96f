/*
 * Declares seven accessibility hooks for views. Five take a View and an AccessibilityEvent, and
 * interceptEvent also takes a ViewGroup. setAccessibilityTagObject takes an Object and
 * notifySubtreeChanged takes an int count. Only dispatchPopulateEvent and interceptEvent return a
 * value.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

public interface AccessibilityBridge {
   public abstract void setAccessibilityTagObject(View v, Object o);

   public abstract boolean dispatchPopulateEvent(View v, AccessibilityEvent e);

   public abstract void notifySubtreeChanged(View v, int count);

   public abstract boolean interceptEvent(ViewGroup vg, View v, AccessibilityEvent e);

   public abstract void onPopulateEvent(View v, AccessibilityEvent e);

   public abstract void onInitializeEvent(View v, AccessibilityEvent e);

   public abstract void onRequestEvent(View v, AccessibilityEvent e);
}
