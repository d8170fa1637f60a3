package kd.drp.mdr.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 查询工具类
 */
public class QueryUtil {
	/**
	 * 查询单列的值
	 * @param entity 	实体
	 * @param col 		列名
	 * @param filters 	查询条件
	 * @return 该列值的集合
	 */
	public static Set<Object> querySingleCol(String entity, String col, QFilter[] filters) {
		// top -1 reads every row
		return new HashSet<Object>(querySingleCol(entity, col, filters, null, -1));
	}

	/**
	 * 按顺序查询单列的值，最多top行
	 * @param entity 	实体
	 * @param col 		列名
	 * @param filters 	查询条件
	 * @param orderBy 	排序
	 * @param top 		最多行数
	 * @return 该列值的列表
	 */
	public static List<Object> querySingleCol(String entity, String col, QFilter[] filters, String orderBy, int top) {
		List<Object> values = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query(entity, col, filters, orderBy, top)) {
			values.add(row.get(col));
		}
		return values;
	}
}
