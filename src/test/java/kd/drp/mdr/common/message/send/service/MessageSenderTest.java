/*
 * Calls MessageSender.sendMessage directly against a Receiver with six canned replies, and checks
 * how each reply becomes a MessageResponse. JSON with an empty code is a success, and a JSON code
 * is copied. A body that is not JSON gives code 300, and a refused connection gives 402. A non-200
 * status with an empty body gives 400 with the status in the message, while a JSON body with the
 * status keeps its own code.
 */
package kd.drp.mdr.common.message.send.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.drp.mdr.common.message.send.Receiver;
import kd.drp.mdr.common.message.send.model.MessageResponse;
import kd.drp.mdr.common.message.send.model.SendMessageInfo;

public class MessageSenderTest {
    private static Receiver receiver;

    @BeforeClass
    public static void startReceiver() throws IOException {
        receiver = new Receiver();
        receiver.replies.put("/ok", "200 {\"data\":\"done\",\"errorCode\":\"\",\"errorMessage\":\"\"}");
        receiver.replies.put("/refused", "200 {\"data\":\"\",\"errorCode\":\"E1\",\"errorMessage\":\"no such customer\"}");
        // Spread over several lines, to show that the reply is read whole and not only its first
        // line.
        receiver.replies.put("/pretty", "200 {\n  \"data\": \"done\",\n  \"errorCode\": \"\"\n}\n");
        // Status 500 with nothing after the space, which Receiver sends with no body.
        receiver.replies.put("/empty500", "500 ");
        receiver.replies.put("/json500", "500 {\"errorCode\":\"E9\",\"errorMessage\":\"server down\"}");
        receiver.replies.put("/text", "200 not json");
    }

    private static MessageResponse send(String url) {
        SendMessageInfo msg = new SendMessageInfo();
        // Fixed id, content and count, so the posted JSON can be compared as an exact string.
        msg.setId(7L);
        msg.setContent("hello");
        msg.setSendtimes(1);
        msg.setMessageurl(url);
        return MessageSender.sendMessage(msg);
    }

    @Test
    public void postsTheMessageFieldAndReadsTheReply() {
        MessageResponse result = send(receiver.url("/ok"));
        assertTrue(result.isSuccess());
        assertEquals("done", result.getData());
        // The last entry is taken because other tests may already have posted.
        assertEquals("{\"id\":7,\"content\":\"hello\",\"sendtimes\":1}", receiver.messages.get(receiver.messages.size() - 1));
    }

    @Test
    public void replyOfSeveralLinesParses() {
        MessageResponse result = send(receiver.url("/pretty"));
        assertTrue(result.getErrorMessage(), result.isSuccess());
        assertEquals("done", result.getData());
    }

    @Test
    public void errorCodeNotJsonAndNoConnectionFail() throws IOException {
        MessageResponse refused = send(receiver.url("/refused"));
        assertFalse(refused.isSuccess());
        assertEquals("E1", refused.getErrorCode());
        assertEquals("no such customer", refused.getErrorMessage());
        assertEquals("300", send(receiver.url("/text")).getErrorCode());
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("402", send("http://127.0.0.1:" + closedPort + "/").getErrorCode());
    }

    @Test
    public void replyNot200RecordsTheStatusThenParsesTheBody() {
        MessageResponse empty = send(receiver.url("/empty500"));
        assertEquals("400", empty.getErrorCode());
        assertTrue(empty.getErrorMessage(), empty.getErrorMessage().contains("status:500"));
        // With a JSON body, the parsed code E9 and its message take the place of the status-based
        // code.
        MessageResponse json = send(receiver.url("/json500"));
        assertEquals("E9", json.getErrorCode());
        assertEquals("server down", json.getErrorMessage());
    }
}
