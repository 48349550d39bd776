package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.passwordbox.R;

/**
 * This widgets makes appear a rectangular dialog for site/file options with four listeners:
 * <ul>
 *     <li>onOpen</li>
 *     <li>onShare</li>
 *     <li>onEdit</li>
 *     <li>onDelete.</li>
 * </ul>
 *
 */
public class DialogWebsiteOptions extends LinearLayout implements View.OnClickListener {
    private View closeView;
    public View openView;
    public View shareSite;
    public View shareView;
    public View openText;
    private View loadingView;
    private View loadingIndicator;
    private TextView titleText;
    /**
     * Passed unchanged to onUrlChosen when the favicon view is tapped. It stays null until
     * assigned.
     */
    public String url;
    public static final String TAG = DialogWebsiteOptions.class.getSimpleName();
    /**
     * Handed as-is to onOpen, onShare, onEdit and onDelete. Assign it before the options become
     * clickable.
     */
    public AssetGroup assetGroup;

    public DialogWebSiteListener listener;

    public DialogWebsiteOptions(final Context context) {
        super(context);
        setupViews();
    }

    public DialogWebsiteOptions(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public DialogWebsiteOptions(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    /**
     * Every constructor calls this, so the layout is inflated and attached as children of this
     * LinearLayout however the view is created.
     */
    private void setupViews() {
        final View rootView = inflate(getContext(), R.layout.view_site_options, this);
        titleText = (TextView)rootView.findViewById(R.id.title);
        final View deleteSite = rootView.findViewById(R.id.delete_site);
        final View editSite = rootView.findViewById(R.id.edit_site);
        openView = rootView.findViewById(R.id.open_site);
        loadingView = rootView.findViewById(R.id.load_favicon);
        shareSite = rootView.findViewById(R.id.share_site);
        closeView = rootView.findViewById(R.id.cancel_site);
        shareView = rootView.findViewById(R.id.share_text);
        openText = rootView.findViewById(R.id.open_text);
        loadingIndicator = rootView.findViewById(R.id.url_loading_indicator);

        // All six tappable views share onClick, which dispatches by view id. shareView and
        // openText get no listener here.
        deleteSite.setOnClickListener(this);
        editSite.setOnClickListener(this);
        shareSite.setOnClickListener(this);
        openView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Taps made before a listener is assigned are ignored.
        if (listener != null) {

            switch (v.getId()) {
                case R.id.open_site:
                    listener.onOpen(v.getContext(), assetGroup);
                    break;
                case R.id.share_site:
                    listener.onShare(v.getContext(), assetGroup);
                    break;
                case R.id.edit_site:
                    listener.onEdit(v.getContext(), assetGroup);
                    break;
                case R.id.load_favicon:
                    listener.onUrlChosen(url);
                    break;
                case R.id.delete_site:
                    listener.onDelete(v.getContext(), assetGroup);
                    break;
                case R.id.cancel_site:
                    listener.onClose();
                    break;
            }
        }
    }

    public final void setLoading(final boolean loading) {
        if (loading) {
            loadingView.setVisibility(GONE);
            loadingIndicator.setVisibility(GONE);
        } else {
            loadingView.setVisibility(VISIBLE);
            loadingIndicator.setVisibility(VISIBLE);
        }
    }

    public final void setTitle(final String title) {
        titleText.setText(title);
    }

    /**
     * Each callback receives the clicked view's context and the assetGroup stored at the moment of
     * the tap.
     */
    public interface DialogWebSiteListener {
        /**
         * Called when user clicks on close button.
         */
        public void onClose();

        /**
         * Called when user wants to open the item.
         *
         * @param context         context of the clicked view
         * @param group {@link com.ixvafen.api.vX.models.wrapper.AssetGroup} containing the item
         */
        public void onOpen(Context context, AssetGroup group);

        /**
         * Called when user clicks to share the item.
         *
         * @param context         context of the clicked view
         * @param group {@link com.ixvafen.api.vX.models.wrapper.AssetGroup} containing the item
         */
        public void onShare(Context context, AssetGroup group);

        /**
         * Called when user clicks on edit. The {@link com.ixvafen.api.vX.models.wrapper.AssetGroup} you receive is the one to edit.
         *
         * @param context         context of the clicked view
         * @param group {@link com.ixvafen.api.vX.models.wrapper.AssetGroup} containing the item
         */
        public void onEdit(Context context, AssetGroup group);

        /**
         * Called when user wants to delete the item.
         *
         * @param context         context of the clicked view
         * @param group {@link com.ixvafen.api.vX.models.wrapper.AssetGroup} containing the item
         */
        public void onDelete(Context context, AssetGroup group);

        /**
         * Called when user clicks on the favicon to choose a specific favicon source.
         *
         * @param url  the url set on this widget
         */
        public void onUrlChosen(String url);
    }

}
