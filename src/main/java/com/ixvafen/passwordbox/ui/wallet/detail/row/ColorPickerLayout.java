/*
 * Holds color swatches keyed by color string and tracks one selected value. selectColor checks the
 * chosen swatch, unchecks the others and notifies a listener. In collapsed mode only the selected
 * swatch stays visible. The colorViews map must be filled from outside before a selection has any
 * effect.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

@TargetApi(11)
public class ColorPickerLayout extends LinearLayout
{
    private String selectedValue;
    /**
     * Filled by outside code; while it is null, selectColor and showOnly do nothing.
     */
    public Map<String, ColorView> colorViews;
    ColorPickerLayout.OnColorSelectedListener listener;
    public boolean collapsed;
    /**
     * When true, selectColor still updates the swatches but does not call the listener.
     */
    public boolean silent;
    /**
     * Set once a color has been selected; it stays set when the swatches are rebuilt.
     */
    public boolean hasSelection;

    public ColorPickerLayout(final Context context)
    {
        super(context);
    }

    public ColorPickerLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
	@TargetApi(10)
    public ColorPickerLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public final void selectColor(final String color)
    {
        // selectedValue and hasSelection are recorded only when both the color and the map are
        // present.
        if (color == null || colorViews == null)
        {
            return;
        }
        selectedValue = color;
        hasSelection = true;
        ColorView colorView = colorViews.get(color);
        // A color missing from the map is still kept as selectedValue, but no swatch changes and
        // the listener is not told.
        if (colorView != null)
        {
            colorView.setChecked(true);
            for (String key : colorViews.keySet())
            {
                if (!key.equalsIgnoreCase(selectedValue))
                {
                    ColorView view = colorViews.get(key);
                    view.setChecked(false);
                }
            }
            if (collapsed)
            {
                showOnly(colorView);
            }
            if (listener != null && !silent)
            {
                listener.onColorSelected(color);
            }
        }

    }

    /**
     * Selects the kept color again, for instance in swatches that were just rebuilt.
     */
    public final void refreshSelection()
    {
        // If no color has been kept yet, selectedValue is null and selectColor returns at once.
        selectColor(selectedValue);
    }

    public final void collapse()
    {
        // The flag stays set until ColorPickerRow clears it, so later selections also show only
        // their own swatch.
        collapsed = true;
        if (selectedValue != null)
        {
            showOnly(colorViews.get(selectedValue));
        }
    }

    private void showOnly(ColorView colorView)
    {
        if (colorViews != null)
        {
            for (ColorView view : colorViews.values())
            {
                // A null colorView matches nothing, so in that case every swatch is hidden.
                if (view.equals(colorView))
                {
                    view.setVisibility(View.VISIBLE);
                    view.setChecked(true);
                }
                else
                {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    public interface OnColorSelectedListener
	{
        void onColorSelected(String color);
    }
}
