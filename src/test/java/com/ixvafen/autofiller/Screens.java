package com.ixvafen.autofiller;

import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ixvafen.toolbox.GeneralContextTools;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import java.util.HashMap;
import java.util.Map;

import static com.ixvafen.passwordbox.AppGraph.app;

/**
 * The screens of the tests' apps as the accessibility framework shows them: node trees whose fields
 * take pasted and set text as an EditText does, and whose buttons record their clicks. The apps'
 * screens are those of the catalogue the app ships with (assets/onboard.signatures.db.json).
 */
final class Screens {

    static final String MAILBOX = "org.example.mailbox";
    static final String MAILBOX_DEVELOPER = "a1b2c3d4e5f60718";
    static final String SHOP = "org.example.shop";
    static final String SHOP_DEVELOPER = "b2c3d4e5f6071829";
    static final String CHROME = "com.android.chrome";

    /** The nodes with a view id made since the last screen was built, by view id. */
    private static final Map<String, AccessibilityNodeInfo> made = new HashMap<>();

    private Screens() {
    }

    /** One screen: the app, its activity and its window's root node. */
    static final class Screen {
        final String packageName;
        final String activity;
        final AccessibilityNodeInfo root;
        private final Map<String, AccessibilityNodeInfo> nodes = new HashMap<>(made);

        Screen(String packageName, String activity, AccessibilityNodeInfo root) {
            this.packageName = packageName;
            this.activity = activity;
            this.root = root;
            made.clear();
        }

        /** The node of that view id, as made for the test (the app is handed copies of it). */
        AccessibilityNodeInfo node(String viewId) {
            return nodes.get(packageName + ":id/" + viewId);
        }

        AccessibilityEvent event(int type, AccessibilityNodeInfo source) {
            AccessibilityEvent event = AccessibilityEvent.obtain(type);
            event.setPackageName(packageName);
            event.setClassName(source.getClassName());
            ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
            return event;
        }
    }

    /** The sign-in screen of the mail app: email, password, sign-in button. */
    static Screen mailboxSignIn() {
        return mailboxSignIn(false);
    }

    /** The same screen in a later layout (a banner on top), with the same fields and view ids. */
    static Screen mailboxSignInWithBanner() {
        return mailboxSignIn(true);
    }

    private static Screen mailboxSignIn(boolean banner) {
        AccessibilityNodeInfo form = node(MAILBOX, "android.widget.LinearLayout", null);
        add(form, text(MAILBOX, "Sign in to Mailbox"));
        add(form, field(MAILBOX, "email", false));
        add(form, field(MAILBOX, "password", true));
        add(form, button(MAILBOX, "sign_in", "Sign in"));
        AccessibilityNodeInfo root = node(MAILBOX, "android.widget.FrameLayout", null);
        if (banner) {
            add(root, text(MAILBOX, "New: dark mode"));
        }
        add(root, form);
        return new Screen(MAILBOX, MAILBOX + ".SignInActivity", root);
    }

    /** The inbox the mail app shows after signing in. */
    static Screen mailboxInbox() {
        AccessibilityNodeInfo root = node(MAILBOX, "android.widget.FrameLayout", null);
        add(root, button(MAILBOX, "compose", "Compose"));
        return new Screen(MAILBOX, MAILBOX + ".InboxActivity", root);
    }

    /** The payment screen of the shop app: card holder, number, expiry (MM/YY), pay button. */
    static Screen shopPayment() {
        AccessibilityNodeInfo form = node(SHOP, "android.widget.LinearLayout", null);
        add(form, text(SHOP, "Payment"));
        add(form, field(SHOP, "card_holder", false));
        add(form, field(SHOP, "card_number", false));
        add(form, field(SHOP, "card_expiry", false));
        add(form, button(SHOP, "pay", "Pay"));
        AccessibilityNodeInfo root = node(SHOP, "android.widget.FrameLayout", null);
        add(root, form);
        return new Screen(SHOP, SHOP + ".PaymentActivity", root);
    }

    /** Chrome showing a page: the address bar with the url, the tab switcher, the menu, the page. */
    static Screen chrome(String url) {
        AccessibilityNodeInfo toolbar = node(CHROME, "android.widget.LinearLayout", null);
        AccessibilityNodeInfo urlBar = field(CHROME, "url_bar", false);
        urlBar.setText(url);
        add(toolbar, urlBar);
        add(toolbar, button(CHROME, "tab_switcher_button", null));
        add(toolbar, button(CHROME, "menu_button", null));
        AccessibilityNodeInfo page = node(CHROME, "org.chromium.content.browser.ContentViewCore", null);
        page.setFocusable(true);
        AccessibilityNodeInfo root = node(CHROME, "android.widget.FrameLayout", null);
        add(root, toolbar);
        add(root, page);
        return new Screen(CHROME, "com.google.android.apps.chrome.Main", root);
    }

    /** The web page of a Chrome screen, which takes the focus once the page is shown. */
    static AccessibilityNodeInfo page(Screen chrome) {
        return chrome.root.getChild(1);
    }

    //region Nodes

    static AccessibilityNodeInfo node(String packageName, String className, String viewId) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(packageName);
        node.setClassName(className);
        node.setVisibleToUser(true);
        node.setEnabled(true);
        if (viewId != null) {
            node.setViewIdResourceName(packageName + ":id/" + viewId);
            made.put(node.getViewIdResourceName(), node);
        }
        return node;
    }

    private static AccessibilityNodeInfo text(String packageName, String text) {
        AccessibilityNodeInfo node = node(packageName, "android.widget.TextView", null);
        node.setText(text);
        return node;
    }

    /**
     * An EditText: a paste puts the clipboard's text in place of the selection (or at the end), a
     * set-text action replaces the text.
     */
    static AccessibilityNodeInfo field(String packageName, String viewId, boolean password) {
        final AccessibilityNodeInfo node = node(packageName, "android.widget.EditText", viewId);
        node.setEditable(true);
        node.setFocusable(true);
        node.setPassword(password);
        node.setText("");
        final int[] selection = {-1, -1};
        shadow(node).setOnPerformActionListener(new ShadowAccessibilityNodeInfo.OnPerformActionListener() {
            @Override
            public boolean onPerformAccessibilityAction(int action, Bundle arguments) {
                String text = node.getText() == null ? "" : node.getText().toString();
                if (action == AccessibilityNodeInfo.ACTION_SET_SELECTION) {
                    selection[0] = arguments.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT);
                    selection[1] = arguments.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT);
                } else if (action == AccessibilityNodeInfo.ACTION_PASTE) {
                    String clip = GeneralContextTools.getClipboardText(app());
                    int start = selection[0] < 0 ? text.length() : selection[0];
                    int end = selection[1] < 0 ? text.length() : selection[1];
                    node.setText(text.substring(0, start) + (clip == null ? "" : clip) + text.substring(end));
                    selection[0] = selection[1] = -1;
                } else if (action == AccessibilityNodeInfo.ACTION_SET_TEXT) {
                    node.setText(arguments.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE));
                }
                return true;
            }
        });
        return node;
    }

    static AccessibilityNodeInfo button(String packageName, String viewId, String text) {
        AccessibilityNodeInfo node = node(packageName, "android.widget.Button", viewId);
        node.setClickable(true);
        node.setFocusable(true);
        node.setText(text);
        return node;
    }

    static void add(AccessibilityNodeInfo parent, AccessibilityNodeInfo child) {
        shadow(parent).addChild(child);
    }

    /** Whether the node was clicked. */
    static boolean clicked(AccessibilityNodeInfo node) {
        return shadow(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    static ShadowAccessibilityNodeInfo shadow(AccessibilityNodeInfo node) {
        return (ShadowAccessibilityNodeInfo) Shadow.extract(node);
    }

    //endregion
}
