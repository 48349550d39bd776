/*
 * Shows a full-screen StandOut overlay window with a browser autofill message chosen from the
 * overlay state and the detected form types. showOverlay packs the state name and the form types
 * as JSON into a show intent; onStartCommand unpacks them into fields before handing the intent to
 * the superclass, and createAndAttachView reads those fields to pick the layout. The window is
 * sized to the screen, does not take focus, is resized on configuration changes, and its dismiss
 * button only pushes a dismissed event.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvafen.autofiller.model.FormalFormType;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class OverlayBrowserTutorialWindow extends StandOutWindow {

    private static final String     TAG                                       = OverlayBrowserTutorialWindow.class.getSimpleName();
    // the position we will show this message
    private static final int        WINDOW_ID                                 = 4200;
    /**
     * Key used to get/put the appState into the intent.  This is needed to display the correct form
     */
    private static final String     OVERLAY_BROWSER_DETECTION_STATE           = "OVERLAY_BROWSER_DETECTION_STATE";
    /**
     * Key used to store/retrieve the form types, as JSON.
     */
    private static final String     OVERLAY_BROWSER_DETECTION_FORM_TYPE       = "OVERLAY_BROWSER_DETECTION_FORM_TYPE";
    /**
     * This variable holds the current state of the overlay
     */
    private OverlayViewState        state;
    /**
     * When the extra is missing, this becomes a list holding only ASSET; see onStartCommand.
     */
    private List<FormalFormType>    formTypes;

    @Override
    public String getAppName() {
        return getApplicationContext().getApplicationInfo().packageName;
    }

    @Override
    public int getAppIcon() {
        return R.drawable.logo_widget;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view;
        // If ASSET is present, the no-fields layout is used, or the resume layout when the state
        // is MANUAL_COPY; without ASSET, the not-logged-in layout is used.
        if (formTypes.contains(FormalFormType.ASSET)) {
            if (state != OverlayViewState.MANUAL_COPY) {
                view = inflater.inflate(R.layout.overlay_browser_detection_asset_no_fields, frame, true);
            }
            else {
                view = inflater.inflate(R.layout.overlay_browser_detection_asset_resume, frame, true);
            }
        }
        else {
            view = inflater.inflate(R.layout.overlay_browser_detection_not_logged_in, frame, true);
        }

        TextView viewtv = (TextView) view.findViewById(R.id.tvMsg);
        // The message text in the layout holds HTML markup, which is parsed here so its tags
        // render; every layout inflated above needs both tvMsg and dismiss_icon.
        viewtv.setText(Html.fromHtml(viewtv.getText().toString()));


        View dismissButton = view.findViewById(R.id.dismiss_icon);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an event is pushed; this handler does not close the window itself.
                AutoFillerServiceHelper.pushBrowserDismissedEvent(v.getContext());
            }
        });
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        return getParams(id, getFlags(id), getDisplay());
    }

    @Override
    public int getFlags(int id) {
        // Adds the no-focus flag so key input is not taken by the overlay, and edge limits so the
        // window stays within the screen.
        return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    /**
     * Updates the window layout for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The size comes from the current screen dimensions, so a rotation needs fresh params for
        // the same window id.
        this.updateViewLayout(WINDOW_ID, getParams(WINDOW_ID, getFlags(WINDOW_ID), getDisplay()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only SHOW and RESTORE carry the extras; other actions keep the state and form types from
        // the last show.
        if ("SHOW".equals(intent.getAction()) || "RESTORE".equals(intent.getAction())) {
            // start by getting the state
            String sAppState = intent.getStringExtra(OVERLAY_BROWSER_DETECTION_STATE);
            if (sAppState == null) {
                this.state = OverlayViewState.DISABLED_NOT_LOGGED_IN;
            }
            else {
                // valueOf throws IllegalArgumentException if the extra is not an OverlayViewState
                // name.
                this.state = OverlayViewState.valueOf(sAppState);
            }

            String formTypesJson = intent.getStringExtra(OVERLAY_BROWSER_DETECTION_FORM_TYPE);
            if (formTypesJson == null) {
                formTypes = new ArrayList<FormalFormType>();
                formTypes.add(FormalFormType.ASSET);
            }
            else {
                formTypes = FormalFormType.arrayFromString(formTypesJson);
            }
        }
        // The fields are set before this call, which processes the show or restore action.
        return super.onStartCommand(intent, flags, startId);
    }

    // get the correct params based on screen resolution and id
    private StandOutLayoutParams getParams(int id, int flags, Display display) {
        ScreenUtil.Dimensions dims = ScreenUtil.getScreenDimensions(getApplicationContext());
        // Full screen width and height, placed at origin 0,0.
        StandOutLayoutParams params = new StandOutLayoutParams(id, dims.width, dims.height, 0, 0, flags, display);

        return params;
    }

    static void hide(Context context) {
        // Closes every open window of this class, not just WINDOW_ID.
        closeAll(context, OverlayBrowserTutorialWindow.class);
    }

    static void showOverlay(Context context, OverlayViewState appState, List<FormalFormType> formTypes) {
        Intent intent = OverlayBrowserTutorialWindow.getShowIntent(context, OverlayBrowserTutorialWindow.class, WINDOW_ID);
        // the appState is needed, otherwise we do not know which form to show
        intent.putExtra(OVERLAY_BROWSER_DETECTION_STATE, appState.name());
        // appState must be non-null since its name is stored; the form types travel as JSON and
        // are parsed back with arrayFromString.
        intent.putExtra(OVERLAY_BROWSER_DETECTION_FORM_TYPE, FormalFormType.getAsJson(formTypes));
        context.startService(intent);
    }

}
