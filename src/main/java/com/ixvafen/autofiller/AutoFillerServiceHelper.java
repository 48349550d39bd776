/*
 * Static helpers drive the autofill service by sending it action-tagged intents through
 * startService. Overlay, browser and accessibility code call them, and the service reads each
 * action string and its extras. Two methods post their intent 300 ms later on the main looper
 * instead of sending it at once. Copying a username or password also sets an alarm that broadcasts
 * a clipboard-clear action ten seconds later. getContentForFieldType turns a detected form field
 * type into the text to type, taken from a credit card and an optional identity.
 */
package com.ixvafen.autofiller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.autofiller.model.FieldType;
import com.ixvafen.autofiller.model.FormalFormType;
import com.ixvafen.passwordbox.model.wallet.Country;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.tools.CountryProvider;
import com.ixvafen.passwordbox.tools.PBLog;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AutoFillerServiceHelper {
    /**
     * Delay in milliseconds before the clipboard-clear broadcast fires, counted on the
     * elapsed-realtime clock from the latest copy.
     */
    private static final long OVERLAY_CLIPBOARD_TIMEOUT = 10000L;
    private static final String TAG = "";

    /**
     * Reports a supported screen in an external app, passing the form types from the event's
     * simple signature. The service gets the target as the enum's name string, so it must parse
     * that name back.
     */
    static void pushReachedScreenSupported(Context context, AutoFillerStateMachine.Event event)
    {
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("SCREEN_VISIBLE");
        intent.putExtra("INTENT_DATA_TARGET", AutoFillerService.Target.EXTERNAL_APP.name());
        intent.putExtra("INTENT_DATA_FORM_TYPE", event.getSimpleSignature().getFormTypes());
        context.startService(intent);
    }

    /**
     * Same SCREEN_VISIBLE report as the event overload, but the form type is one formal type's
     * name and INTENT_DATA_FORCE_COPY is set to true, which the other overload never sends.
     */
    static void pushReachedScreenSupported(Context context, FormalFormType formalFormType)
    {
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("SCREEN_VISIBLE");
        intent.putExtra("INTENT_DATA_TARGET", AutoFillerService.Target.EXTERNAL_APP.name());
        intent.putExtra("INTENT_DATA_FORM_TYPE", formalFormType.name());
        intent.putExtra("INTENT_DATA_FORCE_COPY", true);
        context.startService(intent);
    }

    /**
     * Requests automatic login injection with the given asset. The intent is not sent at call
     * time: a runnable holding the context and wrapper is posted to the main looper and runs about
     * 300 ms later, after this method has returned.
     */
    static void pushAutoLoginEvent(final Context context, final AssetWrapper wrapper)
    {
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, AutoFillerService.class);
                intent.setAction("AUTO_INJECTION");
                // The cast picks the Parcelable overload of putExtra, so the wrapper must be
                // Parcelable at runtime or a ClassCastException is thrown when the runnable runs.
                intent.putExtra("INTENT_DATA_ASSET", (Parcelable) wrapper);
                context.startService(intent);
            }
        };

        mainHandler.postDelayed(myRunnable, 300);
    }

    /**
     * Delayed checkout injection, sent 300 ms later on the main looper like pushAutoLoginEvent. It
     * uses the same AUTO_INJECTION action, so the service tells the two apart by which extras are
     * present.
     */
    static void pushAutoCheckoutEvent(final Context context, final CreditCardItem creditCardItem, final IdentityItem identityItem)
    {
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, AutoFillerService.class);
                intent.setAction("AUTO_INJECTION");
                intent.putExtra("INTENT_DATA_CREDIT_CARD", creditCardItem);
                // The identity extra is left out when there is none, so the service sees the key
                // as absent rather than holding null.
                if(identityItem != null) {
                    intent.putExtra("INTENT_DATA_IDENTITY", identityItem);
                }
                context.startService(intent);
            }
        };

        mainHandler.postDelayed(myRunnable, 300);
    }

    /**
     * Tells the service the overlay interaction ended. The action carries no extras.
     */
    static void pushInteractionComplete(Context context)
    {
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("OVERLAY_CLOSED");
        context.startService(intent);
    }

    static void pushOverlayOpenedEvent(Context context)
    {
        PBLog.d();
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("OVERLAY_OPENED");
        context.startService(intent);
    }

    /**
     * Asks the service to copy the asset's username for the given target, then schedules the
     * clipboard clear. The copy request goes out before the alarm is set.
     */
    static void pushCopyUsernameEvent(Context context, AssetWrapper wrapper, AutoFillerService.Target target)
    {
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("COPY_USERNAME");
        intent.putExtra("INTENT_DATA_ASSET", (Parcelable) wrapper);
        intent.putExtra("INTENT_DATA_TARGET", target.name());
        context.startService(intent);
        pushOverlayClearClipboardEvent(context, true);
    }

    /**
     * Password counterpart of pushCopyUsernameEvent. It schedules the clipboard clear with
     * isUsername false.
     */
    static void pushCopyPasswordEvent(Context context, AssetWrapper wrapper, AutoFillerService.Target target)
    {
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("COPY_PASSWORD");
        intent.putExtra("INTENT_DATA_ASSET", (Parcelable) wrapper);
        intent.putExtra("INTENT_DATA_TARGET", target.name());
        context.startService(intent);
        pushOverlayClearClipboardEvent(context, false);
    }

    /**
     * Shorthand for a browser-closed event that does not ask to revert the URL.
     */
    static void pushBrowserClosedEvent(Context ctx) {
        pushBrowserClosedEvent(ctx, false);
    }

    static void pushBrowserClosedEvent(Context ctx, boolean revertURL) {
        PBLog.d();
        Intent intent = new Intent(ctx, AutoFillerService.class);
        intent.setAction("CHROME_CLOSED");
        intent.putExtra("INTENT_DATA_REVERT_URL", revertURL);
        ctx.startService(intent);
    }

    static void pushBrowserTutorialDisplayedEvent(Context ctx) {
        PBLog.d();
        Intent intent = new Intent(ctx, AutoFillerService.class);
        intent.setAction("CHROME_TUTORIAL");
        ctx.startService(intent);
    }

    static void pushBrowserVisibleEvent(Context ctx, String url, String sig) {
        PBLog.d();
        Intent intent = new Intent(ctx, AutoFillerService.class);
        intent.setAction("SCREEN_VISIBLE");
        intent.putExtra("INTENT_DATA_TARGET", AutoFillerService.Target.CHROME.name());
        intent.putExtra("INTENT_DATA_URL", url);
        intent.putExtra("INTENT_DATA_FORM_TYPE", sig);
        ctx.startService(intent);
    }

    /**
     * Sends no intent. It hands the event's source node to the service directly, or null when
     * there is no event.
     */
    static void pushBrowserDetectedEvent(AccessibilityEvent event_) {
        PBLog.d();
        AutoFillerService.addNodeInfo(event_ == null ? null : event_.getSource());
    }

    /**
     * Reports that the current screen has no supported form. The SCREEN_NOT_VISIBLE action carries
     * no extras.
     */
    static void pushReachedScreenUnsupported(Context context)
    {
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("SCREEN_NOT_VISIBLE");
        context.startService(intent);
    }

    static void pushBrowserInjectLoginEvent(Context context, AssetWrapper wrapper) {
        PBLog.d();
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("CHROME_INJECT_LOGIN");
        intent.putExtra("INTENT_DATA_ASSET", (Parcelable) wrapper);
        context.startService(intent);
    }

    /**
     * Sends checkout data for browser injection at once, with no delay. Unlike
     * pushAutoCheckoutEvent, it adds the identity extra even when identityItem is null.
     */
    static void pushBrowserInjectCheckoutEvent(final Context context, final CreditCardItem creditCardItem, final IdentityItem identityItem)
    {
        PBLog.d();
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("CHROME_INJECT_CHECKOUT");
        intent.putExtra("INTENT_DATA_CREDIT_CARD", creditCardItem);
        intent.putExtra("INTENT_DATA_IDENTITY", identityItem);
        context.startService(intent);
    }

    /**
     * Uses the same CHROME_CLOSED action as pushBrowserClosedEvent, but sets
     * INTENT_DATA_CLEAN_STATE and sends no INTENT_DATA_REVERT_URL extra. The service must
     * therefore handle either extra being absent.
     */
    public static void pushBrowserDismissedEvent(Context context)
    {
        PBLog.d();
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("CHROME_CLOSED");
        intent.putExtra("INTENT_DATA_CLEAN_STATE", true);
        context.startService(intent);
    }

    static void pushBrowserLoginAttemptEvent(final Context ctx, String content) {
        PBLog.d();
        Intent intent = new Intent(ctx, AutoFillerService.class);
        intent.setAction("CHROME_LOGIN_ATTEMPT");
        intent.putExtra("INTENT_DATA_MESSAGE", content);
        ctx.startService(intent);
    }

    static void pushInjectLastUrl(Context context) {
        PBLog.d();
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("INTENT_ACTION_CHROME_INJECT_URL");
        context.startService(intent);
    }


    /**
     * Passes the overlay state as its enum name, so the service gets a string and not the enum
     * value.
     */
    static void pushBrowserRepromptPwdEvent(Context context, OverlayViewState state) {
        PBLog.d();
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("CHROME_REPROMPT_PWD");
        intent.putExtra("INTENT_DATA_STATE", state.name());
        context.startService(intent);
    }

    /**
     * Reports a correct password reprompt for the asset with this id. The invalid counterpart
     * below carries no extras.
     */
    public static void pushBrowserRepromptPwdEventValid(Context context, long assetId) {
        PBLog.d();
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("CHROME_REPROMPT_VALID_PWD");
        intent.putExtra("INTENT_DATA_ASSET_ID", assetId);
        context.startService(intent);
    }

    public static void pushBrowserRepromptPwdEventInvalid(Context context) {
        PBLog.d();
        Intent intent = new Intent(context, AutoFillerService.class);
        intent.setAction("CHROME_REPROMPT_INVALID_PWD");
        context.startService(intent);
    }

    /**
     * Schedules a clipboard-clear broadcast OVERLAY_CLIPBOARD_TIMEOUT after now, flagged with
     * whether the username or the password was copied.
     */
    private static void pushOverlayClearClipboardEvent(Context ctx, boolean isUsername) {
        PBLog.d();
        // The intent names an action but no component, so the alarm delivers it as a broadcast to
        // receivers that handle this action.
        Intent intent = new Intent();
        intent.setAction("com.ixvafen.passwordbox.action.OVERLAY_CLEAR_CLIPBOARD");
        intent.putExtra("com.ixvafen.passwordbox.action.OVERLAY_USERNAME", isUsername);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The fixed request code and the unchanged action make every call get the same
        // PendingIntent, because extras do not count in intent matching. FLAG_UPDATE_CURRENT
        // replaces its extras with the latest isUsername value.
        PendingIntent pending = PendingIntent.getBroadcast(ctx, 232, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first removes any alarm still waiting, so only one clear is ever pending. For
        // example, copying the username at t=0 and the password at t=4 s gives a single broadcast
        // at t=14 s with isUsername false.
        alarmManager.cancel(pending);
        // ELAPSED_REALTIME counts time while the device sleeps but does not wake it, so a clear
        // that falls due during sleep is delivered on the next wake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + OVERLAY_CLIPBOARD_TIMEOUT, pending);
    }

    /**
     * Returns the text to fill for one field type, or null when the needed data is missing or the
     * type is not handled. Card cases call creditCardItem without a null check, so it must be
     * non-null for them. Identity cases return null when identityItem is null, except first and
     * last name, which then guess from the cardholder. Each date case builds a new
     * SimpleDateFormat with an English locale, so the digits do not depend on the device locale.
     */
    static String getContentForFieldType(Context context, FieldType fieldType, CreditCardItem creditCardItem, IdentityItem identityItem) {
        String content = null;
        switch (fieldType) {
            case FT_CREDIT_CARD_CARDHOLDER:
                content = creditCardItem.getCardholder();
                break;
            case FT_CREDIT_CARD_NUMBER:
                content = creditCardItem.getNumber();
                break;
            case FT_CREDIT_CARD_VERIFICATION_NUMBER:
                content = "";
                break;

            // Every expiry and issue date case below returns null when its date is null instead of
            // formatting it.
            case FT_CREDIT_CARD_EXPIRATION_DATE_YEAR_MONTH: // 1506
                content = (creditCardItem.getExpiryDate() != null) ? new SimpleDateFormat("yyMM", Locale.ENGLISH).format(creditCardItem.getExpiryDate()) : null;
                break;
            case FT_CREDIT_CARD_EXPIRATION_DATE_MONTH_YEAR: // 0615
                content = (creditCardItem.getExpiryDate() != null) ? new SimpleDateFormat("MMyy", Locale.ENGLISH).format(creditCardItem.getExpiryDate()) : null;
                break;
            case FT_CREDIT_CARD_EXPIRATION_DATE_MONTH_SEPARATOR_YEAR: // 06/15
                content = (creditCardItem.getExpiryDate() != null) ? new SimpleDateFormat("MM/yy", Locale.ENGLISH).format(creditCardItem.getExpiryDate()) : null;
                break;
            case FT_CREDIT_CARD_EXPIRATION_DATE_MONTH_LONG_YEAR: // 062015
                content = (creditCardItem.getExpiryDate() != null) ? new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(creditCardItem.getExpiryDate()) : null;
                break;
            case FT_CREDIT_CARD_EXPIRATION_DATE_MONTH_SEPARATOR_LONG_YEAR:  // 06/2015
            // Both list-style expiry fields take the same MM/yyyy text as the separated long-year
            // format, for example 06/2015.
            case FT_CREDIT_CARD_EXPIRATION_DATE_LIST:
            case FT_CREDIT_CARD_EXPIRATION_DATE_CLICK_LIST:
                content = (creditCardItem.getExpiryDate() != null) ? new SimpleDateFormat("MM/yyyy", Locale.ENGLISH).format(creditCardItem.getExpiryDate()) : null;
                break;
            case FT_CREDIT_CARD_EXPIRATION_DATE_LONG_YEAR_MONTH: // 201506
                content = (creditCardItem.getExpiryDate() != null) ? new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(creditCardItem.getExpiryDate()) : null;
                break;
            // Month alone, two digits: an expiry in June 2015 gives "06". The two year cases below
            // give "15" and "2015".
            case FT_CREDIT_CARD_EXPIRATION_DATE_MONTH:
                content = (creditCardItem.getExpiryDate() != null) ? new SimpleDateFormat("MM", Locale.ENGLISH).format(creditCardItem.getExpiryDate()) : null;
                break;
            case FT_CREDIT_CARD_EXPIRATION_DATE_YEAR:
                content = (creditCardItem.getExpiryDate() != null) ? new SimpleDateFormat("yy", Locale.ENGLISH).format(creditCardItem.getExpiryDate()) : null;
                break;
            case FT_CREDIT_CARD_EXPIRATION_DATE_LONG_YEAR:
                content = (creditCardItem.getExpiryDate() != null) ? new SimpleDateFormat("yyyy", Locale.ENGLISH).format(creditCardItem.getExpiryDate()) : null;
                break;

            case FT_CREDIT_CARD_ISSUE_DATE_YEAR_MONTH: // 1506
                content = (creditCardItem.getIssueDate() != null) ? new SimpleDateFormat("yyMM", Locale.ENGLISH).format(creditCardItem.getIssueDate()) : null;
                break;
            case FT_CREDIT_CARD_ISSUE_DATE_MONTH_YEAR: // 0615
                content = (creditCardItem.getIssueDate() != null) ? new SimpleDateFormat("MMyy", Locale.ENGLISH).format(creditCardItem.getIssueDate()) : null;
                break;
            case FT_CREDIT_CARD_ISSUE_DATE_MONTH_SEPARATOR_YEAR: // 06/15
                content = (creditCardItem.getIssueDate() != null) ? new SimpleDateFormat("MM/yy", Locale.ENGLISH).format(creditCardItem.getIssueDate()) : null;
                break;
            case FT_CREDIT_CARD_ISSUE_DATE_MONTH_LONG_YEAR: // 062015
                content = (creditCardItem.getIssueDate() != null) ? new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(creditCardItem.getIssueDate()) : null;
                break;
            case FT_CREDIT_CARD_ISSUE_DATE_MONTH_SEPARATOR_LONG_YEAR:  // 06/2015
            // As with expiry, the list-style issue date fields share the MM/yyyy text.
            case FT_CREDIT_CARD_ISSUE_DATE_LIST:
            case FT_CREDIT_CARD_ISSUE_DATE_CLICK_LIST:
                content = (creditCardItem.getIssueDate() != null) ? new SimpleDateFormat("MM/yyyy", Locale.ENGLISH).format(creditCardItem.getIssueDate()) : null;
                break;
            case FT_CREDIT_CARD_ISSUE_DATE_LONG_YEAR_MONTH: // 201506
                content = (creditCardItem.getIssueDate() != null) ? new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(creditCardItem.getIssueDate()) : null;
                break;
            // Month alone and the two year cases below mirror the expiry versions, but they read
            // the issue date.
            case FT_CREDIT_CARD_ISSUE_DATE_MONTH:
                content = (creditCardItem.getIssueDate() != null) ? new SimpleDateFormat("MM", Locale.ENGLISH).format(creditCardItem.getIssueDate()) : null;
                break;
            case FT_CREDIT_CARD_ISSUE_DATE_YEAR:
                content = (creditCardItem.getIssueDate() != null) ? new SimpleDateFormat("yy", Locale.ENGLISH).format(creditCardItem.getIssueDate()) : null;
                break;
            case FT_CREDIT_CARD_ISSUE_DATE_LONG_YEAR:
                content = (creditCardItem.getIssueDate() != null) ? new SimpleDateFormat("yyyy", Locale.ENGLISH).format(creditCardItem.getIssueDate()) : null;
                break;
            // The result stays null only when both names are null. The first name adds a trailing
            // space, so first "Ana" with an empty last name gives "Ana ", and two empty strings
            // give "".
            case FT_PERSONAL_ID_FULL_NAME:
                if (identityItem != null) {
                    if (identityItem.getFirstName() != null || identityItem.getLastName() != null) {
                        content = ((TextUtils.isEmpty(identityItem.getFirstName())) ? "" : (identityItem.getFirstName() + ' '))
                                + ((TextUtils.isEmpty(identityItem.getLastName())) ? "" : identityItem.getLastName());
                    }
                }
                break;
            case FT_PERSONAL_ID_FIRST_NAME:
                if (identityItem != null) {
                    content = identityItem.getFirstName();
                } else if (creditCardItem.getCardholder() != null) { // guess from CC
                    // The cardholder is split on runs of spaces. "John Smith" gives "John", "John"
                    // gives "John", and three or more parts join the first two, so "John Paul
                    // Smith" gives "John Paul".
                    String[] nameArray = creditCardItem.getCardholder().split(" +");
                    switch (nameArray.length) {
                        case 1:
                        case 2:
                            content = nameArray[0];
                            break;
                        default:
                            content = nameArray[0] + ' ' + nameArray[1];
                    }
                }
                break;
            case FT_PERSONAL_ID_LAST_NAME:
                if (identityItem != null) {
                    content = identityItem.getLastName();
                } else if (creditCardItem.getCardholder() != null) { // guess from CC
                    // With one part there is no last name and the result stays null. With two
                    // parts the second is taken. With more, the first two parts are removed and
                    // the rest trimmed: "John Paul Smith" becomes "  Smith" and then "Smith".
                    // replaceFirst reads each part as a regular expression.
                    String[] nameArray = creditCardItem.getCardholder().split(" +");
                    switch (nameArray.length) {
                        case 1:
                            break;
                        case 2:
                            content = nameArray[1];
                            break;
                        default:
                            content = creditCardItem
                                    .getCardholder()
                                    .replaceFirst(nameArray[0], "")
                                    .replaceFirst(nameArray[1], "")
                                    .trim();
                    }
                }
                break;
            case FT_PERSONAL_ID_GENDER:
                if (identityItem != null) {
                    // Returns the gender enum's constant name as the field text.
                    content = identityItem.getGender().name();
                }
                break;
            // Day-first birth date: 3 April 1990 gives "03041990". The next case gives "19900403".
            case FT_PERSONAL_ID_BIRTH_DDMMYYYY:
                if (identityItem != null)
                    content = (identityItem.getDateOfBirth() != null) ? new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(identityItem.getDateOfBirth()) : null;
                break;
            case FT_PERSONAL_ID_BIRTH_YYYYMMDD:
                if (identityItem != null) {
                    content = (identityItem.getDateOfBirth() != null) ? new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(identityItem.getDateOfBirth()) : null;
                }
                break;
            // This field is filled with the identity's street number.
            case FT_PERSONAL_ID_NUMBER:
                if (identityItem != null) {
                    content = identityItem.getStreetNumber();
                }
                break;
            case FT_PERSONAL_ID_SMALL_ADDRESS:
                if (identityItem != null) {
                    // Filled only when both street parts are present: number "12" and street "Main
                    // St" give "12 Main St". If either is missing the result is null.
                    if (identityItem.getStreetNumber() != null && identityItem.getStreet() != null) {
                        content = identityItem.getStreetNumber() + ' ' + identityItem.getStreet();
                    }
                }
                break;
            case FT_PERSONAL_ID_STREET:
                if (identityItem != null) {
                    content = identityItem.getStreet();
                }
                break;
            case FT_PERSONAL_ID_CITY:
                if (identityItem != null) {
                    content = identityItem.getCity();
                }
                break;
            case FT_PERSONAL_ID_ZIP:
                if (identityItem != null) {
                    content = identityItem.getZipCode();
                }
                break;
            case FT_PERSONAL_ID_COUNTRY:
                // The stored country code is resolved to its display name through CountryProvider.
                // Any exception during the lookup is logged and the result stays null.
                if (identityItem != null && identityItem.getCountry() != null) {
                    try {
                        content = CountryProvider.getInstance(context).findCountry(identityItem.getCountry()).getName();
                    } catch(Exception ex) {
                        PBLog.logException();
                    }
                }
                break;
            case FT_PERSONAL_ID_CODE_COUNTRY:
                // Returns the stored country code as is, without the lookup the display-name case
                // does.
                if (identityItem != null) {
                    content = identityItem.getCountry();
                }
                break;
            case FT_PERSONAL_ID_STATE:
                // Needs both country and state codes: the state is looked up inside its resolved
                // country. A failed lookup is logged and leaves the result null.
                if (identityItem != null && identityItem.getCountry() != null && identityItem.getState() != null) {
                    try {
                        CountryProvider provider = CountryProvider.getInstance(context);
                        Country country = provider.findCountry(identityItem.getCountry());
                        content = provider.findState(country, identityItem.getState()).getName();
                    } catch (Exception ex) {
                        PBLog.logException();
                    }
                }
                break;
            case FT_PERSONAL_ID_CODE_STATE:
                if (identityItem != null) {
                    content = identityItem.getState();
                }
                break;
            case FT_PERSONAL_ID_PHONE:
                if (identityItem != null) {
                    // Falls back to the mobile number when the landline is null or empty.
                    content = TextUtils.isEmpty(identityItem.getTelephone()) ? identityItem.getCellular() : identityItem.getTelephone();
                }
                break;
            case FT_PERSONAL_ID_MOBILE:
                if (identityItem != null) {
                    content = identityItem.getCellular();
                }
                break;
            case FT_PERSONAL_ID_EMAIL:
                if (identityItem != null) {
                    content = identityItem.getEmail();
                }
                break;
            case FT_PERSONAL_ID_COMPANY:
                if (identityItem != null) {
                    content = identityItem.getCompany();
                }
                break;
            case FT_PERSONAL_ID_WEBSITE:
                if (identityItem != null) {
                    content = identityItem.getWebsite();
                }
                break;
            case FT_PERSONAL_ID_FULL_ADDRESS:
                // Joins street, number, city, state name and country name with single spaces,
                // skipping empty parts, then trims the result.
                if (identityItem  != null) {
                    String state = "", country = "";
                    if (identityItem != null) {
                        // Lookup failures are logged and leave the unresolved names empty. If the
                        // country resolves but the state lookup throws, the country name is still
                        // kept, because it was assigned first.
                        try {
                            CountryProvider provider = CountryProvider.getInstance(context);
                            if (identityItem.getCountry() != null) {
                                final Country c = provider.findCountry(identityItem.getCountry());
                                country = c.getName();
                                if (identityItem.getState() != null) {
                                    state = provider.findState(c, identityItem.getState()).getName();
                                }
                            }
                        } catch (Exception ex) {
                            PBLog.logException();
                        }
                    }

                    // Example: street "Main St", number "12", city "Lyon", no state and country
                    // code resolved to "France" give "Main St 12 Lyon France". Because the state
                    // is empty, no extra space follows it.
                    content = "" +
                            ((TextUtils.isEmpty(identityItem.getStreet())) ? "" : (identityItem.getStreet() + " ")) +
                            ((TextUtils.isEmpty(identityItem.getStreetNumber())) ? "" : (identityItem.getStreetNumber() + " ")) +
                            ((TextUtils.isEmpty(identityItem.getCity())) ? "" : (identityItem.getCity() + " ")) +
                            (state) +
                            ((TextUtils.isEmpty(state)) ? "" : (" ")) +
                            (country);

                    // The trim removes the trailing space left when the country part is empty, for
                    // example "Main St 12 Lyon " becomes "Main St 12 Lyon".
                    content = content.trim();
                }
                break;
            // Field types not listed here, including any added to FieldType later, return null.
            default:
                break;
        }

        return content;
    }
}
