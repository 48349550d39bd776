/*
 * Pager adapter whose pages are the views of TabInfo tabs. getCount and instantiateItem read the
 * tabs list by position, the page view itself serves as the page key, and destroyItem detaches it
 * again. On construction the adapter stores the context and listener, then fills its injected
 * services from the application's object graph. It relays start-page bookmark clicks to the
 * TabListener and, on each session state event, restyles the status area of every visible start
 * page. configureWebView is a static helper that sets up a WebView's settings and JavaScript
 * bridge.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.SessionManager$SessionTransitionState;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeInterface;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.ui.PagerAdapter;
import com.ixvafen.passwordbox.ui.startpage.StartPageViewLayout;
import com.ixvafen.passwordbox.ui.startpage.StartPageViewLayout$StartPageViewLayoutListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class TabsAdapter extends PagerAdapter implements StartPageViewLayout$StartPageViewLayoutListener {
    /**
     * Pager order: position n in the pager is tabs.get(n).
     */
    public final List<TabInfo> tabs = new ArrayList<TabInfo>();

    /** Map of all the tabs, so that they can be retrieved by tabId. */
    public final Map<Integer, TabInfo> tabsById = new HashMap<Integer, TabInfo>();

    public Context context;

    @Inject
    PBCommunication pbCommunication;

    @Inject
    public SecuredItemsService securedItemsService;
    /**
     * May be null, in which case bookmark clicks are dropped.
     */
    private TabsAdapter$TabListener tabListener;

    // Number of pages
    @Override
    public final int getCount() {
        return this.tabs.size();
    }

    // Whether the page view belongs to the given key object
    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    // Adds the tab's view for the given position to the container
    @Override
    public final Object instantiateItem(ViewGroup collection, int position) {
        // An out-of-range position returns null and adds nothing. A non-null result is the view
        // itself, matching the identity check in isViewFromObject.
        View view = null;
        if(this.tabs != null && position < this.tabs.size()) {
            TabInfo tab = this.tabs.get(position);
            view = tab.view;
            collection.addView(view);
        }
        return view;
    }

    // Removes the page view from the container
    @Override
    public final void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @SuppressLint("NewApi")
    public static void configureWebView(WebView webView, JavascriptBridgeInterface jsBridge) {
        WebSettings settings = webView.getSettings();
        // Enable Javascript
        settings.setJavaScriptEnabled(true);
        // Allow for the DOM Storage mechanism of Javascript
        settings.setDomStorageEnabled(true);
        // Do not let the device save passwords
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        // setAllowUniversalAccessFromFileURLs and setAllowFileAccessFromFileURLs exist only from
        // API 16, so older devices skip them; general file access is already turned off above.
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        // Page scripts reach jsBridge as the global object named PBCommunication.
        webView.addJavascriptInterface(jsBridge, "PBCommunication");
    }

    public final TabInfo getTabAt(int position) {
        // Only an empty list yields null; on a non-empty list, an index outside 0..size-1 makes
        // ArrayList.get throw IndexOutOfBoundsException.
        return this.tabs.isEmpty() ? null : this.tabs.get(position);
    }

    public final TabInfo getTabById(int tabId) {
        return this.tabsById.get(tabId);
    }

    /**
     * The application context must be a PasswordBoxApplicationSupport, or the cast throws
     * ClassCastException. pbCommunication and securedItemsService stay null until the graph's
     * inject call returns, so nothing before it may use them.
     */
    public TabsAdapter(Context context, TabsAdapter$TabListener listener) {
        this.context = context;
        this.tabListener = listener;
        ((PasswordBoxApplicationSupport)context.getApplicationContext()).getObjectGraph().inject(this);
    }

    @Override
    public final void onBookmarkClicked(BookmarkItem bookmarkItem) {
        if(this.tabListener != null) {
            tabListener.onBookmarkSelected(bookmarkItem);
        }
    }

    /**
     * Otto calls this with each posted SessionManager$SessionTransitionState event.
     */
    @Subscribe
    public void handleSessionTransitionState(SessionManager$SessionTransitionState state) {
        // Walks tabsById, not tabs, so a tab present only in tabs is never restyled.
        for(TabInfo tab: tabsById.values()) {
            // Hidden start pages are skipped and keep whatever status they showed before.
            if(tab.getStartPageLayout().getVisibility() == View.VISIBLE) {
                StartPageViewLayout layout = tab.getStartPageLayout();
                // A state not listed in this switch leaves the layout unchanged.
                switch (state) {
                    case ONLINE:
                    // NONE looks the same as ONLINE: no-sync icon, online label, edit enabled, and
                    // a status area that takes no clicks.
                    case NONE: {
                        layout.statusIcon.setImageResource(R.drawable.ic_no_sync);
                        layout.statusLabel.setText(R.string.label_online);
                        layout.editLabel.setEnabled(true);
                        layout.statusIcon.setOnClickListener(null);
                        layout.statusLabel.setOnClickListener(null);
                        break;
                    }
                    case OFFLINE: {
                        layout.statusIcon.setImageResource(R.drawable.ic_alert_sync);
                        layout.statusLabel.setText(R.string.label_offline);
                        layout.editLabel.setEnabled(false);
                        // OFFLINE is the only state where the icon and label take clicks, and the
                        // layout itself handles them as the OnClickListener.
                        layout.statusIcon.setOnClickListener(layout);
                        layout.statusLabel.setOnClickListener(layout);
                        break;
                    }
                    case SYNCING: {
                        layout.statusIcon.setImageResource(R.drawable.ic_sync);
                        layout.statusLabel.setText(R.string.label_syncing);
                        layout.statusIcon.setOnClickListener(null);
                        layout.statusLabel.setOnClickListener(null);
                        layout.editLabel.setEnabled(false);
                        break;
                    }
                }
            }
        }
    }
}
