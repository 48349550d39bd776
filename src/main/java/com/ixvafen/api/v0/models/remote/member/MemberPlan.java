/*
 * Describes a member's plan by its name and next payment date, which Gson maps from JSON using
 * "next_payment_date" as the key for the date. Each value has a getter, a setter and a chaining
 * with* method, and equals, hashCode and toString cover both fields.
 */
package com.ixvafen.api.v0.models.remote.member;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class MemberPlan implements Serializable {

    @Expose
    private String name;

    @SerializedName("next_payment_date")
    @Expose
    private Date nextPaymentDate;

    public String getName() {
        return name;
    }

    public void setName(final String aValue) {
        name = aValue;
    }

    public MemberPlan withName(final String aValue) {
        setName(aValue);
        return this;
    }


    public Date getNextPaymentDate() {
        return nextPaymentDate;
    }

    public void setNextPaymentDate(final Date aValue) {
        nextPaymentDate = aValue;
    }

    public MemberPlan withNextPaymentDate(final Date aValue) {
        setNextPaymentDate(aValue);
        return this;
    }


    @Override
    public String toString() {
        // The name is quoted and the date is not; a null in either field prints as null.
        return "MemberPlan{" +
                "name='" + name + '\'' +
                ", nextPaymentDate=" + nextPaymentDate +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        boolean equal;
        if (this == o) equal = true;
        else {
            if ((o == null) || (getClass() != o.getClass())) equal = false;
            else {


                final MemberPlan that = (MemberPlan) o;
                // Two null names count as a match; a mismatch here settles the result before the
                // date is checked.
                if (!(name != null ? name.equals(that.name) : that.name == null)) equal = false;
                else {
                    // The double negation means equal is true when the dates match or both are
                    // null; for example a date against null gives !(true), so false.
                    if (!(nextPaymentDate != null ? !nextPaymentDate.equals(that.nextPaymentDate) : that.nextPaymentDate != null))
                        equal = true;
                    else equal = false;
                }
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // With name and date both null the hash is 0; only objects whose fields are equal are
        // guaranteed the same value.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (nextPaymentDate != null ? nextPaymentDate.hashCode() : 0);
        return result;
    }
}
