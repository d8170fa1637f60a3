// Stand-in for the host platform: transactions, which the in-memory store does not need.
package kd.bos.db.tx;

public class TX {
    public static TXHandle beginNew() {
        return new TXHandle();
    }
}
