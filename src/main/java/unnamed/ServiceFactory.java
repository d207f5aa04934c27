/*
 * Provider of ik2 objects that holds thirteen ex3 providers. Each get() call builds a new ik2 from
 * one value taken from every provider.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Builds an ik2 from the values of its providers.
 */
public final class ServiceFactory implements uw3 {

  /**
   * Stored unchanged and read only in get(), where their values are passed to ik2 in this order.
   */
  public final ex3<h62> configProvider;
  public final ex3<e72> settingsProvider;
  public final ex3<r72> storageProvider;
  public final ex3<w72> networkProvider;
  public final ex3<f92> dispatcherProvider;
  public final ex3<Executor> executorProvider;
  public final ex3<db2> databaseProvider;
  public final ex3<c02> clientProvider;
  public final ex3<gm0> analyticsProvider;
  public final ex3<x62> cacheProvider;
  public final ex3<il1> loggerProvider;
  public final ex3<zj3> timerProvider;
  public final ex3<x82> sessionProvider;

  /**
   * Takes the providers in the same order in which get() passes their values on.
   */
  public ServiceFactory(
          ex3<h62> configProvider,
          ex3<e72> settingsProvider,
          ex3<r72> storageProvider,
          ex3<w72> networkProvider,
          ex3<f92> dispatcherProvider,
          ex3<Executor> executorProvider,
          ex3<db2> databaseProvider,
          ex3<c02> clientProvider,
          ex3<gm0> analyticsProvider,
          ex3<x62> cacheProvider,
          ex3<il1> loggerProvider,
          ex3<zj3> timerProvider,
          ex3<x82> sessionProvider) {
    this.configProvider = configProvider;
    this.settingsProvider = settingsProvider;
    this.storageProvider = storageProvider;
    this.networkProvider = networkProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.executorProvider = executorProvider;
    this.databaseProvider = databaseProvider;
    this.clientProvider = clientProvider;
    this.analyticsProvider = analyticsProvider;
    this.cacheProvider = cacheProvider;
    this.loggerProvider = loggerProvider;
    this.timerProvider = timerProvider;
    this.sessionProvider = sessionProvider;
  }

  /**
   * Static factory, equivalent to calling the constructor with the same thirteen providers in the
   * same order.
   */
  public static ServiceFactory create(
          ex3<h62> configProvider,
          ex3<e72> settingsProvider,
          ex3<r72> storageProvider,
          ex3<w72> networkProvider,
          ex3<f92> dispatcherProvider,
          ex3<Executor> executorProvider,
          ex3<db2> databaseProvider,
          ex3<c02> clientProvider,
          ex3<gm0> analyticsProvider,
          ex3<x62> cacheProvider,
          ex3<il1> loggerProvider,
          ex3<zj3> timerProvider,
          ex3<x82> sessionProvider) {
    return new ServiceFactory(
            configProvider,
            settingsProvider,
            storageProvider,
            networkProvider,
            dispatcherProvider,
            executorProvider,
            databaseProvider,
            clientProvider,
            analyticsProvider,
            cacheProvider,
            loggerProvider,
            timerProvider,
            sessionProvider);
  }

  @Override
  public final Object get() {

    // Java evaluates the arguments left to right, so each provider's get() runs in field order
    // before ik2 is built, and an exception from any of them ends the call. The arguments are
    // positional, so reordering them changes which value ik2 receives in each slot.
    return new ik2(
            this.configProvider.get(),
            this.settingsProvider.get(),
            this.storageProvider.get(),
            this.networkProvider.get(),
            this.dispatcherProvider.get(),
            this.executorProvider.get(),
            this.databaseProvider.get(),
            this.clientProvider.get(),
            this.analyticsProvider.get(),
            this.cacheProvider.get(),
            this.loggerProvider.get(),
            this.timerProvider.get(),
            this.sessionProvider.get());
  }
}
