/*
 * Round color swatch button that can be checked. Its background is a mutated copy of the circle
 * drawable tinted with the given color, and checking it draws a check mark image on top.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

import com.ixvafen.passwordbox.R;

public class ColorView extends ImageButton implements Checkable 
{
    private boolean checked;
    private String colorHex;
    private Drawable swatch;

    public ColorView(Context context) 
    {
        super(context);
        init();
    }

    public ColorView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init();
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init() 
    {
        final Resources resources = getContext().getResources();
        // mutate gives this view its own drawable state, so the color filter does not tint other
        // views that use the same resource.
        swatch = resources.getDrawable(R.drawable.color_circle).mutate();

        setBackgroundDrawable(swatch);
        // Gives the swatch a starting tint before any setColor call.
        setColor("#FF00FF");
    }

    public final void setColor(final String color) 
    {
        colorHex = color;
        // The color is stored without '#' and parsed with one added, so "#00FF00" and "00FF00"
        // both work. Text that Color.parseColor cannot read throws IllegalArgumentException.
        if (color.startsWith("#")) {
            colorHex = color.substring(1, color.length());
        }
        swatch.setColorFilter(
                Color.parseColor("#" + colorHex), PorterDuff.Mode.SRC_ATOP);
    }

    public boolean isChecked() 
    {
        return checked;
    }

    public void setChecked(final boolean checked) 
    {
        this.checked = checked;

        if (checked) 
        {
            setImageResource(R.drawable.detail_line_checked);
        }
        else 
        {
            setImageBitmap(null);
        }
    }

    public void toggle() 
    {
        setChecked(!checked);
    }

}
