/*
 * Backs the overlay's list of saved logins: each row shows an asset's login plus a lock or
 * selection icon, and clicks drive autofill. An account is usable unless its settings flag is
 * enabled and its asset id differs from lastValidAssetId; getView, the click handler and
 * setSelected each apply that same test. Clicking a usable row calls setSelected, which records
 * the index and, for AUTO, pushes an inject-login event; the listener is then told. Clicking a
 * locked row opens RepromptMasterPasswordActivity with the asset id and pushes a reprompt event
 * instead.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.RepromptMasterPasswordActivity;

import java.util.List;

class OverlayBrowserAccountAdapter extends BaseAdapter {

    /**
     * MANUAL picks the large row layout; only AUTO makes setSelected push the inject-login event
     * itself.
     */
    static enum Target {
        MANUAL, AUTO
    }

    /**
     * Called from a row click after setSelected accepted the index, so the index passed here is
     * never -1.
     */
    interface AccountSelectedListener {
        void onAccountSelected(Context context, int selectedAccount);
    }

    List<AssetWrapper> assetWrappers;
    private Context context;
    private Target target;
    // asset for which the master password is not asked again
    long lastValidAssetId;

    // hold the state of the overlay
    OverlayViewState state;


    /**
     * Index into assetWrappers of the chosen row, or -1 for none; only setSelected changes it.
     */
    int selectedAccount = -1;
    AccountSelectedListener listener;

    OverlayBrowserAccountAdapter(Context context, List<AssetWrapper> assetWrappers, Target target, OverlayViewState state, long
            lastValidAssetId) {
        this.context = context;
        this.assetWrappers = assetWrappers;
        this.target = target;
        this.lastValidAssetId = lastValidAssetId;
        this.state = state;
    }

    /**
     * With lastValidAssetId 0, every asset whose settings flag is enabled is locked unless its id
     * is 0.
     */
    OverlayBrowserAccountAdapter(Context context, List<AssetWrapper> assetWrappers, Target target, OverlayViewState state) {
        this.state = state;
        this.context = context;
        this.assetWrappers = assetWrappers;
        this.target = target;
        lastValidAssetId = 0l;
    }


    @Override
    public int getCount() {
        return assetWrappers.size();
    }

    @Override
    public Object getItem(int i) {
        return assetWrappers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final AssetWrapper accountItem;

        accountItem = assetWrappers.get(position);

        // The recycled view is ignored and a fresh row is inflated on every call, so no state from
        // an earlier row carries over.
        if (target == Target.MANUAL) {
            view = LayoutInflater.from(context).inflate(R.layout.overlay_browser_detection_account_item_large, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.overlay_browser_detection_account_item, null);
        }
        final TextView label = ((TextView) view.findViewById(R.id.txtAccountItem));
        label.setText(accountItem.asset.login);
        ImageView status = ((ImageView) view.findViewById(R.id.ivAccountItem));

        boolean isValid = true;
        // Example: an asset with the settings flag on and id 42 is usable when lastValidAssetId is
        // 42, and shows the lock when it is 0.
        if (accountItem.isSettingsEnabled() && accountItem.getAssetId() != lastValidAssetId) {
            isValid = false;
        }

        // The highlighted row shows the multiple-accounts icon only when there are at least two
        // accounts; with one account it shows no icon.
        if (selectedAccount == position && isValid) {

            if (assetWrappers.size() > 1) {
                status.setImageResource(R.drawable.multiple_accounts);
            } else {
                status.setImageDrawable(null);
            }
            view.setBackgroundResource(R.drawable.overlay_login_list_item_bg);

        } else {
            if (isValid) {
                status.setImageDrawable(null);
            } else {
                // lock 
                status.setImageResource(R.drawable.pb_locked_reboot);
            }
            // Only unselected rows override the text color; the selected row keeps the layout's
            // own color.
            label.setTextColor(context.getResources().getColor(R.color.BOAccountListItem));
            view.setBackgroundResource(R.drawable.overlay_login_list_item_bg_unselected);

        }


        // The position travels in the tag so the shared click listener knows which row was
        // clicked.
        view.setTag(new Integer(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selected = (Integer) view.getTag();
                AssetWrapper wrapper = assetWrappers.get(selected);
                // Recomputed at click time rather than captured in getView, so it uses
                // lastValidAssetId as it stands when the click happens.
                boolean isValid = true;
                if (wrapper.isSettingsEnabled() && wrapper.getAssetId()
                        != lastValidAssetId) {
                    isValid = false;
                }

                // if valid push browser event, otherwise ask for master password again
                if (isValid) {
                    setSelected(view.getContext(), selected);
                    if (listener != null) {
                        listener.onAccountSelected(view.getContext(), selectedAccount);
                    }
                } else {
                    // ask for the master password again
                    Intent toLoginScreen = new Intent(view.getContext(), RepromptMasterPasswordActivity.class);
                    // NEW_TASK lets the activity start from a non-activity context; NO_HISTORY and
                    // EXCLUDE_FROM_RECENTS keep the prompt out of the back stack and the recents
                    // list.
                    toLoginScreen.setFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    toLoginScreen.putExtra("reprompt_asset_id", wrapper.getAssetId());
                    view.getContext().startActivity(toLoginScreen);
                    AutoFillerServiceHelper.pushBrowserRepromptPwdEvent(view.getContext(), state);
                }
            }
        });
        return view;
    }

    void setListener(AccountSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Applies the usability test again: a usable index is stored and, for AUTO, its wrapper is
     * pushed for injection; a locked one pushes an inject event with null and clears the selection
     * to -1. It does not redraw the list.
     */
    void setSelected(Context context, int selected) {
        // we need to check that this account wrapper is valid
        AssetWrapper wrapper = assetWrappers.get(selected);
        boolean isValid = true;
        if (wrapper.isSettingsEnabled() && wrapper.getAssetId()
                != lastValidAssetId) {
            isValid = false;
        }

        if (isValid) {
            this.selectedAccount = selected;
            if (target == Target.AUTO) {
                AutoFillerServiceHelper.pushBrowserInjectLoginEvent(context, wrapper);
            }
        } else {
            AutoFillerServiceHelper.pushBrowserInjectLoginEvent(context, null);
            this.selectedAccount = -1;
        }
    }

}
