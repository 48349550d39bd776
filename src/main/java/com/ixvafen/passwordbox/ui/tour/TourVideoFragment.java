/*
 * Adds a video page to the tour by reusing TourFragment's layout-by-argument inflation with a
 * fixed video layout. Clicking the button logs an analytics event and starts the video activity
 * for a result. On creation the fragment checks the application type. When the options menu is
 * built, it posts an event on the bus to lock the drawer, unless LocalContextTools reports the
 * activity as not regular.
 */
package com.ixvafen.passwordbox.ui.tour;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.ixvafen.exception.PasswordLibraryException;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.VideoActivity;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;

import org.json.JSONObject;

public class TourVideoFragment extends TourFragment implements View.OnClickListener {

    private View videoButton;

    public static TourVideoFragment newVideoInstance() {
        TourVideoFragment fragment = new TourVideoFragment();

        // Supply the layout resource as an argument.
        Bundle args = new Bundle();
        // This is the same key that TourFragment.onCreateView reads, so the inherited inflation
        // picks up the video layout.
        args.putInt("layoutResource", R.layout.fragment_tour_video);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is attached by onCreate, so getActivity is available here. An application
        // of any other type stops creation with PasswordLibraryException.
        if (!(getActivity().getApplication() instanceof PasswordBoxApplicationSupport)) {
            throw new PasswordLibraryException("Application doesn't implement PasswordApplicationSupport");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The lock request is posted each time the menu is built, not once per fragment.
        if (!LocalContextTools.isNotRegular(getActivity())) {
            // ask to lock the drawer
            bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.LOCK));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Calling super first runs the inherited image view lookup before this page's button is
        // found.
        super.onViewCreated(view, savedInstanceState);

        // lookup views
        videoButton = view.findViewById(R.id.view_tourVideo__button);
        // The fragment itself is the listener, so onClick has to dispatch on the clicked view's
        // id.
        videoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_tourVideo__button:
                AnalyticsToolbox.trackEvent(getActivity(), "Clicked mobile welcome video", (JSONObject) null);
                // The activity, not this fragment, starts the intent, so the result arrives in the
                // host activity's onActivityResult with request code 13.
                getActivity().startActivityForResult(VideoActivity.newDefaultIntent(getActivity()), 13);
                break;
        }
    }
}
