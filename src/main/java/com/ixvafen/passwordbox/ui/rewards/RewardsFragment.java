/*
 * Shows the rewards a free account can earn as a list. showRewards copies the entries of
 * freemiumService.rewards that pass isValidForMobilePlatform into a new ArrayAdapter, whose rows
 * show a label, a value and a done mark. It runs once when the view is created, using whatever the
 * service already holds, and again after each successful RewardUpdatedEvent. onResume only asks
 * the service to fetch. The options-menu callback sets the title and asks the drawer to hide.
 */
package com.ixvafen.passwordbox.ui.rewards;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.model.reward.Reward;
import com.ixvafen.passwordbox.otto.event.RewardUpdatedEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The rewards of a free account: each task that earns extra passwords on this platform, with the
 * number of passwords it adds and whether it is done. The rewards are asked for again on every
 * resume and the list follows each RewardUpdatedEvent.
 */
public class RewardsFragment extends PasswordBoxFragment {

    /**
     * Shared with the rest of the app: this fragment reads its public rewards list directly, and
     * each call to showRewards builds a fresh list from it.
     */
    @Inject FreemiumService freemiumService;

    private ListView rewardList;
    private View emptyView;

    /**
     * Built through Fragment.instantiate with no arguments, since everything the screen shows
     * comes from freemiumService.
     */
    public static Fragment newInstance(Context context) {
        return instantiate(context, RewardsFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rewardList = (ListView) view.findViewById(R.id.reward_list);
        emptyView = view.findViewById(R.id.reward_empty);
        // When the adapter holds no rows, for instance while rewards is still null, the ListView
        // hides itself and shows emptyView.
        rewardList.setEmptyView(emptyView);
        // Fills the list at once from what the service already holds, so the screen is not blank
        // while the request made in onResume is pending.
        showRewards();
    }

    @Override
    public void onResume() {
        super.onResume();
        freemiumService.requestRewards();
    }

    @Subscribe
    public void handleRewardUpdatedEvent(RewardUpdatedEvent event) {
        // Any result other than SUCCEED leaves the current rows in place.
        if (event.result == RewardUpdatedEvent.Result.SUCCEED) {
            showRewards();
        }
    }

    private void showRewards() {
        List<Reward> rewards = new ArrayList<Reward>();
        // A null list gives zero rows, and so the empty view.
        if (freemiumService.rewards != null) {
            for (Reward reward : freemiumService.rewards) {
                // Only entries for this platform are kept, in the service's order; of five rewards
                // with two valid here, the list shows two rows.
                if (reward.isValidForMobilePlatform()) {
                    rewards.add(reward);
                }
            }
        }
        rewardList.setAdapter(new ArrayAdapter<Reward>(getActivity(), R.layout.list_item_reward, R.id.reward_title, rewards) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The ArrayAdapter inflates or reuses the row and puts the reward's toString in
                // reward_title; the next line replaces that text with the label.
                View row = super.getView(position, convertView, parent);
                Reward reward = getItem(position);
                ((TextView) row.findViewById(R.id.reward_title)).setText(getRewardTitle(reward.getHandle()));
                ((TextView) row.findViewById(R.id.reward_value)).setText(
                        getString(R.string.reward_value, reward.getAdjustmentValue()));
                ((ImageView) row.findViewById(R.id.reward_done)).setVisibility(
                        reward.isStateCompleted() ? View.VISIBLE : View.INVISIBLE);
                // INVISIBLE rather than GONE keeps the mark's space, so done and open rows line
                // up.
                return row;
            }
        });
    }

    /**
     * The label of a known reward handle; an unknown handle is shown as it is.
     */
    private String getRewardTitle(String handle) {
        if (Reward.REWARD_HANDLE_INSTALL_DESKTOP.equals(handle)) {
            return getString(R.string.reward_install_desktop);
        } else if (Reward.REWARD_HANDLE_INSTALL_MOBILE.equals(handle)) {
            return getString(R.string.reward_install_mobile);
        } else if (Reward.REWARD_HANDLE_LEGACY.equals(handle)) {
            return getString(R.string.reward_legacy);
        } else if (Reward.REWARD_HANDLE_RATE_APP.equals(handle)) {
            return getString(R.string.reward_rate_app);
        } else if (Reward.REWARD_HANDLE_REFER_FRIEND.equals(handle)) {
            return getString(R.string.reward_refer_friend);
        } else if (Reward.REWARD_HANDLE_SHARE_ASSET.equals(handle)) {
            return getString(R.string.reward_share_asset);
        } else if (Reward.REWARD_HANDLE_SHARE_FACEBOOK.equals(handle)) {
            return getString(R.string.reward_share_facebook);
        } else if (Reward.REWARD_HANDLE_SHARE_TWITTER.equals(handle)) {
            return getString(R.string.reward_share_twitter);
        }
        // A null handle matches no constant and comes back as null.
        return handle;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getActionBar().setTitle(R.string.rewards_title);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        // The up arrow is turned on only where isNotRegular holds; otherwise the action bar keeps
        // its current setting.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
