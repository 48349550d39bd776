/*
 * Shows a full-screen StandOut overlay window, with id WINDOW_ID, that holds the autofiller
 * tutorial layout. Other components reach it only through the static helpers: setSpacerHeight
 * sends a Bundle that onReceiveData turns into the spacer view's height, and hideOverlay closes
 * the window. createAndAttachView has to run before a height message can resize the spacer,
 * because it is where the spacer view is found; it also marks the tutorial as displaying in shared
 * preferences. The window takes no focus, has no show, hide or close animation, and closes itself
 * on any configuration change.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ScreenUtil;
import com.ixvafen.passwordbox.tools.ScreenUtil.Dimensions;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class OverlayTutorialWindow extends StandOutWindow {
	public final static int WINDOW_ID = 2;

	/**
	 * Tutorial states saved through SharedPreferencesHelper; of these, this class writes only
	 * OVERLAY_TUTORIAL_DISPLAYING.
	 */
	public final static int NO_OVERLAY_TUTORIAL = -1;

	public final static int OVERLAY_TUTORIAL_DISPLAYING = 0;
	public final static int OVERLAY_TUTORIAL_DISPLAYED = 1;

	private static final String TAG = OverlayTutorialWindow.class.getSimpleName();

	private static final String BUNDLE_SPACER_HEIGHT = "BUNDLE_SPACER_HEIGHT";

	SharedPreferencesHelper sharedPrefs;

	private View overlaySpacer;
	/**
	 * Last height received in onReceiveData, in pixels, without the 30 px that is added when it is
	 * applied.
	 */
	private int overlaySpacerHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPrefs = new SharedPreferencesHelper(this.getApplicationContext());
	}

	@Override
	public String getAppName() {
		return "PasswordBox AutoFiller Tutorial Open";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.ic_launcher_passwordbox;
	}

	/**
	 * Packs the height under BUNDLE_SPACER_HEIGHT and delivers it to this window's onReceiveData
	 * through StandOut's sendData, with request code 0.
	 */
	public static void setSpacerHeight(Context context, int heightPx){
		Bundle b = new Bundle();
		b.putInt(BUNDLE_SPACER_HEIGHT, heightPx);

		StandOutWindow.sendData(context, OverlayTutorialWindow.class, WINDOW_ID, 0, b, null, 0);
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		// A Bundle without the height key is only logged.
		if(data.containsKey(BUNDLE_SPACER_HEIGHT)){
			overlaySpacerHeight = data.getInt(BUNDLE_SPACER_HEIGHT);
			// The spacer exists only after createAndAttachView has run; before that, the height is
			// only kept in overlaySpacerHeight.
			if(overlaySpacer != null){
				ViewGroup.LayoutParams params = overlaySpacer.getLayoutParams();
				// Example: a sent height of 100 px gives a spacer 130 px tall.
				params.height = overlaySpacerHeight + 30;
				overlaySpacer.setLayoutParams(params);
			}else{
				PBLog.debug();
			}
		}else{
			PBLog.debug();
		}

	}



	public static void hideOverlay(Context context) {
		OverlayTutorialWindow.close(context, OverlayTutorialWindow.class,
				WINDOW_ID);
	}

	@Override
	public void createAndAttachView(int id, FrameLayout window) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_overlay_tutorial, window, true);
        View closeBtn = view.findViewById(R.id.fragment_overlay_tutorial_btn_close);
        view.findViewById(R.id.fragment_overlay_tutorial_txt);
		overlaySpacer = view.findViewById(R.id.fragment_overlay_spacer);

		// Records that the tutorial is on screen each time the view is built.
		sharedPrefs.setOverlayTutorialState(OverlayTutorialWindow.OVERLAY_TUTORIAL_DISPLAYING);

		// The close button's listener is given this window service and the window id.
		closeBtn.setOnClickListener(new OverlayTutorialWindow$CloseClickListener(this, id));
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		Dimensions dim = ScreenUtil.getScreenDimensions(this.getApplicationContext());
		// Covers the whole screen from the top-left corner, using the dimensions reported by
		// ScreenUtil.
		return new StandOutLayoutParams(id, dim.width, dim.height, 0, 0,
				getFlags(id), getDisplay());
	}

	@Override
	public int getFlags(int id) {
		// Adds to the default flags so the overlay takes no focus and is kept within the screen
		// edges.
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
	}

	@Override
	public Animation getShowAnimation(int id) {
		// Returning null shows the window without an animation; the hide and close overrides do
		// the same.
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Closes the overlay before the base class handles the change, so the window is not kept
		// with the dimensions taken before the change.
		hideOverlay(getApplicationContext());
		super.onConfigurationChanged(newConfig);
	}

}
