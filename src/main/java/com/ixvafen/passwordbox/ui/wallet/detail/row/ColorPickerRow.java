/*
 * Row that edits a color: it hides the row's normal value view and puts a ColorPickerLayout in its
 * place with the same layout params. Values from setValue and from swatch clicks both go to
 * selectColor. That method strips a leading '#', updates the swatches without triggering itself
 * again, and stores the value through Row's setValue. Leaving edit mode collapses the picker to
 * the selected swatch.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvafen.passwordbox.R;

public class ColorPickerRow extends Row
{
    private boolean editing;
    public ColorPickerLayout colorLayout;
    private ColorPickerLayout.OnColorSelectedListener layoutListener;

    @Override
    protected final String format(final Object newValue)
    {
        return (String) newValue;
    }

    @Override
    public final void setValue(Object value)
    {
        selectColor((String) value);
    }

    public ColorPickerRow(final Context context) 
    {
        super(context);

        updateVisibility();
    }

    public ColorPickerRow(final Context context, final AttributeSet attrs) 
    {
        super(context, attrs);

        updateVisibility();
    }

    @TargetApi(11)
    public ColorPickerRow(final Context context, final AttributeSet attrs, final int defStyle) 
    {
        super(context, attrs, defStyle);

        updateVisibility();
    }

    private void updateVisibility() 
    {
        valueView.setVisibility(View.GONE);

        // Inflated with this row as parent, so the layout params resolve, but not attached;
        // appendContent adds it afterwards.
        colorLayout = (ColorPickerLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_colors, this, false);

        //use exactly same layout params
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) valueView.getLayoutParams();
        colorLayout.setLayoutParams(params);
        colorLayout.setVisibility(View.VISIBLE);
        // Swatch clicks in the layout come back here and follow the same path as setValue.
        layoutListener = new ColorPickerLayout.OnColorSelectedListener() 
        {
            public void onColorSelected(String color) 
            {
                selectColor(color);
            }
        };
        colorLayout.listener = layoutListener;

        appendContent(colorLayout);
    }
    
    @Override
    public final boolean canCopy()
    {
    	return false;
    }

    public final void selectColor(final String color) 
    {
        // For example, "#FF0000" becomes "FF0000". A null color passes through: the layout ignores
        // it and null is stored.
        String formatted = color;
        if (formatted != null)
        {
            if (formatted.startsWith("#")) 
            {
                formatted = formatted.substring(1, formatted.length());
            }
        }
        // The listener is cleared during this call so the layout cannot call back into selectColor
        // and recurse.
        colorLayout.listener = null;
        colorLayout.selectColor(formatted);
        colorLayout.listener = layoutListener;

        // call Row's setValue directly, this class's override would call selectColor again
        super.setValue(formatted);
    }

    @Override
    public final void setEditable(final boolean edit) 
    {
        super.setEditable(edit);

        if (edit) 
        {
            // Clearing the flag stops later selections from hiding swatches; the loop makes every
            // swatch visible again.
            colorLayout.collapsed = false;

            if (colorLayout.colorViews != null) {
                for (String color : colorLayout.colorViews.keySet()) 
                {
                    final ColorView view = colorLayout.colorViews.get(color);
                    view.setVisibility(View.VISIBLE);
                }
            }
        } 
        else 
        {
            // Outside edit mode, only the selected swatch stays visible.
            colorLayout.collapse();
        }

        editing = edit;
    }

}
