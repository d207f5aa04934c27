/*
 * Callable that makes sure the host's service is initialized and then returns its database's query
 * result for the three stored strings; exceptions from either step reach whoever runs it.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class QueryCallable implements Callable {
    public final DataServiceHost host;
    public final String first;
    public final String second;
    public final String third;

    public QueryCallable(DataServiceHost host, String first, String second, String third) {
        this.host = host;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final Object call() throws Exception {
        this.host.service.ensureInitialized();
        return this.host.service.getDatabase().query(this.first, this.second, this.third);
    }
}
