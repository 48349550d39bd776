/*
 * Overlay shown over another app that offers to save a credit card. It inflates the card layout
 * with the card title, and a tap on the message or the add button opens the new credit card form.
 * Closing hides the message before the base hook runs.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

import wei.mark.standout.constants.StandOutFlags;

/**
 * <This class contains overlay specifications for generic heuristic card>
 */
class AddCardAppOverlaySupport extends AbstractOverlaySupport
{

    /**
     * Set only in createAndAttachView, so onCloseBtnClicked needs the view to exist first.
     */
    private View subtitle;

    @Override
    View createAndAttachView(Context context, int id, FrameLayout frame)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pwb_generic_card_overlay, frame, true);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.autofiller_overlay_title_card);

        // Only the View type is needed because this field is used just for click handling and
        // visibility.
        subtitle = view.findViewById(R.id.message);
        subtitle.setOnClickListener(this);
        view.findViewById(R.id.pwb_generic_add_btn).setOnClickListener(this);

        return view;
    }

    @Override
    void onConfigurationChanged(Context context, Configuration configuration)
    {
    }

    @Override
    int getFlags(int startFlags)
    {
        // These are the same flags as the asset app overlay, so both app overlays are movable and
        // never take focus.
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
        if (id == R.id.message || id == R.id.pwb_generic_add_btn)
        {
            // Opens the card form, closes this external-app overlay and pushes the
            // interaction-complete event.
            addCardToPwd(v.getContext(), AutoFillerService.Target.EXTERNAL_APP);
        }
    }

    @Override
    void onCloseBtnClicked(View closeBtn)
    {
        subtitle.setVisibility(View.GONE);
        super.onCloseBtnClicked(closeBtn);
    }
}
