/*
 * Shows the wallet's secured items as a list of rows of small cards, several cards per row as the
 * screen width allows. Incoming items are first split into per-type lists, then packed into
 * `rows`, a list of lists where each inner list becomes one list entry. `getCount` and `getView`
 * read only `rows`. Each build method recomputes `rows` from the per-type lists using widths
 * measured in dp by `computeDimensions`, so dimensions and grouping must exist before any row
 * build. Tapping a card opens the matching detail fragment for that item's id on the back stack.
 */
package com.ixvafen.passwordbox.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.DriversLicenseItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.model.wallet.MembershipItem;
import com.ixvafen.passwordbox.model.wallet.PassportItem;
import com.ixvafen.passwordbox.model.wallet.SocialSecurityNumberItem;
import com.ixvafen.passwordbox.model.wallet.WalletFilter;
import com.ixvafen.passwordbox.model.wallet.WalletItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.ui.wallet.detail.CreditCardDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.DriversLicenseDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.IDDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.MembershipDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.PassportDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.SocialSecurityDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.item.CreditCardListItem;
import com.ixvafen.passwordbox.ui.wallet.item.IdentityListItem;
import com.ixvafen.passwordbox.ui.wallet.item.LicenseListItem;
import com.ixvafen.passwordbox.ui.wallet.item.MembershipListItem;
import com.ixvafen.passwordbox.ui.wallet.item.PassportListItem;
import com.ixvafen.passwordbox.ui.wallet.item.SSNListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose positions are rows of cards, not single items, so `getCount` is the number of
 * rows.
 */
public class WalletListAdapter extends BaseAdapter {
    /**
     * Per-type lists filled by `groupByType`; each call replaces them, and all row builders read
     * from them.
     */
    private ArrayList<CreditCardItem> creditCards;
    private ArrayList<DriversLicenseItem> driversLicenses;
    private ArrayList<IdentityItem> identities;
    private ArrayList<MembershipItem> memberships;
    private ArrayList<PassportItem> passports;
    private ArrayList<SocialSecurityNumberItem> socialSecurityNumbers;
    /**
     * Must be an Activity, because dimensions and row inflation cast it to one.
     */
    Context context;
    /**
     * One inner list per list position; each holds the items drawn side by side in that row.
     * Builders replace or append to it, and it is the only source for `getCount`, `getItem` and
     * `getView`.
     */
    private List<ArrayList<Object>> rows;
    /**
     * Last full list given to the adapter; `updateItems` compares against it to skip regrouping
     * when nothing changed.
     */
    private List<SecuredItem> items;

    /**
     * Screen width in dp, less the dimension subtracted in `computeDimensions`.
     */
    private int   availableWidth;
    /**
     * Border padding in dp, subtracted from `availableWidth` wherever a row width is worked out.
     */
    private int margin = 0;
    /**
     * Pixels per dp, used by `toPixels` and `toDp`.
     */
    private float density;

    /**
     * Both branches measure the screen, group the items and build the unfiltered rows; the
     * non-regular branch goes through `refresh`, which does the same only when `items` is not
     * null.
     */
    public WalletListAdapter(Context context, List<SecuredItem> items) {
        this.context = context;
        this.items = items;
        if (LocalContextTools.isNotRegular(this.context)){
            refresh();
        } else {
            computeDimensions();
            groupByType(items);
            buildAllRows();
        }
    }

    /**
     * Sets `density`, `availableWidth` and `margin`; must run before any row builder, since they
     * all divide by values derived here.
     */
    private void computeDimensions() {
        Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = this.context.getResources().getDisplayMetrics().density;
        // Converts the display width to dp, e.g. 1080 px at density 2.625 gives 411 dp; the cast
        // truncates.
        availableWidth = (int) (metrics.widthPixels / density);
        float drawerWidth = toDp(this.context.getResources().getDimensionPixelSize(R.dimen.list_view_footer_height));
        margin = toDp(this.context.getResources().getDimensionPixelSize(R.dimen.list_item_border_padding));
        // Subtracts the footer-height dimension, taken in dp, from the width; with a 411 dp screen
        // and a 56 dp dimension, 355 dp remain for cards.
        availableWidth = (int) (availableWidth - drawerWidth);
    }

    /**
     * Synchronized so two callers cannot regroup and rebuild `rows` at once. Regrouping runs only
     * when the new list differs by `equals`; the filter is applied either way, so a filter change
     * alone still rebuilds the rows.
     */
    public final synchronized void updateItems(List<SecuredItem> items, WalletFilter walletFilter) {
        if (!this.items.equals(items)) {
            this.items = items;
            groupByType(items);
            buildAllRows();
        }
        applyFilter(walletFilter);
    }

    /**
     * Rebuilds `rows` for one filter and notifies the list. A null filter throws at the switch,
     * and an unmatched value leaves `rows` as it was.
     */
    public final void applyFilter(WalletFilter walletFilter) {
        switch (walletFilter) {
            // `buildAllRows` does not notify by itself, so the notify call here is needed for the
            // list to redraw.
            case ALL:
                buildAllRows();
                notifyDataSetChanged();
                break;

            // `buildSingleTypeRows` resets `rows` and notifies on its own.
            case CREDIT_CARDS:
                buildSingleTypeRows(this.creditCards);
                break;
            case DRIVERS_LICENSES:
                buildSingleTypeRows(this.driversLicenses);
                break;
            case IDENTITIES:
                // `updateIdentityList` only appends, so `rows` must be emptied first or identities
                // would follow the previous rows.
                this.rows = new ArrayList<ArrayList<Object>>();
                updateIdentityList(this.identities);
                notifyDataSetChanged();
                break;
            case MEMBERSHIPS:
                buildSingleTypeRows(this.memberships);
                break;
            // Passports use their own builder, which fits one more card per row than the other
            // single-type filters.
            case PASSPORTS:
                buildPassportRows(this.passports);
                break;
            case SSN:
                buildSingleTypeRows(this.socialSecurityNumbers);
                break;
            default:
                break;
        }
    }

    /**
     * One entry per row, not per wallet item.
     */
    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * Converts dp to pixels, truncating toward zero.
     */
    private int toPixels(int dp) {
        return (int) (dp * density);
    }

    /**
     * Converts pixels to dp, truncating toward zero; e.g. 50 px at density 2.625 gives 19 dp.
     */
    private int toDp(int pixels) {
        return (int) (pixels / density);
    }

    /**
     * Inflates a fresh horizontal layout and adds one card view per item in the row, each followed
     * by a spacer whose width is computed per item. `convertView` is not reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) ((Activity) this.context).getLayoutInflater().inflate(R.layout.wallet_list_item, null);
        int index = 0;
        int spacesNumber = 1;
        int width = 0;
        // With one card there is no gap to share, so the free width is divided by 1 instead of by
        // the gap count.
        if (rows.get(position).size() == 1) {
            spacesNumber = 0;
        }
        for (Object object : rows.get(position)) {
            if (object instanceof PassportItem) {
                // Free pixel width: row width in pixels, less one passport margin per card, less
                // twice the footer dimension. Non-passport cards use the credit-card margin
                // instead.
                width = (int) (toPixels(availableWidth - margin) - rows.get(position).size() * context.getResources().getDimension(R.dimen.passport_margin) - context.getResources().getDimension(R.dimen.list_view_footer_height) * 2);
            } else {
                width = (int) (toPixels(availableWidth - margin) - rows.get(position).size() * context.getResources().getDimension(R.dimen.credit_card_margin) - context.getResources().getDimension(R.dimen.list_view_footer_height) * 2);
            }
            // Splits the free width over the gaps. E.g. 806 px, 3 cards at 200 px margin and a 20
            // px footer dimension gives 806 − 600 − 40 = 166, divided by 2 gives 83.
            width /=rows.get(position).size() - spacesNumber;
            // Caps each spacer at 64 pixels, so in the example above 83 becomes 64.
            if (width > 64) {
                width = 64;

            }
            if (object instanceof CreditCardItem) {
                final CreditCardItem item = (CreditCardItem) object;
                // Credit Card
                final CreditCardListItem cc = new CreditCardListItem(this.context);
                TextView cardHolderName = (TextView) cc.findViewById(R.id.cardholder);
                cardHolderName.setText(item.getCardholder() == null ? "" : item.getCardholder());
                // Anything from here that throws a NullPointerException leaves the remaining card
                // fields unset; the cardholder set above stays.
                try {

                    // Setting the card coloring
                    Drawable background = cc.findViewById(R.id.card_background).getBackground().mutate();
                    // SRC_ATOP tints only the drawn pixels of the card background with the item's
                    // colour.
                    background.setColorFilter(Color.parseColor(item.getHexColor()), PorterDuff.Mode.SRC_ATOP);
                    cc.findViewById(R.id.card_background).setBackgroundDrawable(background);
                    TextView issuerName = (TextView) cc.findViewById(R.id.issuer_name);
                    issuerName.setText(cc.getContext().getString(item.getCreditCardType().getStringResourcesId()));
                    TextView lastFourDigits = (TextView) cc.findViewById(R.id.last_four_digits);
                    lastFourDigits.setText(item.getObfuscatedNumber());
                    String expirationDate = item.getFormattedDate(item.getExpiryDate());
                    TextView expirationDateTextView = (TextView) cc.findViewById(R.id.expiry_date);
                    expirationDateTextView.setText(expirationDate == null ? "" : expirationDate);
                }  catch(final NullPointerException e){
                    // missing views or values leave the card partly filled
                }
                layout.addView(cc);
                // Adds a zero-height spacer of the computed width after the card to separate it
                // from the next one.
                if (index != rows.get(position).size()) {
                    View emptySpace = new View(context);
                    emptySpace.setLayoutParams(new LinearLayout.LayoutParams(width, 0));
                    layout.addView(emptySpace);
                }
                // Tapping pushes the credit-card detail for this item's id; the final `item` is
                // captured by the listener.
                cc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentUtils
                                .addFragmentToBackStack(context, CreditCardDetailFragment.newInstance(item.getId()));
                    }
                });
            } else if (object instanceof DriversLicenseItem) {
                final DriversLicenseItem item = (DriversLicenseItem) object;
                // License
                LicenseListItem license = new LicenseListItem(this.context);
                license.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentUtils
                                .addFragmentToBackStack(context, DriversLicenseDetailFragment.newInstance(item.getId()));
                    }
                });
                // set fields
                TextView state = (TextView) license.findViewById(R.id.license_list_state);
                // Title, number and names are set outside the try block, so they show even if
                // colouring or dates fail.
                state.setText(item.getTitle() == null ? "" : item.getTitle());
                TextView number = (TextView) license.findViewById(R.id.license_number);
                // Prefixes the licence number with "ID:"; a null number leaves only the prefix.
                number.setText("ID:" + (item.getNumber() == null ? "" : item.getNumber()));
                TextView  firstname = (TextView) license.findViewById(R.id.firstname);
                firstname.setText(item.getFirstName() == null ? "" : item.getFirstName());
                TextView lastname = (TextView) license.findViewById(R.id.lastname);
                lastname.setText(item.getLastName() == null ? "" : item.getLastName());
                try {
                    // Setting the card coloring
                    Drawable background = license.findViewById(R.id.license_card_layout).getBackground().mutate();
                    background.setColorFilter(Color.parseColor(item.getHexColor()), PorterDuff.Mode.SRC_ATOP);
                    license.findViewById(R.id.license_card_layout).setBackgroundDrawable(background);
                    String dateOfBirth = item.getFormattedDate(item.getDateOfBirth());
                    String expirationDate = item.getFormattedDate(item.getExpirationDate());
                    String issueDate = item.getFormattedDate(item.getIssueDate());
                    TextView dob = (TextView) license.findViewById(R.id.license_birth);
                    dob.setText(dateOfBirth == null ? "" : dateOfBirth);
                    TextView expiresAt = (TextView) license.findViewById(R.id.license_expiration);
                    expiresAt.setText(expirationDate == null ? "" : expirationDate);
                    TextView issueAtDate = (TextView) license.findViewById(R.id.issued_at);
                    issueAtDate.setText(issueDate == null ? "" : issueDate);
                    TextView indicatorDescription = (TextView) license.findViewById(R.id.licence_class);
                    // Class text is always set empty.
                    indicatorDescription.setText("");
                }  catch(final NullPointerException e){
                    // missing views or values leave the card partly filled
                }
                layout.addView(license);
                if (index != rows.get(position).size()) {
                    View emptySpace = new View(context);
                    emptySpace.setLayoutParams(new LinearLayout.LayoutParams(width, 0));
                    layout.addView(emptySpace);
                }
            } else if (object instanceof SocialSecurityNumberItem) {
                final SocialSecurityNumberItem item = (SocialSecurityNumberItem) object;
                // SSN
                SSNListItem ssn = new SSNListItem(this.context);
                // The name is set without a null substitute, unlike the number below.
                String fullName = item.getFullName();
                TextView nameTextView = (TextView) ssn.findViewById(R.id.ssn_name);
                nameTextView.setText(fullName);
                TextView number = (TextView) ssn.findViewById(R.id.ssn_number);
                number.setText(item.getNumber() == null ? "" : item.getNumber());
                try {
                    // Setting the card coloring
                    Drawable background = ssn.findViewById(R.id.ssn_card_layout).getBackground().mutate();
                    background.setColorFilter(Color.parseColor(item.getHexColor()), PorterDuff.Mode.SRC_ATOP);
                }  catch(final NullPointerException e){
                    // missing views or values leave the card partly filled
                }
                layout.addView(ssn);
                if (index != rows.get(position).size()) {
                    View emptySpace = new View(context);
                    emptySpace.setLayoutParams(new LinearLayout.LayoutParams(width, 0));
                    layout.addView(emptySpace);
                }
                ssn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentUtils
                                .addFragmentToBackStack(context, SocialSecurityDetailFragment.newInstance(item.getId()));
                    }
                });
            } else if (object instanceof MembershipItem) {
                final MembershipItem item = (MembershipItem) object;
                // Membership
                MembershipListItem membership = new MembershipListItem(this.context);
                TextView membershipName = (TextView) membership.findViewById(R.id.membership_name);
                membershipName.setText(item.getTitle() == null ? "" : item.getTitle());
                TextView memberId = (TextView) membership.findViewById(R.id.member_id);
                // A null member id leaves only the "ID: " prefix.
                memberId.setText("ID: " + (item.getMemberId() == null ? "" : item.getMemberId()));
                TextView firstname = ((TextView) membership.findViewById(R.id.membership_firstname));
                firstname.setText(item.getFirstName() == null ? "" : item.getFirstName());
                TextView lastname = ((TextView) membership.findViewById(R.id.membership_lastname));
                lastname.setText(item.getLastName() == null ? "" : item.getLastName());

                try {
                                // Setting the card coloring
                    Drawable background = membership.findViewById(R.id.membership_card_layout).getBackground().mutate();
                    background.setColorFilter(Color.parseColor(item.getHexColor()), PorterDuff.Mode.SRC_ATOP);
                    membership.findViewById(R.id.membership_card_layout).setBackgroundDrawable(background);
                    String expDate = item.getFormattedDate(item.getExpiryDate());
                    String startDate = item.getFormattedDate(item.getMemberSince());

                    TextView membershipExpiresAt = (TextView) membership.findViewById(R.id.membership_expires_at);
                    membershipExpiresAt.setText(expDate == null ? "" : expDate);

                    TextView membershipIssuedAt = (TextView) membership.findViewById(R.id.membership_issued_at);
                    membershipIssuedAt.setText(startDate == null ? "" : startDate);
                }  catch(final NullPointerException e){
                    // missing views or values leave the card partly filled
                }
                layout.addView(membership);
                if (index != rows.get(position).size()) {
                    View emptySpace = new View(context);
                    emptySpace.setLayoutParams(new LinearLayout.LayoutParams(width, 0));
                    layout.addView(emptySpace);
                }
                membership.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentUtils
                                .addFragmentToBackStack(context, MembershipDetailFragment.newInstance(item.getId()));
                    }
                });

            } else if (object instanceof PassportItem) {
                final PassportItem item = (PassportItem) object;
                // Passport
                PassportListItem passport = new PassportListItem(this.context);
                // The passport card fills its own fields from the item.
                passport.bindItem(item);
                layout.addView(passport);
                if (index != rows.get(position).size()) {
                    // Passport row width in dp: available width less margin, less one passport
                    // margin per card converted to dp, less 16. It replaces the spacer width only
                    // when it is not larger.
                    int passportsWidth = availableWidth - margin
                            - toDp(rows.get(position).size() * (int) context.getResources()
                            .getDimension(R.dimen.passport_margin)) - 16;
                    if (passportsWidth <= width) {
                        width = passportsWidth;
                    }
                    View emptySpace = new View(context);
                    emptySpace.setLayoutParams(new LinearLayout.LayoutParams(width, 0));
                    layout.addView(emptySpace);
                }
                passport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentUtils
                                .addFragmentToBackStack(context, PassportDetailFragment.newInstance(item.getId()));
                    }
                });

            } else if (object instanceof IdentityItem) {
                final IdentityItem item = (IdentityItem) object;
                // Identity
                final IdentityListItem id = new IdentityListItem(context);
                TextView fullNameHeader = (TextView) id.findViewById(R.id.name);
                // The title goes in the header and the full name in the top line.
                fullNameHeader.setText(item.getTitle() == null ? "" : item.getTitle());
                TextView fullNameTop = (TextView) id.findViewById(R.id.fullname);
                fullNameTop.setText(item.getFullName());
                TextView email = (TextView) id.findViewById(R.id.email11);
                email.setText(item.getEmail() == null ? "" : item.getEmail());
                TextView location = (TextView) id.findViewById(R.id.location);
                location.setText(item.getAddress());
                TextView telephone = (TextView) id.findViewById(R.id.telephone);
                telephone.setText(item.getTelephone() == null ? "" : item.getTelephone());
                TextView cellular = (TextView) id.findViewById(R.id.cellular);
                cellular.setText(item.getCellular() == null ? "" : item.getCellular());
                try {
                    // Setting the background
                    id.findViewById(R.id.leftBackground).setBackgroundDrawable(id.getResources().getDrawable(item.getBackgroundId(item.getHexColor())));
                } catch(final NullPointerException e){
                    // missing views or values leave the card partly filled
                }
                layout.addView(id);
                if (index != rows.get(position).size()) {
                    View emptySpace = new View(context);
                    emptySpace.setLayoutParams(new LinearLayout.LayoutParams(width, 0));
                    layout.addView(emptySpace);
                }
                id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentUtils
                                .addFragmentToBackStack(context, IDDetailFragment.newInstance(item.getId()));
                    }
                });
            }
            // Counts the cards added so far in this row.
            index++;
        }

        return layout;
    }

    /**
     * Packs one type's items into rows of `number` cards, resets `rows` first, and notifies the
     * list.
     */
    private void buildSingleTypeRows(List<? extends WalletItem> list) {
        this.rows = new ArrayList<ArrayList<Object>>();
        // Portrait reserves 24 dp and landscape 60 dp of the width before cards are counted.
        int orientationWidth = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationWidth = 24;
        } else {
            orientationWidth = 60;
        }

        // Cards per row is the remaining dp divided by the credit-card margin in dp, using integer
        // division. E.g. (355 − 8 − 24) / 100 gives 3. The margin must be at least 1 dp, or the
        // divisor is zero and the division throws.
        int number = (int) Math.floor((availableWidth - margin - orientationWidth) / toDp((int) context.getResources().getDimension(R.dimen.credit_card_margin)));

        ArrayList<Object> row = new ArrayList<Object>();
        // Fills the current row until it holds `number` items, then stores it and starts a new row
        // with the item that did not fit.
        for (Object object : list) {
            if (row.size() < number) {
                row.add(object);
            } else {
                this.rows.add(row);
                row = new ArrayList<Object>();
                row.add(object);
            }
        }
        // Stores the last, partly filled row; an empty list adds no rows.
        if (row.size() != 0) {
            this.rows.add(row);
        }
        notifyDataSetChanged();
    }

    /**
     * Same packing as `buildSingleTypeRows`, with one more card per row for passports.
     */
    private void buildPassportRows(List<? extends WalletItem> list) {
        this.rows = new ArrayList<ArrayList<Object>>();
        int orientationWidth = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationWidth = 24;
        } else {
            orientationWidth = 60;
        }

        // One more than the credit-card count, e.g. 3 becomes 4.
        int number = (int) Math.floor((availableWidth - margin - orientationWidth) / toDp((int) context.getResources().getDimension(R.dimen.credit_card_margin))) + 1;

        ArrayList<Object> row = new ArrayList<Object>();
        for (Object object : list) {
            if (row.size() < number) {
                row.add(object);
            } else {
                this.rows.add(row);
                row = new ArrayList<Object>();
                row.add(object);
            }
        }
        if (row.size() != 0) {
            this.rows.add(row);
        }
        notifyDataSetChanged();
    }

    /**
     * Re-measures the screen and rebuilds the unfiltered rows from `items`, for example after a
     * configuration change. Nothing happens while `items` is null. It does not notify the list
     * itself.
     */
    public final void refresh(){
        if (this.items != null) {
            computeDimensions();
            groupByType(this.items);
            buildAllRows();
        }
    }

    /**
     * Builds the unfiltered layout in a fixed order: rows of credit cards, licences, memberships
     * and SSNs, then identity rows, then passport rows. It does not call `notifyDataSetChanged`.
     */
    private void buildAllRows() {
        ArrayList<Object> rawItems = new ArrayList<Object>();
        this.rows = new ArrayList<ArrayList<Object>>();
        // The four types share one flat list in this order, so a row may mix the end of one type
        // with the start of the next.
        rawItems.addAll(this.creditCards);
        rawItems.addAll(this.driversLicenses);
        rawItems.addAll(this.memberships);
        rawItems.addAll(this.socialSecurityNumbers);

        int orientationWidth = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationWidth = 24;
        } else {
            orientationWidth = 60;
        }
        // Same cards-per-row count as `buildSingleTypeRows`, e.g. 3 for a 355 dp width in
        // portrait.
        int number = (int) Math.floor(
                (availableWidth - margin - orientationWidth) / toDp((int) context.getResources().getDimension(R.dimen.credit_card_margin)));
        // Passports get one extra slot per row, e.g. 4 when other cards get 3.
        int passportsNumber = number + 1;
        ArrayList<Object> row = new ArrayList<Object>();
        for (Object object : rawItems) {
            if (row.size() < number) {
                row.add(object);
            } else {
                this.rows.add(row);
                row = new ArrayList<Object>();
                row.add(object);
            }
        }
        if (row.size() != 0) {
            this.rows.add(row);
        }
        // Identity rows are appended after the mixed card rows and before any passport row.
        updateIdentityList(this.identities);
        // Starts a new row so passports never share a row with earlier items.
        row = new ArrayList<Object>();
        for (Object object : this.passports) {
            if (row.size() < passportsNumber) {
                row.add(object);
            } else {
                this.rows.add(row);
                row = new ArrayList<Object>();
                row.add(object);
            }
        }
        if (row.size() != 0) {
            this.rows.add(row);
        }
    }

    /**
     * Appends identity rows to the current `rows` without clearing it, so callers must set `rows`
     * first.
     */
    private void updateIdentityList(List list) {
        int orientationWidth = 0;
        // One identity per row unless the context is not regular.
        int number = 1;
        if (LocalContextTools.isNotRegular(this.context)) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientationWidth = 24;
            } else {
                orientationWidth = 60;
            }
            number = (int) Math.floor((availableWidth
                    - margin - orientationWidth) / toDp((int) context.getResources().getDimension(R.dimen.credit_card_margin)));
            // In a non-regular context, two identities fit per row only when more than 3 credit
            // cards would fit; otherwise one.
            number = number > 3 ? 2 : 1;
        }
        // Same fill-then-start-new-row packing as the other builders; an empty list appends
        // nothing.
        ArrayList<Object> row = new ArrayList<Object>();
            for (Object object : list) {
                if (row.size() < number) {
                    row.add(object);
                } else {
                    this.rows.add(row);
                    row = new ArrayList<Object>();
                    row.add(object);
                }
            }
            if (row.size() != 0) {
                this.rows.add(row);
            }
    }

    /**
     * Replaces all six per-type lists with new ones and sorts the given items into them, keeping
     * their order within each type. Items of none of the six types are dropped. A null list throws
     * when the loop starts.
     */
    private void groupByType(List<SecuredItem> items) {
        this.creditCards = new ArrayList<CreditCardItem>();
        this.driversLicenses = new ArrayList<DriversLicenseItem>();
        this.memberships = new ArrayList<MembershipItem>();
        this.passports = new ArrayList<PassportItem>();
        this.socialSecurityNumbers = new ArrayList<SocialSecurityNumberItem>();
        this.identities = new ArrayList<IdentityItem>();
        // Checks are tried in this order, and each item goes into the first list whose type it
        // matches.
        for (Object obj : items) {
            if (obj instanceof CreditCardItem) {
                this.creditCards.add((CreditCardItem) obj);
            } else if (obj instanceof DriversLicenseItem) {
                this.driversLicenses.add((DriversLicenseItem) obj);
            } else if (obj instanceof IdentityItem) {
                this.identities.add((IdentityItem) obj);
            } else if (obj instanceof MembershipItem) {
                this.memberships.add((MembershipItem) obj);
            } else if (obj instanceof PassportItem) {
                this.passports.add((PassportItem) obj);
            } else if (obj instanceof SocialSecurityNumberItem) {
                this.socialSecurityNumbers.add((SocialSecurityNumberItem) obj);
            }
        }
    }
}
