/*
 * Shows a full-screen overlay that asks the user why autofill failed for the app they last
 * visited, whose package name is read from shared preferences under
 * "pref_last_global_visited_application". onCreate opens the signature DAO, and
 * createAndAttachView uses it to choose a layout. If the package is in the database, three
 * feedback buttons are shown; if not, a support-request message is shown. createAndAttachView also
 * stores the package manager and ApplicationInfo in fields, which the two send methods read later
 * from the click handlers. Each send builds a Retrofit adapter, posts asynchronously and only logs
 * the outcome. Every button closes the window through hideOverlay, and the window closes at once
 * when no package is stored or it is not installed.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvafen.api.v0.network.ServerSetting;
import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ScreenUtil;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class OverlayFeedbackWindow extends StandOutWindow {
    /**
     * Fixed id passed to show, close and updateViewLayout, so the static helpers and configuration
     * handling address the same single window.
     */
    public static final int WINDOW_ID = 3;

    /**
     * Cause codes sent as the "cause" value of the JSON body built in sendFeedback, one for each
     * feedback button.
     */
    private static final String JSON_CAUSE_NOT_MATCHING_ASSET = "NOT_MATCHING_ASSET";
    private static final String JSON_CAUSE_NOT_DISPLAYED = "NOT_DISPLAYED";
    private static final String JSON_CAUSE_NOT_LOGGING_IN = "NOT_LOGGING_IN";

    private static final String JSON_CAUSE = "cause";
    static final String TAG = OverlayFeedbackWindow.class.getSimpleName();
    /**
     * packageManager and appInfo are set in createAndAttachView and read later by
     * sendSupportRequest and sendFeedback; appInfo is null when the stored package cannot be
     * found.
     */
    private PackageManager packageManager;
    private ApplicationInfo appInfo;
    private SharedPreferencesHelper sharedPrefs;
    /**
     * Opened in onCreate and closed in onDestroy, so the lookup in createAndAttachView runs
     * against an open DAO.
     */
    private SimpleSignatureDAO simpleSignatureDAO;


    @Override
    public void onCreate() {
        super.onCreate();
        sharedPrefs = new SharedPreferencesHelper(getApplicationContext());
        simpleSignatureDAO = new SimpleSignatureDAO(getApplicationContext());
        simpleSignatureDAO.open();
    }

    @Override
    public void onDestroy() {
        simpleSignatureDAO.close();
        super.onDestroy();
    }


    @Override
    public String getAppName() {
        // No app name or icon is supplied to the window framework.
        return null;
    }

    @Override
    public int getAppIcon() {
        return 0;
    }

    /**
     * Hide the overlay
     *
     * @param context The application's environment.
     */
    public static void hideOverlay(Context context) {
        close(context, OverlayFeedbackWindow.class, WINDOW_ID);
    }

    /**
     * Create the feedback window
     * Depending on whether the last visited package is known to the signature database, this displays
     * the feedback choices or a support request message.
     *
     * @param id    The id of the window.
     * @param frame the base layout format for the window
     */
    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.overlay_feedback_dlg, frame, true);
        // Set for two cases: no package name is stored, or the stored package is not installed.
        boolean shouldDismiss = false;

        String packageName = sharedPrefs.prefs.getString("pref_last_global_visited_application", null);

        if (packageName != null) {
            // package in db ?

            boolean packageInDb = simpleSignatureDAO.isPackageIncluded(packageName);

            packageManager = getApplicationContext().getPackageManager();
            try {
                // NameNotFoundException means no installed package has this name; appInfo stays
                // null and the window is dismissed below.
                appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                appInfo = null;
                shouldDismiss = true;
            }
            if (appInfo != null) {
                TextView mainMsg = (TextView) view.findViewById(R.id.overlay_feedback_main_msg);
                if (packageInDb) {
                    // The format string receives the app's visible label first and its package
                    // name second; the support-request message below uses the same order.
                    mainMsg.setText(String.format(getString(R.string.overlay_feedback_support_direct_msg), appInfo.loadLabel(packageManager).toString(), packageName));

                    view.findViewById(R.id.overlay_feedback_not_logging).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each feedback button sends its own cause code and closes the overlay
                            // straight away, since the request completes asynchronously.
                            sendFeedback(v.getContext(), JSON_CAUSE_NOT_LOGGING_IN);
                            hideOverlay(v.getContext());
                        }
                    });

                    view.findViewById(R.id.overlay_feedback_not_displayed).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendFeedback(v.getContext(), JSON_CAUSE_NOT_DISPLAYED);
                            hideOverlay(v.getContext());

                        }
                    });

                    view.findViewById(R.id.overlay_feedback_not_matching).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendFeedback(v.getContext(), JSON_CAUSE_NOT_MATCHING_ASSET);
                            hideOverlay(v.getContext());
                        }
                    });

                } else {
                    ((TextView) view.findViewById(R.id.overlay_feedback_title)).setText(R.string.overlay_feedback_support_msg);
                    // For an unknown package, the title is switched, the choice list is hidden,
                    // and tapping the message itself sends the support request.
                    mainMsg.setText(String.format(getString(R.string.overlay_feedback_support_request_msg), appInfo.loadLabel(packageManager).toString(), packageName));

                    view.findViewById(R.id.overlay_feedback_listview).setVisibility(View.GONE);
                    view.findViewById(R.id.overlay_feedback_main_msg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendSupportRequest(v.getContext());
                            hideOverlay(v.getContext());
                        }
                    });

                }
            }
            // The cancel listener is attached whenever a package name was stored, even when
            // appInfo is null; in that case the window is dismissed anyway.
            view.findViewById(R.id.overlay_feedback_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOverlay(v.getContext());
                }
            });
        } else {
            shouldDismiss = true;
        }

        if (shouldDismiss) {
            // The service itself is the context for closing, so the window is removed right after
            // its view was attached.
            hideOverlay(OverlayFeedbackWindow.this);
        }
    }

    /**
     * Send a support request to our RESTFUL service.
     *
     * @param context Application context (to get the distinct id).
     */
    final void sendSupportRequest(final Context context) {
        // A new RestAdapter is built on every call, with its endpoint resolved through
        // ServerSetting.url.
        RestAdapter vxAdapter = new RestAdapter.Builder().setEndpoint(ServerSetting.url("https://feedback-service.example")).build();
        SignatureFeedbackREST feedbackRESTService = vxAdapter.create(SignatureFeedbackREST.class);
        try {
            // The installed version code is sent along with the package name. Any exception here,
            // such as NameNotFoundException if the app was removed while the window was open, is
            // only logged, and nothing is sent.
            PackageInfo info = packageManager.getPackageInfo(appInfo.packageName, 16704);
            // requestSupport passes null where flagIssue passes the JSON cause; both callbacks
            // only log, so the user gets no result.
            feedbackRESTService.requestSupport(appInfo.packageName, info.versionCode, AnalyticsToolbox.getDistinctId(context), null, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    PBLog.debug();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    retrofitError.getCause();
                    PBLog.warn();
                }
            });
        } catch (Exception e) {
            PBLog.error();
        }
    }

    /**
     * Send a feedback to our RESTFUL service
     *
     * @param context Application context (to get the distinct id).
     * @param cause   Coming from the breakdown of the feedback.
     */
    final void sendFeedback(final Context context, final String cause) {
        RestAdapter vxAdapter = new RestAdapter.Builder().setEndpoint(ServerSetting.url("https://feedback-service.example")).build();
        SignatureFeedbackREST feedbackRESTService = vxAdapter.create(SignatureFeedbackREST.class);
        try {
            PackageInfo info = packageManager.getPackageInfo(appInfo.packageName, 16704);
            Gson gson = new Gson();
            // For example, the cause NOT_DISPLAYED is serialised as {"cause":"NOT_DISPLAYED"}.
            JsonObject jsonCause = new JsonObject();
            jsonCause.addProperty(JSON_CAUSE, cause);
            String json = gson.toJson(jsonCause);
            feedbackRESTService.flagIssue(appInfo.packageName, info.versionCode, AnalyticsToolbox.getDistinctId(context), json, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    PBLog.debug();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    retrofitError.getCause();
                    PBLog.warn();
                }
            });
        } catch (Exception e) {
            PBLog.error();
        }
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        // Delegates to the private overload using this window's flags and the current display.
        return getParams(id, getFlags(id), getDisplay());
    }

    private StandOutLayoutParams getParams(int id, int flags, Display display) {
        ScreenUtil.Dimensions dimensions = ScreenUtil.getScreenDimensions(getApplicationContext());
        // The window takes the full screen width and height reported by ScreenUtil and is placed
        // at 0,0, so the overlay covers the whole screen.
        return new StandOutLayoutParams(id,
                dimensions.width,
                dimensions.height,
                0,
                0,
                flags, display);
    }

    @Override
    public int getFlags(int id) {
        // Edge limiting is added and the focus indicator disabled on top of the framework's
        // default flags.
        return super.getFlags(id)
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
                | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
    }

    @Override
    public Animation getShowAnimation(int id) {
        return null;
    }

    @Override
    public Animation getHideAnimation(int id) {
        return null;
    }

    @Override
    public Animation getCloseAnimation(int id) {
        return null;
    }

    /**
     * Show the overlay
     *
     * @param context The application's environment.
     */
    public static void show(Context context) {
        show(context, OverlayFeedbackWindow.class, WINDOW_ID);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Layout parameters are recomputed before the superclass is told of the change, so the
        // window is resized to the new screen dimensions, for example after the width and height
        // swap on rotation.
        updateViewLayout(WINDOW_ID, getParams(WINDOW_ID, getFlags(WINDOW_ID), getDisplay()));
        super.onConfigurationChanged(newConfig);
    }

}
