/*
 * Keeps one mdr_message row per message. saveMessage creates the row with the URL, content and
 * current send state, then writes the new key back into the message. updateMessage reloads that
 * row by the key and rewrites the send state, so saveMessage must run first for a given message.
 */
package kd.drp.mdr.common.message.send;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.mdr.common.message.send.model.MessageResponse;
import kd.drp.mdr.common.message.send.model.SendMessageInfo;

/**
 * 消息记录：将消息保存到 mdr_message
 *
 */
public class MessageStoreService {
    /**
     * 新增消息记录，并将记录ID设置到消息上
     */
    public static void saveMessage(SendMessageInfo msg) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("mdr_message");
        record.set("messageurl", msg.getMessageurl());
        record.set("content", msg.getContent());
        setResult(record, msg);
        // The key exists only after the save, so the id is copied to the message afterwards;
        // updateMessage depends on it.
        SaveServiceHelper.save(new DynamicObject[] {record});
        msg.setId(record.getPkValue());
    }

    /**
     * 更新消息记录的发送次数和发送结果
     */
    public static void updateMessage(SendMessageInfo msg) {
        DynamicObject record = BusinessDataServiceHelper.loadSingle(msg.getId(), "mdr_message");
        setResult(record, msg);
        SaveServiceHelper.save(new DynamicObject[] {record});
    }

    private static void setResult(DynamicObject record, SendMessageInfo msg) {
        MessageResponse result = msg.getResult();
        record.set("sendtimes", msg.getSendtimes());
        // Before any send the result is null, so both error fields are stored as null.
        record.set("errorcode", result == null ? null : result.getErrorCode());
        record.set("errormessage", result == null ? null : result.getErrorMessage());
    }
}
