/*
 * Makes a FeedbackService available by resolving the FeedbackServiceProxy binding in attach. That
 * binding is listed in getDependencies, and on each get the proxy instance is passed through
 * ServicesModule.provideFeedbackService, which returns it unchanged under the interface key.
 */
package com.ixvafen.passwordbox.dagger;

public final class ServicesModule$$ModuleAdapter$ProvideFeedbackServiceProvidesAdapter extends dagger.internal.ProvidesBinding<com.ixvafen.passwordbox.api.FeedbackService> implements javax.inject.Provider<com.ixvafen.passwordbox.api.FeedbackService> {
  private final ServicesModule module;
  private dagger.internal.Binding<com.ixvafen.passwordbox.api.proxy.FeedbackServiceProxy> feedbackServiceProxyBinding;

  public ServicesModule$$ModuleAdapter$ProvideFeedbackServiceProvidesAdapter(ServicesModule module) {
    // The arguments are the key this binding answers, the singleton flag, and the module class and
    // method it stands for. setLibrary(true) keeps the binding from being reported as unused when
    // nothing injects FeedbackService.
    super("com.ixvafen.passwordbox.api.FeedbackService", true, "com.ixvafen.passwordbox.dagger.ServicesModule", "provideFeedbackService");
    this.module = module;
    setLibrary(true);
  }
  @Override
  public final void attach(dagger.internal.Linker linker) {
    feedbackServiceProxyBinding = (dagger.internal.Binding<com.ixvafen.passwordbox.api.proxy.FeedbackServiceProxy>)linker.requestBinding("com.ixvafen.passwordbox.api.proxy.FeedbackServiceProxy", ServicesModule.class, getClass().getClassLoader()); 
  }
  @Override
  public final void getDependencies(java.util.Set<dagger.internal.Binding<?>> dependencies, java.util.Set<dagger.internal.Binding<?>> injectMembersDependencies) {
    dependencies.add(feedbackServiceProxyBinding);
  }
  @Override
  public final com.ixvafen.passwordbox.api.FeedbackService get() {
    return module.provideFeedbackService(feedbackServiceProxyBinding.get()); 
   }
}
