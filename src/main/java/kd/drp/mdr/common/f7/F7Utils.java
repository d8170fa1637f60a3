package kd.drp.mdr.common.f7;

import kd.bos.orm.query.QFilter;

/**
 * F7工具类
 */
public class F7Utils {
	/**
	 * 启用状态的过滤条件
	 * @return QFilter enable = "1"
	 */
	public static QFilter getEnableFilter() {
		return new QFilter("enable", "=", "1");
	}

	/**
	 * 将字段名以逗号拼接为查询字段
	 * @param cols 字段名
	 * @return String
	 */
	public static String getSelectCols(String[] cols) {
		return String.join(",", cols);
	}
}
