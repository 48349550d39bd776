/*
 * Shows the unlimited premium plan screen from the fragment_premium_unlimited layout. It relies on
 * FreemiumBaseFragment for the refer button, title and custom-view reset, so its layout must
 * contain the refer button the base class looks up. Its own options-menu step hides the drawer and
 * may show the up arrow.
 */
package com.ixvafen.passwordbox.ui.freemium;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;

public class PremiumUnlimitedFragment extends FreemiumBaseFragment implements View.OnClickListener {

	/**
	 * Built through Fragment.instantiate with no arguments.
	 */
	public static Fragment newInstance(Context context) {
		return instantiate(context, PremiumUnlimitedFragment.class.getName());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_premium_unlimited, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
		// The up arrow is enabled only when LocalContextTools.isNotRegular is true for the
		// activity.
		if (LocalContextTools.isNotRegular(getActivity())) {
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

}
