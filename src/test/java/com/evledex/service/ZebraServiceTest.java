/*
 * Runs the service on a loopback socket and talks to it in TLV frames. Each request is one frame
 * holding a JSON call. Each answer is two frames: a JSON header with the status, then the body.
 * Tests cover an immediate call, a queued call polled until done, a damaged frame and stopping the
 * service.
 */
package com.evledex.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evledex.activity.MainActivity;
import com.evledex.activity.Serve;
import com.evledex.common.protocol.TlvBinaryProtocol;
import com.evledex.constants.GlobalCfg;
import com.mm.zebra.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ZebraServiceTest {

    private Activity activity;
    private ServiceController<ZebraService> service;
    private Socket socket;
    private JSONObject head;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getPort.
        GlobalCfg.port = 0;
        // This URL points at port 1 on the loopback address, so any request to it stays on this
        // machine.
        GlobalCfg.updateUrl = "http://127.0.0.1:1/version";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Serve.start(activity);
        socket = new Socket(InetAddress.getLoopbackAddress(), service.get().getPort());
    }

    @After
    public void stop() throws IOException {
        socket.close();
        service.destroy();
    }

    /** Sends the bytes, keeps the answer's header in {@code head} and returns its body. */
    private String send(byte[] request) throws Exception {
        socket.getOutputStream().write(request);
        // The header frame is always read first, so head belongs to the same answer as the
        // returned body.
        head = new JSONObject(new String(TlvBinaryProtocol.decoding(socket.getInputStream()).getValue(), "UTF-8"));
        return new String(TlvBinaryProtocol.decoding(socket.getInputStream()).getValue(), "UTF-8");
    }

    private JSONObject request(String model, String method, int type) throws Exception {
        // Type 1 runs the call at once, and type 2 queues it and is polled with the same request.
        return new JSONObject(send(TlvBinaryProtocol.encoding(0, ("{\"className\":\"com.evledex.model." + model + "\",\"method\":\""
                + method + "\",\"param\":[],\"type\":" + type + "}").getBytes())));
    }

    @Test
    public void requestRunsAtOnce() throws Exception {
        JSONObject body = request("memmanager.MemManager", "currentMem", 1);
        assertEquals(200, head.getInt("status"));
        assertTrue(body.getJSONObject("data").getLong("total_memory") > 0);
    }

    @Test
    public void queuedRequestIsRunAndItsResultGivenOnce() throws Exception {
        // The first queued request answers 101 in the body and 204 in the header: it is accepted
        // but has no result yet.
        assertEquals(101, request("connmanager.ConnManager", "hearJump", 2).getInt("status"));
        assertEquals(204, head.getInt("status"));
        JSONObject body;
        // Polls every 100 ms, at most about 100 times, until the header is no longer 204.
        for (int i = 0; ; i++) {
            body = request("connmanager.ConnManager", "hearJump", 2);
            if (head.getInt("status") != 204 || i == 100) {
                break;
            }
            Thread.sleep(100);
        }
        assertEquals(200, head.getInt("status"));
        assertEquals(GlobalCfg.timeOut, body.getJSONObject("data").getInt("timeout"));
        // Once the result has been handed out, the same request starts over with 101 and 204.
        assertEquals(101, request("connmanager.ConnManager", "hearJump", 2).getInt("status"));
        assertEquals(204, head.getInt("status"));
    }

    @Test
    public void frameWithWrongTokenGetsAnErrorAnswer() throws Exception {
        byte[] bytes = TlvBinaryProtocol.encoding(0, "{}".getBytes());
        // Flipping the lowest bit of the last byte makes the frame fail the service's check. The
        // answer then has an empty body and BAD_FRAME in the header.
        bytes[bytes.length - 1] ^= 1;
        assertEquals("", send(bytes));
        assertEquals(ZebraService.BAD_FRAME, head.getInt("status"));
    }

    @Test(expected = ConnectException.class)
    public void stopClosesThePort() throws Exception {
        activity.findViewById(R.id.btn_stop).performClick();
        assertEquals(ZebraService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Connecting succeeds while the port is open. The expected ConnectException ends the test
        // once the port closes, and twenty successful tries fail it.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            new Socket(InetAddress.getLoopbackAddress(), service.get().getPort()).close();
        }
    }
}
