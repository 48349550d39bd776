/*
 * Stand-in for the backend REST API (the /api/0/... calls of com.ixvafen.api.v0.PBWebService), written
 * for this project because the real backend can't be had here. One HTTP server on 127.0.0.1, data in
 * memory, doing the work of each call the code makes. It runs on a free port; the passwordbox.server
 * property (com.ixvafen.api.v0.network.ServerSetting) points the code's hosts at it.
 */
package com.ixvafen.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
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

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "BackendServer");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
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

    private Reply updateMember(Call c) {
        Member member = ownMember(c);
        JsonObject changes = c.json();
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
        return new Reply(201, contact.json);
    }

    private JsonObject contactJson(Member other, JsonElement secretMemberK, JsonElement secretContactPub) {
        JsonObject json = new JsonObject();
        json.addProperty("member_id", other.id);
        json.add("email", other.json.get("email"));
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

    /** The invitations to the member in the given state; member_id is the member who invited. */
    private JsonArray invitations(Member member, String state) {
        JsonArray array = new JsonArray();
        for (Row row : contacts.values()) {
            if (state.equals(row.invitation) && number(row.json, "member_id") == member.id) {
                JsonObject json = new JsonObject();
                json.add("id", row.json.get("id"));
                json.addProperty("member_id", row.owner);
                json.add("email", members.get(row.owner).json.get("email"));
                array.add(json);
            }
        }
        return array;
    }

    /**
     * Accepts the invitation of member_id. The member gets that inviter as a contact, carrying the
     * one-time key the inviter wrapped to the member's public key (secret_contact_pub).
     */
    private Reply acceptInvitation(Call c) {
        String inviterId = c.form().get("member_id");
        Member inviter = inviterId == null || !inviterId.matches("\\d+") ? null : members.get(Long.parseLong(inviterId));
        Row invitation = inviter == null ? null : contactOf(inviter, c.member.id);
        if (invitation == null || !PENDING.equals(invitation.invitation)) {
            throw new Failure(404, "member_id", "no pending invitation from this member");
        }
        invitation.invitation = ACCEPTED;
        if (contactOf(c.member, inviter.id) == null) {
            insert(contacts, c.member, contactJson(inviter, null, invitation.json.get("secret_contact_pub")));
        }
        inviter.touch();
        return ok(status("accepted"));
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

        private String body() {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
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
        final String authenticationToken;
        final JsonObject json = new JsonObject();
        final JsonArray blockedItems = new JsonArray();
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
