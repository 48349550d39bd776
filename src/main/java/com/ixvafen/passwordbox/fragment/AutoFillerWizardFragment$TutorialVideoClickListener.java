/*
 * Click handler that starts VideoActivity from the fragment it holds, passing a fixed remote video
 * address.
 */
package com.ixvafen.passwordbox.fragment;

import android.view.View;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.VideoActivity;

/**
 * Opens the autofill tutorial video, titled with the autofill menu string.
 */
class AutoFillerWizardFragment$TutorialVideoClickListener implements View.OnClickListener {
    final AutoFillerWizardFragment fragment;

    AutoFillerWizardFragment$TutorialVideoClickListener(AutoFillerWizardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(VideoActivity.newIntent(fragment.getActivity(), "https://videos.example/autofill/sd.mp4", R.string.menu_autofill));
    }
}
