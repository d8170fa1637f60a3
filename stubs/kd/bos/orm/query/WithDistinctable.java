// Stand-in for the host platform: a query whose equal rows come once.
package kd.bos.orm.query;

public class WithDistinctable implements Distinctable {
    public static Distinctable get() {
        return new WithDistinctable();
    }
}
