package com.ixvafen.passwordbox.business;

import android.app.Activity;

import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ThreadUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stand-in for the billing service (Google Play in-app billing, which cannot be had here): there
 * is no store to talk to, so nothing is ever purchased. Purchases finish as "not purchased" and no
 * InAppPurchaseReceiptEvent is ever posted; the plan prices are unknown (empty).
 */
@Singleton
public class BillingService {

    /**
     * Told whether the purchase went through.
     */
    public interface OnPurchaseListener {
        void onPurchaseFinished(boolean success);
    }

    private boolean initialized;

    @Inject
    public BillingService() {
    }

    /**
     * Starts the billing service once the member is known. There is no store to connect to.
     */
    public synchronized void initBilling() {
        if (!initialized) {
            initialized = true;
            PBLog.d();
        }
    }

    /**
     * @return the price of the yearly plan as the store shows it; unknown here, so empty
     */
    public String getOneYearPrice() {
        return "";
    }

    /**
     * @return the price of the monthly plan as the store shows it; unknown here, so empty
     */
    public String getOneMonthPrice() {
        return "";
    }

    /**
     * Answers "not purchased", on the main thread after the call returns, as a store would.
     */
    public void launchPurchase(Activity activity, String productId, final OnPurchaseListener listener) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(false);
            }
        });
    }
}
