/* 1-Tap form detection, evaluated in the page by the bookmarklet (pbsocket.js). It finds the page's login
   form (a form with a visible password field and the text or email field before it) and its checkout form
   (a form with a card number field), keeps them in window.pbForms for inject_login.js and
   inject_checkout.js, and returns what it found as JSON: {"login":true|false,"checkout":true|false}. */
(function () {
  function visible(field) {
    return field.type !== "hidden" && !field.disabled;
  }
  function named(field, pattern) {
    return pattern.test((field.name || "") + " " + (field.id || "") + " " + (field.getAttribute("autocomplete") || ""));
  }
  var login = null;
  var checkout = null;
  var forms = document.getElementsByTagName("form");
  for (var i = 0; i < forms.length; i++) {
    var fields = forms[i].elements;
    for (var j = 0; j < fields.length; j++) {
      var field = fields[j];
      if (!login && field.type === "password" && visible(field)) {
        var user = null;
        for (var k = j - 1; k >= 0 && !user; k--) {
          if ((fields[k].type === "text" || fields[k].type === "email") && visible(fields[k])) {
            user = fields[k];
          }
        }
        login = {form: forms[i], username: user, password: field};
      }
      if (!checkout && visible(field) && named(field, /card.?num|cc.?num|cc-number/i)) {
        checkout = {form: forms[i], number: field};
      }
    }
  }
  window.pbForms = {login: login, checkout: checkout};
  return JSON.stringify({login: login !== null, checkout: checkout !== null});
})();
