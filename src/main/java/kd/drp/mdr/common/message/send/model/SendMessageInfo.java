/*
 * A message to send: its URL, content, send count, result and callback, plus the request context
 * taken when the object is built. toJson gives the text that MessageSenderTest finds posted as the
 * form field message.
 */
package kd.drp.mdr.common.message.send.model;

import kd.bos.context.RequestContext;
import kd.drp.mdr.common.message.send.MessageCallback;

import net.sf.json.JSONObject;

/**
 * 发送消息对象
 *
 */
public class SendMessageInfo {
    /**
     * Key of the mdr_message row, set by MessageStoreService.saveMessage; null until then.
     */
    private Object id;
    private String messageurl;
    // 发送的消息内容
    private String content;
    /**
     * Number of sends so far, starting at 0; the manager test expects 1 after one post and 0 for a
     * message that is never posted.
     */
    private int sendtimes;
    private MessageResponse result;
    private MessageCallback callback;
    // The request context of the thread that made the message, set again in the send thread.
    private final RequestContext rc = RequestContext.get();

    /**
     * id, content and sendtimes as JSON text; rc, callback and result stay out.
     */
    public String toJson() {
        // For id 7, content hello and sendtimes 1 this gives
        // {"id":7,"content":"hello","sendtimes":1}, the exact text and key order that
        // MessageSenderTest checks.
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("content", content);
        json.put("sendtimes", sendtimes);
        return json.toString();
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getMessageurl() {
        return messageurl;
    }

    public void setMessageurl(String messageurl) {
        this.messageurl = messageurl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSendtimes() {
        return sendtimes;
    }

    public void setSendtimes(int sendtimes) {
        this.sendtimes = sendtimes;
    }

    public MessageResponse getResult() {
        return result;
    }

    public void setResult(MessageResponse result) {
        this.result = result;
    }

    public MessageCallback getCallback() {
        return callback;
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public RequestContext getRc() {
        return rc;
    }
}
