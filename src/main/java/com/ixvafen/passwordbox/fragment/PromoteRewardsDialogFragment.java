package com.ixvafen.passwordbox.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.rewards.RewardsFragment;

/**
 * Shown once to a free account: tells that rewards earn more password slots. "Show rewards" opens
 * the rewards screen, "Later" only closes the dialog.
 */
public class PromoteRewardsDialogFragment extends PasswordBoxDialogFragment implements View.OnClickListener {

    public static DialogFragment newInstance(Context context) {
        return (DialogFragment) instantiate(context, PromoteRewardsDialogFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.dialog_promote_rewards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.promote_rewards_show).setOnClickListener(this);
        view.findViewById(R.id.promote_rewards_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The host activity is read before dismissing, which detaches this fragment.
        Context activity = getActivity();
        dismiss();
        if (v.getId() == R.id.promote_rewards_show) {
            FragmentUtils.addFragment(activity, RewardsFragment.newInstance(activity));
        }
    }
}
