/*
 * Holds one list row's child views, so getView looks them up only once per inflated row.
 */
package com.ixvafen.passwordbox.ui.invitations;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ReferralAdapter$ViewHolder {

    TextView nameView;
    TextView emailView;
    TextView pendingLabel;
    TextView acceptedIcon;
    View pendingContainer;
    ImageView resendButton;

}
