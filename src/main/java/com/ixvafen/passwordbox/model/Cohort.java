/*
 * Gson fills these fields from the JSON keys named in their SerializedName annotations; only "p"
 * and the nested object's "pb_id" have getters, so signup_date and distinct_id are read in but not
 * exposed.
 */
package com.ixvafen.passwordbox.model;

import com.google.gson.annotations.SerializedName;

public class Cohort {
    @SerializedName("p")
    private String p;

    @SerializedName("signup_date")
    private String signup_date;

    @SerializedName("distinct_id")
    private String distinct_id;

    @SerializedName("mixpanel")
    private Mixpanel mixpanel;

    public String getP() {
        return p;
    }

    public Mixpanel getMixpanel() {
        return mixpanel;
    }

    public static class Mixpanel {
        @SerializedName("pb_id")
        String pb_id;

        public String getPb_id() {
            return pb_id;
        }
    }
}
