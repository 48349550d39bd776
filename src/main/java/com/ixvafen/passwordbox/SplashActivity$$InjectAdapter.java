/*
 * Dagger binding that supplies SplashActivity's five @Inject fields: analytics, kill switch,
 * session manager, bus and preferences helper. attach asks the linker for one binding per field,
 * keyed by the field type's full name. getDependencies lists all five so the graph can link them.
 * injectFields assigns each binding's value; get builds a fresh instance and injects it, while
 * injectMembers injects an existing one, which is the path the activity takes through the object
 * graph in onCreate. SplashActivity extends Activity directly, so unlike TourActivity's adapter no
 * superclass members binding is chained.
 */
package com.ixvafen.passwordbox;

import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.business.KillSwitch;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SplashActivity$$InjectAdapter extends Binding<SplashActivity> implements MembersInjector<SplashActivity>,
        Provider<SplashActivity> {
  private Binding<AnalyticsToolbox> analyticsBinding;

  // Dependencies
  private Binding<KillSwitch> killSwitchBinding;
  private Binding<SessionManager> sessionManagerBinding;
  private Binding<Bus> busBinding;
  private Binding<SharedPreferencesHelper> prefsHelperBinding;

  // Constructors
  public SplashActivity$$InjectAdapter() {
    // The class name serves as provider key, the members/ key is for field injection, and false
    // marks the binding as not a singleton.
    super("com.ixvafen.passwordbox.SplashActivity", "members/com.ixvafen.passwordbox.SplashActivity", false,
            SplashActivity.class);
  }


  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    // Each key string must match a type some module provides, or linking this binding fails.
    analyticsBinding = (Binding<AnalyticsToolbox>)linker.requestBinding("com.ixvafen.passwordbox.analytics.AnalyticsToolbox",
            SplashActivity.class, getClass().getClassLoader());
    killSwitchBinding = (Binding<KillSwitch>)linker.requestBinding("com.ixvafen.passwordbox.business.KillSwitch", SplashActivity.class,
            getClass().getClassLoader());
    sessionManagerBinding = (Binding<SessionManager>)linker.requestBinding("com.ixvafen.passwordbox.api.SessionManager",
            SplashActivity.class, getClass().getClassLoader());
    busBinding = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", SplashActivity.class, getClass().getClassLoader());
    prefsHelperBinding =
            (Binding<SharedPreferencesHelper>) linker.requestBinding("com.ixvafen.passwordbox.tools.SharedPreferencesHelper",
                    SplashActivity.class, getClass().getClassLoader());
  }


  @SuppressWarnings("unchecked")
  @Override
  public void getDependencies(final Set getBindings, final Set injectableBindings) {
    // Bindings
    injectableBindings.add(analyticsBinding);
    injectableBindings.add(killSwitchBinding);
    injectableBindings.add(sessionManagerBinding);
    injectableBindings.add(busBinding);
    injectableBindings.add(prefsHelperBinding);
  }


  // For Provider interface
  @Override
  public SplashActivity get() {
    SplashActivity result = new SplashActivity();
    injectFields(result);
    return result;
  }


  // For MembersInjector interface
  @Override
  public void injectMembers(final SplashActivity object) {
    injectFields(object);
  }


  /**
   * Shared by get and injectMembers, so both paths leave the same five fields set.
   */
  private void injectFields(final SplashActivity object) {
    object.analytics = analyticsBinding.get();
    object.killSwitch = killSwitchBinding.get();
    object.sessionManager = sessionManagerBinding.get();
    object.bus = busBinding.get();
    object.prefsHelper = prefsHelperBinding.get();
  }
}
