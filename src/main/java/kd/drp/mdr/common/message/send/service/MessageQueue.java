/*
 * Holds messages waiting to be sent in a process-wide FIFO list, guarded by the list's own
 * monitor. put skips a message already in the list (by equals), saves it through
 * MessageStoreService in a new transaction, appends it and wakes waiting readers. get blocks until
 * the list is non-empty and removes the head. A failed save only rolls back its transaction and is
 * logged, so the message is still enqueued.
 */
package kd.drp.mdr.common.message.send.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.drp.mdr.common.message.send.MessageStoreService;
import kd.drp.mdr.common.message.send.model.SendMessageInfo;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.log4j.Logger;

/**
 * 消息队列处理
 *
 */
@SdkDeprecated
public class MessageQueue {

    /**
     * The synchronized wrapper guards single calls only; compound steps below still lock this list
     * explicitly.
     */
    private List<SendMessageInfo> messageList = Collections.synchronizedList(new ArrayList<>());
    private static Logger log = Logger.getLogger(MessageQueue.class);

    @SdkDeprecated
    private static class MessageQueueInstance {
        private static MessageQueue instance = new MessageQueue();
    }

    public static MessageQueue getInstance() {
        return MessageQueueInstance.instance;
    }

    private MessageQueue() {
    }

    public void init() {

    }

    /**
     * 将要发送的对象入库
     *
     * @param msg：发送消息对象
     */
    public void put(SendMessageInfo msg) {
        if (msg == null) {
            return;
        }
        // Same lock as get, so the duplicate check, the append and the notify happen as one step
        // with respect to readers.
        synchronized (messageList) {
            if (messageList.indexOf(msg) >= 0) {
                //待发送列表里已经存在该消息，不继续处理。
                return;
            }
            try (TXHandle h = TX.beginNew()) {
                try {
                    MessageStoreService.saveMessage(msg);
                } catch (Exception e) {
                    log.info("插入消息记录失败" + e.getMessage());
                    h.markRollback();
                }
            }
            messageList.add(msg);
            messageList.notifyAll();
        }
    }

    /**
     * 从队列中取出对象准备调用EAS接口
     */
    public SendMessageInfo get() {
        synchronized (messageList) {
            // A while rather than an if, so the size is rechecked after every wakeup before index
            // 0 is removed.
            while (messageList.size() == 0) {
                try {
                    messageList.wait();
                } catch (InterruptedException e) {
                    //重置中断状态,确保上层逻辑知晓
                    Thread.currentThread().interrupt();
                }
            }
            return messageList.remove(0);
        }
    }
}
