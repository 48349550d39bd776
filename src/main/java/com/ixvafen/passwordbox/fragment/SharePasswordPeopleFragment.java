/*
 * Shows who an asset is already shared with and lets the user add or edit recipients. The asset
 * comes from the arguments bundle. onViewCreated wraps asset.sharees in a ShareeAdapter inside a
 * ListView, with a header that shows the asset image and recipient count and a footer button. The
 * footer button is gated by serviceLevel and opens the share-picker screen. Tapping a sharee opens
 * the share-edit screen for that one person, first dismissing the dialog when the screen is shown
 * as one.
 */
package com.ixvafen.passwordbox.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.ViewHelper;
import com.ixvafen.passwordbox.ui.image.IonToolkit;
import com.ixvafen.passwordbox.ui.sharepassword.ShareeAdapter;

import java.util.ArrayList;
import java.util.List;

public class SharePasswordPeopleFragment extends PasswordBoxDialogFragment implements
    View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView countText;
    private ShareeAdapter adapter;
    private AssetWrapper asset;
    private ListView listView;

    /**
     * Generates a new instance of this Fragment with the supplied parameters.
     *
     * @param asset The password/asset whose sharings need to be displayed.
     * @return A new instance of this Fragment with the supplied parameters.
     */
    public static SharePasswordPeopleFragment newInstance(final AssetWrapper asset) {
        final SharePasswordPeopleFragment fragment = new SharePasswordPeopleFragment();
        final Bundle args = new Bundle();
        // This key must match the one onCreate reads, and it differs from the "asset" key that
        // SharePasswordFragment uses.
        args.putSerializable("assetWrapper", asset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asset = (AssetWrapper) getArguments().getSerializable("assetWrapper");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragment;
        if (isDialogShowing()) {
            ViewHelper.styleDialog(getDialog());
            fragment = inflater.inflate(R.layout.fragment_share_password_people, container, false);
        } else {
            fragment = inflater.inflate(R.layout.fragment_share_password_people, container, false);
        }
        return fragment;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.fragment_share_password_people_list);

        // header
        adapter = new ShareeAdapter(getActivity(), asset.sharees);
        final ListView headerList = listView;
        final LayoutInflater headerInflater = LayoutInflater.from(getActivity());
        final View header = headerInflater.inflate(R.layout.list_item_detail, null, false);
        final ImageView headerImage = (ImageView) header.findViewById(R.id.list_item_detail_image);
        // Falls back to the generic rounded icon whenever loadImage reports that it could not load
        // an image for the label.
        if (!IonToolkit.loadImage(headerImage, asset.getLabel())) {
            headerImage.setImageResource(R.drawable.ic_rounded_generic);
        }
        countText = (TextView) header.findViewById(R.id.list_item_detail_body);
        updateCountText();
        // The header and footer are added as not selectable, so taps reach only sharee rows. They
        // are also added before setAdapter, which older ListView versions require.
        headerList.addHeaderView(header, null, false);
        // footer
        final ListView footerList = listView;
        final LayoutInflater footerInflater = LayoutInflater.from(getActivity());
        final View footer = footerInflater.inflate(R.layout.list_item_button, null, false);
        final Button footerButton = (Button) footer.findViewById(R.id.list_item_button_button);
        footerButton.setOnClickListener(this);
        footerList.addFooterView(footer, null, false);
        // current sharees
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows and the count on every resume, so changes made to asset.sharees
        // elsewhere show up on return.
        adapter.notifyDataSetChanged();
        updateCountText();
    }

    private void updateCountText() {
        final int count = asset.sharees.size();
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, 1 selects the singular string, which shows "1".
        countText.setText(getResources().getQuantityString(R.plurals.share_password_people_count, count, count));
    }

    @Override
    public void onClick(final View v) {
        // When sharing is not allowed for the account, the user only gets an upgrade toast.
        if (!serviceLevel.isSharingAllowed()) {
            Toast.makeText(getActivity(), R.string.send_message_upgrade, Toast.LENGTH_LONG).show();
            return;
        }
        final int id = v.getId();
        if (id == R.id.list_item_button_button) {
            if (isDialogShowing()) {
                getDialog().dismiss();
            }
            FragmentUtils.showSharePassword(getActivity(), asset);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        if (!isDialogShowing()) {
            getActivity().getActionBar().setTitle("");
        }
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // getItemAtPosition on the parent accounts for the header row, so position 1 maps to the
        // first sharee.
        final Sharee sharee = (Sharee) parent.getItemAtPosition(position);
        final List<Sharee> sharees = new ArrayList<>();
        sharees.add(sharee);
        if (isDialogShowing()) {
            getDialog().dismiss();
        }
        // Uses the clicked view's context instead of getActivity, and passes true where the share
        // picker passes false.
        FragmentUtils.showSharePasswordEdit(view.getContext(), asset, sharees, true);
    }
}
