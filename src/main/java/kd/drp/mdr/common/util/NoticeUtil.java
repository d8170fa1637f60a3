/*
 * Turns a notice's publishing target into a set of customer ids. getFilterIdsBySendObject maps
 * code "0" to enabled inner-org customers, "1" to the owner's authorized subordinates plus the
 * owner, and "2" to all authorized subordinates plus the owner; any other code gives an empty set.
 * getFilterIdsBySendRange starts from all authorized subordinates, adds each included entry's
 * customers and applies all exclusions at the end.
 */
package kd.drp.mdr.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.common.f7.F7Utils;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class NoticeUtil {


    /**
     * 根据条件转化对应组织Ids
     *
     * @param sendObject 发布对象,是否所有组织/下级组织/全部下级组织
     * @return Ids
     */
    public static Set<Object> getFilterIdsBySendObject(Object ownerId, String sendObject) {
        // Stays empty, and is returned as is, for null or any unrecognized code.
        Set<Object> filterOwnerIds = new HashSet<>();
        // 是否所有组织
        if ("0".equals(sendObject)) {
            // 查询内部组织
            QFilter f = new QFilter("isinnerorg", "=", Boolean.TRUE);
            f.and("enable", "=", "1");
            filterOwnerIds = QueryUtil.querySingleCol("mdr_customer", "id", f.toArray());
            // 下级组织
        } else if ("1".equals(sendObject)) {
            filterOwnerIds = CustomerUtil.getAuthSubsIds(ownerId);
            // The owner is added to its own subordinates so it also receives the notice.
            filterOwnerIds.add(ownerId);
            // 全部下级组织
        } else if ("2".equals(sendObject)) {
            filterOwnerIds = CustomerUtil.getAllAuthSubIdsById(ownerId);
            filterOwnerIds.add(ownerId);
        }

        return filterOwnerIds;
    }

    /**
     * 根据选择的发布范围(组别/层级/客户)转化对应的组织Ids
     *
     * @param ownerId
     * @param objectCollection
     * @return Ids
     */
    public static Set<Object> getFilterIdsBySendRange(Object ownerId, DynamicObjectCollection objectCollection) {
        // 授权的下级
        Set<Object> inidset = CustomerUtil.getAllAuthSubIdsById(ownerId);
        Set<Object> removeidset = new HashSet<>();
        for (DynamicObject entry : objectCollection) {

            Set<Object> entryidset = new HashSet<>();
            // 客户组别
            if (entry.get("customergroup") != null) {
                // The like prefix on longnumber matches the entry's group and its subgroups;
                // "01.02" matches "01.02.03".
                QFilter filter = F7Utils.getEnableFilter();
                filter.and(new QFilter("customergroup.longnumber", "like", entry.getDynamicObject("customergroup").getString("longnumber") + "%"));
                entryidset = QueryUtil.querySingleCol("mdr_customer_authorize", "customer.id", filter.toArray());
            }
            // 客户层级
            if (entry.get("customergrade") != null) {
                QFilter filter = new QFilter("grade", "=", entry.getDynamicObject("customergrade").getPkValue());
                // Later checks replace entryidset, so on one entry a customer beats a grade and a
                // grade beats a group.
                entryidset = QueryUtil.querySingleCol("mdr_customer", "id", filter.toArray());
            }
            // 客户
            if (entry.get("customer") != null) {
                entryidset = new HashSet<>();
                entryidset.add(entry.getDynamicObject("customer").getPkValue());
            }
            // 是否排除
            if (entry.getBoolean("isremoved")) {
                // Excluded ids are collected separately instead of removed now, so later entries
                // cannot add them back.
                removeidset.addAll(entryidset);
            } else {
                inidset.addAll(entryidset);
            }
        }

        // Removal after the loop lets exclusion win regardless of order: including group X and
        // excluding customer C in X leaves C out, even if C is an initial subordinate.
        inidset.removeAll(removeidset);

        return inidset;
    }
}
