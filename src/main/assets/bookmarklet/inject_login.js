/* 1-Tap login, evaluated in the page after fdetect.js with %%USERNAME%% and %%PASSWORD%% set (escaped for
   a JavaScript string). It fills the login form fdetect.js found, tells the page of the change and
   submits the form; it returns "filled", or "no login form". */
(function () {
  var username = "%%USERNAME%%";
  var password = "%%PASSWORD%%";
  var login = window.pbForms && window.pbForms.login;
  if (!login) {
    return "no login form";
  }
  function fill(field, value) {
    field.focus();
    field.value = value;
    field.dispatchEvent(new Event("input", {bubbles: true}));
    field.dispatchEvent(new Event("change", {bubbles: true}));
  }
  if (login.username) {
    fill(login.username, username);
  }
  fill(login.password, password);
  var submit = login.form.querySelector("[type=submit]");
  if (submit) {
    submit.click();
  } else {
    login.form.submit();
  }
  return "filled";
})();
