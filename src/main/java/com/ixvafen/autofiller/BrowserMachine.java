/*
 * Follows Chrome accessibility events to tell when the page in the URL bar matches a stored login
 * entry, and reports browser detected, visible, dismissed and closed events to
 * AutoFillerServiceHelper. handleEvent passes each event to the handler registered for
 * currentState. The handlers find the URL bar through browserTools, read its text, test it with
 * isUrlKnown, is1TapURL and urlMatchesLastCheckedUrl, and then change currentState. The machine
 * keeps currentState, currentBrowser, lastCheckedUrl, urlBar and urlBarPosition between events,
 * and stores the matched entry in sharedState. The IDLE handler sets currentBrowser, and the other
 * handlers and the URL-bar lookups read it.
 */
package com.ixvafen.autofiller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.autofiller.db.AssetMobileUrlDAO;
import com.ixvafen.autofiller.model.AssetMobileUrl;
import com.ixvafen.autofiller.state.BrowserAutoFillerSharedState;
import com.ixvafen.autofiller.utils.AutoFillerUtils;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SettingsUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Web Browser FSM
 */
@Singleton
public class BrowserMachine implements BrowserTools {
    private static final String TAG = "BrowserMachine";

    public static final String COM_ANDROID_CHROME = "com.android.chrome";
    private static final String COM_CHROME_BETA = "com.chrome.beta";
    private static final String PACKAGE_ANDROID = "android";
    private static final String PACKAGE_CHROMIUM_CONTENT_VIEW_CORE = "org.chromium.content.browser.ContentViewCore";
    private static final String PACKAGE_CHROMIUM_CONTENT_CHROME_VIEW = "org.chromium.content.browser.ChromeView";
    private static final String PACKAGE_ANDROID_EDIT_TEXT = "android.widget.EditText";
    private static final String PACKAGE_ANDROID_GOOGLEQUICKSEARCHBOX = "com.google.android.googlequicksearchbox";
    /**
     * Matches text of the form "words. middle. words." as a whole; removeAdditionalInfo keeps only
     * group 2. For example, "Site address. example.com. Tap here." gives "example.com".
     */
    private static final String SAMSUNG_S5_OBFUSCATION = "(\\w+\\s+)*\\w+\\.+\\s(.*)\\.\\s(\\w+\\s+)*\\w+\\.";
    private static Pattern SAMSUNG_S5_PATTERN = Pattern.compile(SAMSUNG_S5_OBFUSCATION);
    /**
     * Stays 0 until setBrowserVersion is called, so chromeStripsJavascript returns false until
     * then.
     */
    private int chromeVersionCode = 0;
    private int CHROME_MAX_VERSION_CODE = 1985131;

    Context context;
    @Inject BrowserAutoFillerSharedState sharedState;
    @Inject AssetMobileUrlDAO assetMobileUrlDAO;
    /**
     * Chooses which handler handleEvent uses. It is changed by the handlers, setCurrentState and
     * injectState.
     */
    BrowserState currentState;
    /**
     * Holds the URL bar node from the most recent detection, and getUrlBar returns it.
     */
    AccessibilityNodeInfo urlBar;
    private Map<BrowserState, EventHandler> eventHandlers = null;
    /**
     * Holds the package name of the browser being followed. It selects the view ids used by
     * findUrlBar and findAdditionalFocusedComponent, and isInBrowser compares against it.
     */
    String currentBrowser;
    /**
     * Holds the URL of the page that last triggered a match, so the same page does not trigger
     * again. It is cleared by clearLastUrl, or by the IDLE handler when another page on the same
     * domain shows up.
     */
    String lastCheckedUrl;
    /**
     * Holds the child-index path from the root to the URL bar, saved by findUrlBarChromeDegraded
     * and reused on devices before API 18.
     */
    private List<Integer> urlBarPosition;
    /**
     * Set to this in the constructor. The handlers call the node lookups through this field rather
     * than directly.
     */
    BrowserTools browserTools;

    @Inject
    BrowserMachine(Context context) {
        this.context = context;
        // The machine starts in IDLE, and the constructor gives every BrowserState value a
        // handler.
        currentState = BrowserState.IDLE;
        eventHandlers = new HashMap<>();

        browserTools = this;
        final EventHandler handlerForStateIdle = getHandlerForStateIdle();
        eventHandlers.put(BrowserState.IDLE, handlerForStateIdle);
        // IDLE and REPROMPT_VALID_PWD share the same logic
        eventHandlers.put(BrowserState.REPROMPT_VALID_PWD, handlerForStateIdle);
        eventHandlers.put(BrowserState.KNOWN_URL, getHandlerForStateKnownUrl());
        eventHandlers.put(BrowserState.OVERLAY_DISPLAYED, getHandlerForOverlay());
        eventHandlers.put(BrowserState.AUTO_LOGIN_ACTIVE, getHandlerForAutoLoginActive());
        eventHandlers.put(BrowserState.TUTORIAL, getHandlerForTutorial());
        eventHandlers.put(BrowserState.REPROMPT_PWD, getHandlerForRepromptPwd());
    }

    public void setBrowserVersion(int chromeVersionCode) {
        this.chromeVersionCode = chromeVersionCode;
    }

    /**
     * Returns true only when the version code is strictly above the threshold. For example,
     * 1985132 gives true and 1985131 gives false.
     */
    public boolean chromeStripsJavascript() {
        return chromeVersionCode > CHROME_MAX_VERSION_CODE;
    }

    boolean handleEvent(AccessibilityEvent event) {
        boolean result;

        // The constructor maps every state, so this branch runs only when currentState is not in
        // the map, for example when injectState was given null.
        if (!this.eventHandlers.containsKey(currentState)) {
            // blocking state, no interactions detected
            PBLog.d();
            result = false;
        } else {
            result = eventHandlers.get(currentState).handleEvent(event);
            PBLog.d();
        }

        return result;
    }

    private EventHandler getHandlerForTutorial() {
        return new EventHandler(this) {
            // blocking state: only reports whether the event comes from the browser
            @Override
            protected boolean handleEvent(AccessibilityEvent event) {
                PBLog.d();
                String packageName = "";
                // An event or package name of null leaves packageName empty, and isInBrowser
                // returns false for an empty package name.
                if (event != null && event.getPackageName() != null) {
                    packageName = event.getPackageName().toString();
                }
                return machine.isInBrowser(event, packageName);
            }
        };
    }

    private EventHandler getHandlerForRepromptPwd() {
        // Never changes the state. It returns true while the user stays in the browser on a
        // javascript URL or on the same page as before.
        return new EventHandler(this) {
            // this component only analyzes the state of the browser URL
            @Override
            protected boolean handleEvent(AccessibilityEvent event) {
                PBLog.d();
                AccessibilityNodeInfo urlBar = machine.browserTools.findUrlBar(event.getSource());
                String url = machine.getUrlFromUrlBar(urlBar);

                String packageName = event.getPackageName().toString();
                // Only this handler also treats events from the com.ixvafen.passwordbox package as
                // being in the browser.
                boolean isInBrowser = machine.isInBrowser(event, packageName) || "com.ixvafen.passwordbox".equals(packageName);
                boolean isKnownUrl = machine.isUrlKnown(url);
                // Also true when no URL bar was found or it shows no text, so events from views
                // without a URL bar still count as staying.
                boolean isUnknownUrlCheckedPreviously = urlBar == null || url.isEmpty() || machine.urlMatchesLastCheckedUrl(url);

                return isInBrowser && (isKnownUrl || isUnknownUrlCheckedPreviously);
            }
        };
    }

    final String getUrlFromUrlBar(AccessibilityNodeInfo urlBar) {
        // Returns an empty string rather than null, which lets callers use url.isEmpty() without a
        // null check.
        String url = "";

        if (urlBar != null && urlBar.getText() != null) {
            url = removeAdditionalInfo(urlBar.getText().toString());
        }

        return url;
    }

    private EventHandler getHandlerForStateIdle() {
        return new EventHandler(this) {
            @Override
            protected boolean handleEvent(AccessibilityEvent event) {
                // The package must be recorded before findUrlBar runs, because the lookup chooses
                // its view ids from currentBrowser.
                machine.currentBrowser = event.getPackageName().toString();
                AccessibilityNodeInfo urlBar = machine.browserTools.findUrlBar(event.getSource());
                // REPROMPT_VALID_PWD shares this handler, but the last valid asset id is reset
                // only in IDLE.
                if (machine.currentState == BrowserState.IDLE) {
                    machine.sharedState.resetLastValidAssetId();
                }
                if (urlBar != null) {
                    String url = machine.getUrlFromUrlBar(urlBar);

                    // The page must match a stored login, must not be a javascript URL, and must
                    // either differ from the last checked page or be seen in REPROMPT_VALID_PWD,
                    // which prompts again on the same page.
                    if (!machine.isUrlKnown(url) && machine.is1TapURL(url)
                            && (!machine.urlMatchesLastCheckedUrl(url) || machine.currentState == BrowserState.REPROMPT_VALID_PWD)) {
                        if (!machine.isUrlKnown(url)) {
                            machine.lastCheckedUrl = url;
                        }
                        machine.urlBar = urlBar;
                        machine.setCurrentState(BrowserState.KNOWN_URL);
                        AnalyticsToolbox.sendSignal(machine.context, "Displayed 1-Tap Chrome Hint", new Props("context_package_name", "1-tap_chrome_accessibility_overlay", "website_url", url));
                        AccessibilityNodeInfo resultNode = null;
                        // Before API 18 there is no lookup by view id, so the node to focus is
                        // found at fixed offsets from the URL bar: index 4 under its
                        // great-grandparent, or else the first child of the second child of its
                        // grandparent.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            if (LocalContextTools.isNotRegular(machine.context)) {
                                AccessibilityNodeInfo parent = urlBar.getParent().getParent().getParent();
                                if (parent != null && parent.getChildCount() > 4) {
                                    resultNode = parent.getChild(4);
                                }
                            } else {
                                AccessibilityNodeInfo parent = urlBar.getParent().getParent();
                                if (parent != null && parent.getChildCount() > 1) {
                                    AccessibilityNodeInfo child = parent.getChild(1);
                                    if (child != null && child.getChildCount() > 0) {
                                        resultNode = child.getChild(0);
                                    }
                                }
                            }
                        } else {
                            resultNode = machine.browserTools.findAdditionalFocusedComponent(event.getSource());
                        }

                        // If no second node is found, the URL bar itself gets the focus action.
                        if (resultNode != null) {
                            resultNode.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
                        } else {
                            urlBar.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
                        }
                        AutoFillerServiceHelper.pushBrowserDetectedEvent(event);
                        return true;
                    }

                    // Seeing a different page on the same domain, as reported by
                    // AnalyticsToolbox.extractDomain, clears lastCheckedUrl. For example, going
                    // from a.com/login to a.com/home means a later return to a.com/login prompts
                    // again.
                    if (machine.lastCheckedUrl != null && url != null) {
                        String urlDomain = AnalyticsToolbox.extractDomain(url);
                        String lastPageDomain = AnalyticsToolbox.extractDomain(machine.lastCheckedUrl);

                        if (lastPageDomain.equals(urlDomain) && !machine.urlMatchesLastCheckedUrl(url)) {
                            machine.lastCheckedUrl = null;
                        }
                    }
                }

                return false;
            }
        };
    }

    private EventHandler getHandlerForStateKnownUrl() {
        return new EventHandler(this) {
            @Override
            protected boolean handleEvent(AccessibilityEvent event) {
                boolean result = false;
                // Every focus event is consumed here. Only a focus on one of the three content or
                // edit-text classes can move the state to OVERLAY_DISPLAYED.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
                    if (machine.isAValidOverlayDisplayedEvent(event)) {
                        // getText() returns a list, whose toString wraps the text in brackets. The
                        // contains test in urlMatchesLastCheckedUrl still finds the last URL
                        // inside that text.
                        if (event.getText() == null || !machine.urlMatchesLastCheckedUrl(event.getText().toString())) {
                            machine.currentState = BrowserState.OVERLAY_DISPLAYED;

                            AssetMobileUrl detectedAssetMobileUrl = machine.sharedState.getDetectedAssetMobileUrl();
                            AutoFillerServiceHelper.pushBrowserVisibleEvent(
                                    machine.context,
                                    machine.lastCheckedUrl,
                                    detectedAssetMobileUrl == null ? "" : detectedAssetMobileUrl.getFormType());
                            result = true;
                        }
                    }

                    return true;
                }

                AccessibilityNodeInfo urlBar = machine.browserTools.findUrlBar(event.getSource());
                String url = machine.getUrlFromUrlBar(urlBar);

                String packageName = event.getPackageName().toString();
                boolean isInBrowser = machine.isInBrowser(event, packageName);
                boolean isKnownUrl = machine.isUrlKnown(url);
                boolean isUnknownUrlCheckedPreviously = urlBar == null || url.isEmpty() || machine.urlMatchesLastCheckedUrl(url);

                // Staying in the browser on a javascript URL or on the same page keeps this state
                // and refreshes the URL bar. Anything else sends a dismissed event and returns to
                // IDLE.
                if (isInBrowser && (isKnownUrl || isUnknownUrlCheckedPreviously)) {
                    if (urlBar != null && !url.isEmpty()) {
                        if (!machine.isUrlKnown(url)) {
                            machine.lastCheckedUrl = url;
                        }
                        machine.urlBar = urlBar;
                        machine.currentBrowser = event.getPackageName().toString();

                        AutoFillerServiceHelper.pushBrowserDetectedEvent(event);
                    }
                    result = true;
                } else {
                    AutoFillerServiceHelper.pushBrowserDismissedEvent(machine.context);
                    machine.setCurrentState(BrowserState.IDLE);
                }

                return result;
            }
        };
    }

    final boolean isAValidOverlayDisplayedEvent(AccessibilityEvent event) {
        String className = event.getClassName().toString();
        return PACKAGE_CHROMIUM_CONTENT_VIEW_CORE.equals(className) || PACKAGE_ANDROID_EDIT_TEXT.equals(className) || PACKAGE_CHROMIUM_CONTENT_CHROME_VIEW.equals(className);
    }

    private EventHandler getHandlerForOverlay() {
        return new EventHandler(this) {
            @Override
            protected boolean handleEvent(AccessibilityEvent event) {
                boolean result = false;
                // Focus events from the followed browser are ignored, with no state change and a
                // result of false.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED && machine.currentBrowser.equals(event.getPackageName())) {
                    return result;
                }

                AccessibilityNodeInfo urlBar = machine.browserTools.findUrlBar(event.getSource());
                String url = machine.getUrlFromUrlBar(urlBar);

                String packageName = event.getPackageName().toString();
                boolean isInBrowser = machine.isInBrowser(event, packageName);
                boolean isKnownUrl = machine.isUrlKnown(url);
                boolean isUnknownUrlCheckedPreviously = urlBar == null || url.isEmpty() || machine.urlMatchesLastCheckedUrl(url);

                // Works like the KNOWN_URL check, but sends the overlay analytics signal each time
                // a URL is present and leaves currentBrowser unchanged.
                if (isInBrowser && (isKnownUrl || isUnknownUrlCheckedPreviously)) {
                    if (urlBar != null && !url.isEmpty()) {
                        if (!machine.isUrlKnown(url)) {
                            machine.lastCheckedUrl = url;
                        }

                        machine.urlBar = urlBar;
                        AutoFillerServiceHelper.pushBrowserDetectedEvent(event);
                        AnalyticsToolbox.sendSignal(machine.context, "Displayed 1-Tap overlay", new Props("context_package_name", "1-tap_chrome_accessibility_overlay", "website_url", url));
                    }
                    result = true;
                } else {
                    AutoFillerServiceHelper.pushBrowserDismissedEvent(machine.context);
                    machine.setCurrentState(BrowserState.IDLE);
                }

                return result;
            }
        };
    }

    private EventHandler getHandlerForAutoLoginActive() {
        return new EventHandler(this) {
            @Override
            protected boolean handleEvent(AccessibilityEvent event) {
                // The closed event is sent for every event, before the URL is examined.
                AutoFillerServiceHelper.pushBrowserClosedEvent(machine.context);
                AccessibilityNodeInfo urlBar = machine.browserTools.findUrlBar(event.getSource());
                String url = machine.getUrlFromUrlBar(urlBar);
                boolean result = true;

                // Leaves this state only when the bar shows a URL that is neither a javascript URL
                // nor the last checked page. The state then goes straight to IDLE, and no
                // dismissed event is sent.
                boolean isValid = (urlBar == null || url.isEmpty() || machine.isUrlKnown(url) || machine.urlMatchesLastCheckedUrl(url));
                if (!isValid) {
                    machine.currentState = BrowserState.IDLE;
                    result = false;
                }

                return result;
            }
        };
    }

    final boolean is1TapURL(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) {
            return false;
        } else if (context.getString(R.string.browser_loading).equals(urlStr)) {
            return false;
        }

        String normalizedUrl = removeAdditionalInfo(urlStr.toLowerCase());

        if (context.getString(R.string.browser_loading).equals(urlStr)) {
            return false;
        }

        if (!normalizedUrl.startsWith("http")) {
            normalizedUrl = "http://" + normalizedUrl;
        }

        URI uri;
        try {
            uri = new URI(normalizedUrl);
        } catch (Exception ignored) {
            // not really an error, just probably an unsupported URI
            return false;
        }

        // Entries are tried in the order returned, and the first one that matches is stored in
        // sharedState.
        final List<AssetMobileUrl> loginAssetMobileWithHostName = assetMobileUrlDAO.findLoginAssetMobileWithHostName(uri.getHost());
        if (loginAssetMobileWithHostName == null || loginAssetMobileWithHostName.size() <= 0) {
            return false;
        }

        for (AssetMobileUrl assetMobileUrl : loginAssetMobileWithHostName) {
            com.ixvafen.autofiller.model.AssetMobileUrlJsonNote jsonNote = assetMobileUrl.parseJsonNote();
            if (jsonNote == null || jsonNote.partial == null || !jsonNote.partial) {
                // full match: the typed url must start with the known url
                if (urlStr.toLowerCase().startsWith(assetMobileUrl.getUrl().toLowerCase())) {
                    // Store matched asset.
                    sharedState.setDetectedAssetMobileUrl(assetMobileUrl);
                    return true;
                }
            } else {
                try {
                    URI knowUri = new URI(assetMobileUrl.getUrl());
                    boolean match = true;
                    if (knowUri.getHost() != null) {
                        match &= (knowUri.getHost().toLowerCase().equals(uri.getHost().toLowerCase()));
                    }
                    // partial match: path, query and fragment must contain the configured parts
                    match &= (jsonNote.pathMatchV1 == null || (uri.getPath() != null && uri.getPath().toLowerCase().contains(jsonNote.pathMatchV1.toLowerCase())));
                    match &= (jsonNote.queryMatchV1 == null || (uri.getQuery() != null && uri.getQuery().toLowerCase().contains(jsonNote.queryMatchV1.toLowerCase())));
                    match &= (jsonNote.fragmentMatchV1 == null || (uri.getFragment() != null && uri.getFragment().toLowerCase().contains(jsonNote.fragmentMatchV1.toLowerCase())));

                    if (match) {
                        sharedState.setDetectedAssetMobileUrl(assetMobileUrl);
                        return true;
                    }
                } catch (URISyntaxException e) {
                    // A stored URL that cannot be parsed is reported, and the loop moves on to the
                    // next entry.
                    BugSenseHandler.sendException(e);
                }
            }
        }

        return false;
    }

    private String removeAdditionalInfo(String urlStr) {
        // Text that does not match the whole pattern is returned unchanged. The pattern has
        // exactly three groups, so the groupCount test passes whenever matches() succeeds.
        if (urlStr != null && urlStr.matches(SAMSUNG_S5_OBFUSCATION)) {
            Matcher matcher = SAMSUNG_S5_PATTERN.matcher(urlStr);
            if (matcher.matches() && matcher.groupCount() == 3) {
                urlStr = matcher.group(2);
            }
        }
        return urlStr;
    }

    // identify the site that caused the last prompt
    final boolean urlMatchesLastCheckedUrl(String url) {
        boolean result = false;
        try {
            if (url != null && lastCheckedUrl != null) {
                result = url.contains(lastCheckedUrl);

                if (!result) {
                    result = new URL(url).equals(new URL(lastCheckedUrl));
                }
            }
        } catch (Exception ignore) {
            PBLog.k();
        }

        return result;
    }

    final boolean isInBrowser(AccessibilityEvent event, String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;

        boolean result = false;
        // Events from the followed browser or from the "android" package count as in the browser.
        // The quick search box counts only on window state changes.
        boolean validBrowser = (currentBrowser.equals(packageName) || packageName.equals(PACKAGE_ANDROID));
        result |= validBrowser;
        result |= (packageName.equals(PACKAGE_ANDROID_GOOGLEQUICKSEARCHBOX)
                && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        if (result) {
            return true;
        } else if (PACKAGE_ANDROID_GOOGLEQUICKSEARCHBOX.equals(packageName)) {
            return false;
        } else {
            // also accept enabled input method packages
            Iterator<String> iterator = SettingsUtils.getEnabledInputMethodPackages(context).iterator();
            while (iterator.hasNext()) {
                if (packageName.equals(iterator.next())) return true;
            }
        }

        return false;
    }

    final boolean isUrlKnown(String url) {
        // True only for the exact text "ja" or text starting with "javascript:". Matching against
        // stored logins is done by is1TapURL.
        return (url != null && !url.isEmpty() && (url.equals("ja") || url.startsWith("javascript:")));
    }

    void clearLastUrl() {
        this.lastCheckedUrl = null;
    }

    void injectState(BrowserState state) {
        // While in REPROMPT_VALID_PWD, a request for IDLE is ignored and any other state is
        // accepted. setCurrentState does not apply this rule.
        if (currentState == BrowserState.REPROMPT_VALID_PWD) {
            if (state != BrowserState.IDLE) {
                this.currentState = state;
            }
        } else {
            this.currentState = state;
        }
    }

    String[] getSupportedBrowserUrlIds(String packageName) {
        String[] ids = supportedBrowsers.get(packageName);
        // An unknown package gets a single empty id rather than null, so the loop in findUrlBar
        // still runs once.
        return ids == null ? new String[] {""} : ids;
    }

    @Override
    public AccessibilityNodeInfo findUrlBar(AccessibilityNodeInfo accessibilityNodeInfo) {
        // Lookup by view id needs API 18. Earlier versions follow the saved child path, or scan
        // the whole tree when no path has been saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return (urlBarPosition != null) ?
                    AutoFillerUtils.locateNodeByPosition(accessibilityNodeInfo, urlBarPosition) : findUrlBarChromeDegraded(currentBrowser, accessibilityNodeInfo);
        } else {
            return findUrlBar(currentBrowser, accessibilityNodeInfo);
        }
    }

    // the path of child indexes is kept so the url bar can be located again by position
    private SearchNodeHolder recursiveFindURLBar(AccessibilityNodeInfo node) {
        SearchNodeHolder currentSearchNodeHolder = null;
        if (node != null) {
            // A node matches when its content description equals the omnibox suggestion-list
            // string, ignoring case.
            if (node.getContentDescription() != null && node.getContentDescription().toString().equalsIgnoreCase(context.getResources().getString(R.string.accessibility_toolbar_omnibox_suggestion_list))) {
                currentSearchNodeHolder = new SearchNodeHolder(this, node);
            } else if (node.getChildCount() > 0) {
                // search the right-most child first
                for (int i = node.getChildCount() - 1; i >= 0; i--) {
                    // The child index is added as the recursion unwinds. For example, a bar at
                    // child 2 of child 0 of the root gives the path [0, 2].
                    SearchNodeHolder searchNodeHolder = recursiveFindURLBar(node.getChild(i));
                    if (searchNodeHolder != null) {
                        searchNodeHolder.updatePositions(i);
                        currentSearchNodeHolder = searchNodeHolder;
                        break;
                    }
                }
            }
        }

        return currentSearchNodeHolder;
    }

    AccessibilityNodeInfo findUrlBarChromeDegraded(String packageName, AccessibilityNodeInfo accessibilityNodeInfo) {
        // climb to the root node, then perform a full scan
        AccessibilityNodeInfo parent = accessibilityNodeInfo;
        while (parent != null) {
            if (parent.getParent() != null) {
                parent = parent.getParent();
            } else {
                break;
            }
        }

        SearchNodeHolder searchNodeHolder = recursiveFindURLBar(parent);
        AccessibilityNodeInfo result = null;
        if (searchNodeHolder != null && searchNodeHolder.nodeInfo != null) {
            // Once the path is saved, findUrlBar follows it on later calls instead of scanning
            // again.
            urlBarPosition = searchNodeHolder.positions;
            result = searchNodeHolder.nodeInfo;
        }

        return result;
    }

    @Override
    @TargetApi(18)
    public AccessibilityNodeInfo findUrlBar(String packageName, AccessibilityNodeInfo accessibilityNodeInfo) {
        AccessibilityNodeInfo result = null;
        try {
            AccessibilityNodeInfo parent = accessibilityNodeInfo;
            while (parent != null) {
                if (parent.getParent() != null) {
                    parent = parent.getParent();
                } else {
                    break;
                }
            }

            // The candidate ids are tried in order, and the first that yields a node wins. Any
            // exception, such as a null starting node, is logged and results in null.
            String[] urlBailCandidates = getSupportedBrowserUrlIds(packageName);
            for (String urlBarId : urlBailCandidates) {
                List<AccessibilityNodeInfo> infos = parent.findAccessibilityNodeInfosByViewId(urlBarId);

                if (infos != null && infos.size() > 0) {
                    result = infos.get(0);
                    break;
                }
            }
        } catch (Exception e) {
            PBLog.k();
        }

        return result;
    }

    @Override
    @TargetApi(18)
    public AccessibilityNodeInfo findAdditionalFocusedComponent(AccessibilityNodeInfo accessibilityNodeInfo) {
        AccessibilityNodeInfo parent = accessibilityNodeInfo;
        while (parent != null) {
            if (parent.getParent() != null) {
                parent = parent.getParent();
            } else {
                break;
            }
        }

        // Looks up the tab switcher id first and then the menu button id for currentBrowser,
        // searching from the root.
        String[] browserSecondaryFocus = secondaryFocus.get(currentBrowser);
        for (String focusBarId : browserSecondaryFocus) {
            List<AccessibilityNodeInfo> infos = parent.findAccessibilityNodeInfosByViewId(focusBarId);

            if (infos != null && infos.size() > 0) {
                return infos.get(0);
            }
        }

        return null;
    }

    BrowserState getCurrentState() {
        return this.currentState;
    }

    final void setCurrentState(BrowserState state) {
        this.currentState = state;
    }

    String getLastCheckedkUrl() {
        return lastCheckedUrl;
    }

    AccessibilityNodeInfo getUrlBar() {
        return urlBar;
    }

    /**
     * Both maps are keyed by package name and are filled only for Chrome and Chrome Beta in the
     * static block below.
     */
    public static Map<String, String[]> supportedBrowsers = null;
    static Map<String, String[]> secondaryFocus = null;

    static {
        String[] chrome = {
                "com.android.chrome:id/tab_switcher_button",
                "com.android.chrome:id/menu_button"
        };

        String[] chromeBeta = {
                "com.chrome.beta:id/tab_switcher_button",
                "com.chrome.beta:id/menu_button"
        };

        secondaryFocus = new HashMap<>();
        secondaryFocus.put(COM_ANDROID_CHROME, chrome);
        secondaryFocus.put(COM_CHROME_BETA, chromeBeta);

        String[] chromeUrlBars = {"com.android.chrome:id/url_bar"};
        String[] chromeBetaUrlBars = {"com.chrome.beta:id/url_bar"};

        supportedBrowsers = new HashMap<>();
        supportedBrowsers.put(COM_ANDROID_CHROME, chromeUrlBars);
        supportedBrowsers.put(COM_CHROME_BETA, chromeBetaUrlBars);
    }

    /**
     * In this class, the handlers move only between IDLE, KNOWN_URL and OVERLAY_DISPLAYED, and
     * they can also drop AUTO_LOGIN_ACTIVE to IDLE. The other states are entered only through
     * injectState or setCurrentState.
     */
    enum BrowserState {
        IDLE,
        KNOWN_URL,
        OVERLAY_DISPLAYED,
        TUTORIAL,
        AUTO_LOGIN_ACTIVE,
        REPROMPT_PWD,
        REPROMPT_VALID_PWD
    }

    abstract static class EventHandler {
        /**
         * Anonymous handlers read and change the machine's shared fields through this reference.
         */
        final BrowserMachine machine;

        EventHandler(BrowserMachine machine) {
            this.machine = machine;
        }

        protected abstract boolean handleEvent(AccessibilityEvent event);
    }

    static class SearchNodeHolder {
        final BrowserMachine machine;
        AccessibilityNodeInfo nodeInfo;
        List<Integer> positions;

        SearchNodeHolder(BrowserMachine machine, AccessibilityNodeInfo nodeInfo) {
            this.machine = machine;
            this.positions = new LinkedList<Integer>();
            this.nodeInfo = nodeInfo;
        }

        void updatePositions(int index) {
            // adding entry at the beginning
            ((LinkedList<Integer>) positions).addFirst(index);
        }
    }
}
