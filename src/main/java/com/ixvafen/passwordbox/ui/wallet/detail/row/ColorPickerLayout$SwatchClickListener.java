/*
 * Click handler for one color swatch: it keeps the swatch's color string and passes it to the
 * owning layout's selectColor on each click.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.view.View;

public class ColorPickerLayout$SwatchClickListener implements View.OnClickListener {
    final ColorPickerLayout layout;
    final String color;

    public ColorPickerLayout$SwatchClickListener(ColorPickerLayout colorpickerlayout, String swatchColor)
    {
        layout = colorpickerlayout;
        color = swatchColor;
    }

    @Override
    public void onClick(View view)
    {
        layout.selectColor(color);
    }
}
