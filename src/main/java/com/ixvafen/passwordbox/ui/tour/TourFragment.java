/*
 * Shows one page whose layout is chosen at creation. newInstance stores the layout id in the
 * arguments bundle, and onCreateView reads it back under the same key to inflate the page. After
 * inflation the image view is looked up, and its drawable is cleared when the view is torn down.
 */
package com.ixvafen.passwordbox.ui.tour;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.ui.autosize.AutoSizeImageView;

public class TourFragment extends PasswordBoxFragment {

    private AutoSizeImageView imageView;

    public static Fragment newInstance(int layoutResourceId) {
        TourFragment fragment = new TourFragment();

        // Supply the layout resource as an argument.
        Bundle args = new Bundle();
        // The key must match the one read in onCreateView and written by
        // TourVideoFragment.newVideoInstance. Arguments are kept when the system recreates the
        // fragment.
        args.putInt("layoutResource", layoutResourceId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view itself.
        View view = inflater.inflate(getArguments().getInt("layoutResource"), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (AutoSizeImageView) view.findViewById(R.id.imageView);
    }

    @Override
    public void onDestroyView() {
        // findViewById returns null when the inflated layout has no view with this id, so the
        // field may be null. Clearing the drawable drops the view's reference to the image.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        super.onDestroyView();
    }
}
