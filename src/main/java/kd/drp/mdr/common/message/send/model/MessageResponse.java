/*
 * Carries the three fields of a receiver's reply: data goes back to callers, and the error code
 * alone decides isSuccess.
 */
package kd.drp.mdr.common.message.send.model;

/**
 * 消息发送的响应结果
 *
 */
public class MessageResponse {
    private String data;
    private String errorCode;
    private String errorMessage;

    // No error code means success.
    public boolean isSuccess() {
        // Both null and "" count as success; any other code, such as "E1" or "400", means failure,
        // as the tests check.
        return errorCode == null || errorCode.isEmpty();
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
