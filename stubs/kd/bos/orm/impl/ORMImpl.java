// Stand-in for the host platform: the ORM, reading the in-memory store.
package kd.bos.orm.impl;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.Distinctable;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.servicehelper.DataStore;

public class ORMImpl implements ORM {
    @Override
    public DataSet queryDataSet(String algoKey, String entityName, String fields, QFilter[] filters, String orderBy,
            int top, Distinctable distinctable) {
        // The algoKey argument is ignored here, while the platform uses it to label the data set;
        // no other argument changes what is returned.
        return new DataSet(DataStore.query(entityName, fields, filters, orderBy, top,
                distinctable instanceof WithDistinctable));
    }

    @Override
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject row : dataSet) {
            rows.add(row);
        }
        return rows;
    }
}
