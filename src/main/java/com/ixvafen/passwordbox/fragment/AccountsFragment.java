/*
 * Shows the accounts in one AssetGroup, either as a dialog or embedded in the activity.
 * newInstance stores the group in the arguments and onCreate reads it back. onViewCreated binds
 * the views and fills a list with each asset's name, and a tap opens that asset. onStart closes
 * the screen when the group is empty; otherwise it fills the header. onResume refreshes the list,
 * and the options menu hides the drawer and sets the title to match the display mode.
 */
package com.ixvafen.passwordbox.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.passwordbox.MainActivity;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.ixvafen.passwordbox.tools.ViewHelper;
import com.ixvafen.passwordbox.ui.image.IonToolkit;

import javax.inject.Inject;

public class AccountsFragment extends PasswordBoxDialogFragment {

    /**
     * Read directly by the adapter and by onStart, so its contents at those moments decide what is
     * shown.
     */
    AssetGroup assetGroup;
    @Inject
    FreemiumService freemiumService;
    private ListView accountsList;
    private View headerView;
    private TextView usernameView;
    private ImageView faviconView;
    private ImageView logoView;
    private LinearLayout detailsLayout;

    /**
     * The group goes into the arguments Bundle as a Serializable under "asset_group", the key
     * onCreate reads back.
     */
    public static AccountsFragment newInstance(AssetGroup assetGroup) {
        AccountsFragment fragment = new AccountsFragment();
        Bundle args = new Bundle();
        args.putSerializable("asset_group", assetGroup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance.
        assetGroup = (AssetGroup) getArguments().getSerializable("asset_group");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In dialog mode the dialog is styled before the content is inflated.
        if (isDialogShowing()) {
            ViewHelper.styleDialog(getDialog());
        }

        View rootView = inflater.inflate(R.layout.fragment_accounts,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountsList = (ListView) view.findViewById(R.id.result_list);
        headerView = view.findViewById(R.id.asset_item);
        usernameView = (TextView) view.findViewById(R.id.name);
        faviconView = (ImageView) view.findViewById(R.id.logo);
        logoView = (ImageView) view.findViewById(R.id.logo_big);
        detailsLayout = (LinearLayout) view.findViewById(R.id.details);

        // When loadImage returns false, the logo falls back to the default icon.
        if (!IonToolkit.loadImage(logoView, assetGroup.label))
            logoView.setImageResource(R.drawable.default_website_icon_small);

        // The header stays hidden until onStart finds the group non-empty.
        headerView.setVisibility(View.GONE);
        // This adapter has no backing array and reads assetGroup live: getCount is the group size
        // and row i shows assetGroup.get(i).asset.name in the R.id.name text view.
        accountsList.setAdapter(new ArrayAdapter(
                getActivity(),
                R.layout.asset_listitem,
                R.id.name
        ) {
            @Override
            public Object getItem(int position) {
                return assetGroup.get(position).asset.name;
            }

            @Override
            public int getCount() {
                return assetGroup.size();
            }
        });
        accountsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Go to the Asset screen
                if (AccountsFragment.this.isDialogShowing()) {
                    getDialog().dismiss();
                }
                // Any showing dialog is dismissed first, then the list position is used as the
                // group index. The limit flag is checked at tap time.
                FragmentUtils.showAsset(getActivity(), assetGroup.get(position),
                        freemiumService.isAssetLimitReached());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (assetGroup.size() == 0) {
            // All items were removed, close the window
            FragmentUtils.popBackStack(getActivity());
        } else {

            if (!IonToolkit.loadImage(logoView, assetGroup.label))
                logoView.setImageResource(R.drawable.default_website_icon_small);

            // headerView was itself found by R.id.asset_item, so this lookup returns headerView
            // and makes it visible.
            this.headerView.findViewById(R.id.asset_item).setVisibility(
                    View.VISIBLE);
            String drawableUrl = assetGroup.domain;
            // Labels containing "http" hide the details row and username. Any other label shows
            // them.
            if (!assetGroup.label.contains("http")) {
                detailsLayout.setVisibility(View.VISIBLE);
                // An empty domain clears the favicon. Otherwise the favicon is loaded from the
                // domain extracted by UrlHelper, with the default icon if loading fails.
                if (drawableUrl.length() > 0) {
                    if (!IonToolkit
                            .loadFavIcon(faviconView, UrlHelper.getDomain(drawableUrl)))
                        faviconView.setImageResource(R.drawable.default_website_icon_small);
                } else
                    faviconView.setImageDrawable(null);

                // The username line shows the group's assetName.
                String username = assetGroup.assetName;
                usernameView.setText(username);
                usernameView.setVisibility(View.VISIBLE);
            } else {
                detailsLayout.setVisibility(View.GONE);
                usernameView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifies the adapter so the list reflects assetGroup's current contents.
        ((ArrayAdapter) accountsList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cancel out the drawer
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        // A dialog gets the accounts title on the dialog itself; otherwise the host activity,
        // which must be a MainActivity, has its action bar title cleared.
        if (isDialogShowing()) {
            getDialog().setTitle(R.string.title_activity_accounts);
        } else {
            ((MainActivity) getActivity()).getActionBar().setTitle("");
        }
        // The superclass runs only after the HIDE event is posted and the title is set.
        super.onCreateOptionsMenu(menu, inflater);
    }
}
