// Stand-in for the host platform: a user's permitted orgs, from the store's perm_userorg rows (user, org, allorg).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        boolean allOrg = false;
        for (DynamicObject row : QueryServiceHelper.query("perm_userorg", "org,allorg",
                new QFilter("user", "=", userId).toArray())) {
            orgs.add((Long) row.get("org"));
            allOrg |= row.getBoolean("allorg");
        }
        return new HasPermOrgResult(orgs, allOrg);
    }
}
