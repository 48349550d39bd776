/*
 * A full-screen dialog with a transparent background. It tells the user how many asset slots
 * remain and offers a yearly purchase, a rewards screen or dismissal. The static factories store
 * the count under "remainingAsset" for onViewCreated to read. onCreate injects the billing and
 * freemium services from the application's object graph before the view reads prices. A successful
 * purchase closes the dialog and opens PremiumLimitedFragment; a failed one shows a toast.
 */
package com.ixvafen.passwordbox.ui.freemium;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.BillingService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment;
import com.ixvafen.passwordbox.tools.AppStoreHelper;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.rewards.RewardsFragment;

import javax.inject.Inject;

public class PremiumDialogFragment extends PasswordBoxDialogFragment implements View.OnClickListener {
	@Inject FreemiumService freemiumService;
	@Inject BillingService billingService;
	private Button rewardsButton;
	private TextView remainingAssetsText;
	private Button monthlyButton;
	private Button yearlyButton;
	private TextView dismissLinkText;


	/**
	 * Stores the count as given. Zero or negative values later show the first-asset message
	 * instead of a count.
	 */
	public static PremiumDialogFragment withRemainingAssets(int remainingAssets) {
		PremiumDialogFragment dialog = new PremiumDialogFragment();
		Bundle args = new Bundle();
		args.putInt("remainingAsset", remainingAssets);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Same result as withRemainingAssets(0).
	 */
	public static PremiumDialogFragment withNoRemainingAssets() {
		PremiumDialogFragment dialog = new PremiumDialogFragment();
		Bundle args = new Bundle();
		args.putInt("remainingAsset", 0);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The injection that follows must come before onViewCreated, which calls billingService
		// for the price labels. It reaches the application through getActivity, so the fragment
		// must already be attached.
		super.onCreate(savedInstanceState);
		((PasswordBoxApplicationSupport) getActivity().getApplication()).getObjectGraph().inject(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_freemium_popup, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.monthlyButton = (Button) view.findViewById(R.id.btn_popup_monthly_plan);
		this.yearlyButton = (Button) view.findViewById(R.id.btn_popup_yearly_plan);
		this.rewardsButton = (Button) view.findViewById(R.id.btn_rewards);
		this.remainingAssetsText = (TextView) view.findViewById(R.id.remaining_assets);
		this.dismissLinkText = (TextView) view.findViewById(R.id.txt_dismiss);

		this.rewardsButton.setOnClickListener(this);
		this.yearlyButton.setOnClickListener(this);
		this.monthlyButton.setOnClickListener(this);
		this.dismissLinkText.setOnClickListener(this);
		// Only the yearly button stays visible; the monthly button is still labelled below.
		this.monthlyButton.setVisibility(View.GONE);
		this.yearlyButton.setText(getString(R.string.premium_plan_btn_yearly, this.billingService.getOneYearPrice()));
		this.monthlyButton.setText(getString(R.string.premium_plan_btn_monthly, this.billingService.getOneMonthPrice()));
		// ORs in the underline flag so the existing paint flags are kept.
		this.dismissLinkText.setPaintFlags(dismissLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		Bundle args = getArguments();
		// getInt returns 0 when the key is missing, which takes the first-asset branch.
		int remainingAsset = args.getInt("remainingAsset");
		// For example, 3 picks the plural text with 3 substituted, while 0 or less uses
		// popup_limit_first_asset.
		remainingAssetsText.setText(remainingAsset <= 0 ?
				getString(R.string.popup_limit_first_asset) :
				getResources().getQuantityString(R.plurals.popup_limit_assets_remaining, remainingAsset, remainingAsset));
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Requested on the new dialog before the framework sets its content view from
		// onCreateView, which is when this feature can still be applied.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Replaces the default window background with a transparent one, so only the inflated
		// layout is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}


	@Override
	public void onClick(View view) {
		int clickedId = view.getId();
		if (clickedId == R.id.btn_rewards) {
			// The dialog closes before the rewards screen is added.
			dismiss();
			FragmentUtils.addFragment(getActivity(), RewardsFragment.newInstance(getActivity()));
		} else if (clickedId == R.id.btn_popup_monthly_plan || clickedId == R.id.btn_popup_yearly_plan) {
			// Without Play services no purchase starts; a web page opens and the method returns.
			if (!AppStoreHelper.isPlayServicesAvailable(getActivity())) {
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vault-service.example/premium")));
				return;
			}
			// Any plan id other than the yearly button means the monthly product.
			String productId = view.getId() == R.id.btn_popup_yearly_plan ? "year_12" : "month_2";
			this.billingService.launchPurchase(getActivity(), productId, new BillingService.OnPurchaseListener() {
				@Override
				public void onPurchaseFinished(boolean success) {
					if (success) {
						// On success the dialog closes first, then the plan details screen is
						// added.
						dismiss();
						FragmentUtils.addFragment(getActivity(), PremiumLimitedFragment.newInstance(getActivity()));
					} else {
						Toast.makeText(getActivity(), R.string.premium_plan_purchase_failed, Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (clickedId == R.id.txt_dismiss) {
			dismiss();
		}
	}
}
