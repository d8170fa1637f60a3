/*
 * Queues outgoing messages and posts them over HTTP in the background through one process-wide
 * instance. send hands each message to the shared MessageQueue, which stores and buffers it. A
 * single drain thread blocks on that queue and submits a MessageSendTask to a pool of 20 threads
 * for each message with a non-empty URL. Each task makes one MessageSender attempt inside a
 * FutureTask. The task's done hook then restores the caller's RequestContext, runs the message
 * callback and writes the message back through MessageStoreService.
 */
package kd.drp.mdr.common.message.send.service;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

import kd.bos.context.RequestContext;
import kd.bos.orm.util.StringUtils;
import kd.bos.threads.ThreadPools;
import kd.drp.mdr.common.message.send.MessageStoreService;
import kd.drp.mdr.common.message.send.model.MessageResponse;
import kd.drp.mdr.common.message.send.model.SendMessageInfo;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.log4j.Logger;

/**
 * 消息管理器：管理所有消息发送的任务
 *
 */
@SdkDeprecated
public class MessageManager {
    private static Logger log = Logger.getLogger(MessageManager.class);

    @SdkDeprecated
    private static class ManagerInstance {
        /**
         * Holder class: the JVM creates the instance when getInstance first touches this class, so
         * construction happens once without explicit locking.
         */
        private static MessageManager messageMgr = new MessageManager();
    }

    public static MessageManager getInstance() {
        return ManagerInstance.messageMgr;
    }

    private MessageQueue messageQueue;

    /**
     * Takes effect only if called before the first send; otherwise send binds
     * MessageQueue.getInstance() itself.
     */
    public void setMessageQueue(MessageQueue messageQueue) {
        this.messageQueue = messageQueue;
    }

    // 消息发送线程池
    private static ExecutorService executor;
    /**
     * Runs doSend; a Thread can be started only once, so it is started either by the first send or
     * by start, not by both.
     */
    private Thread sendThread;

    // 管理器的初始化方法
    private MessageManager() {
        // The pool is static but assigned here; the holder class runs this constructor once.
        executor = ThreadPools.newExecutorService("sendMessageToEAS", 20);

        sendThread = new Thread() {
            public void run() {
                doSend();
            }
        };
    }

    /**
     * 消息发送方法
     *
     * @param msg：消息类
     */
    public synchronized void send(SendMessageInfo msg) {
        if (msg == null) {
            return;
        }
        log.info("send:" + msg);
        // With no queue injected, the first send binds the shared queue and starts the drain
        // thread; send is synchronized so that only one caller does. An injected queue needs
        // start() to be called.
        if (messageQueue == null) {
            messageQueue = MessageQueue.getInstance();
            messageQueue.init();
            sendThread.start();
        }
        messageQueue.put(msg);
    }

    /// 取出消息开始发送
    private void doSend() {
        // get blocks while the queue is empty and put never enqueues null, so each pass waits for
        // the next message; messages with an empty URL are dropped here without a task.
        SendMessageInfo msg = null;
        do {
            msg = messageQueue.get();
            log.info("doSend:" + msg);
            if (!StringUtils.isEmpty(msg.getMessageurl())) {
                executor.execute(new MessageSendTask(msg));
            }
        } while (msg != null);
    }

    /**
     * 开始发送
     */
    public void start() {
        // Requires messageQueue to be set first, because doSend reads it on its first pass.
        sendThread.start();
    }

    /**
     * 结束发送
     */
    public void stop() {
        // Shuts down only the pool: tasks already submitted still run, but the drain thread keeps
        // waiting on the queue.
        executor.shutdown();
    }

    //发送消息线程
    @SdkDeprecated
    class MessageSendTask implements Runnable {
        private final SendMessageInfo msg;
        /**
         * Wraps the send so that done runs after the attempt finishes, on the pool thread that ran
         * it.
         */
        private final FutureTask<MessageResponse> future;

        public MessageSendTask(SendMessageInfo msg) {
            this.msg = msg;
            Callable<MessageResponse> callable = new Callable<MessageResponse>() {
                @Override
                public MessageResponse call() throws Exception {
                    // A single attempt: innerSend(1) loops once and waits 0 ms.
                    return innerSend(1);
                }
            };
            future = new FutureTask<MessageResponse>(callable) {
                protected void done() {
                    //保持原至线程RequestContext信息并在消息发送线程内再次设置
                    RequestContext.set(msg.getRc());
                    // Built up front so the finally block always has a non-null response, which
                    // carries 403 or 404 in the catch branches; their return statements still run
                    // the finally block, so the callback and the store update also happen on
                    // failure.
                    MessageResponse result = new MessageResponse();
                    try {
                        result = this.get();
                        log.info("响应结果是：" + result);
                    } catch (InterruptedException e) {
                        result.setErrorCode("403");
                        result.setErrorMessage("Get MessageSendTask result InterruptedException: " + e.getMessage());
                        //当前线程立即退出，按照规范重置成中断状态，以便线程外层逻辑知晓
                        Thread.currentThread().interrupt();
                        return;
                    } catch (ExecutionException e) {
                        result.setErrorCode("404");
                        result.setErrorMessage("Get MessageSendTask result ExecutionException: " + e.getMessage());
                        return;
                    } finally {
                        if (msg.getCallback() != null) {
                            msg.getCallback().doaftersend(msg, result);
                        }
                        doUpdateMessage(result);
                    }
                }
            };
        }

        /**
         * Attempt i (counted from 0) first sleeps 0, 30000 or 120000 ms, and later attempts keep
         * 120000. With retryTimes 3 the waits are 0, 30 s and 2 min, and sendtimes becomes 1, 2,
         * 3. The loop stops at the first successful response and returns the last response.
         */
        private MessageResponse innerSend(int retryTimes) {
            MessageResponse result = null;
            int waitTime = 0;
            for (int i = 0; i < retryTimes; i++) {
                if (i == 1) {
                    waitTime = 30000;
                } else {
                    if (i == 2) {
                        waitTime = 120000;
                    }
                }
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    //按照规范重置中断状态
                    Thread.currentThread().interrupt();
                }
                msg.setSendtimes(i + 1);
                result = MessageSender.sendMessage(msg);
                msg.setResult(result);
                if (result.isSuccess()) {
                    break;
                }
            }
            return result;
        }

        private void doUpdateMessage(MessageResponse result) {
            // Persists msg itself, which innerSend has already updated with sendtimes and the
            // latest response.
            MessageStoreService.updateMessage(msg);
        }

        @Override
        public void run() {
            // Runs the FutureTask on the pool thread, which then calls done.
            future.run();
        }
    }
}
