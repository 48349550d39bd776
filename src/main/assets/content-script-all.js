javascript:/*
 * The content script of the in-app browser's tabs (content-script-all.js). PBCommunication loads this file
 * and TabsAdapter hands it to each tab's WebView as a javascript: URL when a page has finished loading,
 * right after setting the page's tab_id. A javascript: URL is one line to the browser (line breaks are
 * dropped and percent escapes decoded), so this file has no line comments, no percent sign and ends every
 * statement with a semicolon.
 *
 * The script talks to the app's background page through the JavaScript interface PBCommunication
 * (api/jsbridge/CsBridgeKeeper): toBg(message, sender, uuid) sends {function, params}; the sender names
 * the tab, so the background page answers through fromCs and the app runs the answer in this tab as a
 * "passwordboxCallback" event (e.uuid, e.params = [answer, sender]) on passwordboxWindow.$(document).
 *
 * - Every page: "csPageLoaded" {url, pb_login}. When the app opened the page to log in with a saved
 *   password (the pb_login parameter names the asset the app registered), the answer holds its login and
 *   password: the script fills the page's login form, tells the app (displayTab("auto_connect")) and
 *   submits the form. On the next page of that tab the answer says so (connected) and the script has the
 *   app hide its banner (hideTab). When the member typed a login on the previous page that the app does
 *   not have, the answer offers to save it: a bar at the top of the page asks, and "csAnswerSaveOffer"
 *   {save} stores it; the script then tells the app (displayTab("auto_save_url", {domain, update})).
 * - A login form the member submits: "csLoginSubmitted" {url, login, password}.
 */
(function (window, document) {
    'use strict';

    if (window.passwordboxContentScript || !window.PBCommunication) {
        return;
    }
    window.passwordboxContentScript = true;

    var tabId = window.tab_id;
    var callbacks = {};
    var sent = 0;
    var autoSubmitting = false;

    window.passwordboxWindow = {
        jQuery: {
            Event: function (type) {
                return {type: type};
            }
        },
        $: function () {
            return {
                trigger: function (e) {
                    var callback = callbacks[e.uuid];
                    delete callbacks[e.uuid];
                    if (e.type === 'passwordboxCallback' && callback) {
                        callback(e.params && e.params[0] ? e.params[0] : {});
                    }
                }
            };
        }
    };

    function bridge() {
        return window.PBCommunication;
    }

    function send(fn, params, callback) {
        sent += 1;
        var uuid = 'cs-' + tabId + '-' + sent + '-' + new Date().getTime();
        if (callback) {
            callbacks[uuid] = callback;
        }
        var sender = {id: 'content-script', tab: {id: tabId, url: String(window.location.href)}};
        bridge().toBg(JSON.stringify({'function': fn, params: params}), JSON.stringify(sender), uuid);
    }

    function parameter(name) {
        var pairs = String(window.location.search || '').replace(/^[?]/, '').split('&');
        for (var i = 0; i < pairs.length; i++) {
            var pair = pairs[i].split('=');
            if (pair[0] === name && pair.length > 1) {
                return pair[1];
            }
        }
        return null;
    }

    function isTextField(input) {
        var type = String(input.type || 'text').toLowerCase();
        return type === 'text' || type === 'email' || type === 'tel';
    }

    /** The login fields of a form (or of the page): its first password field and the text field before it. */
    function loginFields(root) {
        var inputs = root.getElementsByTagName('input');
        var user = null;
        for (var i = 0; i < inputs.length; i++) {
            var input = inputs[i];
            if (String(input.type).toLowerCase() === 'password') {
                return {form: input.form, user: user, password: input};
            }
            if (isTextField(input)) {
                user = input;
            }
        }
        return null;
    }

    function setValue(input, value) {
        input.value = value;
        var names = ['input', 'change'];
        for (var i = 0; i < names.length; i++) {
            var event = document.createEvent('HTMLEvents');
            event.initEvent(names[i], true, true);
            input.dispatchEvent(event);
        }
    }

    function submit(form) {
        var elements = form.elements;
        for (var i = 0; i < elements.length; i++) {
            var type = String(elements[i].type || '').toLowerCase();
            if ((elements[i].tagName === 'BUTTON' || elements[i].tagName === 'INPUT') && (type === 'submit' || type === 'image')) {
                elements[i].click();
                return;
            }
        }
        form.submit();
    }

    function logIn(answer) {
        var fields = loginFields(document);
        if (!fields) {
            return;
        }
        if (fields.user) {
            setValue(fields.user, answer.login);
        }
        setValue(fields.password, answer.password);
        bridge().displayTab('auto_connect', JSON.stringify({url: String(window.location.href)}));
        if (fields.form) {
            autoSubmitting = true;
            submit(fields.form);
        }
    }

    function button(id, label, save, bar) {
        var element = document.createElement('button');
        element.id = id;
        element.appendChild(document.createTextNode(label));
        element.style.marginLeft = '8px';
        element.onclick = function () {
            bar.parentNode.removeChild(bar);
            send('csAnswerSaveOffer', {save: save}, function (answer) {
                if (answer.status === 0 && answer.saved) {
                    bridge().displayTab('auto_save_url', JSON.stringify({domain: answer.url, update: answer.update}));
                }
            });
            return false;
        };
        return element;
    }

    function offerToSave(offer) {
        var bar = document.createElement('div');
        bar.id = 'passwordbox-save-offer';
        bar.style.cssText = 'position:fixed;top:0;left:0;right:0;z-index:2147483647;padding:8px;'
            + 'background:#1b5e20;color:#ffffff;font:14px sans-serif';
        var question = offer.update ? 'Update the password of ' + offer.login + ' for ' + offer.host + ' in Password Vault?'
            : 'Save the login ' + offer.login + ' for ' + offer.host + ' in Password Vault?';
        bar.appendChild(document.createTextNode(question));
        bar.appendChild(button('passwordbox-save-offer-save', offer.update ? 'Update' : 'Save', true, bar));
        bar.appendChild(button('passwordbox-save-offer-dismiss', 'Not now', false, bar));
        (document.body || document.documentElement).appendChild(bar);
    }

    document.addEventListener('submit', function (event) {
        var fields = event.target ? loginFields(event.target) : null;
        if (autoSubmitting || !fields || !fields.password.value) {
            return;
        }
        send('csLoginSubmitted', {
            url: String(window.location.href),
            login: fields.user ? String(fields.user.value) : '',
            password: String(fields.password.value)
        });
    }, true);

    send('csPageLoaded', {url: String(window.location.href), pb_login: parameter('pb_login')}, function (answer) {
        if (answer.status !== 0) {
            return;
        }
        if (answer.password !== undefined) {
            logIn(answer);
        } else if (answer.offer) {
            offerToSave(answer.offer);
        } else if (answer.connected) {
            bridge().hideTab();
        }
    });
})(window, document);
void 0;
