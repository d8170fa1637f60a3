package kd.drp.mdr.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.drp.mdr.common.f7.F7Utils;

/**
 * 客户工具类
 * <h1>Note:</h1>本工具类的实体主要指 mdr_customer_authorize（客户授权）
 */
public class CustomerUtil {
	/**
	 * 授权的直接下级客户
	 * @param ownerId 	客户账户ID
	 * @return 下级客户ID集合
	 */
	public static Set<Object> getAuthSubsIds(Object ownerId) {
		return querySubIds("=", ownerId);
	}

	/**
	 * 授权的全部下级客户，逐级向下
	 * @param ownerId 	客户账户ID
	 * @return 下级客户ID集合
	 */
	public static Set<Object> getAllAuthSubIdsById(Object ownerId) {
		Set<Object> ids = new HashSet<>();
		Set<Object> level = getAuthSubsIds(ownerId);
		// An id already taken is not walked again, so a loop in the data ends.
		while (!level.isEmpty()) {
			ids.addAll(level);
			level = querySubIds("in", level);
			level.removeAll(ids);
		}
		return ids;
	}

	private static Set<Object> querySubIds(String cp, Object ownerIds) {
		QFilter f = F7Utils.getEnableFilter().and("owner.id", cp, ownerIds);
		return QueryUtil.querySingleCol("mdr_customer_authorize", "customer.id", f.toArray());
	}
}
