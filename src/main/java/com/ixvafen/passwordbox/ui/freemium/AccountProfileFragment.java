/*
 * Shows the account plan screen. In the free case it shows how many asset slots remain out of the
 * limit and offers a yearly purchase button; otherwise it shows a premium message. onViewCreated
 * reads prices from BillingService and counts from FreemiumService and PBCommunication, so those
 * injected fields must be set before the view is created. Tapping a plan button either opens a web
 * page when Play services are missing or starts a purchase. On success the purchase callback
 * replaces this screen with PremiumLimitedFragment. Other clicks fall through to the base class,
 * which handles the refer button.
 */
package com.ixvafen.passwordbox.ui.freemium;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.BillingService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.AppStoreHelper;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;

import javax.inject.Inject;

public class AccountProfileFragment extends FreemiumBaseFragment implements View.OnClickListener {
	@Inject FreemiumService freemiumService;
	@Inject BillingService billingService;
	@Inject PBCommunication pbCommunication;
	private TextView premiumMessageText;
	private ViewGroup premiumContainer;
	private TextView onesDigitText;
	private TextView tensDigitText;
	private TextView totalAssetsText;
	private View limitWarningView;
	private TextView assetsLabelText;
	private Button yearlyButton;
	private Button monthlyButton;
	private ViewGroup freeContainer;

	/**
	 * Stores the flag under "isUpgrade" and builds the fragment through Fragment.instantiate, so
	 * the flag travels in the fragment's arguments bundle.
	 */
	public static Fragment newInstance(Context context, boolean isUpgrade) {
		Bundle args = new Bundle();
		args.putBoolean("isUpgrade", isUpgrade);
		return instantiate(context, AccountProfileFragment.class.getName(), args);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_account_profile, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		premiumMessageText = (TextView) view.findViewById(R.id.txt_premium_message);
		premiumContainer = (ViewGroup) view.findViewById(R.id.container_premium);
		onesDigitText = (TextView) view.findViewById(R.id.ones_digit);
		tensDigitText = (TextView) view.findViewById(R.id.tens_digit);
		totalAssetsText = (TextView) view.findViewById(R.id.total_assets_value);
		limitWarningView = view.findViewById(R.id.limit_warning);
		assetsLabelText = (TextView) view.findViewById(R.id.assets_label);
		yearlyButton = (Button) view.findViewById(R.id.btn_yearly_plan);
		monthlyButton = (Button) view.findViewById(R.id.btn_monthly_plan);
		freeContainer = (ViewGroup) view.findViewById(R.id.container_free);

		yearlyButton.setOnClickListener(this);
		monthlyButton.setOnClickListener(this);


		boolean isUpgrade = getArguments().getBoolean("isUpgrade", false);
		// Only the yearly button stays visible. The monthly button still gets its price label
		// below.
		monthlyButton.setVisibility(View.GONE);
		yearlyButton.setText(getString(R.string.premium_plan_btn_yearly, billingService.getOneYearPrice()));
		monthlyButton.setText(getString(R.string.premium_plan_btn_monthly, billingService.getOneMonthPrice()));


		// Clamped at zero so that a count above the limit shows none left instead of a negative
		// number. For example, limit 10 with 3 assets gives 7, and limit 10 with 12 assets gives
		// max(-2, 0) = 0.
		int remainingAssets = Math.max(freemiumService.getAssetsLimit() - this.pbCommunication.getPersonalAssetsCount(), 0);
		int assetsLimit = freemiumService.getAssetsLimit();

		// The premium layout is chosen when isAssetLimitReached returns true. The two containers
		// always get opposite visibilities.
		boolean isPremium = freemiumService.isAssetLimitReached();

		this.freeContainer.setVisibility(isPremium ? View.GONE : View.VISIBLE);
		this.premiumContainer.setVisibility(isPremium ? View.VISIBLE : View.GONE);
		if (!isPremium) {
			// The remaining count is shown as two separate digits.
			this.tensDigitText.setText(String.valueOf((int) remainingAssets / 10));
			// With 7 remaining the tens view shows 0 and the ones view shows 7. With 25 remaining
			// they show 2 and 5.
			this.onesDigitText.setText(String.valueOf(remainingAssets % 10));
			this.totalAssetsText.setText(String.format("/%d", assetsLimit));
			// The plural form is picked from the remaining count, so the label follows the
			// locale's quantity rules for that number.
			this.assetsLabelText.setText(getResources().getQuantityString(R.plurals.rewards_title_label, remainingAssets));
			// The warning is visible only when isNearAssetLimit returns true.
			this.limitWarningView.setVisibility(!freemiumService.isNearAssetLimit() ? View.GONE : View.VISIBLE);
		} else {
			this.premiumMessageText.setText(getString(R.string.premium_plan_premium_message, assetsLimit));
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Both plan buttons share one path; only the product id chosen below differs.
			case R.id.btn_monthly_plan:
			case R.id.btn_yearly_plan:
				// Without Play services no in-app purchase is attempted. A web page is opened
				// instead and the method returns.
				if (!AppStoreHelper.isPlayServicesAvailable(getActivity())) {
					getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vault-service.example/premium")));
					return;
				}
				// Any id here other than the yearly button means the monthly button.
				String productId = view.getId() == R.id.btn_yearly_plan ? "year_12" : "month_2";
				billingService.launchPurchase(getActivity(), productId, new BillingService.OnPurchaseListener() {
					@Override
					public void onPurchaseFinished(boolean success) {
						// The callback can arrive after the fragment has left its activity, so a
						// null activity skips all UI work.
						Activity activity = getActivity();
						if (activity != null) {
							if (success) {
								// On success the back stack is popped first and
								// PremiumLimitedFragment is added after it.
								FragmentUtils.popBackStack(activity);
								FragmentUtils.addFragment(activity, PremiumLimitedFragment.newInstance(getActivity()));
							} else {
								Toast.makeText(activity, R.string.premium_plan_purchase_failed, Toast.LENGTH_LONG).show();
							}
						}
					}
				});
				break;
			default:
				// Other ids, such as the refer button, go to FreemiumBaseFragment.onClick.
				super.onClick(view);
		}

	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Runs after the base call, so this title overrides the one FreemiumBaseFragment sets.
		getActivity().getActionBar().setTitle(R.string.settings_section_account);
		bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
		// The up arrow is enabled only when LocalContextTools.isNotRegular is true for the
		// activity.
		if (LocalContextTools.isNotRegular(getActivity())) {
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

}
