/*
 * Fills a plain ListView with the titles resolved from TITLES. A tap builds a VideoActivity intent
 * chosen by the row's position and starts it. The position check and the order of TITLES must
 * agree: row 0 gets the default video intent and every other row gets the autofill intent.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.VideoActivity;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;

/**
 * Lists the tutorial videos: the welcome video that ships with the app and the 1-Tap autofill
 * video. A tap plays the video in VideoActivity.
 */
public class VideoTutorialsFragment extends PasswordBoxFragment {

    /**
     * Title of each row, in list order.
     */
    static final int[] TITLES = {R.string.video_tutorial_welcome, R.string.menu_autofill};

    public static Fragment newInstance(Context context) {
        return instantiate(context, VideoTutorialsFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_tutorials, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ArrayAdapter<String> needs text, so each resource id is resolved with getString. For
        // example, TITLES[1] becomes the autofill menu label.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = (ListView) view.findViewById(R.id.video_tutorials_list);
        list.setAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent intent;
                // Any position other than 0 takes the autofill branch. A third title added to
                // TITLES would also play that video unless this check changes.
                if (position == 0) {
                    intent = VideoActivity.newDefaultIntent(getActivity());
                } else {
                    intent = VideoActivity.newIntent(getActivity(), "https://videos.example/autofill/sd.mp4", R.string.menu_autofill);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Posts a HIDE drawer update, then sets the title after the base class has reset the
        // action bar.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        getActivity().getActionBar().setTitle(R.string.video_tutorials_title);
    }
}
