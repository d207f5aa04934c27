/*
 * On every get, asks the first lazy provider and then the second for their repositories and wraps
 * the pair in a new CombinedResult; nothing is cached here, so each call builds a fresh result.
 */
package unnamed;

public final class CompositeProvider
    implements Provider
{

    public final Object get()
    {
        PrimaryRepository primaryRepo = firstProvider.get();
        SecondaryRepository secondaryRepo = secondProvider.get();
        return new CombinedResult(primaryRepo, secondaryRepo);
    }

    public final LazyProvider<PrimaryRepository> firstProvider;
    public final LazyProvider<SecondaryRepository> secondProvider;

    public CompositeProvider(LazyProvider<PrimaryRepository> lazyprovider, LazyProvider<SecondaryRepository> lazyprovider1)
    {
        firstProvider = lazyprovider;
        secondProvider = lazyprovider1;
    }
}
