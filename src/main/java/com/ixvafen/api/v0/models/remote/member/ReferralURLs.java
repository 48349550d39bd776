/*
 * Holds the long and short forms of a referral URL, which Gson maps from the JSON keys "long" and
 * "short". Getters, setters and chaining with* methods expose both values, and equals, hashCode
 * and toString cover both.
 */
package com.ixvafen.api.v0.models.remote.member;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReferralURLs implements Serializable {

    @SerializedName("long")
    @Expose
    private String _long;

    @SerializedName("short")
    @Expose
    private String _short;


    /**
     * The accessors use the JSON names, not the underscored field names.
     */
    public String getLong() {
        return _long;
    }

    public void setLong(final String aValue) {
        _long = aValue;
    }

    public ReferralURLs withLong(final String aValue) {
        setLong(aValue);
        return this;
    }


    public String getShort() {
        return _short;
    }

    public void setShort(final String aValue) {
        _short = aValue;
    }

    public ReferralURLs withShort(final String aValue) {
        setShort(aValue);
        return this;
    }


    @Override
    public String toString() {
        // The output shows the underscored field names, with both values in single quotes.
        return "ReferralURLs{" +
                "_long='" + _long + '\'' +
                ", _short='" + _short + '\'' +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        boolean equal;
        if (this == o) equal = true;
        else {
            if ((o == null) || (getClass() != o.getClass())) equal = false;
            else {


                final ReferralURLs that = (ReferralURLs) o;
                // Two null long URLs count as a match; a mismatch here settles the result before
                // _short is checked.
                if (!(_long != null ? _long.equals(that._long) : that._long == null)) equal = false;
                else {
                    // The double negation means equal is true when _short matches the other's or
                    // both are null; "a" against "b" gives !(!false), so false.
                    if (!(_short != null ? !_short.equals(that._short) : that._short != null)) equal = true;
                    else equal = false;
                }
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Multiplies the long URL's hash by 31 and adds the short one's, with 0 for a null field.
        int result = _long != null ? _long.hashCode() : 0;
        result = 31 * result + (_short != null ? _short.hashCode() : 0);
        return result;
    }
}
