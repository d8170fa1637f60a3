// Stand-in for the host platform: base data control, with no org function, no control view and no plug-in.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;

public class BaseDataServiceHelper {
    public static String getUseOrgFunc(String entityName) {
        return null;
    }

    public static DynamicObject getCtrlview(String entityName) {
        return null;
    }

    public static IBaseDataCtrlPlugin getBaseDataCtrlPlugin(String entityName) {
        return null;
    }
}
