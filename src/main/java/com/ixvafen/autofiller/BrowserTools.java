/*
 * Declares lookups over an accessibility node tree that find a URL bar, optionally for a given
 * package, and another focused component.
 */
package com.ixvafen.autofiller;

import android.view.accessibility.AccessibilityNodeInfo;

interface BrowserTools {
    AccessibilityNodeInfo findUrlBar(AccessibilityNodeInfo root);

    AccessibilityNodeInfo findUrlBar(String packageName, AccessibilityNodeInfo root);

    AccessibilityNodeInfo findAdditionalFocusedComponent(AccessibilityNodeInfo root);
}
