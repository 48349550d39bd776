/*
 * Lists identity items in an autofill overlay, with two presentations chosen by target.
 * EXTERNAL_APP rows show a use button and a highlighted background; CHROME rows show a colour
 * swatch. selectedPosition marks the highlighted row. Tapping a row updates it and invalidates the
 * list so that every visible row redraws. For CHROME, a row tap reports the identity to the
 * listener at once; for EXTERNAL_APP, only the use button does. Rows are recycled through an
 * IdentityHolder kept as the row view's tag.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;

import java.util.List;

public class OverlayIdentitiesAdapter extends BaseAdapter
{
    Context context;
    List<IdentityItem> identities;
    AutoFillerService.Target target;
    /**
     * Index of the highlighted row, starting at 0 or at initialPosition; the constructors do not
     * check it against the list size.
     */
    int selectedPosition;
    OverlayIdentitiesAdapterListener listener;

    public OverlayIdentitiesAdapter(Context context, AutoFillerService.Target target, List<IdentityItem> identities, OverlayIdentitiesAdapterListener listener)
    {
        this.context = context;
        this.identities = identities;
        this.listener = listener;
        this.target = target;
        this.selectedPosition = 0;
    }

    public OverlayIdentitiesAdapter(Context context, AutoFillerService.Target target, List<IdentityItem> identities, OverlayIdentitiesAdapterListener listener, int initialPosition)
    {
        this.context = context;
        this.identities = identities;
        this.listener = listener;
        this.target = target;
        this.selectedPosition = initialPosition;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById. pos is rewritten on every
     * bind, so the row click handler reads the row's current position rather than the one it was
     * created for.
     */
    class IdentityHolder
    {
        int pos;
        TextView title;
        TextView subtitle;
        View btnUse;
        ImageView icon;
    }

    @Override
    public int getCount()
    {
        return identities.size();
    }

    @Override
    public Object getItem(int position)
    {
        return identities.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, final ViewGroup parent)
    {
        final IdentityHolder identityHolder;
        // A recycled view without a holder tag is treated like no view at all, and a fresh row is
        // inflated.
        if (convertView == null || convertView.getTag() == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(getLayout(), null);
            identityHolder = new IdentityHolder();
            identityHolder.title = (TextView) convertView.findViewById(R.id.titleTextView);
            identityHolder.subtitle = (TextView) convertView.findViewById(R.id.subTitleTextView);
            identityHolder.btnUse = convertView.findViewById(R.id.useBtn);
            identityHolder.icon = (ImageView) convertView.findViewById(R.id.colorImageView);
            convertView.setTag(identityHolder);
        }
        else
        {
            identityHolder = (IdentityHolder) convertView.getTag();
        }

        identityHolder.pos = pos;
        // The position is stored on the use button so its click listener can find which identity
        // to report.
        identityHolder.btnUse.setTag(pos);
        IdentityItem identity = (IdentityItem) getItem(pos);
        if (TextUtils.isEmpty(identity.getTitle()))
        {
            identityHolder.title.setText(R.string.general_untitled);
        }
        else
        {
            identityHolder.title.setText(identity.getTitle());
        }


        if (TextUtils.isEmpty(identity.getFirstName()) && TextUtils.isEmpty(identity.getLastName()))
        {
            identityHolder.subtitle.setText("");
        }
        else
        {
            // Each present name gets a trailing space. For example, first "Ann" and last "Lee"
            // give "Ann Lee ", and only last name "Lee" gives "Lee ".
            identityHolder.subtitle.setText((TextUtils.isEmpty(identity.getFirstName()) ? "" : identity.getFirstName() + " ")
                    + (TextUtils.isEmpty(identity.getLastName()) ? "" : (identity.getLastName() + " ")));
        }
        // Targets other than EXTERNAL_APP and CHROME get neither styling nor a use-button
        // listener, only the row click handler below.
        if (target == AutoFillerService.Target.EXTERNAL_APP)
        {
            identityHolder.btnUse.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int position = (Integer) v.getTag();
                    if (listener != null)
                    {
                        listener.onIdentitySelected(context, identities.get(position));
                    }
                }
            });

            if (selectedPosition == pos)
            {
                identityHolder.btnUse.setVisibility(View.VISIBLE);
                // Unselected rows are explicitly reset to white, because a recycled view keeps
                // whatever background it had for its previous position.
                convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.selection));
            }
            else
            {
                identityHolder.btnUse.setVisibility(View.INVISIBLE);
                convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.white));
            }
        }
        else
        if (target == AutoFillerService.Target.CHROME)
        {
            String hexColor = identity.getHexColor();
            // The "#" is stripped and the colour compared case-insensitively. For example,
            // "#E3622B" selects ic_swatch_01, and any colour not listed keeps ic_swatch_00.
            hexColor = hexColor.replace("#", "");
            int drawable = R.drawable.ic_swatch_00;
            if (hexColor.equalsIgnoreCase("e3622b"))
            {
                drawable = R.drawable.ic_swatch_01;
            }
            else
            if (hexColor.equalsIgnoreCase("ee2003"))
            {
                drawable = R.drawable.ic_swatch_02;
            }
            else
            if (hexColor.equalsIgnoreCase("d4c624"))
            {
                drawable = R.drawable.ic_swatch_03;
            }
            else
            if (hexColor.equalsIgnoreCase("71cd38"))
            {
                drawable = R.drawable.ic_swatch_04;
            }
            else
            if (hexColor.equalsIgnoreCase("125ea4"))
            {
                drawable = R.drawable.ic_swatch_05;
            }
            identityHolder.icon.setImageResource(drawable);
            if (selectedPosition == pos)
            {
                // In CHROME mode the use button is only shown or hidden here; no click listener is
                // attached to it.
                identityHolder.btnUse.setVisibility(View.VISIBLE);
            }
            else
            {
                identityHolder.btnUse.setVisibility(View.INVISIBLE);
            }
        }
        // The handler reads the holder from the clicked view's tag instead of capturing pos, so it
        // stays correct after the row is recycled.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v.getTag() != null)
                {
                    IdentityHolder identityHolder = (IdentityHolder)v.getTag();
                    OverlayIdentitiesAdapter.this.selectedPosition = identityHolder.pos;
                    // Invalidating rebinds the visible rows, which moves the highlight and use
                    // button to the newly selected row.
                    OverlayIdentitiesAdapter.this.notifyDataSetInvalidated();
                    if (target == AutoFillerService.Target.CHROME && listener != null)
                    {
                        listener.onIdentitySelected(context, identities.get(selectedPosition));
                    }
                }
            }
        });
        return convertView;
    }

    private int getLayout()
    {
        // The layout must match the target, because getView looks up the same child ids in either
        // layout.
        return (target == AutoFillerService.Target.EXTERNAL_APP) ? R.layout.fragment_identities_overlay_line  : R.layout.overlay_identity_line;
    }

    /**
     * Called with the chosen identity, from the use button for EXTERNAL_APP and from a row tap for
     * CHROME.
     */
    public interface OverlayIdentitiesAdapterListener
    {
        public void onIdentitySelected(Context ctx, IdentityItem identityItem);
    }
}
