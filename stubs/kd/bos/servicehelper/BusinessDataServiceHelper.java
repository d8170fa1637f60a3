// Stand-in for the host platform: new rows, and the stored rows themselves loaded from the in-memory store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /**
     * fields is ignored and the stored rows themselves come back, whereas the platform loads only
     * the named properties.
     */
    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.load(entityName, filters);
        return rows.isEmpty() ? null : rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingleFromCache(entityName, "id", new QFilter("id", "=", pk).toArray());
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String fields) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String fields) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String fields, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, fields, filters);
        return rows == null ? null : rows[0];
    }
}
