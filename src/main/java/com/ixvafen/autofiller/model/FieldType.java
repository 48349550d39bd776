/*
 * Classifies form fields into types, each with a display label, an optional owning FormalFormType
 * group, clickable and injectable flags, and a list of compiled name patterns. The group-less
 * constructors mark a type clickable, and the grouped ones mark it not clickable. The injectable
 * flag is true unless the boolean constructor passes false. The static filters keep, in
 * declaration order, the types whose group is in a given list plus every group-less type. So
 * labels from filterDisplayedValuesAsArray line up index by index with filterFieldType for the
 * same list. validates then tests one field name against one type's patterns.
 */
package com.ixvafen.autofiller.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public enum FieldType {
    /*
    included in sub forms
     */
    FT_ASSET_USER_NAME(FormalFormType.ASSET, "User name", new String[]{".*user.*", ".*user_name.*", ".*name.*", ".*email.*"}),
    /**
     * Patterns are applied with matches(), which must cover the whole name, so each .*x.* form
     * accepts any name containing x, case-sensitively. For example, "user_pwd" matches the first
     * pattern, while "Password" matches none because its "P" is upper case.
     */
    FT_ASSET_PASSWORD(FormalFormType.ASSET, "Password", new String[]{".*pwd.*", ".*password.*", ".*pass.*"}),
    FT_CREDIT_CARD_TYPE(FormalFormType.CREDIT_CARD, "Credit card type", new String[]{".*card.*type.*"}),
    FT_CREDIT_CARD_CARDHOLDER(FormalFormType.CREDIT_CARD, "Card holder full name", new String[]{".*holder.*"}),
    FT_CREDIT_CARD_NUMBER(FormalFormType.CREDIT_CARD, "Card number", new String[]{".*number.*"}),
    FT_CREDIT_CARD_VERIFICATION_NUMBER(FormalFormType.CREDIT_CARD, "Card verification number CVV", new String[]{".*verification.*"}),
    /**
     * The MMYY, MM/YY, MMYYYY, MM/YYYY and YYMM expiration types share one pattern, so a name such
     * as "card_expiration" validates for all five, and validates alone cannot choose between them.
     */
    FT_CREDIT_CARD_EXPIRATION_DATE_MONTH_YEAR(FormalFormType.CREDIT_CARD, "Card expiration date MMYY", new String[]{".*expiration.*"}),
    FT_CREDIT_CARD_EXPIRATION_DATE_MONTH_SEPARATOR_YEAR(FormalFormType.CREDIT_CARD, "Card expiration date MM/YY", new String[]{".*expiration.*"}),
    FT_CREDIT_CARD_EXPIRATION_DATE_MONTH_LONG_YEAR(FormalFormType.CREDIT_CARD, "Card expiration date MMYYYY", new String[]{".*expiration.*"}),
    FT_CREDIT_CARD_EXPIRATION_DATE_MONTH_SEPARATOR_LONG_YEAR(FormalFormType.CREDIT_CARD, "Card expiration date MM/YYYY", new String[]{".*expiration.*"}),
    /**
     * The two-argument grouped constructor leaves the pattern list empty, so validates never
     * accepts any name for this type.
     */
    FT_CREDIT_CARD_EXPIRATION_DATE_MONTH_WISH_SEPARATOR_YEAR(FormalFormType.CREDIT_CARD, "Card expiration date MM/YY for Wish"),
    FT_CREDIT_CARD_EXPIRATION_DATE_YEAR_MONTH(FormalFormType.CREDIT_CARD, "Card expiration date YYMM", new String[]{".*expiration.*"}),
    FT_CREDIT_CARD_EXPIRATION_DATE_LONG_YEAR_MONTH(FormalFormType.CREDIT_CARD, "Card expiration date YYYYMM"),
    FT_CREDIT_CARD_EXPIRATION_DATE_MONTH(FormalFormType.CREDIT_CARD, "Card expiration date MM"),
    FT_CREDIT_CARD_EXPIRATION_DATE_YEAR(FormalFormType.CREDIT_CARD, "Card expiration date YY"),
    FT_CREDIT_CARD_EXPIRATION_DATE_LONG_YEAR(FormalFormType.CREDIT_CARD, "Card expiration date YYYY"),
    /**
     * The boolean is stored as isInjectable, not isClickable: this constant stays injectable and
     * the plain list one below does not, while both remain non-clickable.
     */
    FT_CREDIT_CARD_EXPIRATION_DATE_CLICK_LIST(FormalFormType.CREDIT_CARD, "Card expiration (click+list)", true),
    FT_CREDIT_CARD_EXPIRATION_DATE_LIST(FormalFormType.CREDIT_CARD, "Card expiration (list)", false),
    FT_CREDIT_CARD_ISSUE_DATE_MONTH_YEAR(FormalFormType.CREDIT_CARD, "Card issue date MMYY"),
    FT_CREDIT_CARD_ISSUE_DATE_MONTH_SEPARATOR_YEAR(FormalFormType.CREDIT_CARD, "Card issue date MM/YY"),
    FT_CREDIT_CARD_ISSUE_DATE_YEAR_MONTH(FormalFormType.CREDIT_CARD, "Card issue date YYMM"),
    FT_CREDIT_CARD_ISSUE_DATE_MONTH_LONG_YEAR(FormalFormType.CREDIT_CARD, "Card issue date MMYYYY"),
    FT_CREDIT_CARD_ISSUE_DATE_MONTH_SEPARATOR_LONG_YEAR(FormalFormType.CREDIT_CARD, "Card issue date MM/YYYY"),
    FT_CREDIT_CARD_ISSUE_DATE_LONG_YEAR_MONTH(FormalFormType.CREDIT_CARD, "Card issue date YYYYMM"),
    FT_CREDIT_CARD_ISSUE_DATE_MONTH(FormalFormType.CREDIT_CARD, "Card issue date MM"),
    FT_CREDIT_CARD_ISSUE_DATE_YEAR(FormalFormType.CREDIT_CARD, "Card issue date YY"),
    FT_CREDIT_CARD_ISSUE_DATE_LONG_YEAR(FormalFormType.CREDIT_CARD, "Card issue date YYYY"),
    FT_CREDIT_CARD_ISSUE_DATE_LIST(FormalFormType.CREDIT_CARD, "Card issue (list)", false),
    FT_CREDIT_CARD_ISSUE_DATE_CLICK_LIST(FormalFormType.CREDIT_CARD, "Card issue (click+list)", true),
    FT_PERSONAL_ID_FULL_NAME(FormalFormType.PERSONAL_ID, "Full name (address) "),
    FT_PERSONAL_ID_FIRST_NAME(FormalFormType.PERSONAL_ID, "Firstname (address)"),
    FT_PERSONAL_ID_LAST_NAME(FormalFormType.PERSONAL_ID, "Lastname (address)"),
    FT_PERSONAL_ID_GENDER(FormalFormType.PERSONAL_ID, "Gender", new String[]{".*gender.*"}),
    FT_PERSONAL_ID_BIRTH_DDMMYYYY(FormalFormType.PERSONAL_ID, "Birth DDMMYYYY"),
    FT_PERSONAL_ID_BIRTH_YYYYMMDD(FormalFormType.PERSONAL_ID, "Birth YYYYMMDD"),
    FT_PERSONAL_ID_NUMBER(FormalFormType.PERSONAL_ID, "Address number"),
    FT_PERSONAL_ID_STREET(FormalFormType.PERSONAL_ID, "Street"),
    FT_PERSONAL_ID_SMALL_ADDRESS(FormalFormType.PERSONAL_ID, "Address (number+street)"),
    FT_PERSONAL_ID_CITY(FormalFormType.PERSONAL_ID, "City"),
    FT_PERSONAL_ID_ZIP(FormalFormType.PERSONAL_ID, "Postal code"),
    FT_PERSONAL_ID_COUNTRY(FormalFormType.PERSONAL_ID, "Country"),
    FT_PERSONAL_ID_CODE_COUNTRY(FormalFormType.PERSONAL_ID, "Country code"),
    FT_PERSONAL_ID_LIST_COUNTRY(FormalFormType.PERSONAL_ID, "Country list", false),
    FT_PERSONAL_ID_STATE(FormalFormType.PERSONAL_ID, "State/Province"),
    FT_PERSONAL_ID_CODE_STATE(FormalFormType.PERSONAL_ID, "State/Province code"),
    FT_PERSONAL_ID_PHONE(FormalFormType.PERSONAL_ID, "Phone"),
    FT_PERSONAL_ID_MOBILE(FormalFormType.PERSONAL_ID, "Mobile"),
    FT_PERSONAL_ID_EMAIL(FormalFormType.PERSONAL_ID, "Email"),
    FT_PERSONAL_ID_COMPANY(FormalFormType.PERSONAL_ID, "Company"),
    FT_PERSONAL_ID_WEBSITE(FormalFormType.PERSONAL_ID, "Website"),
    FT_PERSONAL_ID_FULL_ADDRESS(FormalFormType.PERSONAL_ID, "Full address"),
    /*
    not included in a sub-form
     */
    FT_BUTTON("Button", new String[]{",.*btn.*",
            ",.*click.*",
            ",.*button.*",
            ",.*send.*" }),
    FT_UNKNOWN("Unknown field", new String[]{".*"});
    /**
     * Displayed text
     */
    String displayedText;
    /**
     * Is the field a clickable one
     */
    boolean isClickable;
    /**
     * List of valid regexp for this fieldtype
     */
    List<Pattern> validRegExp;
    /**
     * Form group the field belongs to, null when not included in any group
     */
    FormalFormType group;
    /**
     * Is the filed injectable? The list for example is not
     */
    boolean isInjectable;

    // no regexp, let possible to inject
    FieldType(String displayedText) {
        this.displayedText = displayedText;
        isClickable = true;
        this.validRegExp = new ArrayList<>();
        this.group = null; //not included in any group
        this.isInjectable = true;
    }

    /**
     * Group-less types built here are clickable and injectable.
     */
    FieldType(String displayedText, String[] regExp) {
        this.displayedText = displayedText;
        isClickable = true;
        this.validRegExp = new ArrayList<>();
        // A null array leaves the list empty. A malformed pattern throws PatternSyntaxException
        // while the enum initialises, so every listed pattern must compile.
        if (regExp != null)
            for(String reg:regExp)
                this.validRegExp.add(Pattern.compile(reg));
        this.group = null; //not included in any group
        this.isInjectable = true;
    }

    FieldType(FormalFormType group, String displayedText, String[] regExp) {
        this.group = group;
        this.displayedText = displayedText;
        isClickable = false;
        this.validRegExp = new ArrayList<>();
        if (regExp != null)
            for(String reg:regExp)
                this.validRegExp.add(Pattern.compile(reg));
        this.isInjectable = true;
    }

    FieldType(final FormalFormType group, final String displayedText) {
        this.group = group;
        this.displayedText = displayedText;
        isClickable = false;
        this.validRegExp = new ArrayList<>();
        this.isInjectable = true;
    }

    /**
     * This is the only constructor that lets a constant choose isInjectable. The five list types
     * use it, passing false for the plain lists and true for the click+list ones.
     */
    FieldType (final FormalFormType group, final String displayedText, boolean isInjectable) {
        this.group = group;
        this.displayedText = displayedText;
        isClickable = false;
        this.validRegExp = new ArrayList<>();
        this.isInjectable = isInjectable;
    }

    /**
     * Example: a list of just ASSET yields FT_ASSET_USER_NAME, FT_ASSET_PASSWORD, FT_BUTTON and
     * FT_UNKNOWN, while an empty list yields only the last two. groupList must not be null.
     */
    public static FieldType[] filterFieldType(List<FormalFormType> groupList) {
        List<FieldType> list = new ArrayList<>();
        for(FieldType type:FieldType.values()) {
            if (    (groupList.contains(type.group)) ||
                    (type.group == null)
                    )
                list.add(type);
        }

        return list.toArray(new FieldType[0]);
    }

    /**
     * Uses the same predicate and iteration order as filterFieldType, so element i here is the
     * label of element i there for the same groupList.
     */
    public static CharSequence[] filterDisplayedValuesAsArray(List<FormalFormType> groupList) {
        List<CharSequence> list = new ArrayList<>();
        for(FieldType type:FieldType.values()) {
            if (    (groupList.contains(type.group)) ||
                    (type.group == null)
                    )
                list.add(type.getDisplayedText());
        }

        return list.toArray(new CharSequence[0]);
    }

    /**
     * Index i holds the label of the constant with ordinal i, since values() returns the constants
     * in declaration order.
     */
    public static CharSequence[] getDisplayedValuesAsArray() {
        CharSequence[] values = new CharSequence[FieldType.values().length];
        int i = 0;
        for (FieldType item : FieldType.values()) {
            values[i] = item.getDisplayedText();
            i++;
        }
        return values;
    }

    public final String getDisplayedText() {
        return displayedText;
    }

    /**
     * Returns true at the first pattern matching the whole fieldName. It returns false for a null
     * name, a group-less type such as FT_UNKNOWN despite its catch-all pattern, a group absent
     * from groupList, or an empty pattern list. Example: FT_ASSET_PASSWORD with "login_password"
     * is true for [ASSET] and false for [CREDIT_CARD].
     */
    public final boolean validates(String fieldName, boolean isClickable, List<FormalFormType> groupList) {
        boolean validate = false;
        if (   (fieldName != null) &&
                (this.group != null) &&
                (groupList.contains(this.group))
        ) {
            for (Pattern currentPattern : this.validRegExp) {
                if (currentPattern.matcher(fieldName).matches()) {
                    validate = true;
                    break;
                }

            }
        }
        return validate;
    }

    public final boolean isInjectable() {
        return this.isInjectable;
    }
}
