/*
 * Flattens a response holding three raw referral lists into one list of Referral objects, tagging
 * each entry with an invitation state chosen by the list it came from.
 */
package com.ixvafen.passwordbox.model;

import java.util.ArrayList;
import java.util.List;

public class GetReferralsResponse {
    Response response;
    /**
     * The order is completed, then sent, then unavailable, mapped to ACCEPTED, PENDING and
     * REGISTERED; a null response or list is skipped, so the result is empty rather than null. For
     * example, two completed and one sent give three items, the first two ACCEPTED.
     */
    public List<Referral> getReferrals() {
        List<Referral> referralList = new ArrayList<>();
        if (response != null) {
            if (response.completed != null) {
                for (RawReferral r : response.completed) {
                        referralList.add(r.toReferral(Referral.InvitationState.STATE_ACCEPTED));
                }
            }
            if (response.sent != null) {
                for (RawReferral r : response.sent) {
                    referralList.add(r.toReferral(Referral.InvitationState.STATE_PENDING));
                }
            }
            if (response.unavailable != null) {
                for (RawReferral r : response.unavailable) {
                    referralList.add(r.toReferral(Referral.InvitationState.STATE_REGISTERED));
                }
            }
        }
        return referralList;
    }


    class Response {
        List<RawReferral> completed;
        List<RawReferral> sent;
        List<RawReferral> unavailable;
    }
    class RawReferral {
        int id;
        String fullname, email;

        public Referral toReferral(Referral.InvitationState state) {
            return new Referral(id, fullname, email, state);
        }
    }
}
