/*
 * Factory whose get builds a new DependentService on every call, from whatever source.get returns
 * at that moment.
 */
package unnamed;

public final class DependencyProvider implements InstanceFactory {
    public final InstanceProvider<Dependency> source;

    public DependencyProvider(InstanceProvider<Dependency> source) {
        this.source = source;
    }

    @Override
    public final Object get() {
        return new DependentService(this.source.get());
    }
}
