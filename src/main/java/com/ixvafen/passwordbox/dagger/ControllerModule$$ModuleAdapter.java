/*
 * Registers ControllerModule with the object graph and declares the wide set of UI and support
 * classes that graph may inject. The constructor hands INJECTS and the module flags to
 * ModuleAdapter. newModule() builds a ControllerModule, and getBindings() adds the
 * SafenotesDisplayMode provider, which wraps the module instance the graph passes in.
 * SafenotesDisplayMode is the only type this module provides, so every other dependency of the
 * listed classes must come from bindings that other modules in the same graph contribute.
 */
package com.ixvafen.passwordbox.dagger;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * A manifest of the dependency binding methods defined on {@code com.ixvafen.passwordbox.dagger.ControllerModule}.
 */
public final class ControllerModule$$ModuleAdapter extends ModuleAdapter<ControllerModule> {
  private static final String[] INJECTS = { "members/com.ixvafen.passwordbox.MainActivity", "members/com.ixvafen.passwordbox.VideoActivity", "members/com.ixvafen.passwordbox.PBApplicationSupportImpl", "members/com.ixvafen.passwordbox.MainActivity", "members/com.ixvafen.passwordbox.ui.generator.PasswordGeneratorActivity", "members/com.ixvafen.passwordbox.TourActivity", "members/com.ixvafen.passwordbox.SplashActivity", "members/com.ixvafen.passwordbox.SignInActivity", "members/com.ixvafen.passwordbox.ui.pincode.FingerprintActivity", "members/com.ixvafen.passwordbox.RepromptMasterPasswordActivity", "members/com.ixvafen.passwordbox.SignUpActivity", "members/com.ixvafen.passwordbox.ui.browser.BrowserTabsActivity", "members/com.ixvafen.passwordbox.ui.browser.AssetGroupDisplay", "members/com.ixvafen.passwordbox.ui.pincode.PincodeActivity", "members/com.ixvafen.passwordbox.ui.preference.BasicProfilePreference", "members/com.ixvafen.passwordbox.fragment.AboutFragment", "members/com.ixvafen.passwordbox.fragment.AccountsFragment", "members/com.ixvafen.passwordbox.fragment.AutoLockFragment", "members/com.ixvafen.passwordbox.fragment.AutoSyncFragment", "members/com.ixvafen.passwordbox.fragment.BrowserFragment", "members/com.ixvafen.passwordbox.fragment.ChangeMasterPasswordFragment", "members/com.ixvafen.passwordbox.fragment.ClearBrowserHistoryFragment", "members/com.ixvafen.passwordbox.fragment.ConfirmChangeMasterPasswordFragment", "members/com.ixvafen.passwordbox.ui.wallet.detail.CreditCardDetailFragment", "members/com.ixvafen.passwordbox.fragment.menu.DebugMenuFragment", "members/com.ixvafen.passwordbox.fragment.DefaultUsernameFragment", "members/com.ixvafen.passwordbox.ui.wallet.detail.DriversLicenseDetailFragment", "members/com.ixvafen.passwordbox.fragment.EditAccountFragment", "members/com.ixvafen.passwordbox.fragment.HelpContentFragment", "members/com.ixvafen.passwordbox.fragment.HelpFragment", "members/com.ixvafen.passwordbox.ui.wallet.detail.IDDetailFragment", "members/com.ixvafen.passwordbox.fragment.KillSwitchFragment", "members/com.ixvafen.passwordbox.ui.wallet.detail.MembershipDetailFragment", "members/com.ixvafen.passwordbox.fragment.MyPasswordsFragment", "members/com.ixvafen.passwordbox.ui.wallet.detail.PassportDetailFragment", "members/com.ixvafen.passwordbox.ui.generator.PasswordGeneratorFragment", "members/com.ixvafen.passwordbox.fragment.PasswordVisibilityFragment", "members/com.ixvafen.passwordbox.ui.freemium.PremiumLimitedFragment", "members/com.ixvafen.passwordbox.ui.freemium.PremiumUnlimitedFragment", "members/com.ixvafen.passwordbox.fragment.ReferFriendsFragment", "members/com.ixvafen.passwordbox.ui.safenotes.SafenoteDetailFragment", "members/com.ixvafen.passwordbox.ui.safenotes.SafenotesFragment", "members/com.ixvafen.passwordbox.fragment.SearchFragment", "members/com.ixvafen.passwordbox.fragment.SendFeedbackFragment", "members/com.ixvafen.passwordbox.fragment.SharePasswordEditFragment", "members/com.ixvafen.passwordbox.fragment.SharePasswordFragment", "members/com.ixvafen.passwordbox.fragment.SharePasswordPeopleFragment", "members/com.ixvafen.passwordbox.fragment.SignUpConfirmationFragment", "members/com.ixvafen.passwordbox.fragment.SignUpIncorrectEmailFragment", "members/com.ixvafen.passwordbox.fragment.SignUpFragment", "members/com.ixvafen.passwordbox.ui.wallet.detail.SocialSecurityDetailFragment", "members/com.ixvafen.passwordbox.fragment.SuggestionsFragment", "members/com.ixvafen.passwordbox.ui.tour.TourFragment", "members/com.ixvafen.passwordbox.ui.tour.TourVideoFragment", "members/com.ixvafen.passwordbox.fragment.UsePinCodeFragment", "members/com.ixvafen.passwordbox.fragment.VideoTutorialsFragment", "members/com.ixvafen.passwordbox.fragment.WalletListFragment", "members/com.ixvafen.passwordbox.fragment.DialogConfirmMasterPasswordFragment", "members/com.ixvafen.passwordbox.fragment.AddBookmarkTabFragment", "members/com.ixvafen.passwordbox.fragment.AddBookmarkUrlFragment", "members/com.ixvafen.passwordbox.fragment.FingerprintValidationFragment", "members/com.ixvafen.passwordbox.ui.rewards.RewardsFragment", "members/com.ixvafen.passwordbox.fragment.PromoteRewardsDialogFragment", "members/com.ixvafen.passwordbox.fragment.SettingsFragment", "members/com.ixvafen.passwordbox.fragment.AutoFillerWizardFragment", "members/com.ixvafen.passwordbox.fragment.Dismissed1TapAppsFragment", "members/com.ixvafen.passwordbox.fragment.Current1tapAppStatusFragment", "members/com.ixvafen.passwordbox.ui.generator.PasswordGeneratorPrefActivity", "members/com.ixvafen.passwordbox.ui.generator.PasswordGeneratorPrefFragment", "members/com.ixvafen.passwordbox.ui.SyncDialogFragment", "members/com.ixvafen.passwordbox.ui.AutoFillerDialogFragment", "members/com.ixvafen.passwordbox.ui.freemium.AccountProfileFragment", "members/com.ixvafen.passwordbox.ui.freemium.FreemiumBaseFragment", "members/com.ixvafen.passwordbox.ui.freemium.PremiumDialogFragment", "members/com.ixvafen.passwordbox.ui.freemium.PremiumLimitedFragment", "members/com.ixvafen.passwordbox.ui.freemium.PremiumUnlimitedFragment", "members/com.ixvafen.passwordbox.ui.invitations.ManageInvitationsFragment", "members/com.ixvafen.passwordbox.ui.legacy.LegacyFragment", "members/com.ixvafen.passwordbox.ui.legacy.LegacyTrustedInviteFragment", "members/com.ixvafen.passwordbox.ui.legacy.LegacyTrustedPeopleFragment", "members/com.ixvafen.passwordbox.ui.legacy.LegacyTrustedResendFragment", "members/com.ixvafen.passwordbox.ui.legacy.LegacyTrustedRevokeFragment", "members/com.ixvafen.passwordbox.ui.legacy.LegacyTrustingMeFragment", "members/com.ixvafen.passwordbox.ui.legacy.VerifyEmailDialogFragment", "members/com.ixvafen.passwordbox.ui.startpage.StartPageViewLayout", "members/com.ixvafen.passwordbox.ui.browser.TabsAdapter", "members/com.ixvafen.passwordbox.ui.startpage.StartPageSwitchView", "members/com.ixvafen.passwordbox.tools.DrawerHandler", "members/com.ixvafen.autofiller.db.SimpleSignatureDAO", "members/com.ixvafen.autofiller.LoginAppOverlaySupport", "members/com.ixvafen.autofiller.LoginInjectBrowserOverlaySupport", "members/com.ixvafen.autofiller.LoginCopyBrowserOverlaySupport", "members/com.ixvafen.passwordbox.analytics.WakeUpReceiver", "members/com.ixvafen.passwordbox.api.proxy.ConnectivityMonitorService", };
  /**
   * Both arrays are empty: this module injects no static fields and includes no other modules, so
   * its bindings come only from getBindings().
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ControllerModule$$ModuleAdapter() {
    // overrides false means these bindings cannot replace others that have the same key. complete
    // false lets the listed classes depend on types this module does not provide. library false
    // lets full-graph validation report the SafenotesDisplayMode binding if nothing uses it.
    super(ControllerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override
  public ControllerModule newModule() {
    // The graph uses this when it needs a module instance it was not given. The module has a
    // no-argument constructor, so creating one needs no outside state.
    return new ControllerModule();
  }

  @Override
  public void getBindings(BindingsGroup map, ControllerModule module) {
    // The adapter keeps this module reference, so its get() calls provideSafenotesDisplayMode on
    // this same instance. With the singleton flag set in that adapter, the graph returns one
    // SafenotesDisplayMode to all consumers.
    map.contributeProvidesBinding("com.ixvafen.passwordbox.data.SafenotesDisplayMode", new ControllerModule$$ModuleAdapter$ProvideSafenotesDisplayModeProvidesAdapter(module));
  }
}
