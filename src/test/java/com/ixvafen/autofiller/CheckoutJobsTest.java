/*
 * One test signs in to an account with no logins and two cards, installs the shop app, sets the
 * tutorial state and shows the payment screen. The overlay lists both cards; the second is
 * expanded and used, and after 300 ms the card fields are filled and the pay button clicked. The
 * card helper builds each item with a June expiry in the given year.
 */
package com.ixvafen.autofiller;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;

import wei.mark.standout.ui.Window;

import static com.ixvafen.autofiller.Screens.SHOP;
import static com.ixvafen.autofiller.Screens.SHOP_DEVELOPER;
import static com.ixvafen.autofiller.Screens.clicked;
import static com.ixvafen.passwordbox.AppGraph.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 1-Tap over the payment screen of another app: the card overlay lists the user's cards, and the
 * chosen card fills the card fields and pays.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    @Rule
    public final OneTap device = new OneTap();

    @Test
    public void aPaymentScreenShowsTheCardsAndTheChosenOneFillsTheCardFields() {
        // An empty logins table, so the account holds only the two cards.
        device.signedInWith(new String[0][], card("Travel", "Ann Example", "4111111111111111", 2029),
                card("Shopping", "Ann B Example", "5500000000000004", 2031));
        new SharedPreferencesHelper(app()).setOverlayTutorialState(1);
        device.enabled().withShippedCatalogue().installed(SHOP, "Corner Shop", 12, SHOP_DEVELOPER).accessibilityServiceStarted();
        Screens.Screen payment = Screens.shopPayment();

        device.show(payment);

        Window overlay = OneTap.window(OverlayWindow.WINDOW_ID);
        assertNotNull("the card overlay is shown", overlay);
        ListView cards = (ListView) overlay.findViewById(R.id.autoinjection_itemlist);
        assertEquals(2, cards.getAdapter().getCount());
        View shopping = cards.getAdapter().getView(1, null, cards);
        assertEquals("Shopping", ((TextView) shopping.findViewById(R.id.txtCreditCardTitle)).getText().toString());

        shopping.performClick();
        // Fetching the row again, with the clicked row as the recycled view, picks up its expanded
        // state, where the paste button is visible.
        shopping = cards.getAdapter().getView(1, shopping, cards);
        View use = shopping.findViewById(R.id.btnPasteCreditCard);
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        device.after(Duration.ofMillis(300));

        assertNull("the overlay closes", OneTap.window(OverlayWindow.WINDOW_ID));
        assertEquals("Ann B Example", payment.node("card_holder").getText().toString());
        assertEquals("5500000000000004", payment.node("card_number").getText().toString());
        // The card helper builds the expiry from month index 5, June, and the year 2031, which
        // reads as 06/31.
        assertEquals("06/31", payment.node("card_expiry").getText().toString());
        assertTrue("the pay button is clicked", clicked(payment.node("pay")));
    }

    private static CreditCardItem card(String title, String holder, String number, int expiryYear) {
        CreditCardItem card = new CreditCardItem(app());
        card.setTitle(title);
        card.setCardholder(holder);
        card.setNumber(number);
        // Calendar months count from 0, so 5 is June; the day is the first.
        card.setExpiryDate(new GregorianCalendar(expiryYear, 5, 1).getTime());
        card.setLastUpdateDate(new Date());
        return card;
    }
}
