/*
 * Sets up the activity's navigation drawer. The drawer is either a DrawerLayout driven by an
 * ActionBarDrawerToggle or, when the layout has no drawer_layout view, a SlidingNavigationDrawer.
 * The constructor injects its dependencies and then wires the drawer list, its adapter and click
 * handling, and the lock footer. Later calls branch on which of drawerLayout or slidingDrawer was
 * found. List clicks and the footer post events to the bus, and as an Otto subscriber the class
 * enables the footer or disables it according to the session transition state.
 */
package com.ixvafen.passwordbox.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.SignInActivity;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.SessionManager$SessionTransitionState;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.ui.ActionBarDrawerToggle;
import com.ixvafen.passwordbox.ui.DrawerAdapter;
import com.ixvafen.passwordbox.ui.DrawerLayout;
import com.ixvafen.passwordbox.ui.SlidingNavigationDrawer;
import com.ixvafen.passwordbox.ui.SlidingNavigationDrawer$CloseableState;
import com.ixvafen.passwordbox.ui.SlidingPaneLayout;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Locale;

import javax.inject.Inject;

public class DrawerHandler {
   private Activity activity;
   @Inject Bus bus;
   @Inject Context context;
   @Inject PBCommunication communication;
   @Inject SessionManager sessionManager;
   public ActionBarDrawerToggle drawerToggle;
   public DrawerLayout drawerLayout;
   public SlidingNavigationDrawer slidingDrawer;
   public DrawerAdapter drawerAdapter;
   public View drawerView;

   public DrawerHandler(final Activity activity) {
      this.activity = activity;
      ((PasswordBoxApplicationSupport) this.activity.getApplicationContext()).getObjectGraph().inject(this);
      ListView drawerListView = (ListView) this.activity.findViewById(R.id.left_drawer);
      drawerLayout = (DrawerLayout) this.activity.findViewById(R.id.drawer_layout);
      drawerView = this.activity.findViewById(R.id.left_drawer_content);
      // mirror the drawer list for right-to-left locales
      if (Build.VERSION.SDK_INT >= 17) {
         final Locale deviceLocale = this.activity.getResources().getConfiguration().locale;
         final int layoutDirection = TextUtils.getLayoutDirectionFromLocale(deviceLocale);
         if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            drawerListView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
         } else {
            drawerListView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
         }
      }
      // When there is no DrawerLayout, the sliding pane becomes the drawer. It gets its shadow
      // drawable and starts locked until setDrawerState or one of the close-mode methods unlocks
      // it.
      if (drawerLayout == null) {
         this.slidingDrawer = (SlidingNavigationDrawer) this.activity.findViewById(R.id.left_drawer_slide);
         SlidingPaneLayout slidingPane = this.slidingDrawer;
         slidingPane.shadowDrawable = slidingPane.getResources().getDrawable(R.drawable.slidingpane_headshadow);
         this.slidingDrawer.lockDrawer();
      } else {
         drawerToggle = new ActionBarDrawerToggle(this.activity, drawerLayout);
         // Drawer open and close events then go to the toggle, which keeps the action bar
         // indicator in step.
         drawerLayout.drawerListener = drawerToggle;
      }
      drawerAdapter = new DrawerAdapter(this.activity, communication.getTotalAssetCount(), bus);
      drawerListView.setAdapter(drawerAdapter);
      drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // The drawer is closed only under the regular theme; under any other theme it stays as
            // it is.
            if (!LocalContextTools.isNotRegular(view.getContext())) {
               toggleDrawer();
            }
            // change view after a short delay
            view.postDelayed(new Runnable() {
               @Override
               public void run() {
                  bus.post(new DrawerOptionSelectedEvent(position));
               }
            }, 300);
         }
      });
      // enable ActionBar app icon to behave as action to toggle nav drawer
      this.activity.getActionBar().setDisplayHomeAsUpEnabled(false);
      this.activity.getActionBar().setHomeButtonEnabled(true);
      View footer = this.activity.findViewById(R.id.left_drawer_footer);
      if (null != footer) {
         footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Order matters: the drawer is hidden, the session is logged out, and only then
               // does the sign-in screen start with the ERROR_UNKNOWN cause.
               bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE)); // always hide after click
               sessionManager.logout();
               SignInActivity.start(context, SignInActivity.KickedOutCause.ERROR_UNKNOWN);
            }
         });
         {
            ImageView img = (ImageView) footer.findViewById(R.id.logout_icon);
            if (null != img) {
               img.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.btn_key));
            }
         }
         {
            TextView txt = (TextView) footer.findViewById(R.id.logout_text);
            if (null != txt) {
               txt.setText(R.string.common_action_lock);
               txt.setTextColor(this.activity.getResources().getColor(R.color.passwordbox_close_drawer_blue));
            }
         }
         {
            View circle = footer.findViewById(R.id.logout_circle);
            if (null != circle) {
               circle.setVisibility(View.GONE);
            }
         }
         footer.setBackgroundResource(R.drawable.bottom_list_item);
      }
   }

   //  ACT BAR  /////////////////////////////////////////////////////////////////////////////

   public final void setHomeUpIndicator(boolean show) {
      // The sliding drawer always shows the plain home icon with no up arrow, whatever show is.
      if (hasSlidingDrawer()) {
         activity.getActionBar().setDisplayShowHomeEnabled(true);
         activity.getActionBar().setDisplayHomeAsUpEnabled(false);
      } else {
         ActionBarDrawerToggle toggle = this.drawerToggle;
         // The indicator is redrawn only when the requested state differs from the toggle's
         // indicatorEnabled, so repeated calls with the same value do nothing.
         if (show != toggle.indicatorEnabled) {
            if (show) {
               // The slider drawable gets the close description while the drawer is open and the
               // open description otherwise. Hiding restores the home indicator with a description
               // resource of 0.
               toggle.setActionBarUpIndicator(toggle.slider, toggle.drawerLayout.isDrawerOpen()
                     ? toggle.closeDescriptionRes : toggle.openDescriptionRes);
            } else {
               toggle.setActionBarUpIndicator(toggle.homeIndicator, 0);
            }
            toggle.indicatorEnabled = show;
         }
      }
   }

   public final boolean hasSlidingDrawer() {
      return slidingDrawer != null;
   }

   /**
    * Locks the drawer (true) or unlocks it (false).
    */
   public final void setDrawerState(boolean open) {
      // With a DrawerLayout only its lock mode changes, 1 for true and 0 for false. Otherwise the
      // sliding drawer is locked, or it is unlocked by clearing touchLocked.
      if (drawerLayout != null) {
         if (open) {
            drawerLayout.setDrawerLockMode(1);
            return;
         }
         drawerLayout.setDrawerLockMode(0);
         return;
      }
      if (open) {
         slidingDrawer.lockDrawer();
         return;
      }
      // unlock the drawer
      slidingDrawer.touchLocked = false;
      // Relays out the sliding drawer so that the cleared touchLocked flag takes effect.
      slidingDrawer.updateLayout();
   }

   //  DRAWER  LAYOUT  /////////////////////////////////////////////////////////////////////////////

   public final void toggleDrawer() {
      // This method only calls a close method and never opens the drawer. It needs drawerView,
      // because DrawerLayout closes a given child view.
      if (!hasSlidingDrawer() && drawerView != null) {
         drawerLayout.closeDrawer(drawerView);
      } else if (slidingDrawer != null) {
         slidingDrawer.closeDrawer();
      }
   }

   /**
    * With a sliding drawer this differs from allowPartialDrawerClose only in the closeableState it
    * sets. Without one, both methods show the up indicator and unlock the DrawerLayout.
    */
   public final void disableDrawerClose() {
      if (slidingDrawer != null) {
         slidingDrawer.closeableState = SlidingNavigationDrawer$CloseableState.NOT_CLOSEABLE;
         slidingDrawer.touchLocked = false;
         slidingDrawer.updateLayout();
      } else {
         setHomeUpIndicator(true);
         setDrawerState(false);
      }
   }

   public final void allowPartialDrawerClose() {
      if (slidingDrawer != null) {
         slidingDrawer.closeableState = SlidingNavigationDrawer$CloseableState.PARTIALLY_CLOSEABLE;
         slidingDrawer.touchLocked = false;
         slidingDrawer.updateLayout();
      } else {
         setHomeUpIndicator(true);
         setDrawerState(false);
      }
   }

   @Subscribe
   public void handleServiceTransitionState(SessionManager$SessionTransitionState transitionState) {
      View sessionViewButton = activity.findViewById(R.id.left_drawer_footer);
      if (sessionViewButton != null) {
         // The footer is disabled while SYNCING and enabled for NONE, ONLINE and OFFLINE; any
         // other state leaves it unchanged. Nothing happens when the layout has no footer.
         switch (transitionState) {
            case NONE:
            case ONLINE:
            case OFFLINE:
               sessionViewButton.setEnabled(true);
               break;
            case SYNCING:
               sessionViewButton.setEnabled(false);
               break;
         }
      }
   }
}
