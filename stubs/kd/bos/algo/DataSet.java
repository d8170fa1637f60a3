// Stand-in for the host platform: a data set of plain rows held in memory.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class DataSet implements AutoCloseable, Iterable<DynamicObject> {
    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    public DataSet orderBy(String[] fields) {
        DataStore.sort(rows, String.join(",", fields));
        return this;
    }

    @Override
    public Iterator<DynamicObject> iterator() {
        return rows.iterator();
    }

    @Override
    public void close() {
    }
}
