/*
 * Shows a full-screen overlay over a browser during checkout autofill: it lists the credit cards
 * from the intent and pushes browser inject events as soon as a choice is possible. With no
 * identities it pushes the first card straight away from createAndAttachView. Once a card is
 * picked it pushes that card with the first identity, and it pushes again when the user picks a
 * specific identity. A section toggled by orientation opens the browser tutorial overlay, and
 * tapping the backdrop or the later link pushes a browser-closed event. onStartCommand must fill
 * the lists before createAndAttachView reads them, and the selection callbacks depend on views
 * bound there.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.autofiller.model.FormalFormType;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

public class CheckoutInjectBrowserOverlaySupport  extends AbstractOverlaySupport implements OverlayCreditCardAdapter.CreditCardSelectedListener,
        OverlayIdentitiesAdapter.OverlayIdentitiesAdapterListener{

    public static final double MAX_HEIGHT = 2.1;

    private static final String TAG = CheckoutInjectBrowserOverlaySupport.class.getSimpleName();

    private TextView mainTitle;
    private TextView title;
    private TextView addAddressMessage;
    private ListView itemList;
    private List<CreditCardItem> creditCards;
    private List<IdentityItem> identities;
    private CreditCardItem currentCreditCard;
    private View clickHolder;
    private View jsHidingSection;
    private View tapOkContainer;
    private TextView tapOkBtn;
    private View tapOkBtnContainer;
    private TextView identityStep;
    private View listContainer;
    /**
     * Decides whether onConfigurationChanged toggles the hiding section; only AUTO_INJECTION
     * reacts.
     */
    private final OverlayViewState state;

    public CheckoutInjectBrowserOverlaySupport(final OverlayViewState state) {
        this.state = state;
    }

    @Override
    public View createAndAttachView(final Context context, final int id, final FrameLayout frame) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.autoinjection_overlay_browser_layout, frame, true);

        final TextView jsHiddingText = (TextView) view.findViewById(R.id.js_hidden_text);
        // The string resource holds HTML markup, so it is re-set through Html.fromHtml to render
        // styling instead of literal tags.
        jsHiddingText.setText(Html.fromHtml(jsHiddingText.getText().toString()));

        clickHolder = view.findViewById(R.id.autoinjection_button_click_holder);
        clickHolder.setOnClickListener(this);

        final View txtLater = view.findViewById(R.id.autoinjection_txt_later);
        txtLater.setOnClickListener(this);

        jsHidingSection = view.findViewById(R.id.autoinjection_jshiding_section);
        // The hiding section shows in portrait or when isNotRegular is true, and stays hidden in
        // landscape otherwise.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || LocalContextTools.isNotRegular(context)) {
            jsHidingSection.setVisibility(View.VISIBLE);
        } else {
            jsHidingSection.setVisibility(View.GONE);
        }
        jsHidingSection.setOnClickListener(this);
        itemList = (ListView) view.findViewById(R.id.injection_browser_ListView);
        // Card taps come back through onCreditCardSelected because this is passed as the listener.
        final OverlayCreditCardAdapter adapter = new OverlayCreditCardAdapter(context, creditCards, AutoFillerService.Target.CHROME, this, -1);
        itemList.setAdapter(adapter);

        mainTitle = (TextView) view.findViewById(R.id.autoinjection_browser_main_title);
        title = (TextView) view.findViewById(R.id.autoinjection_instructions);
        addAddressMessage = (TextView) view.findViewById(R.id.autoinjection_browser_add_address_message);
        addAddressMessage.setOnClickListener(this);

        tapOkContainer = view.findViewById(R.id.autoinjection_tapOk_container);
        tapOkBtn = (TextView) tapOkContainer.findViewById(R.id.autoinjection_tapOk_btn);
        tapOkBtn.setText(Html.fromHtml(tapOkBtn.getText().toString()));
        // Looks up the same id as tapOkContainer, so both fields refer to one view and hiding
        // either hides both.
        tapOkBtnContainer = view.findViewById(R.id.autoinjection_tapOk_container);
        listContainer = view.findViewById(R.id.autoinjections_browser_itemlist_container);

        // More than one card uses the taller container height; one card hides the divider and uses
        // the single-row height. The list and its container always get the same height so they
        // stay in step.
        if(creditCards.size() > 1) {
            ViewGroup.LayoutParams params = itemList.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.autoinjection_overlay_browser_list_container_height);
            itemList.setLayoutParams(params);

            params = listContainer.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.autoinjection_overlay_browser_list_container_height);
            listContainer.setLayoutParams(params);
        } else {
            view.findViewById(R.id.autoinjection_credit_card_divider).setVisibility(View.GONE);
            ViewGroup.LayoutParams params = itemList.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.autoinjection_overlay_browser_list_container_height_one);
            itemList.setLayoutParams(params);

            params = listContainer.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.autoinjection_overlay_browser_list_container_height_one);
            listContainer.setLayoutParams(params);
        }

        // When identities were supplied, the step indicators appear and the tap-OK prompt is
        // hidden until a card is picked. Otherwise the first card is pushed immediately with no
        // identity, without waiting for a tap.
        if(identities != null) {
            view.findViewById(R.id.autoinjection_before_divider).setVisibility(View.VISIBLE);
            view.findViewById(R.id.autoinjection_checkout_step).setVisibility(View.VISIBLE);

            identityStep = (TextView) view.findViewById(R.id.autoinjection_identity_step);
            identityStep.setVisibility(View.VISIBLE);
            tapOkBtnContainer.setVisibility(View.GONE);
        } else {
            AutoFillerServiceHelper.pushBrowserInjectCheckoutEvent(view.getContext(), creditCards.get(0), null);
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(final Context context, final Configuration newConfig) {
        // Reads orientation from the context's current resources rather than newConfig. In
        // portrait the hiding section is visible and the backdrop is transparent; in landscape the
        // section is hidden and the backdrop gets the overlay colour.
        if(state == OverlayViewState.AUTO_INJECTION
                && !LocalContextTools.isNotRegular(context)) {
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                jsHidingSection.setVisibility(View.VISIBLE);
                clickHolder.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            } else {
                jsHidingSection.setVisibility(View.GONE);
                clickHolder.setBackgroundColor(context.getResources().getColor(R.color.overlay_bg));
            }
        }
    }

    @Override
    public int getFlags(final int id) {
        // Same window behaviour as the app overlay except that the body cannot be dragged, since
        // this window fills the screen.
        return StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
                | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    public void onStartCommand(final Context context, final Intent intent) {
        // Each list is replaced only when its key is present. A null identity list means no
        // address step, while an empty one leads to the add-identity prompt.
        if (intent.getExtras().containsKey("BUNDLE_OVERLAY_CREDIT_CARDS")) {
            creditCards = intent.getExtras().getParcelableArrayList("BUNDLE_OVERLAY_CREDIT_CARDS");
        }
        if (intent.getExtras().containsKey("BUNDLE_OVERLAY_IDENTITIES")) {
            identities = intent.getExtras().getParcelableArrayList("BUNDLE_OVERLAY_IDENTITIES");
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Both the backdrop and the later link push the same browser-closed event with true.
            case R.id.autoinjection_button_click_holder:
            case R.id.autoinjection_txt_later:
                AutoFillerServiceHelper.pushBrowserClosedEvent(v.getContext(), true);
                break;
            case R.id.autoinjection_browser_add_address_message:
                addAddressToPwb(v.getContext(), AutoFillerService.Target.CHROME);
                break;
            // Pushes the tutorial-displayed and last-URL events first, then opens the tutorial
            // overlay in AUTO_INJECTION state with an empty form list.
            case R.id.autoinjection_jshiding_section:
                AutoFillerServiceHelper.pushBrowserTutorialDisplayedEvent(v.getContext());
                AutoFillerServiceHelper.pushInjectLastUrl(v.getContext());
                final ArrayList<FormalFormType> curentFormalForms = new ArrayList<FormalFormType>();
                OverlayBrowserTutorialWindow.showOverlay(v.getContext(),
                        OverlayViewState.AUTO_INJECTION,
                        curentFormalForms);
                break;
        }
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getParams(final Context context,
                                                         final int id,
                                                         final int flag,
                                                         final Display display) {
        // The window spans the full screen width and the height minus the system bar dimension,
        // anchored at the top-left; a 1080 by 1920 screen with a 48 px bar gives 1080 by 1872.
        final ScreenUtil.Dimensions dimensions = ScreenUtil.getScreenDimensions(context);
        final int height = context.getResources().getDimensionPixelSize(R.dimen.autoinjection_overlay_browser_system_bar_height);
        return new StandOutWindow.StandOutLayoutParams(id, dimensions.width, dimensions.height - height,
                0, 0, flag, display);
    }

    @Override
    public void onCreditCardSelected(final Context context, final CreditCardItem creditCardSelected) {
        // With no identities only a log call happens here, because the card was already pushed in
        // createAndAttachView; the tap-OK prompt still appears below.
        currentCreditCard = creditCardSelected;
        if (identities == null) {
            PBLog.log();
        } else {
            mainTitle.setText(R.string.autoinjection_add_identity);
            title.setText(R.string.autoinjection_select_address);
            // An empty identity list hides the list and shows a clickable HTML message that leads
            // to addAddressToPwb through onClick.
            if (identities.isEmpty()) {
                title.setText(R.string.autoinjection_add_identity);
                addAddressMessage.setVisibility(View.VISIBLE);
                addAddressMessage.setText(Html.fromHtml(addAddressMessage.getText().toString()));
                listContainer.setVisibility(View.GONE);
                itemList.setVisibility(View.GONE);
            } else {
                // Bolding the identity step marks that the overlay has moved on from the card
                // step.
                identityStep.setTypeface(null, Typeface.BOLD);
                title.setText(R.string.autoinjection_select_address);
                final OverlayIdentitiesAdapter adapter = new OverlayIdentitiesAdapter(context,
                        AutoFillerService.Target.CHROME,
                        identities,
                        this,
                        -1);
                itemList.setAdapter(adapter);

                // Try our luck with the first identity
                AutoFillerServiceHelper.pushBrowserInjectCheckoutEvent(context,
                        currentCreditCard,
                        identities.get(0));

                // Sized by the same rule as the card list. In the single-row branch the divider is
                // looked up inside listContainer rather than the whole view.
                if(identities.size() > 1) {
                    ViewGroup.LayoutParams params = itemList.getLayoutParams();
                    final Resources resources = context.getResources();
                    params.height = resources.getDimensionPixelSize(R.dimen.autoinjection_overlay_browser_list_container_height);
                    itemList.setLayoutParams(params);

                    params = listContainer.getLayoutParams();
                    params.height = resources.getDimensionPixelSize(R.dimen.autoinjection_overlay_browser_list_container_height);
                    listContainer.setLayoutParams(params);
                } else {
                    listContainer.findViewById(R.id.autoinjection_credit_card_divider).setVisibility(View.GONE);
                    ViewGroup.LayoutParams params = itemList.getLayoutParams();
                    final Resources resources = context.getResources();
                    params.height = resources.getDimensionPixelSize(R.dimen.autoinjection_overlay_browser_list_container_height_one);
                    itemList.setLayoutParams(params);

                    params = listContainer.getLayoutParams();
                    params.height = resources.getDimensionPixelSize(R.dimen.autoinjection_overlay_browser_list_container_height_one);
                    listContainer.setLayoutParams(params);
                }
            }
        }
        // Runs on every branch, so the tap-OK prompt shows after any card selection.
        tapOkContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onIdentitySelected(final Context context, final IdentityItem identitySelected) {
        // Pushes a further inject event pairing the stored card with the chosen identity,
        // replacing the first-identity guess made on card selection.
        AutoFillerServiceHelper.pushBrowserInjectCheckoutEvent(context,
                currentCreditCard,
                identitySelected);
    }

}
