// Stand-in for the host platform: how a query treats equal rows.
package kd.bos.orm.query;

public interface Distinctable {
}
