/*
 * Shows the open browser tabs as a swipeable preview list and returns the user's choice to the
 * caller as result extras. onCreate injects the tab store, builds the previews adapter over its
 * tab list, and adds padding header and footer views plus a swipe-to-dismiss touch listener.
 * Swipes remove tabs through the adapter. The onTabRemoved callback deletes each removed tab from
 * the store and records its id. A tap selects a tab and the button requests a new one; both paths
 * end in finish, which packs the new-tab flag, the selected id and the removed ids into the
 * result.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixvafen.passwordbox.PasswordBoxActivity;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.data.BrowserTabStore;
import com.ixvafen.passwordbox.model.BrowserTab;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.ui.SwipeDismissListViewTouchListener;
import com.ixvafen.passwordbox.ui.SwipeDismissListViewTouchListener$PauseOnScrollListener;
import com.ixvafen.passwordbox.ui.SwipeDismissListViewTouchListener$OnDismissCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class BrowserTabsActivity extends PasswordBoxActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeDismissListViewTouchListener$OnDismissCallback, WebsiteTabPreviewsAdapter$WebsiteTabPreviewListener {

    public static Intent createIntent(final Context context) {
        return new Intent(context, BrowserTabsActivity.class);
    }
    private static final String TAG2 = BrowserTabsActivity.class.getSimpleName();

    @Inject
    BrowserTabStore tabStore;

    private Button newTabButton;
    private ListView listView;
    private List<Integer> removedTabIds;
    private boolean newTabCreated;
    private int changedTabId;
    private WebsiteTabPreviewsAdapter previewsAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PasswordBoxApplicationSupport) getApplication()).getObjectGraph().inject(this);

        setContentView(R.layout.activity_browser_tabs);

        this.newTabButton = (Button)findViewById(R.id.btn_bta_new_tab);
        this.listView = (ListView)findViewById(R.id.lv_bta_webview_tabs);
        this.removedTabIds = new ArrayList<Integer>();
        this.newTabCreated = false;
        // -1 means no tab was tapped, and finish reports it unchanged in that case.
        this.changedTabId = -1;

        // tabStore is only set by the injection call above, so the adapter must be built after it.
        this.previewsAdapter = new WebsiteTabPreviewsAdapter(this, this.tabStore.getBrowserTabList());
        this.previewsAdapter.listener = this;

        // header view -- used to set the padding for the header
        final View headerView = new View(this);
        final int marginHeight = getResources().getDimensionPixelSize(R.dimen.bta_header_height);;
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, marginHeight));
        // Because this header comes first, every adapter row sits one list position lower, and
        // onDismiss corrects for that.
        this.listView.addHeaderView(headerView);

        // footer view -- used to set the padding to the bottom of the list
        final View footerView = new View(this);
        final int marginHeight2 = getResources().getDimensionPixelSize(R.dimen.bta_footer_height);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, marginHeight2));
        this.listView.addFooterView(footerView);

        this.listView.setOnItemClickListener(this);

        this.listView.setAdapter(this.previewsAdapter);

        // Swipe gestures are detected here, and dismissed positions come back through onDismiss
        // with this activity as the callback.
        final SwipeDismissListViewTouchListener listViewTouchListener = new SwipeDismissListViewTouchListener(this.listView, this);
        this.listView.setOnTouchListener(listViewTouchListener);
        this.listView.setOnScrollListener(new SwipeDismissListViewTouchListener$PauseOnScrollListener(listViewTouchListener));

        this.newTabButton.setOnClickListener(this);
        getActionBar().hide();
    }

    @Override
    public void finish() {
        // The caller receives the three extras on every exit through finish, whether a tab was
        // tapped, a new tab was requested or tabs were only removed.
        final Intent result = new Intent();
        result.putExtra("resultNewTab", this.newTabCreated);
        result.putExtra("resultChangedTabId", this.changedTabId);
        // The ArrayList is passed as Serializable so the whole id list travels in a single extra.
        result.putExtra("resultRemovedTabIds", (Serializable)this.removedTabIds);
        setResult(RESULT_OK, result);
        super.finish();
        // Called after super.finish so that the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void onTabRemoved(final BrowserTab tab) {
        this.tabStore.removeTabById(tab.getId());

        this.removedTabIds.add(tab.getId());
        // Once the last tab is gone there is nothing left to show, so the screen closes with the
        // removed ids already recorded.
        if (this.previewsAdapter.getCount() == 0) {
            finish();
        }
    }

    @Override
    public final void onDismiss(final int[] reverseSortedPositions) {
        // Positions arrive highest first, so removing one never shifts the positions still waiting
        // to be removed.
        for (final int position : reverseSortedPositions) {
            try {
                // positions are shifted by one because of the header view
                this.previewsAdapter.removeTab(position - 1);
            } catch (final Exception e) {
                // Failures are logged per position, so the remaining removals still run.
                PBLog.logException(e);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        switch (viewId) {
            // the user is tapping on the 'new tab' button
            case R.id.btn_bta_new_tab:
                this.newTabCreated = true;
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The adapter's item id for the tapped row is reported as the chosen tab id.
        this.changedTabId = (int)id;
        finish();
    }

}
