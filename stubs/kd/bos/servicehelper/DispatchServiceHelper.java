// Stand-in for the host platform: calls into another app's service. Only the unit service of the dbd app
// is written, from its caller: each material's base unit and its multi-measure units, from the store.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        if (!"dbd".equals(appId) || !"UnitService".equals(serviceName)
                || !"queryUnitInfoByMaterialIds".equals(methodName)) {
            throw new UnsupportedOperationException("no such service: " + appId + "." + serviceName + "." + methodName);
        }
        JSONObject reply = new JSONObject();
        for (Object materialId : JSON.parseArray((String) params[0])) {
            JSONArray ids = new JSONArray();
            for (DynamicObject row : QueryServiceHelper.query("bd_material", "baseunit",
                    new QFilter("id", "=", materialId).toArray())) {
                ids.add(row.get("baseunit"));
            }
            for (DynamicObject row : QueryServiceHelper.query("bd_multimeasureunit", "measureunitid",
                    new QFilter("materialid", "=", materialId).toArray())) {
                ids.add(row.get("measureunitid"));
            }
            JSONObject unitData = new JSONObject();
            unitData.put("id", ids);
            reply.put(materialId.toString(), unitData);
        }
        return reply;
    }
}
