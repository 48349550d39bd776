/*
 * Wires dependency injection for the feedback fragment. attach looks up a binding for the feedback
 * service and the members binding of the parent fragment type. getDependencies reports both to the
 * object graph. injectMembers sets the service field and then hands the inherited fields to the
 * parent binding. attach must run before injectMembers or get, because both read the bindings it
 * stores.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.passwordbox.api.FeedbackService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SendFeedbackFragment$$InjectAdapter extends Binding<SendFeedbackFragment> implements MembersInjector<SendFeedbackFragment>, Provider<SendFeedbackFragment> {
  private Binding<FeedbackService> feedbackService;
  private Binding<PasswordBoxFragment> fragment;

  public SendFeedbackFragment$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so every call to get builds and
    // injects a new fragment.
    super("com.ixvafen.passwordbox.fragment.SendFeedbackFragment", "members/com.ixvafen.passwordbox.fragment.SendFeedbackFragment", false, SendFeedbackFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    feedbackService = (Binding<FeedbackService>) linker.requestBinding("com.ixvafen.passwordbox.api.FeedbackService", SendFeedbackFragment.class, getClass().getClassLoader());
    // The "members/" key asks for the parent class's field injector rather than a provider, so
    // injectMembers can fill the inherited fields on this same instance.
    fragment = (Binding<PasswordBoxFragment>) linker.requestBinding("members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment", SendFeedbackFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(feedbackService);
    injectMembersBindings.add(fragment);
  }

  @Override
  public void injectMembers(SendFeedbackFragment instance) {
    instance.feedbackService = feedbackService.get();
    // The own field is set first, then the parent binding fills whatever PasswordBoxFragment
    // declares for injection.
    fragment.injectMembers(instance);
  }

  @Override
  public SendFeedbackFragment get() {
    SendFeedbackFragment instance = new SendFeedbackFragment();
    injectMembers(instance);
    return instance;
  }

}
