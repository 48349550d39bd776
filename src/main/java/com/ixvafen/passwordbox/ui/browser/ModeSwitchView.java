/*
 * A two-button grid/list toggle that keeps exactly one button checked and reports mode changes to
 * an optional listener. Each constructor inflates the buttons and starts in GRID mode. Clicks and
 * outside callers both go through setMode, which updates both buttons and notifies the listener
 * only on a real change.
 */
package com.ixvafen.passwordbox.ui.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.ViewHelper;

public class ModeSwitchView extends LinearLayout implements View.OnClickListener {

    public ModeSwitchView$OnModeChangeListener modeChangeListener;
    private ModeSwitchView$Mode mode;

    private ToggleButton gridButton;
    private ToggleButton listButton;

    public ModeSwitchView(final Context context) {
        super(context);
        initViews();
    }

    public ModeSwitchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(11)
    public ModeSwitchView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.item_mode_switch, this);

        this.gridButton = (ToggleButton) findViewById(R.id.toggle_grid_view);
        this.listButton = (ToggleButton) findViewById(R.id.toggle_list_view);

        // The listener is still null at this point, so the starting GRID mode is set without a
        // callback.
        setMode(ModeSwitchView$Mode.GRID);

        this.gridButton.setOnClickListener(this);
        this.listButton.setOnClickListener(this);

        ViewHelper.expandTouchArea(this.gridButton);
        ViewHelper.expandTouchArea(this.listButton);
    }

    /**
     * mode must be non-null, because switching on a null enum throws NullPointerException.
     */
    public final void setMode(final ModeSwitchView$Mode mode) {
        switch (mode) {
            case LIST:
                this.listButton.setChecked(true);
                this.gridButton.setChecked(false);
                break;
            case GRID:
                this.listButton.setChecked(false);
                this.gridButton.setChecked(true);
                break;
            default:
                // No op
        }

        // The new mode is compared with the old one before it is stored. Reselecting the current
        // mode therefore produces no callback. For example, tapping the already checked button
        // lets the toggle uncheck itself, and setMode then re-checks it silently.
        if (this.modeChangeListener != null && this.mode != mode) {
            this.modeChangeListener.onModeChanged(this, mode);
        }

        this.mode = mode;
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.toggle_grid_view) {
            setMode(ModeSwitchView$Mode.GRID);
        } else if (id == R.id.toggle_list_view) {
            setMode(ModeSwitchView$Mode.LIST);
        }
    }
}
