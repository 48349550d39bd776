/*
 * Overlay shown over another app that offers to save a new login for that app's package. It
 * inflates the generic layout with the asset title and makes the message HTML-formatted and
 * clickable. A tap on the message or the content area opens the new-asset form with the package
 * name. Closing hides the content before the base hook runs.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

import wei.mark.standout.constants.StandOutFlags;

/**
 * <This class contains overlay specifications for generic heuristic asset>
 */
class AddAssetAppOverlaySupport extends AbstractOverlaySupport
{
    /**
     * Set only in createAndAttachView, so onCloseBtnClicked must not run before the view is
     * created.
     */
    private View overlayContent;
    private final String packageName;

    AddAssetAppOverlaySupport(final String packageName)
    {
        this.packageName = packageName;
    }

    @Override
    View createAndAttachView(Context context, int id, FrameLayout frame)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the frame, so the lookups below search the whole
        // frame.
        View view = inflater.inflate(R.layout.pwb_generic_overlay, frame, true);
        // We need to toggle visibility to the dialog itself
        overlayContent = view.findViewById(R.id.pwb_generic_overlay_content);
        TextView textView = (TextView) view.findViewById(R.id.message);
        String s = textView.getText().toString();
        // The layout's text is parsed again as HTML so its markup shows as styled text.
        textView.setText(Html.fromHtml(s));
        textView.setOnClickListener(this);
        overlayContent.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.autofiller_overlay_title_asset);
        return view;
    }

    @Override
    void onConfigurationChanged(Context context, Configuration configuration)
    {
    }

    @Override
    int getFlags(int startFlags)
    {
        // The body can be dragged, the window takes no focus and shows no focus indicator, and it
        // is kept inside the screen edges.
        return StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    void onStartCommand(Context context, Intent intent)
    {
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.message ||
                id == R.id.pwb_generic_add_btn ||
                id == R.id.pwb_generic_overlay_content)
        {
            // EXTERNAL_APP tells closeOverlay which overlay to close after the form opens.
            addAssetToPwbFromPackage(v.getContext(), AutoFillerService.Target.EXTERNAL_APP, packageName);
        }

    }

    @Override
    void onCloseBtnClicked(View closeBtn)
    {
        overlayContent.setVisibility(View.GONE);
        super.onCloseBtnClicked(closeBtn);
    }
}
