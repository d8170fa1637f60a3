package kd.drp.mdr.common;

/**
 * 字符串工具类
 */
public class StringUtils {
	// null or "" is empty
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
