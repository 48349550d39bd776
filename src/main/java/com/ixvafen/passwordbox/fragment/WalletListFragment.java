/*
 * Shows wallet items in a list filtered by a WalletFilter that the user picks from a spinner in
 * the action bar. The filter is kept across recreation through the saved-instance bundle. The
 * spinner handler applies it to the adapter, sets the empty view's texts and logs an analytics
 * screen view. Items are loaded from the injected SecuredItemsService in onResume and on every
 * SecuredItemsUpdatedEvent. When the list is empty, tapping the empty view opens the creation
 * screen for the current type, or a type dialog when the filter is ALL. Creation is allowed only
 * while the service level is editable.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.event.SecuredItemsUpdatedEvent;
import com.ixvafen.passwordbox.model.wallet.WalletFilter;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.ui.wallet.WalletEmptyView;
import com.ixvafen.passwordbox.ui.wallet.WalletListAdapter;
import com.ixvafen.passwordbox.ui.wallet.WalletSpinnerAdapter;
import com.ixvafen.passwordbox.ui.wallet.WalletTypeDialog;
import com.ixvafen.passwordbox.ui.wallet.WalletTypeDialog$OnTypeSelectedListener;
import com.ixvafen.passwordbox.ui.wallet.detail.CreditCardDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.DriversLicenseDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.IDDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.MembershipDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.PassportDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.SocialSecurityDetailFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import javax.inject.Inject;

public class WalletListFragment extends PasswordBoxFragment implements BackButtonGuardRail {

    //
    // FIELDS
    //

    @Inject
    SecuredItemsService securedItemsService;

    private ListView listView;
    WalletEmptyView emptyView;
    WalletListAdapter adapter;
    /**
     * Analytics name of the screen being shown; it is sent with every spinner selection and
     * changes with the filter.
     */
    String viewContext;
    /**
     * Starts at ALL and is replaced in onCreate when a saved state exists.
     */
    WalletFilter filter = WalletFilter.ALL;

    //
    // PRIVATE FIELDS
    //

    private WalletSpinnerAdapter spinnerAdapter;

    //
    // Lifecycle
    //

    public static WalletListFragment newInstance() {
        return new WalletListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts empty; onResume fills it from the service.
        adapter = new WalletListAdapter(getActivity(), new ArrayList<>());
        spinnerAdapter = new WalletSpinnerAdapter(getActivity());
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            filter = (WalletFilter) savedInstanceState.getSerializable("savedFilter");
        }
        viewContext = "wallet_index";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_wallet_list, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("savedFilter", filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = (WalletEmptyView) view.findViewById(R.id.wallet_empty_view);
        listView = (ListView) view.findViewById(R.id.wallet_list_view);
        // The empty view is only shown when the adapter has no rows, so this handler is the way to
        // add the first item of the current type.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap because the service level can change after the view was
                // built.
                if (!serviceLevel.isEditable()) return;
                final Context context = v.getContext();
                switch (filter) {
                    case ALL:
                        showWalletTypeDialog();
                        break;
                    case CREDIT_CARDS:
                        FragmentUtils.addFragment(context, CreditCardDetailFragment.closeDetail());
                        break;
                    case DRIVERS_LICENSES:
                        FragmentUtils.addFragment(context, DriversLicenseDetailFragment.closeDetail());
                        break;
                    case PASSPORTS:
                        FragmentUtils.addFragment(context, PassportDetailFragment.closeDetail());
                        break;
                    case IDENTITIES:
                        FragmentUtils.addFragment(context, IDDetailFragment.closeDetail());
                        break;
                    case MEMBERSHIPS:
                        FragmentUtils.addFragment(context, MembershipDetailFragment.closeDetail());
                        break;
                    case SSN:
                        FragmentUtils.addFragment(context, SocialSecurityDetailFragment.closeDetail());
                        break;
                }
            }
        });
        // Clickability is set only once here, from the service level at the time the view is
        // built.
        emptyView.setClickable(serviceLevel.isEditable());
        emptyView.findViewById(R.id.wallet_empty_headline).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.wallet_empty_subtitle).setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        // The ListView switches to emptyView by itself whenever the adapter reports no items.
        listView.setEmptyView(emptyView);
    }

    //
    // UI METHODS
    //

    final void showWalletTypeDialog() {
        // The mapping from type to detail screen is the same as in the empty view's handler;
        // picking ALL opens the dialog again instead of a screen.
        final WalletTypeDialog dialog = new WalletTypeDialog(getActivity(), new WalletTypeDialog$OnTypeSelectedListener() {
            @Override
            public final void onTypeSelected(Context activity, WalletFilter newFilter) {
                switch (newFilter) {
                    case ALL:
                        showWalletTypeDialog();
                        break;
                    case CREDIT_CARDS:
                        FragmentUtils.addFragment(activity, CreditCardDetailFragment.closeDetail());
                        break;
                    case DRIVERS_LICENSES:
                        FragmentUtils.addFragment(activity, DriversLicenseDetailFragment.closeDetail());
                        break;
                    case PASSPORTS:
                        FragmentUtils.addFragment(activity, PassportDetailFragment.closeDetail());
                        break;
                    case IDENTITIES:
                        FragmentUtils.addFragment(activity, IDDetailFragment.closeDetail());
                        break;
                    case MEMBERSHIPS:
                        FragmentUtils.addFragment(activity, MembershipDetailFragment.closeDetail());
                        break;
                    case SSN:
                        FragmentUtils.addFragment(activity, SocialSecurityDetailFragment.closeDetail());
                        break;
                }
            }
        });
        dialog.dialog.show();
    }

    //
    // OVERRIDES
    //

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The add action shows the type dialog but still falls through to the base class and
        // returns its result.
        if (item.getItemId() == R.id.add_wallet_item) {
            showWalletTypeDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wallet_items, menu);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.show();
        actionBar.setTitle(R.string.app_name);

        // custom action bar view, left-aligned and vertically centered
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The custom view is inflated without a parent; lp supplies its layout inside the action
        // bar.
        View view = View.inflate(getActivity(), R.layout.action_bar_wallet_list, null);
        actionBar.setCustomView(view, lp);

        actionBar.setDisplayShowCustomEnabled(true);
        // On these devices the up arrow is hidden while the home icon stays shown.
        if (LocalContextTools.isNotRegular(getActivity())) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // setup the spinner to be a part of the action bar
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        spinner.setAdapter(spinnerAdapter);
        // Makes the spinner match the current or restored filter; getPosition and fromPosition
        // must map the same order.
        spinner.setSelection(filter.getPosition());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every spinner change rewrites filter, so the next onSaveInstanceState saves the
                // user's latest choice.
                filter = WalletFilter.fromPosition(position);
                adapter.applyFilter(filter);
                // These defaults serve the ALL case, which only sets viewContext.
                int headerId = R.string.my_wallet;
                int descriptionId = R.string.my_wallet_description;
                switch (filter) {
                    case ALL:
                        viewContext = "wallet_index";
                        break;
                    case CREDIT_CARDS:
                        headerId = R.string.credit_cards;
                        descriptionId = R.string.your_credit_cards;
                        viewContext = "wallet_credit_cards_index";
                        break;
                    case PASSPORTS:
                        headerId = R.string.passports;
                        descriptionId = R.string.your_passports;
                        viewContext = "wallet_passports_index";
                        break;
                    case DRIVERS_LICENSES:
                        headerId = R.string.drivers_licenses;
                        descriptionId = R.string.your_drivers_licenses;
                        viewContext = "wallet_drivers_licenses_index";
                        break;
                    case MEMBERSHIPS:
                        headerId = R.string.memberships;
                        descriptionId = R.string.your_memberships;
                        viewContext = "wallet_memberships_index";
                        break;
                    case IDENTITIES:
                        headerId = R.string.identities;
                        descriptionId = R.string.your_identities;
                        // The IDENTITIES filter is logged under an address book name, not an
                        // identities one.
                        viewContext = "wallet_address_book_index";
                        break;
                    case SSN:
                        headerId = R.string.social_security_numbers;
                        descriptionId = R.string.your_social_security_numbers;
                        viewContext = "wallet_social_security_numbers_index";
                        break;
                }
                emptyView.setHeadlineText(headerId);
                emptyView.setSubtitleText(descriptionId);
                // One analytics signal is sent per selection, tagged with the viewContext set
                // above.
                AnalyticsToolbox.sendSignal(getActivity(), "Viewed screen", new Props("view_context", viewContext));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ignored
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so items changed on other screens appear with the current
        // filter.
        adapter.updateItems(securedItemsService.getWalletItems(), filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Service callbacks are dropped while paused; onResume reloads the items anyway.
        securedItemsService.unregisterCallbacks();
    }

    /**
     * Otto delivers this on item changes; it reloads exactly as onResume does.
     */
    @Subscribe
    public void handleSecuredItemsUpdatedEvent(final SecuredItemsUpdatedEvent event) {
        adapter.updateItems(securedItemsService.getWalletItems(), filter);
    }

    @Override
    public final void onServiceLevelChanged(ServiceLevel newLevel) {
        super.onServiceLevelChanged(newLevel);
        // Forces onCreateOptionsMenu to run again, which rebuilds the action bar and spinner for
        // the new level.
        getActivity().invalidateOptionsMenu();
    }

    //
    // Config
    //

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refresh and notify run first, then the filter is applied again so the rebuilt rows keep
        // the current selection.
        adapter.refresh();
        adapter.notifyDataSetChanged();
        adapter.applyFilter(filter);
    }
}
