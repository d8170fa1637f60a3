// Stand-in for the host platform: saving rows into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {
    public static void save(DynamicObject... dataEntities) {
        for (DynamicObject row : dataEntities) {
            DataStore.save(row);
        }
    }
}
