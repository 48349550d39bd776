package com.ixvafen.passwordbox.ui.overflowmenu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvafen.passwordbox.R;

/**
 * Overflow menu of the browser. Each item click is forwarded to the
 * {@link OptionsItemSelectedProxyListener} as a {@link BrowserOverflowMenuItemStub}.
 *
 */
public class BrowserOverflowMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Every constructor calls initViews, so the items are wired whether the view is built in code
     * or from XML.
     */
    public BrowserOverflowMenu(final Context context) {
        super(context);
        initViews();
    }

    public BrowserOverflowMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * LinearLayout has this three-argument constructor only from Honeycomb on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BrowserOverflowMenu(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated items directly to this layout.
        inflate(getContext(), R.layout.overflow_menu, this);
        findViewById(R.id.overflow_menu_favorite).setOnClickListener(this);
        findViewById(R.id.overflow_menu_send_icon).setOnClickListener(this);
        findViewById(R.id.overflow_menu_open_in).setOnClickListener(this);
        findViewById(R.id.overflow_menu_copy_link).setOnClickListener(this);
        findViewById(R.id.overflow_menu_fill_in).setOnClickListener(this);
    }

    /**
     * A browser must declare itself to listen to the item selected intent.
     */
    public interface OptionsItemSelectedProxyListener {
        /**
         * @return whether the action was successfully handled or not.
         */
        boolean onOptionsItemSelected2(MenuItem item);
    }

    /**
     * The listener this menu will propagate onClick to.
     */
    public OptionsItemSelectedProxyListener itemSelectedListener;

    /**
     * The stub carries only the clicked view's id, so listeners match on these layout ids. Clicks
     * with no listener set are dropped.
     */
    @Override
    public void onClick(View v) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onOptionsItemSelected2(new BrowserOverflowMenuItemStub(v.getId()));
        }
    }
}
