/*
 * Shows the active subscription: its plan length and the next payment date, formatted as a long
 * date for the device locale. onCreate injects FreemiumService from the application's object
 * graph. onViewCreated needs that service because it reads the member's plan through it. The title
 * and action-bar custom view come from FreemiumBaseFragment; this class adds only the drawer event
 * and the up arrow.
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
import android.widget.TextView;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.model.Plan;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;

import javax.inject.Inject;

public class PremiumLimitedFragment extends FreemiumBaseFragment implements View.OnClickListener {
	@Inject FreemiumService freemiumService;
	private TextView paymentDateText;
	private TextView planTypeText;

	/**
	 * Built through Fragment.instantiate with no arguments.
	 */
	public static Fragment newInstance(Context context) {
		return instantiate(context, PremiumLimitedFragment.class.getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PasswordBoxApplicationSupport) getActivity().getApplication()).getObjectGraph().inject(this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_premium_limited, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.planTypeText = (TextView) view.findViewById(R.id.plan_type);
		this.paymentDateText = (TextView) view.findViewById(R.id.next_payment_date);
		// Reads the date directly from freemiumService.member, so member and its plan must be
		// non-null when the view is created.
		this.paymentDateText.setText(getString(R.string.account_subscription_next_payment, android.text.format.DateFormat.getLongDateFormat(getActivity()).format(this.freemiumService.member.getPlan().getNextPaymentDate())));
		// Any plan type other than YEAR_12 gets the monthly label.
		this.planTypeText.setText(this.freemiumService.getPlanType() == Plan.Type.YEAR_12 ? R.string.freemium_limited_year_label : R.string.freemium_limited_month_label);

	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
		// The up arrow is enabled only when LocalContextTools.isNotRegular is true.
		if (LocalContextTools.isNotRegular(getActivity())) {
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

}
