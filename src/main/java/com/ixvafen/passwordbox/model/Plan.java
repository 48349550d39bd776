/*
 * Describes a subscription plan by a name and a next payment date, both kept as strings. The name
 * maps to and from the Type enum. The date is written and read through a single
 * "yyyy-MM-dd'T'HH:mm:ssZ" formatter. Placeholder values for one year or one month ahead are
 * turned into a concrete date the first time the date is read.
 */
package com.ixvafen.passwordbox.model;

import com.google.gson.annotations.SerializedName;
import com.ixvafen.passwordbox.tools.PBLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Plan {
    private static final String TAG = Plan.class.getSimpleName();

    private static final SimpleDateFormat INPUT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final String NEXT_PAYMENT_DATE_ONE_YEAR = "in_one_year";
    private static final String NEXT_PAYMENT_DATE_ONE_MONTH = "in_one_month";
    private String name;
    @SerializedName("next_payment_date")
    private String nextPaymentDate;

    public String getName() {
        return name;
    }

    public void setType(Type type) {
        switch (type) {
            case FREE_TRIAL_25:
                name = "free-trial-25";
                break;
            case FREE_UNLIMITED:
                name = "free-unlimited";
                break;
            case MONTH_2:
                name = "month-2";
                break;
            case YEAR_12:
                name = "year-12";
                break;
            case UNKNOWN:
                name = "unknown";
                break;
        }
    }

    public void setNextPaymentDate(Date nextPaymentDate) {
        this.nextPaymentDate =  INPUT_DATE_FORMAT.format(nextPaymentDate);
    }

    /**
     * Unmatched names, including null or "unknown", fall back to UNKNOWN, so setType followed by
     * getType returns the same type for each of the five values.
     */
    public Type getType() {
        if ("free-trial-25".equals(name)) return Type.FREE_TRIAL_25;
        if ("free-unlimited".equals(name)) return Type.FREE_UNLIMITED;
        if ("year-12".equals(name)) return Type.YEAR_12;
        if ("month-2".equals(name)) return Type.MONTH_2;
        return Type.UNKNOWN;
    }

    /**
     * A placeholder is replaced in place with a formatted date relative to now, so later calls
     * parse that stored value and return the same second; a null or unparsable value gives the
     * current time, and a parse failure is logged.
     */
    public Date getNextPaymentDate() {
        if (NEXT_PAYMENT_DATE_ONE_YEAR.equals(nextPaymentDate))
            setNextPaymentDate(dateInOneYear());
        if (NEXT_PAYMENT_DATE_ONE_MONTH.equals(nextPaymentDate))
            setNextPaymentDate(dateInOneMonth());
        try {
            return nextPaymentDate != null ? INPUT_DATE_FORMAT.parse(nextPaymentDate) : new Date();
        } catch (ParseException e) {
            PBLog.a(e);
        }
        return new Date();
    }

    public static Date dateInOneYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTime();
    }
    public static Date dateInOneMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTime();
    }

    public static enum Type {
        UNKNOWN, FREE_TRIAL_25, FREE_UNLIMITED, YEAR_12, MONTH_2;
        /**
         * Each type belongs to exactly one of the two groups; UNKNOWN counts as free, alongside
         * FREE_TRIAL_25.
         */
        public final boolean isFreeAccount() {
            return this == UNKNOWN || this == FREE_TRIAL_25;
        }
        public final boolean isPremiumAccount() {
            return this == FREE_UNLIMITED || this == YEAR_12 || this == MONTH_2;
        }
    }
}
