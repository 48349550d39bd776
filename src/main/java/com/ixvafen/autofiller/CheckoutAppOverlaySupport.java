/*
 * Shows an overlay over an external app that asks the user to pick a credit card and then, if
 * identities were supplied, an address before pushing an auto-checkout event. onStartCommand fills
 * the card and identity lists from intent extras, and createAndAttachView needs the card list to
 * be set by then because it builds the list and sizes it from that list. Picking a card either
 * injects at once or reuses the same ListView for identities. Choosing an identity, or skipping
 * that step, closes the overlay and pushes the event with whatever card and identity are current.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.toolbox.GeneralContextTools;

import java.util.ArrayList;

import wei.mark.standout.constants.StandOutFlags;

class CheckoutAppOverlaySupport extends AbstractOverlaySupport implements OverlayCreditCardAdapter.CreditCardSelectedListener,
        OverlayIdentitiesAdapter.OverlayIdentitiesAdapterListener{

    /**
     * Multiplier on the list cell height that caps the list when there are more than two cards;
     * the product is truncated to int, so a 100 px cell gives 210 px, two full rows plus part of a
     * third.
     */
    static final double MAX_HEIGHT = 2.1;

    private static final String TAG = "LoginAppOverlaySupport";

    private TextView title;
    private ListView itemlist;
    private ArrayList<CreditCardItem> creditCards;
    private ArrayList<IdentityItem> identities;
    /**
     * Selection carried into injectContent; currentIdentity is cleared to null when the address
     * step is skipped.
     */
    private CreditCardItem currentCreditCard;
    private IdentityItem currentIdentity;
    private View skipAddressSection;
    private View addAddressMessage;


    CheckoutAppOverlaySupport(final OverlayViewState state) {
    }

    @Override
    View createAndAttachView(final Context context, final int id, final FrameLayout frame) {
        // With attachToRoot set to true, inflate returns the frame, so the lookups below search
        // everything in the frame.
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.autoinjection_overlay_external_apps_layout_fullscreen,
                        frame,
                        true);

        itemlist = (ListView) view.findViewById(R.id.autoinjection_itemlist);
        // Passing this as the listener routes card taps back to onCreditCardSelected.
        final OverlayCreditCardAdapter adapter = new OverlayCreditCardAdapter(context,
                creditCards,
                AutoFillerService.Target.EXTERNAL_APP,
                this);

        itemlist.setAdapter(adapter);
        // With two or fewer cards the list keeps its layout height; with more, it is capped at
        // MAX_HEIGHT cells and scrolls.
        if (creditCards.size() > 2) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (MAX_HEIGHT * (context.getResources().getDimensionPixelSize(R.dimen.autoinjection_overlay_external_apps_list_cell_height))));
            itemlist.setLayoutParams(params);
        }
        title = (TextView) view.findViewById(R.id.autoinjection_main_title);
        title.setText(R.string.autoinjection_select_credit_card);
        addAddressMessage = view.findViewById(R.id.autoinjection_add_address_message);

        final View addPwb = view.findViewById(R.id.autoinjection_add_address);
        // Both buttons are handled by onClick, which switches on their view ids.
        addPwb.setOnClickListener(this);

        skipAddressSection = view.findViewById(R.id.autoinjection_skip_address_section);
        final View skipPwb = view.findViewById(R.id.autoinjection_skip_address_btn);
        skipPwb.setOnClickListener(this);

        return view;
    }

    @Override
    void onConfigurationChanged(final Context context,
                                final Configuration newConfig) {

    }

    @Override
    int getFlags(final int id) {
        // Combined StandOut bit flags; unlike the browser overlay this one adds body dragging, and
        // the window stays unfocusable and inside the screen edges.
        return StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
                | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    void onStartCommand(final Context context, final Intent intent) {
        // Each list is replaced only when its key is present; otherwise the field keeps its
        // previous value, which is null before the first start.
        if (intent.getExtras().containsKey("BUNDLE_OVERLAY_CREDIT_CARDS")) {
            creditCards = intent.getExtras().<CreditCardItem>getParcelableArrayList("BUNDLE_OVERLAY_CREDIT_CARDS");
        }
        if (intent.getExtras().containsKey("BUNDLE_OVERLAY_IDENTITIES")) {
            identities = intent.getExtras().<IdentityItem>getParcelableArrayList("BUNDLE_OVERLAY_IDENTITIES");
        }
    }

    @Override
    public void onClick(final View v) {
        // Adding an address hands off to addAddressToPwb, while skipping clears the identity so
        // the event is pushed with the card alone.
        switch (v.getId()) {
            case R.id.autoinjection_add_address:
                final Context context = v.getContext();
                addAddressToPwb(context, AutoFillerService.Target.EXTERNAL_APP);
                break;
            case R.id.autoinjection_skip_address_btn:
                currentIdentity = null;
                injectContent(v.getContext());
                break;
        }
    }

    @Override
    public void onCloseBtnClicked(final View v) {
        // Only hides the list and skip section; it does not close the overlay window itself.
        itemlist.setVisibility(View.GONE);
        skipAddressSection.setVisibility(View.GONE);
    }

    @Override
    public void onCreditCardSelected(final Context context,
                                     final CreditCardItem item) {
        currentCreditCard = item;
        // A null identity list means no address step, so the card is injected at once; an empty
        // list asks the user to add an identity; a non-empty list swaps the ListView over to
        // identities.
        if (identities == null) {
            injectContent(context);
        } else {
            if (identities.isEmpty()) {
                title.setText(R.string.autoinjection_add_identity);
                itemlist.setVisibility(View.GONE);
                addAddressMessage.setVisibility(View.VISIBLE);
            } else {
                final SharedPreferencesHelper prefs = new SharedPreferencesHelper(context);
                checkAndDismissTutorial(context, prefs);
                title.setText(R.string.autoinjection_select_address);
                final OverlayIdentitiesAdapter adapter = new OverlayIdentitiesAdapter(context,
                        AutoFillerService.Target.EXTERNAL_APP,
                        identities,
                        this);
                itemlist.setAdapter(adapter);
                // The list may have been capped for more than two cards; with at most two
                // identities it goes back to wrap content so it shrinks, and with more it stays
                // capped.
                if (creditCards.size() > 2 && identities.size() <= 2) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemlist.setLayoutParams(params);
                }
            }
            // The skip option appears both when identities are empty and when they are listed,
            // letting the user check out without an address.
            skipAddressSection.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onIdentitySelected(final Context context, final IdentityItem item) {
        currentIdentity = item;
        injectContent(context);
    }

    /**
     * Closes the overlay and then pushes the checkout event with the current card and identity,
     * which is null after a skip.
     */
    private void injectContent(final Context context) {
        GeneralContextTools.prepareForInjection(context);
        OverlayWindow.closeOverlay(context, AutoFillerService.Target.EXTERNAL_APP);
        AutoFillerServiceHelper.pushAutoCheckoutEvent(context, currentCreditCard, currentIdentity);
    }
}
