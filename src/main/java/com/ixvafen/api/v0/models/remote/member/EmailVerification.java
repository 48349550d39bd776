/*
 * Holds two timestamps about verifying an email address, the time a verification was sent and the
 * time it was verified, which Gson maps from "verification_sent_at" and "verified_at". Getters,
 * setters and chaining with* methods expose both values, and equals, hashCode and toString use
 * both fields.
 */
package com.ixvafen.api.v0.models.remote.member;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Either date may be null; equals and hashCode treat null as a value of its own.
 */
public class EmailVerification implements Serializable {

    @SerializedName("verification_sent_at")
    @Expose
    private Date verificationSentAt;

    @SerializedName("verified_at")
    @Expose
    private Date verifiedAt;


    public Date getVerificationSentAt() {
        return verificationSentAt;
    }

    public void setVerificationSentAt(final Date aValue) {
        verificationSentAt = aValue;
    }

    public EmailVerification withVerificationSentAt(final Date aValue) {
        setVerificationSentAt(aValue);
        return this;
    }


    public Date getVerifiedAt() {
        return verifiedAt;
    }

    public void setVerifiedAt(final Date aValue) {
        verifiedAt = aValue;
    }

    public EmailVerification withVerifiedAt(final Date aValue) {
        setVerifiedAt(aValue);
        return this;
    }


    @Override
    public String toString() {
        return "EmailVerification{" +
                "verificationSentAt=" + verificationSentAt +
                ", verifiedAt=" + verifiedAt +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        boolean equal;
        if (this == o) equal = true;
        else {
            if ((o == null) || (getClass() != o.getClass())) equal = false;
            else {


                final EmailVerification that = (EmailVerification) o;
                // A mismatch on verificationSentAt settles the result before verifiedAt is looked
                // at.
                if (!(verificationSentAt != null ? verificationSentAt.equals(that.verificationSentAt) : that.verificationSentAt == null)) equal = false;
                else {
                    // The double negation means equal is true when verifiedAt matches the other's
                    // or both are null; a set date against null gives !(true), so false.
                    if (!(verifiedAt != null ? !verifiedAt.equals(that.verifiedAt) : that.verifiedAt != null)) equal = true;
                    else equal = false;
                }
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // When both dates are null the hash is 0; with only verifiedAt set it is just that Date's
        // hash, since 31 times 0 adds nothing.
        int result = verificationSentAt != null ? verificationSentAt.hashCode() : 0;
        result = 31 * result + (verifiedAt != null ? verifiedAt.hashCode() : 0);
        return result;
    }
}
