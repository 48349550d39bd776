/*
 * Hosts the start page: a paged bookmark grid, a dot page marker, an empty-state panel with a
 * collapse button, and an edit/done label. setBookmarks feeds each bookmark list to the grid and
 * the marker and toggles the empty-state views. The grid reports back through onPageChanged,
 * onBookmarkOpened, onUrlOpened and onSuggestionsUpdated. Requests made before bookmarks exist are
 * kept in pendingTask behind a cancelable progress dialog. They are replayed by
 * onSuggestionsUpdated, or the dialog is dismissed by a ten-second timeout task.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.event.CreateAssetEvent;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.otto.event.DisplayNoConnectivityDialogEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

public class StartPageViewLayout extends LinearLayout implements View.OnClickListener, StartPageSwitchView$StartPageSwitchViewListener {
	/**
	 * A deferred request: the edition key, the add key, or a deep URL from onUrlOpened;
	 * onSuggestionsUpdated acts on the two keys and then clears it.
	 */
	private String pendingTask = null;
	/**
	 * Package-private so the timeout tasks can dismiss it.
	 */
	ProgressDialog progressDialog;

	/**
	 * Filled by the object graph at the end of initViews, so it stays null until construction
	 * finishes.
	 */
	@Inject Bus bus;

	/**
	 * Shown only while there are no bookmarks; CollapseClickListener and CollapseAnimatorListener
	 * also resize and hide these three views.
	 */
	RelativeLayout bookmarkPanel;
	View shadowView;
	View divider;

	/**
	 * Size of the last list given to setBookmarks, zero for null; decides whether an edit click
	 * toggles edition or is deferred.
	 */
	private int bookmarkCount;

	public StartPageViewLayout$StartPageViewLayoutListener listener;

	private StartPageSwitchView switchView;

	/**
	 * 8 in landscape and 9 otherwise, so after construction it is never zero and the modulo in
	 * onClick cannot divide by zero.
	 */
	private int itemsPerPage;

	private TextView hintText;

	private Button actionButton;

	public TextView editLabel;

	private PageMarker pageMarker;

	private StartPageViewLayout$EditionMode editionMode;

	public TextView statusLabel;

	public ImageView statusIcon;

	public StartPageViewLayout(Context context) {
		super(context);

		initViews();
	}

	public StartPageViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public StartPageViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	/**
	 * Initialize basic layout and listeners
	 */
	private void initViews() {
		// Inflate layout
		View.inflate(getContext(), R.layout.start_page_content_layout, this);

		// setLayoutDirection exists only from API 17, so older versions keep their default
		// direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setLayoutDirection(LAYOUT_DIRECTION_LTR);
		}

		switchView = (StartPageSwitchView)findViewById(R.id.pageSwitcher);

		editLabel = (TextView)findViewById(R.id.editLabel);
		editLabel.setOnClickListener(this);
		editLabel.setText(getContext().getString(R.string.edit_label).toUpperCase());

		bookmarkPanel = (RelativeLayout)findViewById(R.id.bookmarkedSitesPanel);
		actionButton = (Button)bookmarkPanel.findViewById(R.id.start_page_action_button);

		// Style the text link
		hintText = (TextView)bookmarkPanel.findViewById(R.id.start_page_no_bookmark_hint);
		hintText.setText(Html.fromHtml(getContext().getString(R.string.start_page_no_bookmark_hint)));

		shadowView = findViewById(R.id.bookmarksShadowView);
		divider = findViewById(R.id.sitesDivider);

		pageMarker = (PageMarker)findViewById(R.id.pageMarker);
		statusIcon = (ImageView)findViewById(R.id.statusIcon);
		statusLabel = (TextView)findViewById(R.id.statusLabel);
		// Raises the dots above overlapping sibling views in drawing order.
		pageMarker.bringToFront();

		// Here, bookmarks will always be showed at the beginning
		editionMode = StartPageViewLayout$EditionMode.BOOKMARK_VIEW;

		setOrientation(LinearLayout.VERTICAL);

		switchView.listener = this;

		actionButton.setOnClickListener(new CollapseClickListener(this));

		// Must run after switchView and pageMarker are looked up, since it reads their page state.
		updateForOrientation(getResources().getConfiguration().orientation);

		((PasswordBoxApplicationSupport)getContext().getApplicationContext()).getObjectGraph().inject(this);
	}

	/**
	 * Handle clicks on the status views and on the edit label
	 */
	@Override
	public void onClick(View v) {
		// Status icon and status label clicks post a connectivity dialog event; every other id,
		// including the edit label, goes to the default branch.
		switch(v.getId()) {
			// Handle special case for "No network" message
			case R.id.statusIcon:
			case R.id.statusLabel:
				bus.post(new DisplayNoConnectivityDialogEvent());
				break;

			// Edition label clicked
			default:
				// The label is set for the mode being entered: from BOOKMARK_VIEW it reads Done,
				// otherwise Edit; the toggle below then switches the mode to match.
				if(bookmarkCount > 0) {
					if(editionMode == StartPageViewLayout$EditionMode.BOOKMARK_VIEW) {
						editLabel.setText(getContext().getString(R.string.done_button).toUpperCase());
						editLabel.setTextColor(getResources().getColor(R.color.done_label_text_color));
					}
					else {
						editLabel.setText(getContext().getString(R.string.edit_label).toUpperCase());
						editLabel.setTextColor(getResources().getColor(R.color.edit_label_text_color));
					}
					if(R.id.editLabel == v.getId()) {
						if(editionMode == StartPageViewLayout$EditionMode.BOOKMARK_VIEW) {
							// Show the previous page for edition
							if(bookmarkCount%itemsPerPage == 0 && switchView.showPreviousPage()) {
								switchView.showPrevious();
							}
							editionMode = switchView.toggleEditionMode();
						}
						else {
							// Leaving edition reloads the bookmarks so that setBookmarks repaints
							// the page dots.
							editionMode = switchView.toggleEditionMode();
							// Paint page number dots when done with edition
							setBookmarks(switchView.securedItemsService.getBookmarkItems());
						}
					}
				}

				// No bookmarks yet: wait for them before editing
				else {
					// With no bookmarks yet, the edition request is recorded and an indeterminate
					// dialog is shown. A 10000 ms timeout dismisses the dialog if
					// onSuggestionsUpdated never replays the click.
					pendingTask = "PENDING_TASK_EDITION";
					progressDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.loading), true);
					progressDialog.setCancelable(true);
					// The Handler binds to the looper of the calling thread, which is the UI
					// thread for a click callback.
					new Handler().postDelayed(new EditionTimeoutTask(this), 10000l);
					switchView.onRequestDone();
				}
				break;
		}
	}


	/**
	 * A null or empty list shows the empty-state panel, shadow and divider, and any non-empty list
	 * hides them. For example, 3 items gives GONE and a bookmarkCount of 3.
	 */
	public final void setBookmarks(List<BookmarkItem> bookmarks) {
		int value = View.VISIBLE;
		if (bookmarks != null && bookmarks.size() != 0) {
			value = View.GONE;
		}
		bookmarkCount = bookmarks != null ? bookmarks.size() : 0;
		shadowView.setVisibility(value);
		bookmarkPanel.setVisibility(value);
		divider.setVisibility(value);


		switchView.setBookmarks(bookmarks);
		// pageCount is read only after the grid receives the list, so it reflects the new
		// bookmarks; the marker restarts at page 0.
		pageMarker.setPages(switchView.pageCount, 0);
	}

	/**
	 * Otto calls this for each CreateAssetEvent posted while this view is registered on the bus,
	 * and it clears the whole fragment back stack.
	 */
	@Subscribe public void handleCreateAssetEvent(CreateAssetEvent event) {
		FragmentUtils.popAllBackStack(this.getContext());
	}

	/**
	 * Scroll the page marker when the grid changes page
	 */
	@Override public final void onPageChanged(int changeDirection) {

		// If swiping to the right and not to the last page
		if(changeDirection > pageMarker.currentPage && pageMarker.currentPage < pageMarker.pageCount - 1) {
			// Update layout params
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)pageMarker.indicator.getLayoutParams();
			// Each call moves the indicator by exactly one pageWidth. On page 1 of 3, a
			// changeDirection of 2 shifts it right and makes currentPage 2.
			layoutParams.setMargins(layoutParams.leftMargin + pageMarker.pageWidth, 0, 0, 0);
			pageMarker.indicator.setLayoutParams(layoutParams);
			pageMarker.currentPage++;
		}

		// Otherwise, if not on the first page, move to the left
		else if(changeDirection <= pageMarker.currentPage && pageMarker.currentPage > 0) {
			// Update layout params
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)pageMarker.indicator.getLayoutParams();
			// A changeDirection at or below the current page moves the indicator one page left,
			// but never past page 0.
			layoutParams.setMargins(layoutParams.leftMargin - pageMarker.pageWidth, 0, 0, 0);
			pageMarker.indicator.setLayoutParams(layoutParams);
			pageMarker.currentPage--;
		}
	}

	/**
	 * Notify the listener that a bookmark has been clicked
	 */
	@Override public final void onBookmarkOpened(BookmarkItem item) {
		// Without a listener, bookmark clicks are dropped.
		if (listener != null) {
			listener.onBookmarkClicked(item);
		}
	}

	/**
	 * Change the layout depending on the current orientation
	 *
	 * @param orientation
	 */
	private void updateForOrientation(int orientation) {

		// Save current page index
		int previousPage = switchView.currentPage;

		// The cast assumes the page marker sits inside a FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)pageMarker.getLayoutParams();

		// In landscape mode, save vertical space
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			itemsPerPage = 8;

			// Squeeze the dots
			layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, getResources().getDimensionPixelSize(R.dimen.page_dots_bottom_margin_landscape));
		}
		else {
			itemsPerPage = 9;

			// Reset the dots position
			layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, getResources().getDimensionPixelSize(R.dimen.page_dots_bottom_margin));
		}

		pageMarker.setLayoutParams(layoutParams);

		// pageCount is read after the columns change. For example, if the count drops to 2 while
		// on page 2, then previousPage is 2, which is at least 2, so the grid returns to the first
		// page.
		switchView.updateColumns(orientation);
		// Reset back to a consistent state, if needed
		if (previousPage >= switchView.pageCount) {
			// Go back to the first page
			if (switchView.adapter != null && switchView.adapter.getCount() > 0) {
				// Both grids are realigned: the first shows page 0 and the second shows page 1,
				// and the flipper steps back if the second grid is visible.
				switchView.currentPage = 0;
				switchView.adapter.page = 0;
				switchView.secondAdapter.page = 1;
				if (switchView.getCurrentView() != switchView.firstGrid) {
					switchView.showPrevious();
				}
				switchView.visibleGrid = switchView.firstGrid;
			}
			pageMarker.setPages(switchView.pageCount, 0); // Restore to nothing
		}
		else {
			pageMarker.setPages(switchView.pageCount, previousPage); // Restore to previous state
		}
		// Forces the dots to redraw with the new page count and position.
		pageMarker.invalidate();
	}

	/**
	 * When the orientation changed, alter page sizes
	 */
	@Override protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Runs after the superclass call, so the layout adapts to the new orientation's items per
		// page and dot margin.
		updateForOrientation(newConfig.orientation);
	}

	@Override
	public final void onUrlOpened(String deepUrl) {

		// Save the task so it can be run once the bookmarks are updated
		pendingTask = deepUrl;

		progressDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.loading), true);
		progressDialog.setCancelable(true);
		// The AddTimeoutTask dismisses the dialog after 10000 ms if onSuggestionsUpdated has not
		// done so already.
		new Handler().postDelayed(new AddTimeoutTask(this), 10000l);
	}

	@Override
	public final void onSuggestionsUpdated() {
		// The list is refreshed first so that bookmarkCount is current before the edition click is
		// replayed; if the list is still empty, the replayed click takes the deferral branch
		// again.
		setBookmarks(switchView.securedItemsService.getBookmarkItems());

		if(pendingTask != null) {
			if(pendingTask.equals("PENDING_TASK_EDITION")) {
				editLabel.performClick();
			}
			else if(pendingTask.equals("PENDING_TASK_ADD")) {
				switchView.onAddBookmark();
			}
		}

		if(progressDialog != null) {
			progressDialog.dismiss();
		}

		// Cleared on every update, so a pending deep URL or key is dropped after a single
		// suggestions update.
		pendingTask = null;
	}
}
