package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.view.View;

/**
 * Click handler bound to one swatch's color. A click goes through selectColor, so the listener
 * fires unless the layout is silent.
 */
public class ColorPickerLayout$1 implements View.OnClickListener {
    final ColorPickerLayout layout;
    final String color;

    public ColorPickerLayout$1(ColorPickerLayout colorpickerlayout, String s)
    {
        layout = colorpickerlayout;
        color = s;
    }

    @Override
    public void onClick(View view)
    {
        layout.selectColor(color);
    }
}
