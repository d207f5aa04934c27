/*
 * Holds start and end values for an owner; both begin at -1 until code assigns them.
 */
package unnamed;

public final class TimestampRange
{

    public TimestampRange(CacheOwner ownerArg)
    {
        start = -1L;
        end = -1L;
        owner = ownerArg;
    }

    public final CacheOwner owner;
    public long end;
    public long start;
}
