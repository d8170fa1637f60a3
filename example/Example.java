/*
 * Sets a numeric current user, saves a piece unit and a box unit, a material whose base unit is
 * the piece, a multi-unit row giving the box 12 over 1, and an item of that material. It then asks
 * ItemUtil for the box-to-piece factor and the item's units. Next it starts a local HTTP server
 * that answers every request with one fixed JSON reply, sends a message to it through
 * MessageManager, and waits on a latch for the callback. Last, it polls the stored mdr_message row
 * until its sendtimes reads 1.
 */
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.mdr.common.message.send.model.MessageResponse;
import kd.drp.mdr.common.message.send.model.SendMessageInfo;
import kd.drp.mdr.common.message.send.service.MessageManager;
import kd.drp.mdr.common.util.ItemUtil;

/**
 * Does the host's part on the stand-in: a user, a material sold by the piece and by the box of 12, an item of it,
 * and a receiver on this machine; then converts units and sends one message through the library.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // The save helpers and message classes read RequestContext.get(), so the user is set
        // before anything is saved; UserUtil parses this value with Long.valueOf, so it must be
        // numeric.
        RequestContext.get().setUserId("1");
        DynamicObject piece = save("bd_measureunits", "name", "piece");
        DynamicObject box = save("bd_measureunits", "name", "box");
        DynamicObject material = save("bd_material", "baseunit", piece);
        DynamicObject multiUnit = BusinessDataServiceHelper.newDynamicObject("bd_multimeasureunit");
        multiUnit.set("materialid", material);
        multiUnit.set("measureunitid", box);
        // With 12 over 1, ItemUtilTest expects a factor of 12 between box and piece.
        multiUnit.set("numerator", 12);
        multiUnit.set("denominator", 1);
        SaveServiceHelper.save(new DynamicObject[] {multiUnit});
        DynamicObject item = save("mdr_item_info", "material", material);

        BigDecimal factor = ItemUtil.queryConversionFactor(item.getPkValue(), box.getPkValue(), piece.getPkValue());
        // stripTrailingZeros with toPlainString prints 12 rather than a scaled form such as 12.00
        // or 1.2E+1.
        System.out.println("box -> piece factor: " + factor.stripTrailingZeros().toPlainString());
        System.out.println("units of the item: " + ItemUtil.queryAllUnit(item.getPkValue())
                + " (piece " + piece.getPkValue() + ", box " + box.getPkValue() + ")");

        // Port 0 lets the OS choose a free port, which is read back through getAddress when the
        // URL is built; a backlog of 0 takes the system default.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            // The empty errorCode makes MessageResponse.isSuccess true, so this send counts as a
            // success.
            byte[] reply = "{\"data\":\"received\",\"errorCode\":\"\",\"errorMessage\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        receiver.start();

        // The callback may run on another thread, so the latch and the one-slot array carry its
        // result back to main.
        CountDownLatch sent = new CountDownLatch(1);
        MessageResponse[] response = new MessageResponse[1];
        SendMessageInfo msg = new SendMessageInfo();
        msg.setMessageurl("http://127.0.0.1:" + receiver.getAddress().getPort() + "/message");
        msg.setContent("stock changed");
        msg.setCallback((message, result) -> {
            response[0] = result;
            sent.countDown();
        });
        MessageManager.getInstance().send(msg);
        // The 30 second bound turns a callback that never comes into an exception instead of a
        // wait with no end.
        if (!sent.await(30, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no callback");
        }
        System.out.println("result: success=" + response[0].isSuccess() + " data=" + response[0].getData());
        // The record is updated right after the callback returns.
        DynamicObject record = BusinessDataServiceHelper.loadSingle(msg.getId(), "mdr_message");
        // Waits in 10 ms steps, at most 300 of them (about 3 seconds), for sendtimes to read 1.
        for (int i = 0; i < 300 && !Integer.valueOf(1).equals(record.get("sendtimes")); i++) {
            Thread.sleep(10);
        }
        System.out.println("mdr_message " + record.getPkValue() + ": sendtimes=" + record.get("sendtimes")
                + " errorcode='" + record.get("errorcode") + "' content=" + record.get("content"));
        // stop(0) closes the server without waiting for open exchanges; System.exit then ends the
        // JVM even if non-daemon threads remain.
        receiver.stop(0);
        System.exit(0);
    }

    /**
     * Creates one row of the entity, sets a single field and saves it; the returned object carries
     * the key given on save.
     */
    private static DynamicObject save(String entityName, String field, Object value) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        row.set(field, value);
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }
}
