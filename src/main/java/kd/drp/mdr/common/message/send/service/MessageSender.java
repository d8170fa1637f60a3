/*
 * Posts one message to its URL over a shared pooled HttpClient and turns the outcome into a
 * MessageResponse. The client is built lazily on first use, and the message JSON goes as the form
 * field message, encoded UTF-8. The error code becomes 400 for a non-200 status, 401 for a
 * protocol failure, 402 for another I/O failure and 300 for a body that is not JSON. A JSON body
 * sets data, errorCode and errorMessage from its own fields. An empty URL yields a fresh response
 * with no request made.
 */
package kd.drp.mdr.common.message.send.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.StringUtils;
import kd.drp.mdr.common.message.send.model.MessageResponse;
import kd.drp.mdr.common.message.send.model.SendMessageInfo;
import kd.sdk.annotation.SdkDeprecated;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * 消息发送器：负责将消息按照指定方式发送。
 *
 */
@SdkDeprecated
public class MessageSender {
    private static Logger log = Logger
            .getLogger(MessageSender.class);

    /**
     * volatile so the unsynchronized null check in sendMessage sees a fully assigned client; init
     * is synchronized and checks again, so only one client is built.
     */
    private static volatile HttpClient httpClient;


    private static synchronized void init() {

        // A caller that waited on the lock returns here once another thread has built the client.
        if (httpClient != null)
            return;
        // Allows up to 500 connections overall and 50 per host; further requests wait for a free
        // pooled connection.
        PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
        // 客户端总并行链接最大数
        connectionManager.setMaxTotal(500);
        // 每个主机的最大并行链接数
        connectionManager.setDefaultMaxPerRoute(50);
        HttpClient client = new DefaultHttpClient(connectionManager);// 创建httpclient实例
        // 300000 ms is a 5-minute read timeout; the 10000 ms below is a 10-second connect timeout.
        client.getParams().setParameter("http.socket.timeout", 300000);// 设置响应超时时间
        client.getParams().setParameter("http.connection.timeout", 10000);// 设置链接超时时间
        client.getParams().setParameter("http.connection.stalecheck", true);// 检查是否陈旧链接
        // Shared only once its timeouts are set.
        httpClient = client;
    }

    /**
     * 发送一次消息
     *
     * @param messageInfo：发送消息对象
     */
    public static MessageResponse sendMessage(SendMessageInfo messageInfo) {
        if (httpClient == null) {
            init();
        }
        MessageResponse result = new MessageResponse();
        if (StringUtils.isEmpty(messageInfo.getMessageurl())) {
            return result;
        }
        HttpPost method = new HttpPost(messageInfo.getMessageurl());
        method.setHeader("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("message", messageInfo.toJson()));
        method.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
        try {

            HttpResponse response = httpClient.execute(method);
            int status = response.getStatusLine().getStatusCode();
            // A non-200 status records code 400 with the body text before the result is parsed; the
            // body is buffered so that both reads see it.
            if (status != HttpStatus.SC_OK) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
                String errorMessage = "send message failed, urlPath:" + messageInfo.getMessageurl() + " status:" + status + " response:" + EntityUtils.toString(response.getEntity());
                result.setErrorCode("400");
                result.setErrorMessage(errorMessage);
            }
            // Runs for every status. A JSON body replaces the 400 code and message with its own
            // fields, a non-JSON body replaces them with 300, and only an empty body keeps 400.
            // For example, status 500 with body {"errorCode":"E1"} ends with errorCode E1.
            result = parseResult(result, response);
        } catch (ClientProtocolException e) {
            String errorMessage = String.format(ResManager.loadKDString("消息地址：‘%s’ 连接失败：%s", "MessageSender_0", "drp-mdr-common", new Object[0]), messageInfo.getMessageurl(), e.getMessage());
            log.error(errorMessage);
            result.setErrorCode("401");
            result.setErrorMessage(errorMessage);
            // Failures return at once with no retry here; the number of attempts is decided by the
            // caller, such as MessageManager's innerSend.
            return result;
        } catch (IOException e) {
            String errorMessage = String.format(ResManager.loadKDString("发送消息IO异常：%s", "MessageSender_1", "drp-mdr-common", new Object[0]), e.getMessage());
            log.error(errorMessage);
            result.setErrorCode("402");
            result.setErrorMessage(errorMessage);
            return result;
        } finally {
            // Returns the connection to the pool on every path, including the early returns above.
            method.releaseConnection();
        }
        return result;
    }

    private static MessageResponse parseResult(MessageResponse result, HttpResponse response) throws IOException {

        String responseStr = readResponse(response);
        // A null or empty body leaves result as it was passed in.
        if (responseStr != null && responseStr.length() > 0) {
            try {
                JSONObject json = JSONObject.fromObject(responseStr);
                result.setData(json.optString("data"));
                result.setErrorCode(json.optString("errorCode"));
                result.setErrorMessage(json.optString("errorMessage"));
            } catch (JSONException e) {
                result.setErrorCode("300");
                result.setErrorMessage(String.format(ResManager.loadKDString("解析返回结果格式不合法：%s", "MessageSender_2", "drp-mdr-common", new Object[0]), responseStr));
            }

        }
        return result;
    }

    private static String readResponse(HttpResponse response)
            throws IOException {
        StringBuilder contentBuffer = new StringBuilder();
        // Decoded as UTF-8 whatever charset the response declares.
        InputStream in = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in,
                StandardCharsets.UTF_8));
        String inputLine = null;
        // Lines are joined by line breaks. Deleting the last character removes the trailing one:
        // lines "a", "b" give "a\nb\n", then "a\nb".
        while ((inputLine = reader.readLine()) != null) {
            contentBuffer.append(inputLine);
            contentBuffer.append("\n");
        }
        if (contentBuffer.length() > 0)
            contentBuffer.delete(contentBuffer.length() - 1,
                    contentBuffer.length());
        // Reached only after a full read; if reading throws, the IOException reaches sendMessage,
        // which records 402 and still releases the connection.
        in.close();
        return contentBuffer.toString();

    }
}
