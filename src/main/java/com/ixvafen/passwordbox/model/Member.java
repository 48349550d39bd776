/*
 * Account data deserialized by Gson from JSON in one step, with keys matched by SerializedName or,
 * where none is given, by field name. Two values are derived on demand. Derivation rules are
 * parsed lazily from the "dr" string and cached. The cohort may arrive as a JSON object or as a
 * string, and is returned as a string.
 */
package com.ixvafen.passwordbox.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.ixvafen.passwordbox.tools.PBLog;

import org.json.JSONException;

public class Member {

    private static final String TAG = Member.class.getSimpleName();

    @SerializedName("id")
    private long id;

    @SerializedName("public_key")
    private String publicKey;

    @SerializedName("private_key")
    private String privateKey;

    private String k_kek, salt, email;

    private Object cohort;

    private Plan plan;

    @SerializedName("email_verification")
    private EmailVerification emailVerification;

    public static Member buildMemberFromJSON(String json) {
        return new Gson().fromJson(json, Member.class);
    }



    @SerializedName("fullname")
    private String name;
    @SerializedName("awarded_allowance")
    private int passwordsGranted;
    @SerializedName("assets_limit")
    private int assetsLimit;

    @SerializedName("dr")
    private String dr;

    private DerivationRules derivationRules;


    /**
     * The result is kept only once parsing succeeds; on JSONException the error is logged, null is
     * returned, and the next call tries parsing again because the field is still null.
     */
    public DerivationRules getDerivationRules() {
        if (derivationRules == null) {
            try {
                derivationRules = DerivationRules.buildDerivationRulesFromJSON(dr);
            } catch (JSONException e) {
                PBLog.a(e);
            }
        }
        return derivationRules;
    }

    public long getId() {
        return id;
    }

    public String getCohortString() {
        // Gson stores an untyped JSON object as a LinkedTreeMap, so it is re-serialized to JSON
        // text; a JSON string is returned as is, and any other value, including null, gives an
        // empty string.
        if (cohort instanceof LinkedTreeMap) return new Gson().toJsonTree(cohort).toString();
        if (cohort instanceof String) return (String) cohort;
        return "";
    }

    public String getK_kek() {
        return k_kek;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSalt() {
        return salt;
    }

    public Plan getPlan() {
        return plan;
    }

    public String getEmail() {
        return email;
    }


    public int getAssetsLimit() {
        return assetsLimit;
    }


    public boolean isEmailVerified() {
        return emailVerification.verifiedAt != null;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getName() {
        return name;
    }
    public int getPasswordsGranted() {
        return passwordsGranted;
    }

    static class EmailVerification {
        @SerializedName("verified_at")
        String verifiedAt;

        private EmailVerification() {}
    }
}
