/*
 * Shows the user's plan in a preference row. The named plan types get their own title and message;
 * any other type gets a usage line built from FreemiumService. The service is injected from the
 * application's object graph in every constructor, so it is ready before onBindView reads it.
 */
package com.ixvafen.passwordbox.ui.preference;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.model.Plan;

import javax.inject.Inject;

public class BasicProfilePreference extends Preference {

    @Inject FreemiumService freemiumService;

    public BasicProfilePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        injectDependencies(context);
    }

    public BasicProfilePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies(context);
    }

    public BasicProfilePreference(Context context) {
        super(context);
        injectDependencies(context);
    }

    /**
     * The application context must be a PasswordBoxApplicationSupport, or the cast throws
     * ClassCastException.
     */
    private void injectDependencies(Context context) {
        ((PasswordBoxApplicationSupport)context.getApplicationContext()).getObjectGraph().inject(this);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Neither view is null-checked, so the bound layout must contain both the standard title
        // id and the status id.
        TextView titleView = (TextView)view.findViewById(android.R.id.title);
        TextView summaryView = (TextView)view.findViewById(R.id.autoFillerServiceStatus);
        Plan.Type planType = freemiumService.getPlanType();
        // A null plan type would throw NullPointerException at this switch.
        switch (planType) {
            case FREE_UNLIMITED:
                titleView.setText(R.string.preference_free_unlimited_title);
                summaryView.setText(R.string.preference_free_unlimited_message_text);
                break;
            case MONTH_2:
                titleView.setText(R.string.preference_subscription_title);
                summaryView.setText(R.string.preference_2_months_plan_message_text);
                break;
            case YEAR_12:
                titleView.setText(R.string.preference_subscription_title);
                summaryView.setText(R.string.preference_12_months_plan_message_text);
                break;
            case UNKNOWN:
                titleView.setText(R.string.preference_unknown_plan_title);
                summaryView.setText("");
                break;
            // Reached by every plan type not listed above; these get a usage summary instead of a
            // plan message.
            default:
                float assetUsageRatioFloat = freemiumService.getAssetUsageRatio();
                // The cast truncates: a ratio of 0.456 gives 45, shown as "45%".
                int assetUsageRatioPercentage = (int) (assetUsageRatioFloat * 100);
                boolean assetLimitReached = freemiumService.isAssetLimitReached();
                boolean isAssetLimitAlmostReached = freemiumService.isNearAssetLimit();
                if (assetLimitReached) {
                    summaryView.setText(R.string.preference_asset_limit_reached_warning_text);
                } else {
                    summaryView.setText(getContext().getString(R.string.preference_asset_usage_template, assetUsageRatioPercentage + "%"));
                }
                // Colours are set only in this branch, so the named plans keep whatever colours
                // the views already had. The title turns red once the limit is reached, the
                // summary as soon as the limit is near.
                titleView.setTextColor(assetLimitReached ? Color.RED : Color.BLACK);
                summaryView.setTextColor(isAssetLimitAlmostReached ? Color.RED : Color.BLACK);
        }
    }
}
