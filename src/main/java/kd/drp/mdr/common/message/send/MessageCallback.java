/*
 * A hook the caller sets on a SendMessageInfo to learn how a send ended.
 */
package kd.drp.mdr.common.message.send;

import kd.drp.mdr.common.message.send.model.MessageResponse;
import kd.drp.mdr.common.message.send.model.SendMessageInfo;

/**
 * 消息发送回调：由调用方实现，消息发送后调用
 *
 */
public interface MessageCallback {
    /**
     * The manager test reads RequestContext in here and expects the sender's user id.
     */
    void doaftersend(SendMessageInfo msg, MessageResponse result);
}
