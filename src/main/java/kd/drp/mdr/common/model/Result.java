/*
 * An immutable pair of a success flag and a message; the no-argument constructor leaves success
 * false and the message null.
 */
package kd.drp.mdr.common.model;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 返回结果：是否成功及提示
 *
 */
@SdkDeprecated
public class Result {
    private boolean success;
    private String message;

    public Result() {
    }

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
