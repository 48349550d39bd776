package com.ixvafen.passwordbox.tools;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import com.ixvafen.api.vX.models.Asset;
import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.PasswordBoxActivity;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.event.MasterPasswordConfirmedEvent;
import com.ixvafen.passwordbox.fragment.AccountsFragment;
import com.ixvafen.passwordbox.fragment.DialogConfirmMasterPasswordFragment;
import com.ixvafen.passwordbox.fragment.EditAccountFragment;
import com.ixvafen.passwordbox.fragment.SharePasswordEditFragment;
import com.ixvafen.passwordbox.fragment.SharePasswordFragment;
import com.ixvafen.passwordbox.fragment.SharePasswordPeopleFragment;
import com.ixvafen.passwordbox.fragment.SuggestionsFragment;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.ui.freemium.PremiumDialogFragment;

import java.util.List;

/**
 * Helpers for fragment transactions and dialogs shown in the main content view.
 */
public final class FragmentUtils {
   private static final String logTag = FragmentUtils.class.getSimpleName();

   /**
    * Returns null for a non-Activity context, an empty main_content, or a fragment that is not
    * visible.
    */
   public static Fragment getVisibleFragment(Context context) {
      if (context instanceof Activity) {
         Fragment f = ((Activity) context).getFragmentManager().findFragmentById(R.id.main_content);
         if (f != null && f.isVisible()) {
            return f;
         }
      }
      return null;
   }

   /**
    * Every pop helper here does nothing for a non-Activity context. popBackStack is asynchronous,
    * while popBackStackImmediate runs the pop before returning.
    */
   public static void popBackStack(Context context) {
      if (context instanceof Activity) {
         ((Activity) context).getFragmentManager().popBackStack();
      }
   }

   /**
    * A null name with POP_BACK_STACK_INCLUSIVE pops the whole back stack, the same as
    * clearBackStack.
    */
   public static void popAllBackStack(Context context) {
      if (context instanceof Activity) {
         ((Activity) context).getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
   }

   public static void popBackStackImmediate(Context context) {
      if (context instanceof Activity) {
         ((Activity) context).getFragmentManager().popBackStackImmediate();
      }
   }

   /**
    * Flag 0 pops the entries above the one named tag and keeps that entry itself.
    */
   public static void popBackStackToTag(Context context, String tag) {
      if (context instanceof Activity) {
         ((Activity) context).getFragmentManager().popBackStack(tag, 0);
      }
   }

   /**
    * Pops every entry of the FragmentManager back stack.
    */
   public static void clearBackStack(Context context) {
      if (context instanceof Activity) {
         ((Activity) context).getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
   }

   /**
    * addFragment and addFragmentToBackStack behave identically: both replace main_content and
    * record the transaction under "default_tag".
    */
   public static int addFragment(Context context, Fragment fragment) {
      return commitFragment(context, fragment, "default_tag", true, false);
   }

   public static int addFragmentWithTag(Context context, Fragment fragment, String tag) {
      return commitFragment(context, fragment, tag, true, false);
   }

   public static int addFragmentToBackStack(Context context, Fragment fragment) {
      return commitFragment(context, fragment, "default_tag", true, false);
   }

   /**
    * Clears the back stack, then replaces the content without adding the transaction to the back stack.
    */
   public static int replaceFragmentNoBackStack(Context context, Fragment fragment) {
      return commitFragment(context, fragment, "default_tag", false, true);
   }

   /**
    * Helper method which loads the next fragment to occupy the main_content view.
    *
    * @param context        The context must be the PasswordBoxActivity, and will trigger the fragment transaction.
    * @param fragment       The fragment to be added to the main_content view.
    * @param tag            tag used to identify and/or recover the fragment easier in the FragmentManager back stack
    * @param addToBackStack true if you want to be backable through multiple fragments
    * @param clearStack     true if you want to clear the stack on commit
    * @return commit code, -1 if commit was denied/ignored
    */
   private static int commitFragment(Context context, Fragment fragment, String tag, boolean addToBackStack, boolean clearStack) {
      // -1 means nothing was committed. The kill switch returns before the back stack is touched.
      int commit = -1;
      if (new SharedPreferencesHelper(context).isKillSwitchActivated()) {
         return commit;
      }
      // The stack is cleared before the context type is checked, so a plain Activity still loses
      // its back stack even though no transaction follows.
      if (clearStack) {
         FragmentUtils.clearBackStack(context);
      }
      if (context instanceof PasswordBoxActivity) {
         final PasswordBoxActivity activity = (PasswordBoxActivity) context;
         FragmentManager fragmentManager = activity.getFragmentManager();
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         // The same tag names both the fragment and the back stack entry, which lets
         // popBackStackToTag return to it.
         transaction.replace(R.id.main_content, fragment, tag);
         if (addToBackStack) {
            transaction.addToBackStack(tag); // add this transaction to the history stack
         }
         // The transaction is committed only while the activity is started and the fragment
         // instance is not already added. A commit rejected with IllegalStateException still
         // reports -1.
         if (activity.isStarted() && !fragment.isVisible() && !fragment.isAdded()) {
            try {
               commit = transaction.commit(); // Commit this group of operations.
            } catch (IllegalStateException e) {
               commit = -1;
            } catch (Throwable t) {
               throw t;
            }
         }
      }
      return commit;
   }

   /**
    * For a non-Activity context the dialog is silently not shown.
    */
   public static void showDialog(Context context, DialogFragment dialog) {
      if (context instanceof Activity) {
         dialog.show(((Activity) context).getFragmentManager(), "default_tag");
      }
   }

   /**
    * A null wrapper is ignored rather than opening an empty editor.
    */
   public static void showAsset(Context context, AssetWrapper assetAnnoted, boolean premiumCheck) {
      if (assetAnnoted != null) {
         showAssetEditor(context, assetAnnoted, premiumCheck, false, false);
      }
   }

   public static void showNewAsset(Context context, String title, String url, boolean premiumCheck) {
      showAssetEditor(context, new AssetWrapper(title, url), premiumCheck, false, false);
   }

   /**
    * The wrapper is marked enabled and given fresh default settings before the editor checks run.
    */
   public static void showAssetModel(Context context, Asset asset, boolean premiumCheck) {
      AssetWrapper annotatedAsset = new AssetWrapper(asset);
      annotatedAsset.enabled = true;
      annotatedAsset.settings = new AssetWrapper.Settings();
      showAssetEditor(context, annotatedAsset, premiumCheck, false, false);
   }

   /**
    * Shows the premium dialog for a new asset when premiumCheck is set, asks for the master password when the asset
    * requires it (unless forceShow), and otherwise opens the account editor as a dialog or as a fragment.
    */
   public static void showAssetEditor(Context context, AssetWrapper assetToEdit, boolean premiumCheck, boolean copyContent, boolean forceShow) {
      if (assetToEdit.getAssetId() == 0 && premiumCheck) {
         PremiumDialogFragment dialog = PremiumDialogFragment.withNoRemainingAssets();
         FragmentUtils.showDialog(context, dialog);
      } else if (forceShow || (!assetToEdit.isSettingsEnabled())) {
         // Non-regular themes show the editor as a dialog. The regular theme replaces main content
         // and pushes onto the back stack. Both use the tag "tab_edit_account".
         if (LocalContextTools.isNotRegular(context)) {
            DialogFragment edit = EditAccountFragment.newInstance(context, assetToEdit, copyContent);
            if (context instanceof Activity) {
               edit.show(((Activity) context).getFragmentManager(), "tab_edit_account");
            }
         } else {
            FragmentUtils.addFragmentWithTag(context, EditAccountFragment.newInstance(context, assetToEdit, copyContent), "tab_edit_account");
         }
      } else {
         // The confirmation event carries the same asset wrapper that was asked for.
         DialogFragment dialog = DialogConfirmMasterPasswordFragment.newInstance(context, assetToEdit,
                                                                                 new MasterPasswordConfirmedEvent(assetToEdit));
         FragmentUtils.showDialog(context, dialog);
      }
   }

   /**
    * Shows the suggestions as a dialog for a non-regular theme, as a fragment otherwise.
    */
   public static void showSuggestions(Context context) {
      if (LocalContextTools.isNotRegular(context)) {
         DialogFragment f = SuggestionsFragment.newInstance(context);
         FragmentUtils.showDialog(context, f);
      } else {
         FragmentUtils.addFragment(context, SuggestionsFragment.newInstance(context));
      }
   }

   public static void showSharePasswordEdit(Context context, AssetWrapper asset, List<Sharee> sharees, boolean isNewSharing) {
      // One instance is built and used by either branch.
      SharePasswordEditFragment f = SharePasswordEditFragment.newInstance(asset, sharees, isNewSharing);
      if (LocalContextTools.isNotRegular(context)) {
         FragmentUtils.showDialog(context, f);
      } else {
         FragmentUtils.addFragment(context, f);
      }
   }

   /**
    * Like the other show helpers, this uses a dialog for non-regular themes and a back-stacked
    * fragment otherwise, subject to commitFragment's guards.
    */
   public static void showSharePasswordPeople(Context context, AssetWrapper asset) {
      if (LocalContextTools.isNotRegular(context)) {
         SharePasswordPeopleFragment addPeopleFragment = SharePasswordPeopleFragment.newInstance(asset);
         FragmentUtils.showDialog(context, addPeopleFragment);
      } else {
         FragmentUtils.addFragment(context, SharePasswordPeopleFragment.newInstance(asset));
      }
   }

   public static void showSharePassword(Context context, AssetWrapper asset) {
      if (LocalContextTools.isNotRegular(context)) {
         SharePasswordFragment sharingWizardFragment = SharePasswordFragment.newInstance(asset);
         FragmentUtils.showDialog(context, sharingWizardFragment);
      } else {
         FragmentUtils.addFragment(context, SharePasswordFragment.newInstance(asset));
      }
   }

   public static void showAccounts(Context context, AssetGroup group) {
      if (LocalContextTools.isNotRegular(context)) {
         DialogFragment accounts = AccountsFragment.newInstance(group);
         FragmentUtils.showDialog(context, accounts);
      } else {
         FragmentUtils.addFragment(context, AccountsFragment.newInstance(group));
      }

   }
}
