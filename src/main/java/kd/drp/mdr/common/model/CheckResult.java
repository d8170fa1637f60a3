/*
 * Result subtype for validation outcomes, built through static factories that fix the success
 * flag.
 */
package kd.drp.mdr.common.model;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @description ：检查返回结果
 */

@SdkDeprecated
public class CheckResult extends Result {
    public CheckResult(boolean success, String msg) {
        super(success, msg);
    }

    // 返回false，失败⌚️提示
    public static CheckResult returnFalse(String formatMsg, Object... args) {
        // Formats first, so ("%s is empty", "code") gives "code is empty"; a call with a single
        // string binds to the plain overload below, so a % in it is not treated as a format.
        return returnFalse(String.format(formatMsg, args));
    }

    public static CheckResult returnFalse(String msg) {
        return new CheckResult(false, msg);
    }

    //返回true成功⌚️提示
    public static CheckResult returnTrue() {
        // The default success text comes from the localized resource CheckResult_0.
        return returnTrue(ResManager.loadKDString("校验成功", "CheckResult_0", "drp-mdr-common", new Object[0]));
    }

    public static CheckResult returnTrue(String msg) {
        return new CheckResult(true, msg);
    }
}
