/*
 * Builds an immutable contact from a Gson JsonObject: buildFromJsonObject reads each key, then the
 * constructor stores the values and turns the numeric trust level into an enum through findForInt.
 */
package com.ixvafen.passwordbox.model;

import com.google.gson.JsonObject;

public class LegacyContact {
    final String linkId; // nullable
    final String memberId;
    final String name;
    final String email;
    final ContactTrustLevel trustLevel;
    final boolean isCountingOnMe;

    public static LegacyContact buildFromJsonObject(JsonObject pbContact) {
        // "id" is optional, so linkId stays null when it is missing or JSON null; name and email
        // fall back to an empty string instead.
        String linkId = getStringSafe(pbContact, "id", null);
        // member_id, trustLevel and isCountingOnMe are read without a presence check, so the
        // object must carry them.
        String memberId = pbContact.get("member_id").getAsString();
        String name = getStringSafe(pbContact, "name", "");
        String email = getStringSafe(pbContact, "email", "");
        int trustLevel = pbContact.get("trustLevel").getAsInt();
        boolean isCountingOnMe = pbContact.get("isCountingOnMe").getAsBoolean();
        return new LegacyContact(linkId, memberId, name, email, trustLevel, isCountingOnMe);
    }

    /**
     * Returns the default both when the key is absent and when its value is JSON null, because
     * getAsString is only called after both checks pass.
     */
    private static String getStringSafe(JsonObject json, String key, String defaultValue) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : defaultValue;
    }

    public LegacyContact(String linkId, String memberId, String name, String email, int trustLevel, boolean isCountingOnMe) {
        this.linkId = linkId;
        this.memberId = memberId;
        this.name = name;
        this.email = email;
        this.trustLevel = ContactTrustLevel.findForInt(trustLevel);
        this.isCountingOnMe = isCountingOnMe;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public ContactTrustLevel getTrustLevel() {
        return trustLevel;
    }

    public boolean isCountingOnMe() {
        return isCountingOnMe;
    }

    public enum ContactTrustLevel {
        NOT_TRUSTED(0), ONE_WAY_TRUST(1), TRUSTED(2);

        public final int id;

        ContactTrustLevel(int id) {
            this.id = id;
        }

        /**
         * Linear scan over the three values; an id outside 0 to 2, such as 5, yields null, so
         * getTrustLevel can return null.
         */
        static ContactTrustLevel findForInt(int i) {
            for (ContactTrustLevel contactTrustLevel : values())
                if (contactTrustLevel.id == i)
                    return contactTrustLevel;
            return null;
        }
    }
}
