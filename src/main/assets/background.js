/*
 * The app's background page (background.html): the JavaScript side of api/jsbridge/JavascriptBridgeImpl.
 *
 * The app sends each request as a jQuery event "passwordboxMessage" on the document, with e.uuid,
 * e.msg = {function, params} and e.sender; the page answers once, with the reply as JSON text, through
 * the JavaScript interface PasswordBoxBridge: fromFg(uuid, reply) for the app's own requests (sender FG),
 * fromBg(uuid, reply) for those another page sent through toBg, fromCs(uuid, [reply, sender]) for those of
 * the content script of a browser tab (content-script-all.js; its sender names the tab). "passwordboxCallback"
 * events (e.uuid, e.params) hand back the answers to the requests this page sent through toBg.
 *
 * The page signs the member in to the backend REST API (/api/0, the same calls, formats and crypto as
 * the app's Java SDK, com.ixvafen.api.v0): the app derives the authentication token and the key
 * encryption key (KEK) from the master password; the page unwraps with the KEK the member's content
 * encryption key (CEK, k_kek) and keeps it while signed in. Passwords, memos and documents are stored as
 * SJCL packs under the CEK: base64(0x00 0x04, IV (16 bytes), AES-CCM ciphertext with an 8-byte tag).
 * A password shared with a contact is packed under a one-time key K (64 hex characters) that the owner
 * keeps packed under its CEK (the contact's secret_member_k) and that the other member gets wrapped
 * with its RSA public key (PKCS#1 v1.5, secret_contact_pub).
 *
 * Written for ES5 engines, with BigInt (as a function, no literals) for RSA.
 */
(function (window, $, sjcl) {
    'use strict';

    var document = window.document;
    var API = apiBase() + '/api/0';
    var bits = sjcl.bitArray, hex = sjcl.codec.hex, base64 = sjcl.codec.base64, utf8 = sjcl.codec.utf8String;
    var PACK_VERSION = 4;

    /** The signed-in member: {email, member, csrf, kek, cek (bits), cekHex, rememberToken}; null when signed out. */
    var session = null;
    /** Device and A/B properties the app sent (overrideAB). */
    var deviceProperties = {};
    /** The tab the page works on for an auto-login, until the app resets it. */
    var tabLock = null;
    /** The asset the app is about to log in to in a tab (registerAutoLogin), until the tab's page asks for it. */
    var pendingAutoLogin = null;
    /** A login the member typed in a tab's page, by tab id, until the member answers the offer to save it. */
    var typedLogins = {};
    /** Callbacks of the requests this page sent through toBg, by uuid. */
    var callbacks = {};

    // The names the app reaches from Java: passwordboxWindow.jQuery.Event, passwordboxWindow.$(document),
    // FA.Background.fa_member (a model with the member's attributes) and FA.Background.doLogout().
    window.passwordboxWindow = window;
    var FA = window.FA = window.FA || {};
    FA.Background = {
        fa_member: null,
        doLogout: doLogout,
        sendToBackground: sendToBackground,
        deviceProperties: function () {
            return deviceProperties;
        }
    };

    function apiBase() {
        var match = /[?&]api=([^&#]*)/.exec(window.location.search || '');
        return (match ? decodeURIComponent(match[1]) : 'https://api0.example').replace(/\/+$/, '');
    }

    function bridge() {
        return window.PasswordBoxBridge;
    }

    function log(text) {
        var b = bridge();
        if (b) {
            b.log('info', String(text));
        }
    }

    //region Messages

    $(document).on('passwordboxMessage', function (e) {
        var msg = e.msg || {};
        var sender = e.sender || {};
        var uuid = e.uuid;
        var handler = handlers.hasOwnProperty(msg['function']) ? handlers[msg['function']] : null;
        var answered = false;
        var reply = function (data) {
            if (answered) {
                return;
            }
            answered = true;
            var text = JSON.stringify(data);
            if (sender.FG === 1 || sender.FG === '1') {
                bridge().fromFg(uuid, text);
            } else if (sender.tab) {
                bridge().fromCs(uuid, JSON.stringify([$.isArray(data) ? data[0] : data, sender]));
            } else {
                bridge().fromBg(uuid, text);
            }
        };
        if (!handler) {
            // not a message of this page (another page may answer it)
            log('unknown function ' + msg['function']);
            return;
        }
        try {
            handler(msg.params || {}, reply, sender);
        } catch (error) {
            log(msg['function'] + ': ' + error);
            reply([{status: 2, errorCode: 2, error: String(error)}]);
        }
    });

    $(document).on('passwordboxCallback', function (e) {
        var callback = callbacks[e.uuid];
        delete callbacks[e.uuid];
        if (callback) {
            callback(e.params);
        }
    });

    /** Sends a message to the background (this page or, through the app, another one). */
    function sendToBackground(fn, params, callback) {
        var uuid = 'bg-' + hex.fromBits(sjcl.random.randomWords(4));
        if (callback) {
            callbacks[uuid] = callback;
        }
        bridge().toBg(JSON.stringify({'function': fn, params: params || {}}), JSON.stringify({id: 'background'}), uuid);
    }

    /** Each handler gets the params and a reply function, to call once with the reply (a JSON value). */
    var handlers = {
        doAuth: doAuth,
        completeLogin: completeLogin,
        rememberPassword: rememberPassword,
        autoLogin: autoLogin,
        registerAutoLogin: function (params, reply) {
            pendingAutoLogin = params.i_id;
            reply([{status: 0}]);
        },
        changeMasterPassword: changeMasterPassword,

        getAssets: signedIn(getAssets, 2),
        createAsset: signedIn(createAsset, 2),
        updateAsset: signedIn(updateAsset, 2),
        deleteAsset: signedIn(deleteAsset, 2),

        getAllDocument: signedIn(getAllDocument, 2),
        createDocument: signedIn(saveDocument, 2),
        updateDocument: signedIn(saveDocument, 2),
        deleteDocument: signedIn(deleteDocument, 2),

        createShareLink: signedIn(createShareLink, 2),
        deleteShareLink: signedIn(deleteShareLink, 2),
        editShareLink: signedIn(editShareLink, 2),
        getSharingRequests: signedIn(getSharingRequests, 2),
        acceptInvitation: signedIn(answerInvitation('/invitations/update'), 2),
        declineInvitation: signedIn(answerInvitation('/invitations/decline'), 2),

        sendFeedback: signedIn(function (params, reply) {
            done(api('POST', '/contact_us', {type: params.type, message: unescapeJava(params.message)}), reply);
        }, 2),
        resendEmailVerification: signedIn(function (params, reply) {
            done(api('GET', '/resend_verification_email'), reply);
        }, 2),
        sendSyncLink: signedIn(function (params, reply) {
            done(api('POST', '/sync_link', {}), reply);
        }, 2),
        getRewards: signedIn(function (params, reply) {
            api('GET', '/rewards').then(function (rewards) {
                reply([{status: 0, response: rewards}]);
            }, failed(reply, 2));
        }, 2),
        sendIntent: signedIn(function (params, reply) {
            done(api('POST', '/intents', {event: params.event}).then(refreshMember), reply);
        }, 2),

        getLegacyContacts: signedIn(getLegacyContacts, 2),
        createBequeathLink: signedIn(createBequeathLink, 1),
        resendInvitation: signedIn(function (params, reply) {
            done(api('GET', '/legacy_links/' + number(params.link_id) + '/resend'), reply, 1);
        }, 1),
        deleteBequeathLink: signedIn(function (params, reply) {
            done(api('DELETE', '/legacy_links/' + number(params.link_id)), reply, 1);
        }, 1),

        getReferrals: signedIn(function (params, reply) {
            api('GET', '/referrals').then(function (referrals) {
                reply([{status: 0, response: referrals}]);
            }, failed(reply, 2));
        }, 2),
        resendReferralLink: signedIn(function (params, reply) {
            done(api('GET', '/referrals/' + number(params.link_id) + '/resend'), reply, 1);
        }, 1),

        resetTabLock: function (params, reply) {
            tabLock = null;
            reply([{status: 0}]);
        },
        overrideAB: function (params, reply) {
            $.extend(deviceProperties, params);
            reply([{status: 0}]);
        },
        csPageLoaded: signedIn(csPageLoaded, 1),
        csLoginSubmitted: signedIn(csLoginSubmitted, 1),
        csAnswerSaveOffer: signedIn(csAnswerSaveOffer, 1),
        getAndroidRawEval: function (params, reply) {
            // an indirect eval runs in the global scope, where FA lives
            var value = (0, eval)(String(params.command));
            reply([value === undefined ? null : value]);
        }
    };

    /** A handler that needs a signed-in member; without one it answers the given failure status. */
    function signedIn(handler, failureStatus) {
        return function (params, reply, sender) {
            if (!session || !session.cek) {
                reply([{status: failureStatus, errorCode: failureStatus, error: 'not signed in'}]);
                return;
            }
            handler(params, reply, sender);
        };
    }

    /** Answers [{status: 0}] once the promise is done, else [{status: failureStatus, error}]. */
    function done(promise, reply, failureStatus) {
        promise.then(function () {
            reply([{status: 0, message: ''}]);
        }, failed(reply, failureStatus || 2));
    }

    function failed(reply, status) {
        return function (error) {
            var message = describe(error);
            log(message);
            reply([{status: status, errorCode: status, error: message, message: message}]);
        };
    }

    function describe(error) {
        if (error && error.errors) {
            var parts = [];
            $.each(error.errors, function (field, messages) {
                parts.push(field + ' ' + [].concat(messages).join(', '));
            });
            return parts.join('; ');
        }
        return error && error.message ? error.message : String(error);
    }

    //endregion

    //region Sign in, remember me, master password, sign out

    /** {email, cpassword, password: the authentication token} → [member with status 0] or [{status: 1|2}]. */
    function doAuth(params, reply) {
        var email = unescapeJava(params.email);
        session = null;
        setMember(null);
        api('POST', '/api_login', {
            'member[email]': email,
            'member[password]': params.password,
            target: 'mobile-android-background'
        }, true).then(function (member) {
            startSession(email, member);
            var answer = $.extend({}, member, {status: 0});
            delete answer.csrf;
            reply([answer]);
        }, function (error) {
            if (error.status === 401) {
                // the token may be of the other scheme: the app tries once more with it
                reply([{status: 1, error_code: 'incorrect_auth_scheme_possibility', error: describe(error)}]);
            } else {
                failed(reply, 2)(error);
            }
        });
    }

    function startSession(email, member) {
        session = {email: email, member: member, csrf: member.csrf, rememberToken: null};
        setMember(member);
    }

    /** {kek} → [collection]: the member's assets, contacts, secrets and documents as the backend keeps them. */
    function completeLogin(params, reply) {
        if (!session) {
            reply([{status: 1, error: 'no login in progress'}]);
            return;
        }
        unlock(params.kek);
        collection().then(function (data) {
            reply([$.extend({status: 0}, data)]);
        }, failed(reply, 2));
    }

    /** Unwraps the CEK of the session's member with the KEK (hex). */
    function unlock(kekHex) {
        session.kek = kekHex;
        session.cekHex = unseal(session.member.k_kek, keyBits(kekHex));
        session.cek = hex.toBits(session.cekHex);
        session.privateKey = null;
    }

    /**
     * {activate} → [{profile, key}]: a remember-me token of the backend and the KEK, packed under a
     * fresh key; the app keeps both and hands them back to autoLogin. Deactivated: [{status: 0}].
     */
    function rememberPassword(params, reply) {
        if (params.activate !== true && params.activate !== 'true') {
            forgetRememberToken();
            reply([{status: 0}]);
            return;
        }
        if (!session || !session.cek) {
            reply([{status: 1, error: 'not signed in'}]);
            return;
        }
        rememberProfile().then(function (profile) {
            reply([$.extend({status: 0}, profile)]);
        }, failed(reply, 1));
    }

    function rememberProfile() {
        return api('POST', '/remember_tokens', {}).then(function (answer) {
            session.rememberToken = answer.token;
            var key = sjcl.random.randomWords(8);
            var profile = seal(JSON.stringify({email: session.email, token: answer.token, kek: session.kek}), key);
            return {profile: profile, key: hex.fromBits(key)};
        });
    }

    function forgetRememberToken() {
        if (session && session.rememberToken) {
            var token = session.rememberToken;
            session.rememberToken = null;
            return api('DELETE', '/remember_tokens/' + token);
        }
        return $.Deferred().resolve().promise();
    }

    /** {profile, key} of rememberPassword → [{status: 0}] signed in again, [{status: 1}] otherwise. */
    function autoLogin(params, reply) {
        var remembered;
        try {
            remembered = JSON.parse(unseal(params.profile, hex.toBits(params.key)));
        } catch (error) {
            reply([{status: 1, error: 'no remembered login'}]);
            return;
        }
        api('POST', '/remember_login', {email: remembered.email, token: remembered.token}, true).then(function (member) {
            startSession(remembered.email, member);
            session.rememberToken = remembered.token;
            unlock(remembered.kek);
            reply([{status: 0}]);
        }, failed(reply, 1));
    }

    /**
     * {mp_sha1: the new authentication token, kek: the new KEK} → [{status, profile, key, member, collection}]:
     * the CEK is wrapped under the new KEK and the backend takes the new token.
     */
    function changeMasterPassword(params, reply) {
        if (!session || !session.cek) {
            reply([{status: 1, error: 'not signed in'}]);
            return;
        }
        var kek = params.kek;
        var update = {password: unescapeJava(params.mp_sha1), k_kek: seal(session.cekHex, keyBits(kek))};
        var answer = {status: 0};
        api('PUT', '/members/' + session.member.id, update).then(function (member) {
            setMember($.extend(session.member, member));
            session.kek = kek;
            answer.member = JSON.stringify(FA.Background.fa_member.attributes);
            return rememberProfile();
        }).then(function (profile) {
            $.extend(answer, profile);
            return collection();
        }).then(function (data) {
            answer.collection = JSON.stringify(data);
            reply([answer]);
        }, failed(reply, 1));
    }

    function doLogout() {
        var wasSignedIn = session !== null;
        forgetRememberToken();
        if (wasSignedIn) {
            api('GET', '/api_logout');
        }
        session = null;
        setMember(null);
        if (wasSignedIn && bridge()) {
            bridge().toCs(JSON.stringify({'function': 'tLogout', params: {}}), JSON.stringify({id: 'background'}), '');
        }
    }

    /** The member as the app reads it (FA.Background.fa_member.attributes): the backend's JSON less the CSRF token. */
    function setMember(member) {
        var attributes = member ? $.extend({}, member) : null;
        if (attributes) {
            delete attributes.csrf;
        }
        FA.Background.fa_member = attributes ? {id: attributes.id, attributes: attributes} : null;
    }

    function refreshMember() {
        return api('GET', '/members/' + session.member.id).then(function (member) {
            session.member = $.extend(session.member, member);
            setMember(session.member);
        });
    }

    //endregion

    //region Assets

    /** {} → [[asset]] in the app's form: own passwords as password_k, shared ones as password + shared_secret. */
    function getAssets(params, reply) {
        collection().then(function (data) {
            var sharees = shareesByAsset(data);
            reply([$.map(data.assets, function (asset) {
                return appAsset(asset, sharees, data.contacts);
            })]);
        }, failed(reply, 2));
    }

    function appAsset(asset, sharees, contacts) {
        var own = asset.member_id === undefined || asset.member_id === session.member.id;
        var result = {
            id: asset.id,
            name: asset.name || '',
            url: asset.url || '',
            domain: asset.domain || '',
            login: asset.login || '',
            settings: asset.settings,
            belongsToMe: own,
            visible: asset.visible !== false,
            memo: own && asset.memo_k ? unseal(asset.memo_k, session.cek) : '',
            password: own ? '' : asset.password,
            password_k: own ? asset.password_k || '' : '',
            sharee: own ? sharees[asset.id] || [] : []
        };
        if (!own) {
            var owner = find(contacts || [], function (contact) {
                return contact.member_id === asset.member_id;
            });
            result.shared_secret = owner ? owner.shared_secret : '';
        }
        return result;
    }

    /** The fields of an asset the app sent (escaped text) as the backend keeps them. */
    function backendAsset(params, keepPassword) {
        var asset = {
            name: unescapeJava(params.name),
            url: unescapeJava(params.url),
            login: unescapeJava(params.login),
            settings: unescapeJava(params.settings),
            memo_k: seal(unescapeJava(params.memo || '').replace(/\\n/g, '\n'), session.cek)
        };
        if (params.domain !== undefined) {
            asset.domain = unescapeJava(params.domain);
        }
        var password = unescapeJava(params.password || '');
        if (password !== '' || !keepPassword) {
            asset.password_k = seal(password, session.cek);
        }
        return asset;
    }

    /** {url, type, domain, login, password, name, memo, settings} → [asset]; [{status: 2}] on failure. */
    function createAsset(params, reply) {
        var asset = backendAsset(params, false);
        asset.type = params.type || 'other';
        asset.visible = true;
        api('POST', '/assets', asset).then(function (created) {
            reply([$.extend(appAsset(created, {}, []), {status: 0})]);
        }, failed(reply, 2));
    }

    /** {asset: {id, ...}} → [{status: 0, asset}]; an empty password keeps the stored one. */
    function updateAsset(params, reply) {
        var sent = params.asset || {};
        api('PUT', '/assets/' + number(sent.id), backendAsset(sent, true)).then(function (updated) {
            reply([{status: 0, asset: appAsset(updated, {}, [])}]);
        }, failed(reply, 2));
    }

    function deleteAsset(params, reply) {
        var id = number(params.id);
        api('DELETE', '/assets/' + id).then(function () {
            reply([{id: id, status: 0}]);
        }, function (error) {
            failed(function (answer) {
                answer[0].id = id;
                reply(answer);
            }, 2)(error);
        });
    }

    //endregion

    //region Documents

    /** {} → [{errorCode: 0, output: [{type, id, content (JSON text), lastUpdateDate}]}]. */
    function getAllDocument(params, reply) {
        api('GET', '/documents').then(function (documents) {
            reply([{errorCode: 0, output: $.map(documents, appDocument)}]);
        }, failed(reply, 2));
    }

    /** Item classes of the app's documents, by their type (a document stored without a kind has one in its content). */
    var DOCUMENT_TYPES = {PBIdentityItem: 'identity', PBCreditCardItem: 'cc', PBDriversLicenseItem: 'drivers',
        PBPassportItem: 'passport', PBMembershipItem: 'membership', PBSocialSecurityNumberItem: 'ssn',
        PBSafeNote: 'note', PBBookmark: 'bookmark'};

    function appDocument(document) {
        var content = unseal(document.content, session.cek);
        return {
            type: document.kind || DOCUMENT_TYPES[JSON.parse(content).itemClass],
            id: document.id,
            content: content,
            lastUpdateDate: document.updated_at || ''
        };
    }

    /** createDocument / updateDocument {id, type, lastUpdateDate, content} → [{errorCode: 0, output: {id}}]. */
    function saveDocument(params, reply) {
        var id = number(params.id);
        var isNew = !(id > 0);
        var document = {
            kind: params.type,
            content: seal(unescapeJava(params.content), session.cek),
            updated_at: params.lastUpdateDate
        };
        api(isNew ? 'POST' : 'PUT', isNew ? '/documents' : '/documents/' + id, document).then(function (saved) {
            reply([{errorCode: 0, status: 0, output: {id: saved.id}}]);
        }, failed(reply, 2));
    }

    function deleteDocument(params, reply) {
        var id = number(params.id);
        api('DELETE', '/documents/' + id).then(function () {
            reply([{errorCode: 0, status: 0, output: {id: id}}]);
        }, failed(reply, 2));
    }

    //endregion

    //region Sharing

    /** {asset_id, target: [emails]}: each target gets the password under the one-time key of its contact. */
    function createShareLink(params, reply) {
        var assetId = number(params.asset_id);
        var targets = [].concat(params.target || []);
        $.when(api('GET', '/assets/' + assetId), api('GET', '/contacts'), api('GET', '/secrets')).then(function (asset, contacts, secrets) {
            var password = unseal(asset.password_k, session.cek);
            return sequence(targets, function (email) {
                return contactFor(email, contacts).then(function (contact) {
                    var secret = secretOf(secrets, assetId, contact.id);
                    if (secret) {
                        return api('PUT', '/secrets/' + secret.id, {shared: true, visible: true});
                    }
                    var key = hex.toBits(unseal(contact.secret_member_k, session.cek));
                    return api('POST', '/secrets', {
                        asset_id: assetId,
                        contact_id: contact.id,
                        crypted_key: seal(password, key),
                        shared: true,
                        visible: true,
                        confirmed: contact.confirmed === true
                    });
                });
            });
        }).then(function () {
            reply([{status: 0}]);
        }, failed(reply, 2));
    }

    /** The member's contact for the email, added (with a fresh one-time key) when there is none. */
    function contactFor(email, contacts) {
        var normalized = $.trim(unescapeJava(email)).toLowerCase();
        var contact = find(contacts, function (c) {
            return c.email === normalized;
        });
        if (contact) {
            return $.Deferred().resolve(contact).promise();
        }
        return api('GET', '/contacts/keys?q=' + encodeURIComponent(normalized)).then(function (found) {
            var key = hex.fromBits(sjcl.random.randomWords(8));
            return api('POST', '/contacts', {
                member_id: found.member_id,
                email: normalized,
                public_key: found.public_key,
                secret_member_k: seal(key, session.cek),
                secret_contact_pub: rsaEncrypt(key, found.public_key)
            });
        }).then(function (added) {
            contacts.push(added);
            return added;
        });
    }

    function secretOf(secrets, assetId, contactId) {
        return find(secrets, function (secret) {
            return secret.asset_id === assetId && secret.contact_id === contactId;
        });
    }

    /** {asset_id, target: email}: the contact no longer gets the asset. */
    function deleteShareLink(params, reply) {
        withSecrets(params.asset_id, [params.target], function (secret) {
            return api('DELETE', '/secrets/' + secret.id);
        }, reply);
    }

    /** {asset_id, target: [emails], is_pwd_visible}. */
    function editShareLink(params, reply) {
        var visible = params.is_pwd_visible === true || params.is_pwd_visible === 'true';
        withSecrets(params.asset_id, params.target, function (secret) {
            return api('PUT', '/secrets/' + secret.id, {visible: visible});
        }, reply);
    }

    function withSecrets(assetId, emails, action, reply) {
        var id = number(assetId);
        $.when(api('GET', '/contacts'), api('GET', '/secrets')).then(function (contacts, secrets) {
            return sequence([].concat(emails || []), function (email) {
                var normalized = $.trim(unescapeJava(email)).toLowerCase();
                var contact = find(contacts, function (c) {
                    return c.email === normalized;
                });
                var secret = contact ? secretOf(secrets, id, contact.id) : null;
                return secret ? action(secret) : $.Deferred().reject({message: normalized + ' has no share of the asset'});
            });
        }).then(function () {
            reply([{status: 0}]);
        }, failed(reply, 2));
    }

    /** {} → [{status: 0, requests: [{member_id, name, email, legacy}]}]: the invitations to the member. */
    function getSharingRequests(params, reply) {
        api('GET', '/invitations/index').then(function (invitations) {
            reply([{status: 0, requests: $.map(invitations, function (invitation) {
                return {
                    member_id: invitation.member_id,
                    name: invitation.fullname || invitation.email,
                    email: invitation.email,
                    legacy: invitation.legacy === true
                };
            })}]);
        }, failed(reply, 2));
    }

    /** acceptInvitation / declineInvitation {target_id: the member who invited}. */
    function answerInvitation(path) {
        return function (params, reply) {
            done(api('POST', path, {member_id: number(params.target_id)}, true), reply);
        };
    }

    /** Own assets' sharees, by asset id: {isConfirmed, isVisible, contact: {id, name, email, linkId}}. */
    function shareesByAsset(data) {
        var byAsset = {};
        $.each(data.secrets, function (i, secret) {
            var contact = find(data.contacts, function (c) {
                return c.id === secret.contact_id;
            });
            if (secret.shared && contact) {
                (byAsset[secret.asset_id] = byAsset[secret.asset_id] || []).push({
                    isConfirmed: contact.confirmed === true,
                    isVisible: secret.visible === true,
                    contact: {id: contact.id, name: contact.fullname, email: contact.email, linkId: 0}
                });
            }
        });
        return byAsset;
    }

    //endregion

    //region Legacy

    /** {} → [{status: 0, contacts: [{id, member_id, name, email, trustLevel, isCountingOnMe}]}]. */
    function getLegacyContacts(params, reply) {
        api('GET', '/legacy_links').then(function (links) {
            var contacts = [];
            $.each([[links.trusted, false], [links.trusting, true]], function (i, group) {
                $.each(group[0], function (j, link) {
                    contacts.push({
                        id: String(link.id),
                        member_id: link.member_id === null || link.member_id === undefined ? '' : String(link.member_id),
                        name: link.fullname || '',
                        email: link.email,
                        trustLevel: link.state === 'accepted' ? 2 : 1,
                        isCountingOnMe: group[1]
                    });
                });
            });
            reply([{status: 0, contacts: contacts}]);
        }, failed(reply, 2));
    }

    /** {target: [emails]}: each becomes an heir of the member once it accepts. */
    function createBequeathLink(params, reply) {
        done(sequence([].concat(params.target || []), function (email) {
            return api('POST', '/legacy_links', {email: $.trim(unescapeJava(email))});
        }), reply, 1);
    }

    //endregion

    //region The member's data

    /**
     * The member's data as the backend keeps it: {assets, contacts, secrets, documents}. Each contact
     * carries its one-time key as shared_secret (from secret_member_k, or from secret_contact_pub with the
     * member's private key) and a fullname; each secret whether its contact accepted (confirmed).
     */
    function collection() {
        return $.when(api('GET', '/assets'), api('GET', '/contacts'), api('GET', '/secrets'), api('GET', '/documents'))
            .then(function (assets, contacts, secrets, documents) {
                $.each(contacts, function (i, contact) {
                    contact.fullname = contact.fullname || contact.email;
                    contact.shared_secret = contactSecret(contact);
                });
                $.each(secrets, function (i, secret) {
                    var contact = find(contacts, function (c) {
                        return c.id === secret.contact_id;
                    });
                    secret.confirmed = !!(contact && contact.confirmed === true);
                });
                return {assets: assets, contacts: contacts, secrets: secrets, documents: documents};
            });
    }

    function contactSecret(contact) {
        try {
            if (contact.secret_member_k) {
                return unseal(contact.secret_member_k, session.cek);
            }
            if (contact.secret_contact_pub) {
                return rsaDecrypt(contact.secret_contact_pub, privateKey());
            }
        } catch (error) {
            log('no key for contact ' + contact.id + ': ' + error);
        }
        return '';
    }

    //endregion

    //region The content script of the browser's tabs

    /**
     * {url, pb_login} of a page → {status: 0} and: the login and password of the asset the app registered,
     * when pb_login names it (once); connected, on the next page of the tab that logged in; or the offer to
     * save the login typed on the tab's previous page.
     */
    function csPageLoaded(params, reply, sender) {
        var tab = sender.tab.id;
        var typed = typedLogins[tab];
        if (params.pb_login !== null && params.pb_login !== undefined && String(params.pb_login) === String(pendingAutoLogin)) {
            pendingAutoLogin = null;
            collection().then(function (data) {
                var asset = find(data.assets, function (a) {
                    return a.id === number(params.pb_login);
                });
                tabLock = asset ? tab : tabLock;
                reply(asset ? {status: 0, login: asset.login || '', password: assetPassword(asset, data.contacts)} : {status: 1});
            }, function () {
                reply({status: 2});
            });
        } else if (typed && !typed.offered) {
            typed.offered = true;
            typed.check.then(function () {
                reply(typedLogins[tab] === typed ? {status: 0, offer: {login: typed.login, host: host(typed.url), update: typed.id !== null}} : {status: 0});
            });
        } else if (tabLock === tab) {
            tabLock = null;
            reply({status: 0, connected: true});
        } else {
            reply({status: 0});
        }
    }

    /** {url, login, password} typed in a tab's page: kept for an offer, unless an asset has them already. */
    function csLoginSubmitted(params, reply, sender) {
        var tab = sender.tab.id;
        var typed = {url: String(params.url), login: String(params.login || ''), password: String(params.password || ''), id: null};
        typedLogins[tab] = typed;
        typed.check = collection().then(function (data) {
            $.each(data.assets, function (i, asset) {
                if ((asset.domain === host(typed.url) || host(asset.url || '') === host(typed.url)) && (asset.login || '') === typed.login) {
                    if (assetPassword(asset, data.contacts) === typed.password) {
                        delete typedLogins[tab];
                    } else if (asset.member_id === session.member.id) {
                        typed.id = asset.id;
                    }
                }
            });
        }, function () {
            delete typedLogins[tab];
        });
        reply({status: 0});
    }

    /** {save} → {status: 0, saved, url, update}: the typed login stored as a new asset, or as the new password of its asset. */
    function csAnswerSaveOffer(params, reply, sender) {
        var typed = typedLogins[sender.tab.id];
        delete typedLogins[sender.tab.id];
        if (!typed || (params.save !== true && params.save !== 'true')) {
            reply({status: 0, saved: false});
            return;
        }
        var password = seal(typed.password, session.cek);
        var saved = typed.id !== null ? api('PUT', '/assets/' + typed.id, {password_k: password})
            : api('POST', '/assets', {name: host(typed.url), url: typed.url, domain: host(typed.url), login: typed.login,
                password_k: password, memo_k: seal('', session.cek), type: 'other', visible: true});
        saved.then(function () {
            reply({status: 0, saved: true, url: typed.url, update: typed.id !== null});
        }, function (error) {
            log(describe(error));
            reply({status: 2});
        });
    }

    /** The password of an asset of the collection: an own one under the CEK, a shared one under its owner's key. */
    function assetPassword(asset, contacts) {
        if (asset.member_id === undefined || asset.member_id === session.member.id) {
            return asset.password_k ? unseal(asset.password_k, session.cek) : '';
        }
        var owner = find(contacts, function (contact) {
            return contact.member_id === asset.member_id;
        });
        return owner && asset.password ? unseal(asset.password, keyBits(owner.shared_secret)) : '';
    }

    function host(url) {
        var match = /^[a-z][a-z0-9+.-]*:\/\/([^\/?#:]+)/i.exec(url);
        return match ? match[1].toLowerCase().replace(/^www\./, '') : '';
    }

    //endregion

    //region REST API

    /**
     * A call of the backend: JSON (or form fields) in, JSON out. Resolves with the answer's body;
     * rejects with {status, errors, message}. Calls other than GET carry the session's CSRF token; the
     * session cookie goes with every call.
     */
    function api(method, path, data, asForm) {
        var settings = {
            url: API + path,
            type: method,
            dataType: 'json',
            headers: {},
            xhrFields: {withCredentials: true}
        };
        if (method !== 'GET' && session && session.csrf) {
            settings.headers['X-CSRF-Token'] = session.csrf;
        }
        if (data !== undefined) {
            if (asForm) {
                settings.data = data;
            } else {
                settings.data = JSON.stringify(data);
                settings.contentType = 'application/json; charset=UTF-8';
            }
        }
        return $.ajax(settings).then(function (body) {
            return body;
        }, function (xhr, textStatus) {
            var answer = xhr.responseJSON || {};
            return $.Deferred().reject({
                status: xhr.status,
                errors: answer.errors,
                message: method + ' ' + path + ': ' + (xhr.status || textStatus)
            }).promise();
        });
    }

    /** Runs action(item) for each item, one after the other; a promise of the last result. */
    function sequence(items, action) {
        var chain = $.Deferred().resolve().promise();
        $.each(items, function (i, item) {
            chain = chain.then(function () {
                return action(item);
            });
        });
        return chain;
    }

    function find(list, test) {
        for (var i = 0; i < list.length; i++) {
            if (test(list[i])) {
                return list[i];
            }
        }
        return null;
    }

    function number(value) {
        var n = parseInt(value, 10);
        if (isNaN(n)) {
            throw new Error('not an id: ' + value);
        }
        return n;
    }

    /** Undoes the escaping of the app's text values: \\ and \" (JavascriptBridgeImpl.escapeDoubleQuote), \n. */
    function unescapeJava(text) {
        return typeof text === 'string' ? text.replace(/\\([\\"n])/g, function (all, c) {
            return c === 'n' ? '\n' : c;
        }) : text;
    }

    //endregion

    //region Crypto

    /** A key given as hex; only its first 256 bits are used, as in the Java SDK. */
    function keyBits(keyHex) {
        return hex.toBits(keyHex);
    }

    function aes(key) {
        return new sjcl.cipher.aes(bits.bitLength(key) > 256 ? bits.bitSlice(key, 0, 256) : key);
    }

    /** The SJCL pack (version 4) of the text under the key (bits). */
    function seal(text, key) {
        var iv = sjcl.random.randomWords(4);
        var ciphertext = sjcl.mode.ccm.encrypt(aes(key), utf8.toBits(text), iv, [], 64);
        return base64.fromBits(bits.concat(bits.concat([bits.partial(16, PACK_VERSION)], iv), ciphertext));
    }

    function unseal(packed, key) {
        var data = base64.toBits(packed);
        if (bits.extract(data, 8, 8) !== PACK_VERSION) {
            throw new Error('unsupported pack version ' + bits.extract(data, 8, 8));
        }
        var iv = bits.bitSlice(data, 16, 144);
        return utf8.fromBits(sjcl.mode.ccm.decrypt(aes(key), bits.bitSlice(data, 144), iv, [], 64));
    }

    /** The member's RSA private key, unwrapped with the CEK once per session. */
    function privateKey() {
        if (!session.privateKey) {
            var key = JSON.parse(unseal(session.member.private_key, session.cek));
            session.privateKey = {n: big(key.n), d: big(key.d)};
        }
        return session.privateKey;
    }

    function big(hexText) {
        return BigInt('0x' + hexText);
    }

    function modPow(base, exponent, modulus) {
        var zero = BigInt(0), one = BigInt(1), two = BigInt(2);
        var result = one;
        base = base % modulus;
        while (exponent > zero) {
            if (exponent % two === one) {
                result = (result * base) % modulus;
            }
            exponent = exponent / two;
            base = (base * base) % modulus;
        }
        return result;
    }

    function padHex(text, length) {
        while (text.length < length) {
            text = '0' + text;
        }
        return text;
    }

    function byteLength(n) {
        return (n.toString(16).length + 1) >> 1;
    }

    /** RSA with PKCS#1 v1.5 padding, block by block as the Java SDK does, to hex; the key as JSON {n, e}. */
    function rsaEncrypt(text, publicKeyJson) {
        var key = JSON.parse(publicKeyJson);
        var n = big(key.n), e = big(key.e), k = byteLength(n);
        var message = hex.fromBits(utf8.toBits(text));
        var out = '';
        for (var offset = 0; offset < message.length; offset += 2 * (k - 11)) {
            var block = message.substr(offset, 2 * (k - 11));
            var padding = '';
            while (padding.length < 2 * (k - 3) - block.length) {
                var random = hex.fromBits(sjcl.random.randomWords(8));
                for (var i = 0; i < random.length && padding.length < 2 * (k - 3) - block.length; i += 2) {
                    if (random.substr(i, 2) !== '00') {
                        padding += random.substr(i, 2);
                    }
                }
            }
            out += padHex(modPow(big('0002' + padding + '00' + block), e, n).toString(16), 2 * k);
        }
        return out;
    }

    function rsaDecrypt(cipherHex, key) {
        var k = byteLength(key.n);
        var message = '';
        for (var offset = 0; offset < cipherHex.length; offset += 2 * k) {
            var block = padHex(modPow(big(cipherHex.substr(offset, 2 * k)), key.d, key.n).toString(16), 2 * k);
            if (block.substr(0, 4) !== '0002') {
                throw new Error('bad RSA padding');
            }
            var separator = 4;
            while (separator < block.length && block.substr(separator, 2) !== '00') {
                separator += 2;
            }
            message += block.substr(separator + 2);
        }
        return utf8.fromBits(hex.toBits(message));
    }

    //endregion
})(window, window.jQuery, window.sjcl);
