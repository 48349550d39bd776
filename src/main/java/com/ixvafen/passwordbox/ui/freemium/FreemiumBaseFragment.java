/*
 * Base for the freemium screens. It wires the refer button in each subclass layout and puts the
 * action bar into a shared state. Subclass layouts must contain R.id.btn_refer, because
 * onViewCreated sets a listener on it without a null check.
 */
package com.ixvafen.passwordbox.ui.freemium;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.fragment.ReferFriendsFragment;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;

public abstract class FreemiumBaseFragment extends PasswordBoxFragment implements View.OnClickListener {

	private Button referButton;


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		referButton = (Button) view.findViewById(R.id.btn_refer);
		referButton.setOnClickListener(this);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		ActionBar ab = getActivity().getActionBar();
		// Subclasses that set their own title must do so after calling this method.
		ab.setTitle(R.string.nav_title_account_freemium);
		// Custom-view display is switched off and the custom view is cleared, so none stays in the
		// action bar on these screens.
		ab.setDisplayShowCustomEnabled(false);
		ab.setCustomView(null);
		bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
	}


	@Override
	public void onClick(View view) {
		// Ids other than the refer button are ignored here.
		if (view.getId() == R.id.btn_refer) {
			FragmentUtils.addFragment(getActivity(), ReferFriendsFragment.newInstance(getActivity()));
		}
	}

}
