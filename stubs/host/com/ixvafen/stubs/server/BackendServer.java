/*
 * Stand-in for the backend REST API (the /api/0/... calls of com.ixvafen.api.v0.PBWebService) and the
 * 1-Tap catalogue and feedback servers, written for this project because the real ones can't be had here. One HTTP server on 127.0.0.1, data in
 * memory, doing the work of each call the code makes. It runs on a free port; the passwordbox.server
 * property (com.ixvafen.api.v0.network.ServerSetting) points the code's hosts at it.
 */
package com.ixvafen.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Members sign up and log in with the authentication token the client derives; each login opens a
 * session, named by the {@code _pwdbox_session} cookie, with its own CSRF token that every call other
 * than a GET must send as X-CSRF-Token. Assets, documents and secrets belong to the member who created
 * them. A contact added by a member is an invitation to the other member; once accepted, that member
 * gets a contact back, and sees the assets shared through secrets on the contact.
 * <p>
 * For the app's background page also: remember-me tokens that open a session again, legacy links
 * (the heirs a member names, accepted like invitations), referrals (members who signed up with a
 * member's referral code), rewards earned by the intents a member sends, and the mails and
 * feedback the members ask for, kept as records that tests can read ({@link #records(String)}); a
 * verification mail holds a link, served here, that verifies the member's email when opened.
 * <p>
 * For the 1-Tap autofiller: the catalogue of app screen signatures and site login pages the OTA
 * update fetches (published with {@link #publishSignature} and {@link #publishAssetMobileUrl}),
 * and the flags and support requests sent on it.
 */
public final class BackendServer {

    private static final String SESSION_COOKIE = "_pwdbox_session";
    private static final Pattern SESSION = Pattern.compile("(?:^|;)\\s*" + SESSION_COOKIE + "=([^;]*)");
    private static final DateTimeFormatter ISO_8601 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
            .withZone(ZoneOffset.UTC);
    /** Fields sent as booleans: the client writes them as 1/0, a page may write true/false. */
    private static final String[] BOOLEANS = {"shared", "visible", "confirmed"};
    private static final String PENDING = "pending";
    private static final String ACCEPTED = "accepted";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();

    // The data, guarded by this. Records carry ids from one counter.
    private long lastId;
    private final Map<Long, Member> members = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Long, Row> assets = new LinkedHashMap<>();
    private final Map<Long, Row> documents = new LinkedHashMap<>();
    private final Map<Long, Row> secrets = new LinkedHashMap<>();
    private final Map<Long, Row> contacts = new LinkedHashMap<>();
    private final Map<Long, Row> legacyLinks = new LinkedHashMap<>();
    /** Remember-me token → member id. */
    private final Map<String, Long> rememberTokens = new HashMap<>();
    /** The token of each verification link mailed → member id. */
    private final Map<String, Long> verificationLinks = new HashMap<>();
    /** Feedback, verification and sync-link mails, by kind. */
    private final Map<String, JsonArray> records = new HashMap<>();
    /** The 1-Tap catalogue: app screen signatures and the login pages of sites, as published. */
    private final List<JsonObject> signatures = new ArrayList<>();
    private final List<JsonObject> assetMobileUrls = new ArrayList<>();

    /** Starts a server on 127.0.0.1 and a free port. */
    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    private BackendServer() throws IOException {
        open("POST", "/api/0/members", this::createMember);
        open("POST", "/api/0/api_login", this::login);
        open("GET", "/api/0/validate_email", this::validateEmail);
        on("GET", "/api/0/api_logout", this::logout);
        on("GET", "/api/0/members/(\\d+)", c -> ok(ownMember(c).json));
        on("PUT", "/api/0/members/(\\d+)", this::updateMember);
        on("GET", "/api/0/members/(\\d+)/last_data_update", this::lastDataUpdate);

        on("GET", "/api/0/assets", this::assets);
        on("POST", "/api/0/assets", c -> create(assets, c, owned(c)));
        on("GET", "/api/0/assets/(\\d+)", this::asset);
        on("PUT", "/api/0/assets/(\\d+)", c -> update(assets, c));
        on("DELETE", "/api/0/assets/(\\d+)", this::deleteAsset);

        on("GET", "/api/0/documents", c -> ok(list(documents, c.member)));
        on("POST", "/api/0/documents", c -> create(documents, c, owned(c)));
        on("PUT", "/api/0/documents/(\\d+)", c -> update(documents, c));
        on("DELETE", "/api/0/documents/(\\d+)", c -> delete(documents, c));

        on("GET", "/api/0/secrets", c -> ok(list(secrets, c.member)));
        on("POST", "/api/0/secrets", this::createSecret);
        on("PUT", "/api/0/secrets/(\\d+)", c -> update(secrets, c, "asset_id", "contact_id"));
        on("DELETE", "/api/0/secrets/(\\d+)", c -> delete(secrets, c));

        on("GET", "/api/0/contacts", c -> ok(list(contacts, c.member)));
        on("GET", "/api/0/contacts/keys", this::contactKey);
        on("POST", "/api/0/contacts", this::addContact);
        on("GET", "/api/0/contacts/(\\d+)/resend", this::resendInvitation);
        on("GET", "/api/0/invitations/index", c -> ok(invitations(c.member, PENDING)));
        on("GET", "/api/0/invitations/accepted", c -> ok(invitations(c.member, ACCEPTED)));
        on("POST", "/api/0/invitations/update", this::acceptInvitation);

        on("GET", "/api/0/blocked_items", c -> ok(c.member.blockedItems));

        on("POST", "/api/0/invitations/decline", this::declineInvitation);
        on("POST", "/api/0/remember_tokens", this::rememberToken);
        on("DELETE", "/api/0/remember_tokens/([0-9a-f]+)", this::forgetToken);
        open("POST", "/api/0/remember_login", this::rememberedLogin);
        on("GET", "/api/0/legacy_links", this::legacyLinks);
        on("POST", "/api/0/legacy_links", this::createLegacyLink);
        on("GET", "/api/0/legacy_links/(\\d+)/resend", this::resendLegacyInvitation);
        on("DELETE", "/api/0/legacy_links/(\\d+)", c -> delete(legacyLinks, c));
        on("GET", "/api/0/referrals", this::referrals);
        on("GET", "/api/0/referrals/(\\d+)/resend", this::resendReferral);
        on("GET", "/api/0/rewards", c -> ok(rewards(c.member)));
        on("POST", "/api/0/intents", this::intent);
        on("POST", "/api/0/contact_us", c -> new Reply(201, status(record("feedback", c, c.json()))));
        on("GET", "/api/0/resend_verification_email", this::verificationEmail);
        on("POST", "/api/0/sync_link", c -> new Reply(201, status(record("sync_link", c, new JsonObject()))));

        // the kill switch the app fetches at its start: no session
        open("GET", "/api/0/kill_switch", this::killSwitch);

        // the 1-Tap catalogue (OTA update) and the feedback on it: no session
        open("POST", "/signatures/simple/batchedSearch", this::searchSimpleSignatures);
        open("POST", "/assetMobileUrls/dated/all", this::datedAssetMobileUrls);
        open("PUT", "/signature/flag", c -> signatureFeedback("signature_flag", c));
        open("PUT", "/signature/request", c -> signatureFeedback("signature_request", c));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "BackendServer");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.createContext("/site/", this::site);
        http.createContext("/verify_email/", this::verifyEmailLink);
        http.start();
    }

    /** The base URL, for the passwordbox.server property. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    //region Members and sessions

    private Reply createMember(Call c) {
        Map<String, String> form = c.form();
        String email = normalized(required(form, "member[email]"));
        if (memberWithEmail(email) != null) {
            throw new Failure(422, "email", "has already been taken");
        }
        JsonObject rules = new JsonObject();
        rules.addProperty("iterations", Integer.parseInt(required(form, "member[derivation_attributes][rules][iterations]")));
        rules.addProperty("client_iterations",
                Integer.parseInt(required(form, "member[derivation_attributes][rules][client_iterations]")));
        rules.addProperty("algo", required(form, "member[derivation_attributes][rules][algo]"));

        Member member = new Member(++lastId, required(form, "member[password]"));
        member.json.addProperty("id", member.id);
        member.json.addProperty("email", email);
        member.json.addProperty("fullname", form.get("member[fullname]"));
        member.json.addProperty("cohort", form.get("member[cohort]"));
        for (String key : new String[]{"salt", "k_kek", "public_key", "private_key"}) {
            member.json.addProperty(key, required(form, "member[" + key + "]"));
        }
        member.json.addProperty("dr", rules.toString());
        JsonObject plan = new JsonObject();
        plan.addProperty("name", "free-trial-25");
        member.json.add("plan", plan);
        member.json.addProperty("assets_limit", 25);
        member.json.addProperty("awarded_allowance", 0);
        JsonObject verification = new JsonObject();
        verification.add("verified_at", JsonNull.INSTANCE);
        member.json.add("email_verification", verification);
        JsonObject referralUrls = new JsonObject();
        referralUrls.addProperty("short", url() + "/r/" + member.id);
        referralUrls.addProperty("long", url() + "/referrals/" + member.id);
        member.json.add("referral_urls", referralUrls);
        members.put(member.id, member);
        return newSession(member, 201);
    }

    /**
     * 200 when a new member can sign up with the address; otherwise 422 with an "error" text, the
     * one the app tells apart for an address that is not an email.
     */
    private Reply validateEmail(Call c) {
        String email = normalized(c.query().getOrDefault("email", ""));
        JsonObject error = new JsonObject();
        if (!EMAIL.matcher(email).matches()) {
            error.addProperty("error", "Please enter a valid email.");
        } else if (memberWithEmail(email) != null) {
            error.addProperty("error", "Email has already been taken.");
        } else {
            return ok(new JsonObject());
        }
        return new Reply(422, error);
    }

    private Reply login(Call c) {
        Map<String, String> form = c.form();
        Member member = memberWithEmail(normalized(form.getOrDefault("member[email]", "")));
        if (member == null || !member.authenticationToken.equals(form.get("member[password]"))) {
            throw new Failure(401, "base", "invalid email or password");
        }
        return newSession(member, 200);
    }

    /** Opens a session: its token goes in the cookie, its CSRF token in the member JSON. */
    private Reply newSession(Member member, int status) {
        Session session = new Session(member.id, randomHex());
        String token = randomHex();
        sessions.put(token, session);
        JsonObject json = copy(member.json);
        json.addProperty("csrf", session.csrf);
        return new Reply(status, json).session(token);
    }

    private Reply logout(Call c) {
        sessions.remove(c.sessionToken);
        Reply reply = ok(status("logged out"));
        reply.cookie = SESSION_COOKIE + "=; path=/; Max-Age=0; HttpOnly";
        return reply;
    }

    private Member ownMember(Call c) {
        if (c.id() != c.member.id) {
            throw new Failure(404, "member", "not found");
        }
        return c.member;
    }

    /** A "password" sent is the new authentication token (a change of the master password). */
    private Reply updateMember(Call c) {
        Member member = ownMember(c);
        JsonObject changes = c.json();
        if (changes.has("password")) {
            member.authenticationToken = changes.remove("password").getAsString();
            rememberTokens.values().removeIf(id -> id == member.id);
        }
        changes.remove("id");
        changes.remove("csrf");
        changes.remove("dr");
        if (changes.has("email")) {
            String email = normalized(changes.get("email").getAsString());
            Member other = memberWithEmail(email);
            if (other != null && other != member) {
                throw new Failure(422, "email", "has already been taken");
            }
            changes.addProperty("email", email);
        }
        merge(member.json, changes);
        member.touch();
        return ok(member.json);
    }

    /** Also sends the session cookie again, as the client takes its session from this answer. */
    private Reply lastDataUpdate(Call c) {
        JsonObject json = new JsonObject();
        json.addProperty("last_data_update", ISO_8601.format(ownMember(c).lastDataUpdate));
        return ok(json).session(c.sessionToken);
    }

    private Member memberWithEmail(String email) {
        for (Member member : members.values()) {
            if (member.json.get("email").getAsString().equals(email)) {
                return member;
            }
        }
        return null;
    }

    //endregion

    //region Records of one member: assets, documents, secrets

    private static JsonArray list(Map<Long, Row> table, Member member) {
        JsonArray array = new JsonArray();
        for (Row row : table.values()) {
            if (row.owner == member.id) {
                array.add(row.json);
            }
        }
        return array;
    }

    /** The JSON sent, as a record of the member. */
    private static JsonObject owned(Call c) {
        JsonObject json = c.json();
        json.addProperty("member_id", c.member.id);
        return json;
    }

    private Reply create(Map<Long, Row> table, Call c, JsonObject json) {
        return new Reply(201, insert(table, c.member, json).json);
    }

    private Row insert(Map<Long, Row> table, Member owner, JsonObject json) {
        long id = ++lastId;
        json.addProperty("id", id);
        Row row = new Row(owner.id, booleans(json));
        table.put(id, row);
        owner.touch();
        return row;
    }

    private static Row own(Map<Long, Row> table, Call c) {
        Row row = table.get(c.id());
        if (row == null || row.owner != c.member.id) {
            throw new Failure(404, "id", "not found");
        }
        return row;
    }

    /** Changes the fields sent, but for the id, the owner and the given fields. */
    private Reply update(Map<Long, Row> table, Call c, String... fixed) {
        Row row = own(table, c);
        JsonObject changes = c.json();
        changes.remove("id");
        changes.remove("member_id");
        for (String name : fixed) {
            changes.remove(name);
        }
        merge(row.json, booleans(changes));
        c.member.touch();
        return ok(row.json);
    }

    private Reply delete(Map<Long, Row> table, Call c) {
        own(table, c);
        table.remove(c.id());
        c.member.touch();
        return new Reply(204, null);
    }

    private Reply deleteAsset(Call c) {
        Reply reply = delete(assets, c);
        secrets.values().removeIf(secret -> number(secret.json, "asset_id") == c.id());
        return reply;
    }

    private Reply assets(Call c) {
        JsonArray array = list(assets, c.member);
        array.addAll(sharedAssets(c.member));
        return ok(array);
    }

    private Reply asset(Call c) {
        Row row = assets.get(c.id());
        if (row != null && row.owner == c.member.id) {
            return ok(row.json);
        }
        for (JsonElement shared : sharedAssets(c.member)) {
            if (number(shared.getAsJsonObject(), "id") == c.id()) {
                return ok(shared);
            }
        }
        throw new Failure(404, "id", "not found");
    }

    /** A secret names an asset and, when it shares it, the owner's contact for the recipient. */
    private Reply createSecret(Call c) {
        JsonObject json = c.json();
        Row asset = assets.get(number(json, "asset_id"));
        if (asset == null || asset.owner != c.member.id) {
            throw new Failure(422, "asset_id", "is not one of your assets");
        }
        if (json.has("contact_id") && !json.get("contact_id").isJsonNull()) {
            Row contact = contacts.get(number(json, "contact_id"));
            if (contact == null || contact.owner != c.member.id) {
                throw new Failure(422, "contact_id", "is not one of your contacts");
            }
        }
        return create(secrets, c, json);
    }

    /**
     * The assets shared with the member by the contacts whose invitation it accepted: the owner's
     * asset without its own keys, with the owner as member_id and the secret's crypted_key as password.
     */
    private JsonArray sharedAssets(Member member) {
        JsonArray shared = new JsonArray();
        for (Row secret : secrets.values()) {
            Row asset = assets.get(number(secret.json, "asset_id"));
            Row contact = contacts.get(number(secret.json, "contact_id"));
            if (asset == null || contact == null || !ACCEPTED.equals(contact.invitation)
                    || number(contact.json, "member_id") != member.id
                    || !flag(secret.json, "shared") || !flag(secret.json, "visible")) {
                continue;
            }
            JsonObject view = copy(asset.json);
            view.remove("password_k");
            view.remove("memo_k");
            view.addProperty("member_id", asset.owner);
            view.add("password", secret.json.get("crypted_key"));
            shared.add(view);
        }
        return shared;
    }

    //endregion

    //region Contacts and invitations

    private Reply contactKey(Call c) {
        String email = c.query().get("q");
        Member member = email == null ? null : memberWithEmail(normalized(email));
        if (member == null) {
            throw new Failure(404, "q", "no member with this email");
        }
        JsonObject json = new JsonObject();
        json.addProperty("member_id", member.id);
        json.add("email", member.json.get("email"));
        json.add("public_key", member.json.get("public_key"));
        return ok(json);
    }

    /** Adds the member (by member_id or email) as a contact and invites it. */
    private Reply addContact(Call c) {
        JsonObject sent = c.json();
        Member other = sent.has("member_id") ? members.get(number(sent, "member_id"))
                : sent.has("email") ? memberWithEmail(normalized(sent.get("email").getAsString())) : null;
        if (other == null) {
            throw new Failure(404, "email", "no member with this email");
        }
        if (other == c.member || contactOf(c.member, other.id) != null) {
            throw new Failure(422, "email", "is already a contact");
        }
        Row contact = insert(contacts, c.member, contactJson(other, sent.get("secret_member_k"), sent.get("secret_contact_pub")));
        contact.invitation = PENDING;
        contact.json.addProperty("confirmed", false);
        return new Reply(201, contact.json);
    }

    private JsonObject contactJson(Member other, JsonElement secretMemberK, JsonElement secretContactPub) {
        JsonObject json = new JsonObject();
        json.addProperty("member_id", other.id);
        json.add("email", other.json.get("email"));
        json.add("fullname", other.json.get("fullname"));
        json.add("public_key", other.json.get("public_key"));
        json.add("secret_member_k", secretMemberK);
        json.add("secret_contact_pub", secretContactPub);
        return json;
    }

    private Row contactOf(Member owner, long memberId) {
        for (Row row : contacts.values()) {
            if (row.owner == owner.id && number(row.json, "member_id") == memberId) {
                return row;
            }
        }
        return null;
    }

    private Reply resendInvitation(Call c) {
        Row contact = own(contacts, c);
        if (!PENDING.equals(contact.invitation)) {
            throw new Failure(422, "id", "has no pending invitation");
        }
        return ok(status("sent"));
    }

    /**
     * The invitations to the member in the given state, those to share and those to be an heir
     * (legacy true); member_id is the member who invited.
     */
    private JsonArray invitations(Member member, String state) {
        JsonArray array = new JsonArray();
        for (Map<Long, Row> table : List.of(contacts, legacyLinks)) {
            for (Row row : table.values()) {
                if (state.equals(row.invitation) && number(row.json, "member_id") == member.id) {
                    JsonObject json = new JsonObject();
                    json.add("id", row.json.get("id"));
                    json.addProperty("member_id", row.owner);
                    json.add("email", members.get(row.owner).json.get("email"));
                    json.add("fullname", members.get(row.owner).json.get("fullname"));
                    json.addProperty("legacy", table == legacyLinks);
                    array.add(json);
                }
            }
        }
        return array;
    }

    /**
     * Accepts the invitation of member_id. The member gets that inviter as a contact, carrying the
     * one-time key the inviter wrapped to the member's public key (secret_contact_pub).
     */
    private Reply acceptInvitation(Call c) {
        Member inviter = inviter(c);
        Row link = pending(legacyLinks, inviter, c.member);
        Row invitation = pending(contacts, inviter, c.member);
        if (invitation == null && link == null) {
            throw new Failure(404, "member_id", "no pending invitation from this member");
        }
        if (link != null) {
            link.invitation = ACCEPTED;
        }
        if (invitation == null) {
            return ok(status("accepted"));
        }
        invitation.invitation = ACCEPTED;
        invitation.json.addProperty("confirmed", true);
        if (contactOf(c.member, inviter.id) == null) {
            insert(contacts, c.member, contactJson(inviter, null, invitation.json.get("secret_contact_pub")))
                    .json.addProperty("confirmed", true);
        }
        inviter.touch();
        return ok(status("accepted"));
    }

    /** Turns down the pending invitations of member_id: the inviter's contact or link goes. */
    private Reply declineInvitation(Call c) {
        Member inviter = inviter(c);
        Row link = pending(legacyLinks, inviter, c.member);
        Row invitation = pending(contacts, inviter, c.member);
        if (invitation == null && link == null) {
            throw new Failure(404, "member_id", "no pending invitation from this member");
        }
        contacts.values().remove(invitation);
        legacyLinks.values().remove(link);
        inviter.touch();
        return ok(status("declined"));
    }

    private Member inviter(Call c) {
        String inviterId = c.form().get("member_id");
        return inviterId == null || !inviterId.matches("\\d+") ? null : members.get(Long.parseLong(inviterId));
    }

    /** The pending invitation (contact or legacy link) of the inviter to the member, or null. */
    private static Row pending(Map<Long, Row> table, Member inviter, Member member) {
        for (Row row : table.values()) {
            if (inviter != null && row.owner == inviter.id && number(row.json, "member_id") == member.id
                    && PENDING.equals(row.invitation)) {
                return row;
            }
        }
        return null;
    }

    //endregion

    //region Remember-me, legacy links, referrals, rewards, mails

    /** A token that opens a session of the member again, until it is forgotten or the password changes. */
    private Reply rememberToken(Call c) {
        String token = randomHex();
        rememberTokens.put(token, c.member.id);
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        return new Reply(201, json);
    }

    private Reply forgetToken(Call c) {
        Long memberId = rememberTokens.get(c.path.group(1));
        if (memberId == null || memberId != c.member.id) {
            throw new Failure(404, "token", "not found");
        }
        rememberTokens.remove(c.path.group(1));
        return new Reply(204, null);
    }

    /** Form email and token: a new session, as api_login opens one. */
    private Reply rememberedLogin(Call c) {
        Map<String, String> form = c.form();
        Long memberId = rememberTokens.get(form.getOrDefault("token", ""));
        Member member = memberId == null ? null : members.get(memberId);
        if (member == null || !member.json.get("email").getAsString().equals(normalized(form.getOrDefault("email", "")))) {
            throw new Failure(401, "base", "invalid remember-me token");
        }
        return newSession(member, 200);
    }

    /** The links the member made (its heirs) and those naming it, with the other member's name. */
    private Reply legacyLinks(Call c) {
        JsonArray trusted = new JsonArray();
        JsonArray trusting = new JsonArray();
        for (Row row : legacyLinks.values()) {
            long heir = number(row.json, "member_id");
            if (row.owner == c.member.id || heir == c.member.id) {
                JsonObject json = copy(row.json);
                json.addProperty("state", row.invitation);
                Member other = members.get(row.owner == c.member.id ? heir : row.owner);
                json.add("fullname", other == null ? JsonNull.INSTANCE : other.json.get("fullname"));
                if (row.owner == c.member.id) {
                    trusted.add(json);
                } else {
                    json.addProperty("member_id", row.owner);
                    json.add("email", other.json.get("email"));
                    trusting.add(json);
                }
            }
        }
        JsonObject json = new JsonObject();
        json.add("trusted", trusted);
        json.add("trusting", trusting);
        return ok(json);
    }

    /** Names an heir by email (a member or not yet one), invited until it accepts. */
    private Reply createLegacyLink(Call c) {
        JsonObject sent = c.json();
        String email = sent.has("email") ? normalized(sent.get("email").getAsString()) : "";
        if (!EMAIL.matcher(email).matches()) {
            throw new Failure(422, "email", "is not an email");
        }
        for (Row row : legacyLinks.values()) {
            if (row.owner == c.member.id && row.json.get("email").getAsString().equals(email)) {
                throw new Failure(422, "email", "is already an heir");
            }
        }
        Member heir = memberWithEmail(email);
        if (heir == c.member) {
            throw new Failure(422, "email", "is your own");
        }
        JsonObject json = new JsonObject();
        json.addProperty("email", email);
        json.add("member_id", heir == null ? JsonNull.INSTANCE : new JsonPrimitive(heir.id));
        Row link = insert(legacyLinks, c.member, json);
        link.invitation = PENDING;
        record("legacy_invitation", c, to(json));
        return new Reply(201, link.json);
    }

    private Reply resendLegacyInvitation(Call c) {
        Row link = own(legacyLinks, c);
        if (!PENDING.equals(link.invitation)) {
            throw new Failure(422, "id", "has no pending invitation");
        }
        return ok(status(record("legacy_invitation", c, to(link.json))));
    }

    /** The members who signed up with the member's referral code (their cohort's "referrer"). */
    private Reply referrals(Call c) {
        JsonArray completed = new JsonArray();
        for (Member member : members.values()) {
            if (referrer(member) == c.member.id) {
                JsonObject json = new JsonObject();
                json.addProperty("id", member.id);
                json.add("fullname", member.json.get("fullname"));
                json.add("email", member.json.get("email"));
                completed.add(json);
            }
        }
        JsonObject json = new JsonObject();
        json.add("completed", completed);
        json.add("sent", new JsonArray());
        json.add("unavailable", new JsonArray());
        return ok(json);
    }

    /** Only a referral still to sign up gets its link again; the server sends no referral mails yet. */
    private Reply resendReferral(Call c) {
        Member referred = members.get(c.id());
        if (referred != null && referrer(referred) == c.member.id) {
            throw new Failure(422, "id", "has already signed up");
        }
        throw new Failure(404, "id", "no referral sent to be sent again");
    }

    private static long referrer(Member member) {
        try {
            JsonElement cohort = member.json.get("cohort");
            JsonElement referrer = cohort == null || cohort.isJsonNull() ? null
                    : new JsonParser().parse(cohort.getAsString()).getAsJsonObject().get("referrer");
            return referrer == null || referrer.isJsonNull() ? -1 : referrer.getAsLong();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Handle, intent that earns it, platform, passwords it adds. */
    private static final String[][] REWARDS = {
            {"install_on_mobile", "login_on_mobile", "mobile", "5"},
            {"install_on_desktop", "login_on_desktop", "desktop", "5"},
            {"share_password", "share_asset", "any", "5"},
            {"tell_friends", "refer_someone", "any", "5"},
            {"use_legacy_locker", "assign_digital_heir", "any", "5"},
            {"rate_in_app_store", "rate_app", "mobile", "5"},
            {"share_on_facebook", "spread_love_on_facebook", "any", "5"},
            {"share_on_twitter", "spread_love_on_twitter", "any", "5"},
    };

    private static JsonArray rewards(Member member) {
        JsonArray array = new JsonArray();
        for (String[] reward : REWARDS) {
            int events = member.intents.getOrDefault(reward[1], 0);
            JsonObject json = new JsonObject();
            json.addProperty("handle", reward[0]);
            json.addProperty("state", events > 0 ? "completed" : "available");
            json.addProperty("platform", reward[2]);
            json.addProperty("adjustment_value", Integer.parseInt(reward[3]));
            json.addProperty("award_count", events > 0 ? 1 : 0);
            json.addProperty("event_count", events);
            array.add(json);
        }
        return array;
    }

    /** Counts the intent; the first one of a reward adds its passwords to the member's allowance. */
    private Reply intent(Call c) {
        String event = c.json().get("event").getAsString();
        for (String[] reward : REWARDS) {
            if (reward[1].equals(event)) {
                int events = c.member.intents.merge(event, 1, Integer::sum);
                if (events == 1) {
                    int adjustment = Integer.parseInt(reward[3]);
                    for (String field : new String[]{"assets_limit", "awarded_allowance"}) {
                        c.member.json.addProperty(field, c.member.json.get(field).getAsInt() + adjustment);
                    }
                    c.member.touch();
                }
                return new Reply(201, status("counted"));
            }
        }
        throw new Failure(422, "event", "is not an intent of a reward");
    }

    /** Keeps what a member asked to send (a mail or feedback), with the member's id and email. */
    private String record(String kind, Call c, JsonObject data) {
        data.addProperty("member_id", c.member.id);
        data.add("email", c.member.json.get("email"));
        data.addProperty("at", ISO_8601.format(Instant.now()));
        records.computeIfAbsent(kind, k -> new JsonArray()).add(data);
        return "sent";
    }

    /**
     * Mails the member a link that verifies the email when opened (GET /verify_email/TOKEN, served
     * by {@link #verifyEmailLink}); the mail is printed, as there is no mail server, and the link is
     * kept in the passwordbox.server.mailed property for the start's typed text.
     */
    private Reply verificationEmail(Call c) {
        String token = randomHex();
        verificationLinks.put(token, c.member.id);
        String link = url() + "/verify_email/" + token;
        JsonObject mail = new JsonObject();
        mail.addProperty("link", link);
        record("verification_email", c, mail);
        System.out.println("stand-in backend mailed " + c.member.json.get("email").getAsString()
                + " the link that verifies the email: " + link);
        System.setProperty("passwordbox.server.mailed", link);
        return ok(status("sent"));
    }

    private static JsonObject to(JsonObject link) {
        JsonObject json = new JsonObject();
        json.add("to", link.get("email"));
        return json;
    }

    /**
     * What the members asked the server to send, oldest first: "feedback", "verification_email",
     * "sync_link", "legacy_invitation"; the logins posted to the site's page, "site_login"; and the 1-Tap feedback, "signature_flag" and
     * "signature_request" (packageName, versionCode, distinctId, jsonNote). Each record holds the sender's member_id and email, at, and
     * what was sent (feedback: type and message; an heir's invitation: to; a verification mail: link).
     */
    public synchronized JsonArray records(String kind) {
        JsonArray copy = new JsonArray();
        JsonArray kept = records.get(kind);
        if (kept != null) {
            copy.addAll(kept);
        }
        return copy;
    }

    /** The assets of the member with the email, as kept (name, url, domain, login, password_k, settings). */
    public synchronized JsonArray assetsOf(String email) {
        JsonArray copy = new JsonArray();
        for (JsonElement asset : list(assets, memberWithEmail(normalized(email)))) {
            copy.add(copy(asset.getAsJsonObject()));
        }
        return copy;
    }

    /** The oldest app version still supported ("1.0" unless a test sets it); the app can be upgraded. */
    private String minimumVersion = "1.0";

    private synchronized Reply killSwitch(Call c) {
        JsonObject json = new JsonObject();
        json.addProperty("min_version", minimumVersion);
        json.addProperty("upgradeable", 1);
        return ok(json);
    }

    /** Sets the oldest app version the kill switch lets run. */
    public synchronized void setMinimumVersion(String version) {
        minimumVersion = version;
    }

    /** The member followed the link of the verification mail. */
    public synchronized void verifyEmail(String email) {
        Member member = memberWithEmail(normalized(email));
        member.json.getAsJsonObject("email_verification").addProperty("verified_at", ISO_8601.format(Instant.now()));
        member.touch();
    }

    /**
     * The link of a verification mail, opened (no session): the email of the member it was mailed to
     * is verified, and a page says so.
     */
    private void verifyEmailLink(HttpExchange exchange) throws IOException {
        try {
            String html = "<!DOCTYPE html><html><head><title>Email verified</title></head><body><p>Your email is verified.</p></body></html>";
            boolean found;
            synchronized (this) {
                Long memberId = verificationLinks.get(exchange.getRequestURI().getPath().substring("/verify_email/".length()));
                found = memberId != null && members.containsKey(memberId);
                if (found) {
                    verifyEmail(members.get(memberId).json.get("email").getAsString());
                } else {
                    html = "<!DOCTYPE html><html><head><title>Not found</title></head><body><p>This link verifies no email.</p></body></html>";
                }
            }
            sendHtml(exchange, found ? 200 : 404, html);
        } finally {
            exchange.close();
        }
    }

    private static void sendHtml(HttpExchange exchange, int status, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    //endregion

    //region A plain site for the in-app browser

    /**
     * A site with a login page, for the in-app browser (no session): GET /site/login is an HTML form
     * (username, password); posting it records a "site_login" (username, password) and answers a
     * welcome page.
     */
    private void site(HttpExchange exchange) throws IOException {
        try {
            String html = "<!DOCTYPE html><html><head><title>Example site</title></head><body><h1>Sign in</h1>"
                    + "<form method=\"post\" action=\"/site/login\"><input type=\"text\" name=\"username\">"
                    + "<input type=\"password\" name=\"password\"><button type=\"submit\">Sign in</button></form></body></html>";
            boolean found = "/site/login".equals(exchange.getRequestURI().getPath());
            if (!found) {
                html = "<!DOCTYPE html><html><head><title>Not found</title></head><body></body></html>";
            } else if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = decodeForm(new Call(exchange, null).body());
                JsonObject login = new JsonObject();
                login.addProperty("username", form.get("username"));
                login.addProperty("password", form.get("password"));
                synchronized (this) {
                    records.computeIfAbsent("site_login", k -> new JsonArray()).add(login);
                }
                html = "<!DOCTYPE html><html><head><title>Welcome</title></head><body><p>Signed in as "
                        + String.valueOf(form.get("username")).replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
            }
            sendHtml(exchange, found ? 200 : 404, html);
        } finally {
            exchange.close();
        }
    }

    //endregion

    //region The 1-Tap catalogue and the feedback on it

    /**
     * Publishes an app screen signature in the catalogue (what the 1-Tap team adds): packageName,
     * versionCode, className (the screen's activity), developer, signatureHash, lengthSignature,
     * reducedContent, formTypes, assetName.
     */
    public synchronized void publishSignature(JsonObject signature) {
        signatures.add(copy(signature));
    }

    /** Publishes the login page of a site: assetName, url, creationTime, jsonNote, formTypes. */
    public synchronized void publishAssetMobileUrl(JsonObject assetMobileUrl) {
        assetMobileUrls.add(copy(assetMobileUrl));
    }

    /**
     * The signatures of the apps asked for: a JSON array of {packageName, versionCode (-1 for any),
     * distinctDeviceId}; each gets the published signatures of its package and version.
     */
    private Reply searchSimpleSignatures(Call c) {
        JsonArray found = new JsonArray();
        for (JsonElement element : new JsonParser().parse(c.body()).getAsJsonArray()) {
            JsonObject search = element.getAsJsonObject();
            String packageName = search.get("packageName").getAsString();
            long versionCode = number(search, "versionCode");
            for (JsonObject signature : signatures) {
                if (packageName.equals(signature.get("packageName").getAsString())
                        && (versionCode == -1 || versionCode == number(signature, "versionCode"))) {
                    found.add(copy(signature));
                }
            }
        }
        return ok(found);
    }

    /** The login pages published since minCreationTime (a form field, in milliseconds). */
    private Reply datedAssetMobileUrls(Call c) {
        long since = Long.parseLong(required(c.form(), "minCreationTime"));
        JsonArray found = new JsonArray();
        for (JsonObject url : assetMobileUrls) {
            if (number(url, "creationTime") >= since) {
                found.add(copy(url));
            }
        }
        return ok(found);
    }

    /** A flag on an app's 1-Tap support or a request for it, kept as a record of that kind. */
    private Reply signatureFeedback(String kind, Call c) {
        Map<String, String> form = c.form();
        JsonObject data = new JsonObject();
        data.addProperty("packageName", required(form, "packageName"));
        data.addProperty("versionCode", Integer.parseInt(required(form, "versionCode")));
        data.addProperty("distinctId", form.get("distinctId"));
        data.addProperty("jsonNote", form.get("jsonNote"));
        data.addProperty("at", ISO_8601.format(Instant.now()));
        records.computeIfAbsent(kind, k -> new JsonArray()).add(data);
        return ok(status("received"));
    }

    //endregion

    //region HTTP

    private interface Action {
        Reply run(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Action action;

        Route(String method, String path, boolean open, Action action) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.action = action;
        }
    }

    /** A call anyone may make. */
    private void open(String method, String path, Action action) {
        routes.add(new Route(method, path, true, action));
    }

    /** A call of a logged-in member: the session cookie, and the CSRF token unless it is a GET. */
    private void on(String method, String path, Action action) {
        routes.add(new Route(method, path, false, action));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Headers request = exchange.getRequestHeaders();
            Headers response = exchange.getResponseHeaders();
            String origin = request.getFirst("Origin");
            if (origin != null) {
                // a page in a WebView calls too; "null" is the origin of a file page
                response.set("Access-Control-Allow-Origin", origin);
                response.set("Access-Control-Allow-Credentials", "true");
                if ("OPTIONS".equals(exchange.getRequestMethod())) {
                    response.set("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE");
                    String headers = request.getFirst("Access-Control-Request-Headers");
                    response.set("Access-Control-Allow-Headers", headers != null ? headers : "");
                    send(exchange, new Reply(204, null));
                    return;
                }
            }
            Reply reply;
            try {
                reply = dispatch(exchange);
            } catch (Failure failure) {
                reply = failure.reply();
            } catch (JsonParseException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
                reply = new Failure(400, "base", "malformed request: " + e).reply();
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Failure(500, "base", e.toString()).reply();
            }
            send(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    private synchronized Reply dispatch(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                Call call = new Call(exchange, matcher);
                if (!route.open) {
                    authenticate(call, !"GET".equals(route.method));
                }
                return route.action.run(call);
            }
        }
        throw new Failure(404, "path", "no such endpoint");
    }

    private void authenticate(Call call, boolean needsCsrf) {
        String cookie = call.exchange.getRequestHeaders().getFirst("Cookie");
        Matcher matcher = SESSION.matcher(cookie != null ? cookie : "");
        Session session = matcher.find() ? sessions.get(matcher.group(1)) : null;
        if (session == null) {
            throw new Failure(401, "base", "login required");
        }
        if (needsCsrf && !session.csrf.equals(call.exchange.getRequestHeaders().getFirst("X-CSRF-Token"))) {
            throw new Failure(403, "base", "invalid CSRF token");
        }
        call.sessionToken = matcher.group(1);
        call.member = members.get(session.memberId);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        byte[] body = reply.body == null ? null : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(reply.status, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
    }

    private static final class Call {
        final HttpExchange exchange;
        final Matcher path;
        Member member;
        String sessionToken;

        Call(HttpExchange exchange, Matcher path) {
            this.exchange = exchange;
            this.path = path;
        }

        long id() {
            return Long.parseLong(path.group(1));
        }

        Map<String, String> query() {
            return decodeForm(exchange.getRequestURI().getRawQuery());
        }

        Map<String, String> form() {
            return decodeForm(body());
        }

        JsonObject json() {
            return new JsonParser().parse(body()).getAsJsonObject();
        }

        String body() {
            try (InputStream in = exchange.getRequestBody()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class Reply {
        final int status;
        final JsonElement body;
        String cookie;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        Reply session(String token) {
            cookie = SESSION_COOKIE + "=" + token + "; path=/; HttpOnly";
            return this;
        }
    }

    /** An error answer: {"errors": {field: [message]}}. */
    private static final class Failure extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Failure(int status, String field, String message) {
            super(field + " " + message);
            this.status = status;
            JsonArray messages = new JsonArray();
            messages.add(new JsonPrimitive(message));
            JsonObject errors = new JsonObject();
            errors.add(field, messages);
            body.add("errors", errors);
        }

        Reply reply() {
            return new Reply(status, body);
        }
    }

    //endregion

    //region Data

    private static final class Member {
        final long id;
        /** What createMember sent as member[password]: the token the client derives from the password. */
        String authenticationToken;
        final JsonObject json = new JsonObject();
        final JsonArray blockedItems = new JsonArray();
        /** Intents of rewards the member sent, by name, with their count. */
        final Map<String, Integer> intents = new HashMap<>();
        Instant lastDataUpdate = Instant.now();

        Member(long id, String authenticationToken) {
            this.id = id;
            this.authenticationToken = authenticationToken;
        }

        void touch() {
            lastDataUpdate = Instant.now();
        }
    }

    private static final class Session {
        final long memberId;
        final String csrf;

        Session(long memberId, String csrf) {
            this.memberId = memberId;
            this.csrf = csrf;
        }
    }

    /** A record as JSON and its owner; a contact also holds the state of the invitation it sent. */
    private static final class Row {
        final long owner;
        final JsonObject json;
        String invitation;

        Row(long owner, JsonObject json) {
            this.owner = owner;
            this.json = json;
        }
    }

    //endregion

    //region Helpers

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static JsonObject status(String status) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return json;
    }

    private String randomHex() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return String.format("%064x", new BigInteger(1, bytes));
    }

    private static String required(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(422, name, "can't be blank");
        }
        return value;
    }

    private static String normalized(String email) {
        return email.trim().toLowerCase();
    }

    private static long number(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? -1 : value.getAsLong();
    }

    private static boolean flag(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    /** Turns 1/0 (or "true"/"false") in the boolean fields into true/false. */
    private static JsonObject booleans(JsonObject json) {
        for (String name : BOOLEANS) {
            JsonElement value = json.get(name);
            if (value != null && value.isJsonPrimitive()) {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                json.addProperty(name, primitive.isBoolean() ? primitive.getAsBoolean()
                        : primitive.isNumber() ? primitive.getAsInt() != 0
                        : "true".equals(primitive.getAsString()) || "1".equals(primitive.getAsString()));
            }
        }
        return json;
    }

    private static JsonObject copy(JsonObject json) {
        JsonObject copy = new JsonObject();
        merge(copy, json);
        return copy;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            into.add(entry.getKey(), entry.getValue());
        }
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        try {
            for (String pair : text.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                form.put(URLDecoder.decode(nameAndValue[0], "UTF-8"),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }

    //endregion
}
