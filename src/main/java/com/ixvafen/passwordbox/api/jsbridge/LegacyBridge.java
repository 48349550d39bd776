package com.ixvafen.passwordbox.api.jsbridge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.model.Contact;
import com.ixvafen.passwordbox.model.LegacyContact;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.tools.PBLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Digital legacy through the background page: the people the member trusts with their data (heirs)
 * and the people who trust the member. Handlers are called on the bridge's thread.
 * <p/>
 * Messages:
 * <ul>
 * <li>"getLegacyContacts" {} answered by [{status, contacts:[{id, member_id, name, email,
 * trustLevel (0 not trusted, 1 one-way/pending, 2 trusted), isCountingOnMe}]}]; a contact with
 * isCountingOnMe trusts the member, the others are trusted by the member; id is the link id.</li>
 * <li>"createBequeathLink" {target:[emails]}, "resendInvitation" {link_id} and
 * "deleteBequeathLink" {link_id}, each answered by [{status, message}], 0 meaning done.</li>
 * </ul>
 */
public class LegacyBridge extends BaseBridge {

    public LegacyBridge(PasswordBoxApplicationSupport support) {
        super(support);
    }

    /**
     * The legacy contacts, by link id (or member id when there is no link).
     */
    public static class ContactCallResults {
        private final Map<String, LegacyContact> trustedContacts = new LinkedHashMap<String, LegacyContact>();
        private final Map<String, LegacyContact> trustingContacts = new LinkedHashMap<String, LegacyContact>();

        /**
         * @return the people the member trusts
         */
        public Map<String, LegacyContact> getTrustedContacts() {
            return trustedContacts;
        }

        /**
         * @return the people who trust the member
         */
        public Map<String, LegacyContact> getTrustingContacts() {
            return trustingContacts;
        }
    }

    public interface ContactCallResultsHandler {
        void handle(ContactCallResults results);
    }

    /**
     * Outcome of a change: status 0 when done, with the message of the background page.
     */
    public static class CallResults {
        private final int status;
        private final String message;

        CallResults(int status, String message) {
            this.status = status;
            this.message = message;
        }

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface CallResultsHandler {
        void handle(CallResults results);
    }

    public void fetchContacts(final ContactCallResultsHandler handler) {
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg("getLegacyContacts", new HashMap<String, Object>()), bridge.getFgSender(),
                new SimpleAbstractCallback(parentKey, "onGetLegacyContacts") {
                    @Override
                    public void executeCallback(String data) {
                        ContactCallResults results = new ContactCallResults();
                        try {
                            JsonObject reply = new JsonParser().parse(data).getAsJsonArray().get(0).getAsJsonObject();
                            JsonArray contacts = reply.has("contacts") ? reply.getAsJsonArray("contacts") : new JsonArray();
                            for (JsonElement element : contacts) {
                                LegacyContact contact = LegacyContact.buildFromJsonObject(element.getAsJsonObject());
                                String key = contact.getLinkId() != null ? contact.getLinkId() : contact.getMemberId();
                                if (contact.isCountingOnMe()) {
                                    results.trustingContacts.put(key, contact);
                                } else {
                                    results.trustedContacts.put(key, contact);
                                }
                            }
                        } catch (RuntimeException e) {
                            // An unreadable reply shows as no contact.
                            PBLog.logException(e);
                        }
                        handler.handle(results);
                    }
                });
    }

    /**
     * Invites the given people to be trusted with the member's data.
     */
    public void createBequeathLink(String[] emails, CallResultsHandler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("target", new JSONArray(Arrays.asList(emails)));
        send("createBequeathLink", params, handler);
    }

    /**
     * Sends the invitation of a pending trusted person again.
     */
    public void resendInvitation(int linkId, CallResultsHandler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("link_id", linkId);
        send("resendInvitation", params, handler);
    }

    /**
     * Revokes a trusted person, or cancels a pending invitation.
     */
    public void deleteBequeathLink(int linkId, CallResultsHandler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("link_id", linkId);
        send("deleteBequeathLink", params, handler);
    }

    private void send(String function, Map<String, Object> params, final CallResultsHandler handler) {
        bridge.nativeToBg(JavascriptBridgeImpl.createJSONMsg(function, params), bridge.getFgSender(),
                new SimpleAbstractCallback(parentKey, "on" + function) {
                    @Override
                    public void executeCallback(String data) {
                        int status = 1;
                        String message = "";
                        try {
                            JsonObject reply = new JsonParser().parse(data).getAsJsonArray().get(0).getAsJsonObject();
                            if (reply.has("status")) {
                                status = reply.get("status").getAsInt();
                            }
                            if (reply.has("message") && !reply.get("message").isJsonNull()) {
                                message = reply.get("message").getAsString();
                            }
                        } catch (RuntimeException e) {
                            PBLog.logException(e);
                            message = String.valueOf(e.getMessage());
                        }
                        handler.handle(new CallResults(status, message));
                    }
                });
    }

    /**
     * @return the people the member trusts, as sharees: confirmed once they accepted (TRUSTED)
     */
    public static ArrayList<Sharee> prepareTrustedList(ContactCallResults results) {
        return toSharees(results.getTrustedContacts());
    }

    /**
     * @return the people who trust the member, as sharees: confirmed once accepted (TRUSTED)
     */
    public static ArrayList<Sharee> prepareTrustingList(ContactCallResults results) {
        return toSharees(results.getTrustingContacts());
    }

    private static ArrayList<Sharee> toSharees(Map<String, LegacyContact> contacts) {
        ArrayList<Sharee> sharees = new ArrayList<Sharee>();
        for (LegacyContact contact : contacts.values()) {
            Contact shareeContact = new Contact(parseLong(contact.getMemberId()), (int) parseLong(contact.getLinkId()), contact.getName(), contact.getEmail());
            sharees.add(new Sharee(contact.getTrustLevel() == LegacyContact.ContactTrustLevel.TRUSTED, false, shareeContact));
        }
        return sharees;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
