/*
 * Shows one help topic, given as two string resource ids in the arguments, either inside a dialog
 * or as a regular fragment. newInstance stores the ids under "title" and "content". When a dialog
 * exists, onCreateView moves the title to the dialog frame and zeroes the argument; onViewCreated
 * then hides the in-layout title when the id is zero. The content string is rendered as HTML with
 * newlines turned into line breaks, and its links use a movement method picked from the injected
 * plan type.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvafen.passwordbox.MainActivity;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.ViewHelper;
import com.ixvafen.passwordbox.ui.CustomLinkMovementMethod;

import javax.inject.Inject;

/**
 * Fragment which displays the content of an help topic.
 */
public class HelpContentFragment extends PasswordBoxDialogFragment {

    /**
     * Injected during super.onViewCreated, which is why onViewCreated calls super before reading
     * it.
     */
    @Inject
    FreemiumService freemiumService;

    private TextView contentView;
    private TextView titleView;

    /**
     * The title and content ids go into the arguments bundle so they survive fragment recreation.
     */
    public static DialogFragment newInstance(Context context, int titleResId, int contentResId) {
        Bundle args = new Bundle();
        args.putInt("title", titleResId);
        args.putInt("content", contentResId);
        return (DialogFragment) instantiate(context, HelpContentFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In dialog mode the title goes to the dialog frame; setting the argument to 0 makes
        // onViewCreated hide the in-layout title view so the title is not shown twice.
        if (isDialogShowing()) {
            getDialog().setTitle(getArguments().getInt("title"));
            ViewHelper.styleDialog(getDialog());
            getArguments().putInt("title", 0);
        }
        return inflater.inflate(R.layout.fragment_help_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentView = (TextView)view.findViewById(R.id.content);
        titleView = (TextView)view.findViewById(R.id.title);

        int title = getArguments().getInt("title");
        int content = getArguments().getInt("content");

        // Example: a regular fragment created with a topic id keeps that id and shows it here; a
        // dialog has already zeroed it, so the view becomes GONE.
        if (title != 0) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Html.fromHtml treats raw newlines as whitespace, so each one is replaced with a br tag
        // first to keep the line breaks of the resource text.
        contentView.setText(Html.fromHtml(getString(content).replace("\n", "<br />")));
        // The plan type from the freemium service selects how taps on links inside the content
        // behave.
        contentView.setMovementMethod(CustomLinkMovementMethod.forPlan(freemiumService.getPlanType()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other fragments, so no stale menu entries remain on this screen.
        menu.clear();
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        // Outside a dialog the host activity is cast to MainActivity, so this fragment expects
        // that host.
        if (isDialogShowing()) {
            getDialog().setTitle(R.string.drawer_help);
        } else {
            ((MainActivity) getActivity()).getActionBar().setTitle(R.string.drawer_help);
        }
        // super runs last so the base class still applies its action bar setup after the title is
        // set.
        super.onCreateOptionsMenu(menu, inflater);
    }
}
