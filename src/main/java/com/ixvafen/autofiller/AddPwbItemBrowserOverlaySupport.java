/*
 * Overlay shown over the Chrome browser whose layout and action depend on the detected form types.
 * If ASSET is among them, the "more" layout is used and its close button opens the new-asset form
 * with the identified URL; otherwise the card layout opens the credit card form. Each start
 * command replaces the URL from the intent. The window spans the screen width at the top-left with
 * wrapped height.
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
import wei.mark.standout.constants.StandOutFlags;

/**
 * <This class defines the browser overlay specification and behaviour>
 */
class AddPwbItemBrowserOverlaySupport extends AbstractOverlaySupport
{

    /**
     * ASSET takes precedence over CREDIT_CARD: [CREDIT_CARD, ASSET] gives the asset layout and the
     * asset form.
     */
    private List<FormalFormType> formalFormType;
    private String identifiedUrl;

    AddPwbItemBrowserOverlaySupport(ArrayList<FormalFormType> formalFormType, String identifiedUrl)
    {
        this.formalFormType = formalFormType;
        this.identifiedUrl = identifiedUrl;
    }

    @Override
    View createAndAttachView(Context context, int id, FrameLayout frame)
    {
        View addBtn;
        View view;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The same ASSET test picks the form in onClick, so the layout shown and the form opened
        // always match.
        if (formalFormType.contains(FormalFormType.ASSET))
        {
            view = inflater.inflate(R.layout.pwb_browser_more_overlay, frame, true);
        }
        else
        {
            view = inflater.inflate(R.layout.pwb_browser_card_overlay, frame, true);
        }
        addBtn = view.findViewById(R.id.pwb_browser_add_icon);
        addBtn.setOnClickListener(this);
        View closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);

        // This check is separate from the layout choice, so with both types present the message is
        // looked up in the asset layout.
        if (formalFormType.contains(FormalFormType.CREDIT_CARD))
        {
            TextView textView = (TextView) view.findViewById(R.id.pwb_browser_message);
            String s = textView.getText().toString();
            textView.setText(Html.fromHtml(s));
        }
        return view;
    }

    @Override
    void onConfigurationChanged(Context context, Configuration configuration)
    {
    }

    @Override
    int getFlags(int startFlags)
    {
        // Unlike the app overlays, this leaves out StandOutFlags.FLAG_BODY_MOVE_ENABLE.
        return StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    void onStartCommand(Context context, Intent intent)
    {
        // Replaces the URL given at construction; getStringExtra returns null when the extra is
        // absent, and that null then goes to the asset form.
        identifiedUrl = intent.getStringExtra("BUNDLE_OVERLAY_DOMAIN");
    }

    @Override
    public void onClick(View v)
    {
        // Only close_btn is handled in this switch; other clicks do nothing here.
        switch (v.getId())
        {
            case R.id.close_btn:
            {
                // remove session and overlay, then open the matching form
                AutoFillerServiceHelper.pushBrowserDismissedEvent(v.getContext());

                if (formalFormType.contains(FormalFormType.ASSET))
                {
                    addAssetToPwbFromUrl(v.getContext(), AutoFillerService.Target.CHROME, identifiedUrl);
                }
                else
                {
                    addCardToPwd(v.getContext(), AutoFillerService.Target.CHROME);
                }
            }
            break;
        }
    }

    @Override
    StandOutWindow.StandOutLayoutParams getParams(Context context, int id, int window, Display display)
    {
        // The window width is the full screen width from ScreenUtil.
        ScreenUtil.Dimensions dims = ScreenUtil.getScreenDimensions(context);
        context.getResources().getDimensionPixelSize(R.dimen.spacing_wizard_row);
        // The height wraps the content, and the x and y positions are 0, 0.
        return new StandOutWindow.StandOutLayoutParams(id, dims.width, StandOutWindow.StandOutLayoutParams.WRAP_CONTENT, 0, 0, window, display);
    }
}
