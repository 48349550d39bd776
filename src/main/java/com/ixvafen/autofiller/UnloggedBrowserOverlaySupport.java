/*
 * Builds the content of a floating StandOut window shown for a browser when autofill is
 * unavailable, choosing a desktop layout when the form types include ASSET. getParams makes the
 * window span the full screen width at the top-left corner, with its height wrapping the content.
 * createAndAttachView inflates the layout, renders the description as HTML, labels the main button
 * by the overlay state and routes three views to onClick. onClick pushes events and either opens a
 * tutorial overlay or sends the user to PasswordBox for the CHROME target.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvafen.autofiller.model.FormalFormType;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.ScreenUtil;
import com.ixvafen.passwordbox.tools.ScreenUtil.Dimensions;

import java.util.ArrayList;

import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;

public class UnloggedBrowserOverlaySupport extends AbstractOverlaySupport {
    private OverlayViewState state;
	private int selectedLayout;
	/**
	 * Kept only to hand on to the tutorial overlay; it may be null.
	 */
	private ArrayList<FormalFormType> formTypes;

	public UnloggedBrowserOverlaySupport(ArrayList<FormalFormType> formalFormTypes, OverlayViewState overlayState) {
        super();
        // A null list counts as not containing ASSET, so it falls through to the plain browser
        // layout.
        if (formalFormTypes!=null && formalFormTypes.contains(FormalFormType.ASSET))
        {
            selectedLayout = R.layout.overlay_unlogged_browser_desktop;
        }
        else
        {
            selectedLayout = R.layout.overlay_unlogged_browser;
        }
	    formTypes = formalFormTypes;
        state = overlayState;
    }

    @Override
    public int getFlags(int id) {
        // Unlike the app overlay there is no body-move flag, so the body cannot be dragged; the
        // window also never takes focus.
        return StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

	@Override
	public StandOutLayoutParams getParams(Context context, int id, int flags, Display screen)
	{
		Dimensions aScreenDimensions = ScreenUtil.getScreenDimensions(context);
		// Width comes from ScreenUtil's screen width, height wraps the content, and the window is
		// placed at x 0, y 0.
		return new StandOutLayoutParams(id, aScreenDimensions.width, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, flags, screen);
	}

	@Override
    public View createAndAttachView(final Context context, int id, final FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the returned view is the frame, so findViewById searches
        // all of it.
        View mnaView = inflater.inflate(selectedLayout, frame, true);

		TextView descriptionUnlogged = (TextView)mnaView.findViewById(R.id.desc_unlogged);
		String cleanText = descriptionUnlogged.getText().toString();
		// Re-parses the plain text so any HTML markup in it is rendered as styled text.
		descriptionUnlogged.setText(Html.fromHtml(cleanText));

		View halfWindowLayout = mnaView.findViewById(R.id.open_stop_layout);
		halfWindowLayout.setOnClickListener(this);
		View dismiss_window_tv = halfWindowLayout.findViewById(R.id.dismiss_window_tv);
		// The dismiss text sits inside open_stop_layout but has its own listener, so a tap on it
		// reaches onClick with its own id and does not also count as a tap on the layout.
		dismiss_window_tv.setOnClickListener(this);

		// the main button text depends on why the overlay is disabled
	    Button mainButton = (Button)mnaView.findViewById(R.id.unlocked_stop_button);
	    // For DISABLED_NOT_LOGGED_IN or any other state the button keeps the text from the layout.
	    if (state == OverlayViewState.DISABLED_NOT_ACTIVE)
	    {
		    mainButton.setText(R.string.alltap_enable_the_app);
	    }
	    else if(state == OverlayViewState.DISABLED_QUICK_UNLOCK_PINCODE)
	    {
		    mainButton.setText(R.string.overlay_quick_unlock_pincode_controller_button);
	    }
	    else if(state == OverlayViewState.DISABLED_QUICK_UNLOCK_FINGERPRINT)
	    {
		    mainButton.setText(R.string.overlay_quick_unlock_fingerprint_controller_button);
	    }
	    mainButton.setOnClickListener(this);
        return mnaView;
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfiguration) {
    }

    @Override
    public void onStartCommand(Context context, Intent intent) {
    }

    @Override
    public void onClick(View view) {
        // Each view has a single id, so at most one of the branches below runs per click.
        final int id = view.getId();
        // clicking the layout shows the browser tutorial
        if(id == R.id.open_stop_layout){
	        AutoFillerServiceHelper.pushBrowserTutorialDisplayedEvent(view.getContext());
            // The tutorial gets a fixed DISABLED_NOT_LOGGED_IN state together with this overlay's
            // stored form types.
            OverlayBrowserTutorialWindow.showOverlay(view.getContext(),OverlayViewState.DISABLED_NOT_LOGGED_IN, formTypes);
        }

        // clicking the dismiss text only closes the overlay
        if(id == R.id.dismiss_window_tv){
            AutoFillerServiceHelper.pushBrowserDismissedEvent(view.getContext());
        }

	    // clicking the main button dismisses the overlay and opens PasswordBox
        if(id ==  R.id.unlocked_stop_button){
	        AutoFillerServiceHelper.pushBrowserDismissedEvent(view.getContext());
	        // The dismissed event is pushed before the app is opened for the CHROME target.
	        goToPasswordBox(view.getContext(), AutoFillerService.Target.CHROME);
        }
    }


	@Override
	public void onCloseBtnClicked(final View closeButton)
    {
        //ignored
    }

}
