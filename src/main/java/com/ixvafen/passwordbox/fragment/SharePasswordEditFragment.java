/*
 * Shows the sharing settings of one asset, either as a dialog or as an embedded screen, and lets
 * the user pick whether the password is visible to sharees. The asset, the sharee list and the
 * edit flag travel in the arguments and are read in onCreate. In edit mode the first sharee's
 * contact and a delete button are shown, and each tap on a visibility row is sent to the service
 * at once. In view mode an owner line is shown, and the edit action in the options menu sends the
 * chosen visibility. Service results arrive through listeners that either dismiss the dialog or
 * pop the back stack, and the listeners are unregistered when the view is destroyed.
 */
package com.ixvafen.passwordbox.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.SharePasswordService;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.ViewHelper;
import com.ixvafen.passwordbox.ui.PasswordVisibilityAdapter;

import java.util.List;

import javax.inject.Inject;

public class SharePasswordEditFragment extends PasswordBoxDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
        /**
         * Filled by the injection adapter; it carries the delete and edit requests whose listeners
         * are declared in this class.
         */
        @Inject SharePasswordService sharePasswordService;

        private View editContainer;
        private Button deleteButton;
        private TextView contactNameLabel;
        private TextView contactEmailLabel;
        private TextView titleLabel;
        private TextView ownerLabel;
        private AssetWrapper asset;
        /**
         * Must hold at least one entry, because onViewCreated reads the first element in both
         * modes and deletion acts on it; an empty list throws IndexOutOfBoundsException.
         */
        private List<Sharee> sharees;
        private boolean isEdit;
        private ListView shareeListView;
        /**
         * Holds the currently chosen visibility in passwordVisible, which the menu's edit action
         * reads back when it sends the change.
         */
        private PasswordVisibilityAdapter visibilityAdapter;
        private Button dismissButton;

        /**
         * The list is cast to Serializable to fit in the Bundle, so a list type that does not
         * implement it fails here with a ClassCastException.
         */
        public static SharePasswordEditFragment newInstance(final AssetWrapper asset, final List<Sharee> shareeList, final boolean isEdit) {
                SharePasswordEditFragment sharePasswordEditFragment = new SharePasswordEditFragment();
                Bundle args = new Bundle();
                args.putSerializable("asset", asset);
                args.putSerializable("shareeList", (java.io.Serializable) shareeList);
                args.putBoolean("isEdit", isEdit);
                sharePasswordEditFragment.setArguments(args);
                return sharePasswordEditFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Assumes the fragment was built through newInstance; with no arguments
                // getArguments returns null and these reads fail.
                asset = (AssetWrapper) getArguments().getSerializable("asset");
                sharees = (List<Sharee>) getArguments().getSerializable("shareeList");
                isEdit = getArguments().getBoolean("isEdit");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.shared_password_edit, container, false);

                // When shown as a dialog, the dialog is styled before the view is handed back.
                if (isDialogShowing()) {
                        ViewHelper.styleDialog(getDialog());
                }

                return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);

                this.deleteButton = (Button) view.findViewById(R.id.view_shared_password_edit_delete_sharelink);
                this.shareeListView = (ListView) view.findViewById(R.id.view_shared_password_edit_list);
                this.titleLabel = (TextView) view.findViewById(R.id.view_shared_password_edit_label);
                this.contactEmailLabel = (TextView) view.findViewById(R.id.view_shared_password_edit_shared_with_email);
                this.contactNameLabel = (TextView) view.findViewById(R.id.view_shared_password_edit_shared_with_name);
                this.editContainer = view.findViewById(R.id.view_shared_password_edit_edit_container);
                this.ownerLabel = (TextView) view.findViewById(R.id.view_shared_password_edit_owner);

                this.deleteButton.setOnClickListener(this);

                dismissButton = (Button) view.findViewById(R.id.view_shared_password_edit_dismiss);
                // The dismiss button is looked up with a null check, so layouts without it are
                // accepted and get no dismiss handler.
                if (dismissButton != null) {
                        dismissButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        getDialog().dismiss();
                                }
                        });
                }

                // The owner line and the edit controls are exclusive: edit mode shows the edit
                // container and delete button, view mode shows only the owner line.
                this.ownerLabel.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                this.editContainer.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                this.deleteButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);

                if(isEdit){
                        Sharee firstSharee = sharees.get(0);
                        this.contactNameLabel.setText(firstSharee.getContact().getName());
                        this.contactEmailLabel.setText(firstSharee.getContact().getEmail());
                }else{
                        this.ownerLabel.setText(getString(R.string.shared_password_edit_confirmation_owner, asset.asset.name));
                }

                this.titleLabel.setText(getString(isEdit ? R.string.shared_password_edit_label_edit : R.string.shared_password_edit_label_view, asset.asset.name));

                // The starting selection comes from the first sharee's visibility; onItemClick
                // treats row 0 as visible and every other row as hidden.
                this.visibilityAdapter = new PasswordVisibilityAdapter(getActivity(), sharees.get(0).isVisible());
                this.shareeListView.setAdapter(visibilityAdapter);

                this.shareeListView.setOnItemClickListener(this);
        }

        @Override
        public void onDestroyView() {
                // Unregisters the service callbacks before the view goes, since the listeners
                // created here dismiss the dialog, pop the back stack or show toasts.
                sharePasswordService.unregisterCallbacks();
                super.onDestroyView();
        }

        @Override
        public void onClick(View v) {
                // Only the delete button is routed to this listener, and it deletes the share link
                // of the first sharee only.
                if (v.getId() == R.id.view_shared_password_edit_delete_sharelink) {
                        if (serviceLevel.isOnline()) {
                                SharePasswordService.DeleteShareLinkListener listener = new SharePasswordService.DeleteShareLinkListener() {
                                        @Override
                                        public void onResult(final boolean success) {
                                                // On success the screen closes the way it was
                                                // opened: the dialog is dismissed, or the embedded
                                                // fragment is popped off the back stack.
                                                if (success) {
                                                        if (isDialogShowing()) {
                                                                getDialog().dismiss();
                                                        } else {
                                                                FragmentUtils.popBackStack(SharePasswordEditFragment.this.getActivity());
                                                        }
                                                } else {
                                                        Toast.makeText(getActivity(), R.string.error_cannot_edit_share_link, Toast.LENGTH_LONG).show();
                                                }

                                        }
                                };
                                sharePasswordService.deleteShareLink(asset, sharees.get(0), listener);
                        } else {
                                Toast.makeText(v.getContext(), R.string.toast_need_internet_connection, Toast.LENGTH_LONG).show();
                        }
                }
        }

        /**
         * Unlike delete, an edit sends the whole sharee list with the chosen visibility.
         */
        private void editShare(boolean visible, SharePasswordService.EditShareLinkListener listener) {
                sharePasswordService.editShareLink(asset, sharees, visible, listener);
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // Updates the adapter first so the rows show the new choice at once. In view mode
                // nothing is sent here, and the choice waits for the menu's edit action. For
                // example, tapping row 1 sets passwordVisible to false.
                visibilityAdapter.passwordVisible = (position == 0);
                visibilityAdapter.notifyDataSetChanged();

                if (isEdit) {
                        editShare((position == 0), new SharePasswordService.EditShareLinkListener() {
                                @Override
                                public void onResult(final boolean success) {
                                        if (success) {
                                                if (isDialogShowing()) {
                                                        getDialog().dismiss();
                                                } else {
                                                        FragmentUtils.popBackStack(SharePasswordEditFragment.this.getActivity());
                                                }
                                        } else {
                                                Toast.makeText(getActivity(), R.string.error_cannot_edit_share_link, Toast.LENGTH_LONG).show();
                                        }
                                }
                        });
                }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
                // The menu, the drawer hiding and the action bar changes apply only when the
                // fragment is embedded, not shown as a dialog.
                if (!isDialogShowing()) {
                        inflater.inflate(R.menu.share_password_edit, menu);
                        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
                        if (!isDialogShowing()) {
                                getActivity().getActionBar().setTitle("");
                        }
                        if (LocalContextTools.isNotRegular(getActivity())) {
                                getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                        }
                }
                super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
                super.onPrepareOptionsMenu(menu);
                // The edit action is hidden in edit mode, where taps on the list already send the
                // change.
                if (!isDialogShowing() && menu != null) {
                        menu.findItem(R.id.menu_edit_share_link).setVisible(!isEdit);
                }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.menu_edit_share_link) {
                        // Sends the visibility currently held by the adapter. On success the
                        // embedded case pops back to the "tab_edit_account" entry instead of
                        // removing one screen.
                        editShare(visibilityAdapter.passwordVisible, new SharePasswordService.EditShareLinkListener() {
                                @Override
                                public void onResult(final boolean success) {
                                        if (success) {
                                                if (isDialogShowing()) {
                                                        getDialog().dismiss();
                                                } else {
                                                        FragmentUtils.popBackStackToTag(SharePasswordEditFragment.this.getActivity(), "tab_edit_account");
                                                }
                                        } else {
                                                Toast.makeText(getActivity(), R.string.error_cannot_edit_share_link, Toast.LENGTH_LONG).show();
                                        }
                                }
                        });
                        return true;
                }
                // Other items return false so the activity or other fragments can handle them.
                return false;
        }

        @Override
        protected final void onServiceLevelChanged(final ServiceLevel serviceLevel) {
                super.onServiceLevelChanged(serviceLevel);
                // The visibility list is enabled only while online, so the choice cannot change
                // when no request can be sent.
                this.shareeListView.setEnabled(serviceLevel.isOnline());
        }


}
