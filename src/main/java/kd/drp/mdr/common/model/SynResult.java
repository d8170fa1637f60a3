/*
 * Result subtype for synchronization outcomes, with factories for a failure that carries the
 * caller's message and a success that carries a localized default message.
 */
package kd.drp.mdr.common.model;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 同步返回结果
 *
 */
@SdkDeprecated
public class SynResult extends Result {
    /**
     * Leaves the success flag and message to whatever Result's no-argument constructor sets.
     */
    public SynResult() {
    }

    public SynResult(boolean success, String msg) {
        super(success, msg);
    }

    /**
     * 同步失败的返回结果
     */
    public static SynResult returnFalse(String msg) {
        return new SynResult(false, msg);
    }

    /**
     * 同步成功的返回结果
     */
    public static SynResult returnTrue() {
        return new SynResult(true, ResManager.loadKDString("同步成功", "SynResult_0", "drp-mdr-common", new Object[0]));
    }

}
