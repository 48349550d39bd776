/*
 * Builds the content of a floating StandOut window that is shown over another app when autofill
 * cannot act there. The constructor picks a desktop layout when the form types include ASSET and
 * the mobile layout otherwise. createAndAttachView inflates that layout and sets the description
 * from the overlay state. It also wires the tap area and the close button to onClick. A click on
 * either view opens PasswordBox for an external app and reports the interaction as complete.
 * onCloseBtnClicked hides the inflated content before the base class handles the close.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.autofiller.model.FormalFormType;

import java.util.ArrayList;

import wei.mark.standout.constants.StandOutFlags;
import com.ixvafen.passwordbox.R;

public class UnloggedAppOverlaySupport extends AbstractOverlaySupport
{
    private View instructionLayout;
	private View overlayContent;
	private OverlayViewState state;
	/**
	 * Chosen once in the constructor; createAndAttachView inflates it and later compares against
	 * it to decide whether the HTML step applies.
	 */
	private int selectedLayout;

	public UnloggedAppOverlaySupport(ArrayList<FormalFormType> formalFormTypes, OverlayViewState overlayState)
	{
		super();
		// A null list counts as not containing ASSET, so it falls through to the mobile layout.
		if (formalFormTypes != null && formalFormTypes.contains(FormalFormType.ASSET))
		{
			selectedLayout = R.layout.overlay_unlogged_desktop;
		}
		else
		{
			selectedLayout = R.layout.overlay_unlogged_mobile;
		}
		this.state = overlayState;
	}

    @Override
    public int getFlags(int id) {
        // The body can be dragged, no focus indicator is drawn, the window never takes focus and
        // it is held within the screen edges.
        return StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    public View createAndAttachView(final Context context, int id, final FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Because attachToRoot is true, inflate returns the frame itself, so the lookups below
	    // search the whole frame.
	    View mnaView = inflater.inflate(selectedLayout, frame, true);
	    overlayContent = mnaView.findViewById(R.id.overlay_unlockable_layout);
        TextView description = (TextView) mnaView.findViewById(R.id.unlogged_main_text);

        // the description depends on why the overlay is disabled
	    if(state == OverlayViewState.DISABLED_NOT_ACTIVE){
		    description.setText(R.string.overlay_error_turned_off_message);
	    } else if(state == OverlayViewState.DISABLED_NOT_LOGGED_IN){
		    description.setText(R.string.standout_locked_no_auth_message);
	    }
	    else if(state == OverlayViewState.DISABLED_QUICK_UNLOCK_FINGERPRINT){
		    description.setText(R.string.overlay_quick_unlock_fingerprint_description);
	    }else if(state == OverlayViewState.DISABLED_QUICK_UNLOCK_PINCODE){
		    description.setText(R.string.overlay_quick_unlock_pin_description);
	    }
	    // Only the mobile layout gets this step: the text is re-parsed with Html.fromHtml so any
	    // markup in the plain string is rendered.
	    if( selectedLayout == R.layout.overlay_unlogged_mobile){
		    TextView pressAnywhereTV = (TextView)mnaView.findViewById(R.id.description);
		    String cleanText = pressAnywhereTV.getText().toString();
		    pressAnywhereTV.setText(Html.fromHtml(cleanText));
	    }

        // Both the tap area and the close button route their clicks to onClick below.
        instructionLayout = mnaView.findViewById(R.id.unlock_tap_view);
        instructionLayout.setOnClickListener(this);
        ImageView closeWindow = (ImageView)mnaView.findViewById(R.id.standout_close_button);
        closeWindow.setOnClickListener(this);
        closeWindow.setImageResource(R.drawable.ab_auto_filler_overlay_red_x_close);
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
        final int id = view.getId();
        // Both views take the same path: open the app for the EXTERNAL_APP target first, then push
        // the interaction-complete event.
        if(id == R.id.unlock_tap_view || id == R.id.standout_close_button){
            goToPasswordBox(view.getContext(), AutoFillerService.Target.EXTERNAL_APP);
            AutoFillerServiceHelper.pushInteractionComplete(view.getContext());
        }
    }

	@Override
	public void onCloseBtnClicked(final View closeButton)
	{
		// overlayContent is assigned only in createAndAttachView, so this relies on the view
		// having been built before the close button is pressed.
		overlayContent.setVisibility(View.GONE);
		super.onCloseBtnClicked(closeButton);
	}

}
