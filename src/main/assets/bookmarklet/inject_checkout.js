/* 1-Tap checkout, evaluated in the page after fdetect.js with %%CHECKOUTITEM%% set to a CheckoutItem as
   JSON (escaped for a JavaScript string; dates as dd/MM/yyyy). It fills the fields of the checkout form
   fdetect.js found that it recognises by name, id or autocomplete, and returns how many it filled. */
(function () {
  var item = JSON.parse("%%CHECKOUTITEM%%");
  var checkout = window.pbForms && window.pbForms.checkout;
  if (!checkout) {
    return "no checkout form";
  }
  var expiry = (item.ccExpiryDate || "").split("/");
  var month = expiry.length === 3 ? expiry[1] : "";
  var year = expiry.length === 3 ? expiry[2] : "";
  var values = [
    [/card.?num|cc.?num|cc-number/i, item.ccNumber],
    [/holder|cc.?name|cc-name/i, item.ccFullName],
    [/exp.*(month|mm)|cc-exp-month/i, month],
    [/exp.*(year|yy)|cc-exp-year/i, year],
    [/exp|cc-exp/i, month && year ? month + "/" + year.slice(-2) : ""],
    [/first.?name|given-name/i, item.idFirstName],
    [/last.?name|family-name/i, item.idLastName],
    [/street|address|address-line1/i, [item.idStreetNumber, item.idStreet].join(" ").trim()],
    [/city|address-level2/i, item.idCity],
    [/zip|postal/i, item.idZip],
    [/email/i, item.idEmail],
    [/phone|tel/i, item.idTel || item.idCel]
  ];
  var filled = 0;
  var fields = checkout.form.elements;
  for (var i = 0; i < fields.length; i++) {
    var field = fields[i];
    if (field.type === "hidden" || field.value) {
      continue;
    }
    var name = (field.name || "") + " " + (field.id || "") + " " + (field.getAttribute("autocomplete") || "");
    for (var j = 0; j < values.length; j++) {
      if (values[j][1] && values[j][0].test(name)) {
        field.value = values[j][1];
        field.dispatchEvent(new Event("input", {bubbles: true}));
        field.dispatchEvent(new Event("change", {bubbles: true}));
        filled++;
        break;
      }
    }
  }
  return String(filled);
})();
