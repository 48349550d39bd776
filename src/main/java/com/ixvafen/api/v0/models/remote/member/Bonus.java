/*
 * Carries one member's bonus entry, read from or written to JSON with Gson. It nests a
 * BonusDetails object under "bonus" and holds an identifier, the member's id under "member_id", a
 * state string and an "updated_at" timestamp. Each property has a getter, a setter and a chaining
 * with* method that calls the setter and returns this. equals, hashCode and toString use the same
 * five fields, and the nested bonus takes part through its own equals, hashCode and toString.
 */
package com.ixvafen.api.v0.models.remote.member;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixvafen.api.v0.models.remote.member.bonus.BonusDetails;

import java.io.Serializable;
import java.util.Date;

public class Bonus implements Serializable {

    /**
     * Deserialized as a nested JSON object; whether two Bonus objects are equal, and how they
     * hash, depends on BonusDetails' own equals and hashCode.
     */
    @Expose
    private BonusDetails bonus;

    @Expose
    private String identifier;

    @SerializedName("member_id")
    @Expose
    private Long memberId;

    @Expose
    private String state;

    /**
     * How the JSON text becomes a Date depends on the date settings of the Gson instance in use.
     */
    @SerializedName("updated_at")
    @Expose
    private Date updatedAt;

    public BonusDetails getBonus() {
        return bonus;
    }

    public void setBonus(final BonusDetails aValue) {
        bonus = aValue;
    }

    public Bonus withBonus(final BonusDetails aValue) {
        setBonus(aValue);
        return this;
    }


    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(final String aValue) {
        identifier = aValue;
    }

    public Bonus withIdentifier(final String aValue) {
        setIdentifier(aValue);
        return this;
    }


    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(final Long aValue) {
        memberId = aValue;
    }

    public Bonus withMemberId(final Long aValue) {
        setMemberId(aValue);
        return this;
    }


    public String getState() {
        return state;
    }

    public void setState(final String aValue) {
        state = aValue;
    }

    public Bonus withState(final String aValue) {
        setState(aValue);
        return this;
    }


    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(final Date aValue) {
        updatedAt = aValue;
    }

    public Bonus withUpdatedAt(final Date aValue) {
        setUpdatedAt(aValue);
        return this;
    }


    @Override
    public String toString() {
        // The nested bonus prints through its own toString, and null fields print as null.
        return "Bonus{" +
                "bonus=" + bonus +
                ", identifier='" + identifier + '\'' +
                ", memberId=" + memberId +
                ", state='" + state + '\'' +
                ", updatedAt=" + updatedAt +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        boolean equal;
        if (this == o) equal = true;
        else {
            // getClass() is compared rather than using instanceof, so a subclass instance never
            // equals a plain Bonus.
            if ((o == null) || (getClass() != o.getClass())) equal = false;
            else {

                // Named bonus1 because the field bonus already uses that name.
                final Bonus bonus1 = (Bonus) o;


                // Each step counts two nulls as a match and stops at the first field that differs,
                // in the order bonus, identifier, memberId, state, updatedAt.
                if (!(bonus != null ? bonus.equals(bonus1.bonus) :
                        bonus1.bonus == null)) equal = false;
                else {
                    if (!(identifier != null ? identifier.equals(bonus1.identifier) :
                            bonus1.identifier == null)) equal = false;
                    else {
                        if (!(memberId != null ? memberId.equals(bonus1.memberId) :
                                bonus1.memberId == null)) equal = false;
                        else {
                            if (!(state != null ? state.equals(bonus1.state) :
                                    bonus1.state == null)) equal = false;
                            else {
                                // The double negation means equal becomes true when updatedAt
                                // matches the other's or both are null; two equal Dates give
                                // !(!true), so true, while a set date against null gives !(true),
                                // so false.
                                if (!(updatedAt != null ? !updatedAt.equals(bonus1.updatedAt) :
                                        bonus1.updatedAt != null)) equal = true;
                                else equal = false;
                            }
                        }
                    }
                }
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Multiplies by 31 at each step and uses 0 for null fields, so objects that equals accepts
        // always produce the same hash.
        int result = bonus != null ? bonus.hashCode() : 0;
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        result = 31 * result + (memberId != null ? memberId.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        return result;
    }
}
