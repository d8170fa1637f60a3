/*
 * Drives MessageManager end to end against a Receiver. Three messages are queued, one of them with
 * an empty URL. The test then checks what was posted, what each callback saw (including the
 * sender's user id) and what mdr_message holds. After stop, a new message is still stored but not
 * posted.
 */
package kd.drp.mdr.common.message.send.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.drp.mdr.common.message.send.Receiver;
import kd.drp.mdr.common.message.send.model.MessageResponse;
import kd.drp.mdr.common.message.send.model.SendMessageInfo;

public class MessageManagerTest {
    /**
     * SendMessageInfo defines no equals, so these maps match their keys by identity.
     */
    private final Map<SendMessageInfo, MessageResponse> results = new ConcurrentHashMap<>();
    private final Map<SendMessageInfo, String> users = new ConcurrentHashMap<>();
    /**
     * One count for each message that has a URL.
     */
    private final CountDownLatch called = new CountDownLatch(2);

    private SendMessageInfo send(String url, String content) {
        SendMessageInfo msg = new SendMessageInfo();
        msg.setMessageurl(url);
        msg.setContent(content);
        msg.setCallback((sent, result) -> {
            results.put(sent, result);
            // Read inside the callback to show that the sender's user reaches whichever thread
            // runs it.
            users.put(sent, RequestContext.get().getUserId());
            called.countDown();
        });
        MessageManager.getInstance().send(msg);
        return msg;
    }

    // The record is updated right after the callback returns.
    private static DynamicObject record(SendMessageInfo msg, int sendtimes) throws InterruptedException {
        DynamicObject record = BusinessDataServiceHelper.loadSingle(msg.getId(), "mdr_message");
        // Gives up after about 3 seconds and returns the row as it stands, so the assertion that
        // follows reports any mismatch.
        for (int i = 0; i < 300 && !Integer.valueOf(sendtimes).equals(record.get("sendtimes")); i++) {
            Thread.sleep(10);
        }
        return record;
    }

    @Test
    public void queuedMessagesArePostedCalledBackAndStoredUntilStopped() throws Exception {
        Receiver receiver = new Receiver();
        receiver.replies.put("/ok", "200 {\"data\":\"done\",\"errorCode\":\"\"}");
        receiver.replies.put("/refused", "200 {\"errorCode\":\"E1\",\"errorMessage\":\"refused\"}");
        RequestContext.get().setUserId("42");
        MessageManager manager = MessageManager.getInstance();
        manager.setMessageQueue(MessageQueue.getInstance());
        manager.start();

        // An empty URL is expected to be stored with sendtimes 0 and never called back, which is
        // why the latch counts only two.
        SendMessageInfo noUrl = send("", "nowhere");
        SendMessageInfo first = send(receiver.url("/ok"), "first");
        SendMessageInfo second = send(receiver.url("/refused"), "second");
        // False here means fewer than two callbacks arrived within 30 seconds.
        assertTrue(called.await(30, TimeUnit.SECONDS));

        // Compared as sets, since the two posts may reach the receiver in either order.
        assertEquals(new HashSet<>(Arrays.asList(first.toJson(), second.toJson())), new HashSet<>(receiver.messages));
        assertEquals("done", results.get(first).getData());
        assertEquals("E1", results.get(second).getErrorCode());
        assertEquals("42", users.get(second));
        // The reply's errorCode "" is stored as it is, not as null.
        assertEquals("", record(first, 1).get("errorcode"));
        assertEquals("E1", record(second, 1).get("errorcode"));
        // Stored, but never posted or called back.
        assertEquals(0, record(noUrl, 0).get("sendtimes"));
        assertFalse(results.containsKey(noUrl));

        manager.stop();
        SendMessageInfo late = send(receiver.url("/ok"), "late");
        // A fixed pause, because no callback is expected to count down; after it the receiver must
        // still hold only the two earlier posts.
        Thread.sleep(300);
        // A set id shows the late message was still saved to mdr_message.
        assertNotNull(late.getId());
        assertEquals(2, receiver.messages.size());
    }
}
