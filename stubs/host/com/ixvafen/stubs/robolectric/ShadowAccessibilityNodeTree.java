/*
 * A Robolectric shadow written for this project, for the host only: on a device the accessibility
 * framework answers a view-id query on a node from the app's window; Robolectric's shadow of
 * AccessibilityNodeInfo has no window to ask, so the node trees a test makes (obtain(), addChild) got
 * nothing. Here the query walks the node's subtree, as the framework walks the window's views.
 */
package com.ixvafen.stubs.robolectric;

import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

@Implements(AccessibilityNodeInfo.class)
public class ShadowAccessibilityNodeTree extends ShadowAccessibilityNodeInfo {

    @RealObject
    private AccessibilityNodeInfo node;

    /** The nodes of this subtree, this one included, whose view id is the given one, in tree order. */
    @Implementation
    protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        collect(node, viewId, found);
        return found;
    }

    private static void collect(AccessibilityNodeInfo node, String viewId, List<AccessibilityNodeInfo> found) {
        if (viewId.equals(node.getViewIdResourceName())) {
            found.add(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                collect(child, viewId, found);
            }
        }
    }
}
