/*
 * Shows the start page bookmarks as pages in a two-child view switcher. Two grids alternate, so
 * one can be loaded with the next page while the other is on screen. setBookmarks builds one
 * adapter per grid over the same list, or shows website suggestions in the first grid when there
 * are no bookmarks. Touch events go to the swipe detector, which flips pages using the fields
 * here. Bookmark actions from the adapters arrive through the listener methods and lead to service
 * calls whose results reload the bookmarks. Every adapter is registered on the shared bus when
 * created and unregistered when replaced or detached.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.fragment.AddBookmarkTabFragment;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$State;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent$Type;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.PBLog;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class StartPageSwitchView extends ViewSwitcher implements SecuredItemsService.OnSuggestionInsertedListener, BookmarkGridViewAdapter$BookmarkActionRequestListener {

    private static final String TAG = StartPageSwitchView.class.getSimpleName();
    /**
     * Upper bound on how many suggestions are shown: 7 in landscape and 8 otherwise.
     */
    private int columnCount;

    GridView firstGrid;
    GridView secondGrid;

    int pageCount;
    BookmarkGridViewAdapter adapter;
    BookmarkGridViewAdapter secondAdapter;

    /**
     * Grid that is on screen, or will be once the running flip ends; compared with firstGrid to
     * pick which adapter to load next.
     */
    GridView visibleGrid;
    Animation nextInAnimation;
    Animation nextOutAnimation;
    Animation previousInAnimation;
    Animation previousOutAnimation;
    /**
     * Zero-based page index shared with the swipe detector, which increments it directly.
     */
    int currentPage;
    StartPageSwitchView$StartPageSwitchViewListener listener;
    @Inject PBCommunication communication;
    @Inject SecuredItemsService securedItemsService;
    @Inject Bus bus;
    /**
     * Tracks what the view shows; only the two bookmark modes can be toggled.
     */
    private StartPageViewLayout$EditionMode editionMode;
    private BookmarkGridViewAdapter suggestionsAdapter;
    private StartPageSwitchView$SwipeDetector swipeDetector;
    Activity activity;

    public StartPageSwitchView(Context context) {
        super(context);
        // Construction fails with a ClassCastException unless the context is an Activity.
        activity = (Activity) context;
        initViews();
    }

    public StartPageSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        columnCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 7 : 8;
        activity = (Activity) context;
        initViews();
    }

    private void initViews() {
        previousInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
        nextOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        nextInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        previousOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);

        // Inflating the layout adds the two grids as this switcher's children, which the lookups
        // below require.
        LayoutInflater.from(getContext()).inflate(R.layout.startpageswitchview, this);
        firstGrid = (GridView) findViewById(R.id.startpageswitchview_gridview01);
        secondGrid = (GridView) findViewById(R.id.startpageswitchview_gridview02);
        firstGrid.setNumColumns(getContext().getResources().getInteger(R.integer.startpage_gridview_numColumns));
        secondGrid.setNumColumns(getContext().getResources().getInteger(R.integer.startpage_gridview_numColumns));
        editionMode = StartPageViewLayout$EditionMode.UNKNOWN;

        swipeDetector = new StartPageSwitchView$SwipeDetector(this);

        currentPage = 0;
        pageCount = 1;
        ((PasswordBoxApplicationSupport) getContext().getApplicationContext()).getObjectGraph().inject(this);
    }

    /**
     * Mirrors the swipe detector's forward flip: the hidden grid gets the lower page number and
     * becomes visibleGrid, and the caller then runs showPrevious. A false result means the view is
     * already on page zero and nothing changed.
     */
    protected boolean showPreviousPage() {
        boolean switched = false;
        if (currentPage > 0) {
            if (visibleGrid == firstGrid) {
                secondAdapter.page = --currentPage;
                secondAdapter.notifyDataSetChanged();
                visibleGrid = secondGrid;
            }
            else {
                adapter.page = --currentPage;
                adapter.notifyDataSetChanged();
                visibleGrid = firstGrid;
            }
            switched = true;
        }
        return switched;
    }

    public void setBookmarks(final List<BookmarkItem> bookmarks) {

        // A null or empty list switches to suggestions and sets pageCount to 0, leaving the
        // bookmark adapters and the second grid untouched.
        if (bookmarks == null || bookmarks.size() == 0) {
            showSuggestions();
            editionMode = StartPageViewLayout$EditionMode.EMPTY_BOOKMARKS;
            currentPage = 0;
            pageCount = 0;
        }
        else {
            // adapter pre-creation
            unregisterFromBus(adapter);
            // The old adapters are unregistered before they are replaced, so the bus stops
            // delivering events to them.
            unregisterFromBus(secondAdapter);
            adapter = new BookmarkGridViewAdapter(bookmarks, getContext(), 0);
            secondAdapter = new BookmarkGridViewAdapter(bookmarks, getContext(), 1);
            bus.register(adapter);
            bus.register(secondAdapter);

            // assigning adapters
            firstGrid.setAdapter(adapter);
            secondGrid.setAdapter(secondAdapter);

            // preparing listener adapters
            firstGrid.setOnItemClickListener(adapter);
            firstGrid.setOnItemLongClickListener(adapter);
            secondGrid.setOnItemClickListener(secondAdapter);
            secondGrid.setOnItemLongClickListener(secondAdapter);

            adapter.actionListener = this;
            secondAdapter.actionListener = this;

            adapter.notifyDataSetChanged();
            secondAdapter.notifyDataSetChanged();

            currentPage = 0;
            // The page count is read once the adapters exist and is refreshed by updateColumns
            // below.
            pageCount = adapter.getPageCount();


            // If the second grid was on screen, flip back so page 0 shows in the first grid,
            // matching visibleGrid.
            if (getCurrentView() != firstGrid) {
                showPrevious();
            }
            visibleGrid = firstGrid;
            updateColumns(getResources().getConfiguration().orientation);
            editionMode = StartPageViewLayout$EditionMode.BOOKMARK_VIEW;
        }

    }

    private void showSuggestions() {
        // Copies the list so trimming with subList never touches the communication layer's list;
        // for example, 10 suggestions in portrait keep the first 8.
        List visibleSuggestionWebsites = new ArrayList(communication.getVisibleSuggestionWebsites());
        visibleSuggestionWebsites = visibleSuggestionWebsites.size() > columnCount ? visibleSuggestionWebsites.subList(0, columnCount) : visibleSuggestionWebsites;
        unregisterFromBus(suggestionsAdapter);
        suggestionsAdapter = new BookmarkGridViewAdapter(getContext(), visibleSuggestionWebsites);
        bus.register(suggestionsAdapter);
        suggestionsAdapter.actionListener = this;

        firstGrid.setAdapter(suggestionsAdapter);
        firstGrid.setOnItemClickListener(suggestionsAdapter);
        suggestionsAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the rest of the gesture away from the grids, and that happens only
        // once a swipe has been acted on.
        boolean isSwiping = swipeDetector.handleTouchEvent(ev);

        // Any move makes the parent stop intercepting, so it cannot take over the gesture.
        if (swipeDetector.isSwiping) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return isSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down events are not forwarded here; the detector relies on the down seen in
        // onInterceptTouchEvent to start its tracker.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
            swipeDetector.handleTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onAddBookmark() {
        FragmentUtils.addFragmentWithTag(getContext(), AddBookmarkTabFragment.newInstance(getContext()), AddBookmarkTabFragment.class.getCanonicalName());
    }

    @Override
    public void onRequestDone() {
        // Saves the shown suggestions as bookmarks; the service reports back through
        // onInsertSuggestionComplete on this view.
        securedItemsService.createSuggestionBookmarks(suggestionsAdapter.items, this);
    }

    @Override
    public void onPendingTask(String url) {
        // Opens the address first, then stores the suggestions the same way as onRequestDone.
        if (listener != null) {
            listener.onUrlOpened(url);
        }
        onRequestDone();
    }

    @Override
    public void onBookmarkOpened(BookmarkItem bookmarkItem) {
        if (listener != null) {
            listener.onBookmarkOpened(bookmarkItem);
        }

    }

    @Override
    public void onItemAction(BookmarkItem item, boolean refreshOnSuccess) {
        // The matching FINISHED event is posted by StartPageSwitchView$DeleteResultListener, on
        // success and on failure alike.
        bus.post(new ServiceProgressIndicatorEvent(ServiceProgressIndicatorEvent$State.STARTED, ServiceProgressIndicatorEvent$Type.SAVING_AND_ENCRYPTING));

        // refreshOnSuccess is passed on, so a successful delete reloads the grid only when the
        // adapter asked for it.
        securedItemsService.deleteItem(item, new StartPageSwitchView$DeleteResultListener(this, refreshOnSuccess));
    }

    public StartPageViewLayout$EditionMode toggleEditionMode() {
        // Any other mode, such as UNKNOWN or EMPTY_BOOKMARKS, is returned unchanged and the
        // adapters are not touched.
        switch (editionMode) {
            case BOOKMARK_VIEW:
                adapter.toggleEditionMode();
                secondAdapter.toggleEditionMode();
                editionMode = StartPageViewLayout$EditionMode.BOOKMARK_EDITION;
                break;
            case BOOKMARK_EDITION:
                adapter.toggleEditionMode();
                secondAdapter.toggleEditionMode();
                editionMode = StartPageViewLayout$EditionMode.BOOKMARK_VIEW;
                break;
        }
        return editionMode;
    }

    void updateColumns(int orientation) {
        // Grid columns here are 4 in landscape and 3 otherwise, separate from the suggestion cap
        // kept in columnCount.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            firstGrid.setNumColumns(4);
            secondGrid.setNumColumns(4);
        } else {
            firstGrid.setNumColumns(3);
            secondGrid.setNumColumns(3);
        }

        if (adapter != null && secondAdapter != null) {
            adapter.updateColumns(orientation);
            secondAdapter.updateColumns(orientation);
            // The page count is read again after the adapters take the new orientation.
            pageCount = adapter.getPageCount();
        }

        if (suggestionsAdapter != null) {
            int columnCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? 7 : 8;
            // Suggestions are rebuilt only when the cap changes and the first grid is still
            // showing suggestions rather than bookmarks.
            if (columnCount != this.columnCount && firstGrid.getAdapter() == suggestionsAdapter) {
                this.columnCount = columnCount;
                showSuggestions();
            }
        }

    }

    @Override
    public void onInsertSuggestionComplete(List<BookmarkItem> result, boolean success) {
        if (success) {
            // On success the saved suggestions come back as bookmarks, which replace the
            // suggestions grid when the list is not empty.
            setBookmarks(securedItemsService.getBookmarkItems());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // The listener hears about the attempt whether it succeeded or not.
        if (listener != null) {
            listener.onSuggestionsUpdated();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Each adapter is invalidated and its grid forced to lay out again before the framework
        // handles the change, so the grids rebuild their cells.
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
            firstGrid.forceLayout();
        }
        if (secondAdapter != null) {
            secondAdapter.notifyDataSetInvalidated();
            secondGrid.forceLayout();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Otto throws IllegalArgumentException when unregistering an object it does not hold. Each
        // adapter is unregistered on its own, so one throw does not skip the others.
        unregisterFromBus(adapter);
        unregisterFromBus(secondAdapter);
        unregisterFromBus(suggestionsAdapter);
    }

    private void unregisterFromBus(Object subscriber) {
        // Null subscribers are skipped because an adapter may not have been created yet.
        if (subscriber == null) {
            return;
        }
        try {
            bus.unregister(subscriber);
        }
        catch (IllegalArgumentException e) {
            PBLog.log();
        }
    }
}
