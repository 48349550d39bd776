/*
 * Adapts a list of credit cards to overlay rows that let the user pick one for autofill.
 * selectedPosition marks the chosen row, which shows the go button and, in an external app, a
 * highlight; a row click moves the selection and redraws the list. In an external app the go
 * button reports the card to the listener, while in Chrome the row click itself pushes an
 * inject-checkout event and reports the card after a delay. Rows are recycled through a CardHolder
 * kept in the view tag, and Chrome rows get an icon picked from the card's color.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.tools.ThreadUtil;

import java.util.List;

public class OverlayCreditCardAdapter extends BaseAdapter {
    List<CreditCardItem>          creditCards;
    /**
     * Receives the chosen card; in Chrome it is called 700 ms after the inject-checkout event has
     * been pushed.
     */
    public interface CreditCardSelectedListener {
        void onCreditCardSelected(Context context, CreditCardItem creditCard);
    }

    Context                       context;
    /**
     * The row showing the go button; the short constructor starts it at 0, so the first card is
     * preselected.
     */
    int                           selectedPosition;
    CreditCardSelectedListener    creditCardSelectedListener;
    AutoFillerService.Target      target;


    public OverlayCreditCardAdapter(Context context, List<CreditCardItem> creditCards, AutoFillerService.Target target, CreditCardSelectedListener creditCardSelectedListener, int selectedPosition) {
        this.creditCards = creditCards;
        this.context = context;
        this.creditCardSelectedListener = creditCardSelectedListener;
        this.target = target;
        this.selectedPosition = selectedPosition;
    }

    public OverlayCreditCardAdapter(Context context, List<CreditCardItem> creditCards, AutoFillerService.Target target, CreditCardSelectedListener creditCardSelectedListener) {
        this.creditCards = creditCards;
        this.context = context;
        this.creditCardSelectedListener = creditCardSelectedListener;
        this.target = target;
        this.selectedPosition = 0;
    }

    @Override
    public int getCount() {
        return this.creditCards.size();
    }

    @Override
    public CreditCardItem getItem(int position) {
        return this.creditCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached in the row's tag so recycled rows skip the view lookups; pos is rewritten on every
     * bind so the row click reads the current position.
     */
    class CardHolder {
        int       pos;
        TextView  txtCardNumber;
        TextView  txtCardTitle;
        ImageView creditCardIcon;
        View      btnGo;
    }

    private int getLayout() {
        // EXTERNAL_APP uses the compact row; every other target, including CHROME, uses the large
        // one.
        return (target == AutoFillerService.Target.EXTERNAL_APP) ? R.layout.overlay_creditcard_list_item : R.layout.overlay_creditcard_list_item_large;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup container) {
        CardHolder holder;
        // A recycled view is reused only if it already carries a holder; otherwise a new row is
        // inflated and tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (CardHolder) convertView.getTag();
        }
        else {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayout(),
                    null);
            holder = new CardHolder();
            holder.txtCardTitle = (TextView) convertView.findViewById(R.id.txtCreditCardTitle);
            holder.txtCardNumber = (TextView) convertView.findViewById(R.id.txtCreditCardNumber);
            holder.btnGo = convertView.findViewById(R.id.btnPasteCreditCard);
            holder.creditCardIcon = (ImageView) convertView.findViewById(R.id.ivCreditCard);
            convertView.setTag(holder);
        }

        holder.pos = pos;
        // The go button keeps its own position tag for the external-app click listener.
        holder.btnGo.setTag(pos);

        CreditCardItem thisCard = this.creditCards.get(pos);

        // A null, empty or whitespace-only title shows the no-label placeholder.
        if (thisCard.getTitle() == null || thisCard.getTitle().trim().isEmpty()) {
            holder.txtCardTitle.setText(R.string.no_label_placeholder);
        }
        else {
            holder.txtCardTitle.setText(thisCard.getTitle());
        }

        String number = thisCard.getObfuscatedNumber();
        // A null or empty masked number falls back to a fully masked pattern.
        holder.txtCardNumber.setText(TextUtils.isEmpty(number) ? "#### #### #### ####" : number);
        // if we are in external app, we need to assign the click listener here
        if (target == AutoFillerService.Target.EXTERNAL_APP) {
            // Re-set on each bind so the listener reads the button's current tag; other targets
            // get no go-button listener from this adapter.
            holder.btnGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    if (creditCardSelectedListener != null) {
                        creditCardSelectedListener.onCreditCardSelected(context, creditCards.get(position));
                    }
                }
            });
        }

        // selects the card; in Chrome the card is also injected and reported after a delay
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    CardHolder holder = (CardHolder) v.getTag();
                    selectedPosition = holder.pos;
                    // Redraws every row so the go button and highlight move to the new selection.
                    notifyDataSetInvalidated();
                    // The card is injected here only in Chrome and only when a listener is set.
                    // The listener runs 700 ms later and looks the card up by index at that
                    // moment, so it gets whatever sits at that index then.
                    if (target == AutoFillerService.Target.CHROME && creditCardSelectedListener != null) {
                        final int pos = holder.pos;
                        AutoFillerServiceHelper.pushBrowserInjectCheckoutEvent(v.getContext(), creditCards.get(pos), null);
                        ThreadUtil.postDelayed2(new Runnable() {
                            public void run() {
                                creditCardSelectedListener.onCreditCardSelected(context, creditCards.get(pos));
                            }
                        }, 700L);
                    }
                }
            }
        });
        // Creating a list view item which is either selected or not which will have its corresponding check mark show up or not
        if (this.selectedPosition == pos) {
            holder.btnGo.setVisibility(View.VISIBLE);
            if (target == AutoFillerService.Target.EXTERNAL_APP) {
                convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.activeListItemColor));
            }
        }
        else {
            holder.btnGo.setVisibility(View.INVISIBLE);
            if (target == AutoFillerService.Target.EXTERNAL_APP) {
                convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.listItemColor));
            }
        }
        // set the icon matching the card color
        if (target == AutoFillerService.Target.CHROME) {
            int imageRes = R.drawable.card_generic;
            // The color is compared without its '#' and ignoring case; for example "#125EA4"
            // becomes "125EA4" and picks the mastercard drawable, while any color outside the five
            // listed keeps the generic one.
            String color = thisCard.getHexColor().replace("#", "");
            if (color.equalsIgnoreCase("e3622b")) {
                imageRes = R.drawable.card_amex;
            }
            else if (color.equalsIgnoreCase("6e727a")) {
                imageRes = R.drawable.card_discover;
            }
            else if (color.equalsIgnoreCase("d4c624")) {
                imageRes = R.drawable.card_jcb;
            }
            else if (color.equalsIgnoreCase("71cd38")) {
                imageRes = R.drawable.card_maestro;
            }
            else if (color.equalsIgnoreCase("125ea4")) {
                imageRes = R.drawable.card_mastercard;
            }
            holder.creditCardIcon.setImageResource(imageRes);
        }

        return convertView;
    }
}
