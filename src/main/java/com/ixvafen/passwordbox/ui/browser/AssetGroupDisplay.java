/*
 * Drawer view that shows the user's grouped assets either as a grid of groups or as a list with
 * sticky headers, together with a grid of suggested websites and a status row for the session
 * state. None of its view or adapter fields are assigned here, so they must be set before any
 * method that uses them runs. The click listener classes read grids and adapters straight from its
 * public fields, and ModeSwitchListener calls applyMode and updateSessionState when the user
 * switches modes.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.SessionManager$SessionTransitionState;
import com.ixvafen.passwordbox.business.UsageTracker;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.data.AssetDisplayMode;
import com.ixvafen.passwordbox.model.Website;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import java.util.List;

import javax.inject.Inject;

public class AssetGroupDisplay extends LinearLayout {

    @Inject
    public PBCommunication communication;
    @Inject
    public AssetDisplayMode displayMode;
    @Inject
    public SharedPreferencesHelper preferences;
    public SuggestedWebsiteAdapter suggestionAdapter;
    public AssetGroupAdapter groupAdapter;
    public AssetListViewAdapter assetAdapter;
    /**
     * Shifts the thresholds in refreshSuggestions: in compact mode the empty-state limit is 5
     * instead of 6, and the adapter maximum is one higher.
     */
    public boolean compactMode;
    public View shadowView;
    public boolean drawerOpen;
    public StickyListHeadersListView assetList;
    public View listModeView;
    public GridView groupGrid;
    public GridView compactGrid;
    public GridView suggestionGrid;
    public RelativeLayout headerBar;
    public TextView titleView;
    /**
     * Starts as ONLINE. updateSessionState reads it to choose which status row is shown.
     */
    public SessionManager$SessionTransitionState sessionState = SessionManager$SessionTransitionState.ONLINE;
    public LinearLayout suggestionsLayout;
    public View emptyView;
    public LinearLayout offlineLayout;
    public ModeSwitchView modeSwitch;
    public TextView statusText;
    public LinearLayout syncingLayout;
    public FrameLayout contentFrame;
    public AssetGroupDisplay$DrawerListener drawerListener;
    public ModeSwitchView$OnModeChangeListener modeChangeListener;
    @Inject
    Bus bus;
    public LinearLayout sectionLayout;
    public ImageButton menuButton;

    public AssetGroupDisplay(Context context, AttributeSet set) {
        super(context, set);
    }

    public AssetGroupDisplay(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AssetGroupDisplay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the group grid only in GRID mode, and the asset list with listModeView only in LIST
     * mode; any other mode hides all three.
     */
    public final void applyMode(ModeSwitchView$Mode theMode) {
        groupGrid.setVisibility(theMode == ModeSwitchView$Mode.GRID ? View.VISIBLE : View.GONE);
        assetList.setVisibility(theMode == ModeSwitchView$Mode.LIST ? View.VISIBLE : View.GONE);
        listModeView.setVisibility(theMode == ModeSwitchView$Mode.LIST ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the suggestion grid from the personal asset count. The skip branch needs
     * suggestions turned off and a tutorial state of 3 together; it only restores the normal
     * views. Otherwise the empty state is shown when the count is at or below the limit. For
     * example, with compactMode false the limit is 6, so 6 assets show it and 7 hide it. The
     * adapter maximum is the count, or the count plus one in compact mode.
     */
    public final void refreshSuggestions() {
        int theCount = communication.getPersonalGroupedAssetCount();
        boolean theFirstRun = false;
        if ((!preferences.prefs.getBoolean("pref_display_suggestions", true) && preferences.getTutorialState() == 3)) {
            theFirstRun = true;
        }
        if (!theFirstRun) {
            List<Website> theWebsites = communication.getVisibleSuggestionWebsites();
            int theInc = compactMode ? 0 : 1;
            int theLimit = 5 + theInc;

            if (theCount <= theLimit) {
                showEmptyState(true);
            } else {
                showEmptyState(false);
            }

            int theMax = theCount + (compactMode ? 1 : 0);
            SuggestedWebsiteAdapter theAdapter = new SuggestedWebsiteAdapter(getContext(), theWebsites, theMax);

            // remove additional entries obsoleted by the current owned passwords
            for (AssetGroup theGroup : communication.getPersonalGroupedAssets()) {
                if ("facebook.com".equals(theGroup.domain) || "google.com".equals(theGroup.domain)) { continue; }
                for (Website theWebsite : theAdapter.websites) {
                    if (theWebsite.equals(theGroup)) {
                        theAdapter.websites.remove(theWebsite);
                        break;
                    }
                }
            }

            suggestionGrid.setAdapter(theAdapter);
        } else {
            showEmptyState(false);
        }
    }

    /**
     * The empty state forces GRID mode and makes the switch INVISIBLE, which keeps its space in
     * the layout but prevents mode changes. Leaving the empty state brings back the stored mode.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            applyMode(ModeSwitchView$Mode.GRID);
            modeSwitch.setVisibility(View.INVISIBLE);
        } else {
            modeSwitch.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            applyMode(displayMode.getMode());
        }
    }

    /**
     * GROUP_OTHER is offered only for grouped data, and only when there is more than one group or
     * the asset count is exactly 3. For example, one group with 3 assets shows it and one group
     * with 2 does not. Both adapters receive the same flag, and the list adapter takes its assets
     * from communication rather than from theAssets.
     */
    public final void updateAssets(List<AssetGroup> theAssets, boolean isGroup, int theAssetCount) {
        boolean isOtherVisible = isGroup && (theAssets.size() > 1 || theAssetCount == 3);
        groupAdapter.setGroups(theAssets, isOtherVisible);
        groupAdapter.notifyDataSetChanged();

        assetAdapter.setAssets(communication.getAssets(), isOtherVisible);
        assetAdapter.notifyDataSetChanged();
    }

    public final void setSuggestionsEnabled(boolean suggestions) {
        // commit writes the preference synchronously. refreshSuggestions reads the same key with a
        // default of true.
        preferences.prefs.edit().putBoolean("pref_display_suggestions", suggestions).commit();
    }

    /**
     * Shows exactly one of the offline row, the status text or the syncing row, depending on
     * sessionState. When online, GRID mode shows the sort criteria label in upper case and LIST
     * mode shows the all-assets string; any other mode leaves the previous text in place.
     */
    public final void updateSessionState() {
        ModeSwitchView$Mode theMode = displayMode.getMode();
        switch (sessionState) {
            case ONLINE:
                offlineLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                syncingLayout.setVisibility(View.GONE);
                if (theMode == ModeSwitchView$Mode.GRID) {
                    statusText.setText(UsageTracker.getSortCriteriaLabel(getContext(), preferences)
                            .toUpperCase());
                } else if (theMode == ModeSwitchView$Mode.LIST) {
                    statusText.setText(R.string.fragment_selection_all_assets);
                }
                break;
            case OFFLINE:
                offlineLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                syncingLayout.setVisibility(View.GONE);
                break;
            case SYNCING:
                offlineLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                syncingLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Applies the column count to whichever grid is on screen: the group grid when it is visible,
     * otherwise the suggestion grid.
     */
    public final void setGroupColumns(int theColumns) {
        if (groupGrid.getVisibility() == View.VISIBLE) {
            groupGrid.setNumColumns(theColumns);
        } else {
            suggestionGrid.setNumColumns(theColumns);
        }
    }

    /**
     * Both grids use 4 columns in landscape and 3 in every other orientation. Null grids are
     * skipped, so this can be called before they are assigned.
     */
    public final void setColumnsForOrientation(int theOrientation) {
        if (compactGrid != null) {
            if (theOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                compactGrid.setNumColumns(4);
            } else {
                compactGrid.setNumColumns(3);
            }
        }
        if (suggestionGrid != null) {
            if (theOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                suggestionGrid.setNumColumns(4);
            } else {
                suggestionGrid.setNumColumns(3);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        // Only reached when the configuration change does not recreate the hosting activity, so
        // the columns are adjusted in place.
        setColumnsForOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }
}
