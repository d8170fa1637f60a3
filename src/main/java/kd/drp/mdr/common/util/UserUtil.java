/*
 * Reads the current user id from the request context as a Long.
 */
package kd.drp.mdr.common.util;

import kd.bos.context.RequestContext;

/**
 * 用户工具类
 */
public class UserUtil {
	/**
	 * 当前用户ID
	 * @return Long
	 */
	public static Long getUserID() {
		// A non-numeric or null id string throws NumberFormatException.
		return Long.valueOf(RequestContext.get().getUserId());
	}
}
