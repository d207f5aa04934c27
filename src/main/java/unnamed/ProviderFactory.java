/*
 * Provider that, on each get, reads one value from each lazy provider and builds a new
 * ProvidedService from the pair; no built service is kept between calls.
 */
package unnamed;

public final class ProviderFactory implements Provider {

    public final LazyProvider<ServiceDependency> firstProvider;

    public final LazyProvider<ServiceConfig> secondProvider;

    public ProviderFactory(LazyProvider<ServiceDependency> provider, LazyProvider<ServiceConfig> provider2) {
        this.firstProvider = provider;
        this.secondProvider = provider2;
    }

    @Override
    public final Object get() {
        LazyProvider<ServiceDependency> provider = this.firstProvider;
        LazyProvider<ServiceConfig> provider2 = this.secondProvider;
        return new ProvidedService(
                (ServiceDependency) provider.get(),
                (ServiceConfig) provider2.get()
        );
    }

}
