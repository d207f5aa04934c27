/*
 * When called, reads the cache entry for the request's key through CacheReader, using the context
 * of the request's task, and wraps the reader in a new CacheResult.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class CreateCacheCallable
    implements Callable
{

    public final Object call()
        throws Exception
    {
        CacheRequest cacherequest = source;
        CacheReader cachereader = CacheReader.read(cacherequest.task.context, cacherequest.key, false);
        return new CacheResult(cachereader);
    }

    public final CacheRequest source;

    public CreateCacheCallable(CacheRequest cacherequest)
    {
        source = cacherequest;
    }
}
