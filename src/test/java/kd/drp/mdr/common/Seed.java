/*
 * Builds test rows from alternating field-name and value arguments. object only creates the row,
 * row also saves it, and entry gathers built objects into a collection for an entry field.
 */
package kd.drp.mdr.common;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Test data put in as a caller does: fields and values alternate.
 */
public class Seed {
    public static DynamicObject object(String entityName, Object... fieldValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException, and
        // a name that is not a String throws ClassCastException.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    public static DynamicObject row(String entityName, Object... fieldValues) {
        DynamicObject row = object(entityName, fieldValues);
        // Saved so that the returned row carries its key.
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    public static DynamicObjectCollection entry(DynamicObject... rows) {
        DynamicObjectCollection entry = new DynamicObjectCollection();
        entry.addAll(Arrays.asList(rows));
        return entry;
    }
}
