// Stand-in for the host platform: the ORM's queries that this library calls.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.Distinctable;
import kd.bos.orm.query.QFilter;

public interface ORM {
    DataSet queryDataSet(String algoKey, String entityName, String fields, QFilter[] filters, String orderBy, int top,
            Distinctable distinctable);

    DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet);
}
