package com.ixvafen.passwordbox.ui.safenotes;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.wallet.detail.AbstractDetailFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ColorPickerRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;
import com.ixvafen.passwordbox.ui.wallet.detail.row.SafeNoteContentRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.TextRow;

/**
 * Detail screen of one safe note: its title, its content and its color, shown, edited or created
 * like the wallet items. Each row writes its edits straight back into the note.
 */
public class SafenoteDetailFragment extends AbstractDetailFragment<SafeNoteItem> {
    private TextRow titleRow;
    private SafeNoteContentRow contentRow;
    private ColorPickerRow colorRow;

    /**
     * The note with this id, read-only until the user switches to edit.
     */
    public static Fragment newInstanceById(long itemId) {
        return newInstance(itemId, false);
    }

    public static Fragment newInstance(long itemId, boolean isEdit) {
        SafenoteDetailFragment fragment = new SafenoteDetailFragment();
        fragment.setArguments(createArguments(itemId, isEdit));
        return fragment;
    }

    @Override
    protected final SafeNoteItem createNewItem() {
        return new SafeNoteItem();
    }

    @Override
    protected final int getLogoResId() {
        return R.drawable.detail_logo_safenote;
    }

    @Override
    protected final int getDeleteMessageResId() {
        return R.string.delete_safenote_message;
    }

    @Override
    protected final int getDeleteTitleResId() {
        return R.string.delete_safenote_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detail_safenote, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The rows are looked up before super.onViewCreated, which binds the mode to them.
        titleRow = (TextRow) view.findViewById(R.id.safenote_title_row);
        contentRow = (SafeNoteContentRow) view.findViewById(R.id.safenote_content_row);
        colorRow = (ColorPickerRow) view.findViewById(R.id.safenote_color_row);
        super.onViewCreated(view, savedInstanceState);

        bindRow(titleRow, item.getTitle(), new Row$OnValueChangeListener<String>() {
            @Override
            public void onValueChanged(String title) {
                item.setTitle(title);
            }
        });
        bindRow(contentRow, item.getContent(), new Row$OnValueChangeListener<String>() {
            @Override
            public void onValueChanged(String content) {
                item.setContent(content);
            }
        });
        bindColorRow(colorRow);
        bindFields();
    }

    @Override
    protected final void bindFields() {
        titleRow.requestFocus();
    }

    @Override
    protected final void onItemSaved() {
        // A save that completes after the user has left this screen does nothing.
        if (!isDetached() && isAdded() && isVisible()) {
            FragmentUtils.popBackStack(getActivity());
        }
    }
}
