/*
 * Android service that answers framed requests on a loopback TCP port and also runs a TaskWorker
 * for queued tasks. onCreate opens the socket and starts an accept thread, which starts one thread
 * per connection. Each connection thread decodes TLV frames and parses their JSON into a
 * ReqHeadEntity. It runs the request synchronously or asynchronously according to its type, then
 * writes back a header frame and a body frame. onDestroy stops the worker and closes the socket,
 * which ends the accept loop.
 */
package com.evledex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evledex.common.DateTimeUtil;
import com.evledex.common.DebugLog;
import com.evledex.common.SysError;
import com.evledex.common.protocol.TlvBinaryProtocol;
import com.evledex.constants.GlobalCfg;
import com.evledex.entity.request.ReqHeadEntity;
import com.evledex.entity.response.RespHeadEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the PC's requests on a loopback TCP port (reached through adb port forwarding) and runs
 * the task worker. A request is one frame, tag 0, whose value is the request JSON; the answer is a
 * header frame (tag 0) and a body frame (tag 1).
 */
public class ZebraService extends Service {

	private static final String TAG = ZebraService.class.getSimpleName();
	/** Header status of a request frame that cannot be read. */
	public static final int BAD_FRAME = 113;

	private ServerSocket serverSocket;
	private TaskWorker taskWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Binds only the loopback address, with a backlog of 50. If binding fails, neither the
			// accept thread nor the worker starts, and getPort returns -1.
			serverSocket = new ServerSocket(GlobalCfg.port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			DebugLog.e(TAG, e.toString(), true);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, TAG).start();
		taskWorker = new TaskWorker(this);
		taskWorker.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (taskWorker != null) {
			taskWorker.stop();
		}
		try {
			if (serverSocket != null) {
				// Closing the socket makes the blocked accept throw, and the isClosed check then
				// ends the accept loop.
				serverSocket.close();
			}
		} catch (IOException e) {
			DebugLog.e(TAG, e.toString(), false);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The port the service listens on, -1 when it could not open it.
	 */
	public int getPort() {
		return serverSocket == null ? -1 : serverSocket.getLocalPort();
	}

	private void accept() {
		// Loops until the socket is closed; a failed accept is logged and the loop tries again.
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, TAG + "-client").start();
			} catch (IOException e) {
				DebugLog.d(TAG, e.toString(), false);
			}
		}
	}

	/**
	 * Answers the frames of one connection until the client closes it.
	 */
	private void serve(Socket socket) {
		try {
			// GlobalCfg.timeOut is in seconds. A read that blocks longer throws
			// SocketTimeoutException, an IOException, which ends this connection.
			socket.setSoTimeout(GlobalCfg.timeOut * 1000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			while (true) {
				ReqHeadEntity req;
				try {
					TlvBinaryProtocol frame = TlvBinaryProtocol.decoding(in);
					// decoding returns null at end of stream, which means the client has closed
					// the connection.
					if (frame == null) {
						break;
					}
					req = parse(frame.getValue());
				} catch (ProtocolException | JSONException e) {
					// An unreadable frame or bad JSON is answered through SysError.TlvError with
					// status BAD_FRAME, and the connection stays open for the next frame.
					SysError.TlvError(in, out, "", "", BAD_FRAME, e.getMessage());
					continue;
				}
				// type 2 selects AsyncExecuting; any other value, including the default 1 from
				// parse, runs synchronously.
				BaseExecuting executing = req.getType() == 2 ? new AsyncExecuting(this, req)
						: new SyncExecuting(this, req);
				byte[] body = executing.execute();
				RespHeadEntity head = new RespHeadEntity();
				head.setClassName(req.getClassName());
				head.setMethod(req.getMethod());
				head.setMsg(executing.getMsg());
				head.setRespTime(DateTimeUtil.getTimeStamp());
				head.setStatus(executing.getStatus());
				head.setVersion(SysError.version);
				// Each request always gets the header frame first, with tag 0, and then the body
				// with tag 1; both are flushed together.
				out.write(TlvBinaryProtocol.encoding(0, head.toJsonBytes()));
				out.write(TlvBinaryProtocol.encoding(1, body));
				out.flush();
			}
		} catch (IOException e) {
			DebugLog.d(TAG, e.toString(), false);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				DebugLog.d(TAG, e.toString(), false);
			}
		}
	}

	/**
	 * className, method and param are required, and a missing one throws JSONException; dataServ
	 * defaults to an empty string and type defaults to 1.
	 */
	private static ReqHeadEntity parse(byte[] value) throws JSONException {
		JSONObject json = new JSONObject(new String(value, StandardCharsets.UTF_8));
		ReqHeadEntity req = new ReqHeadEntity();
		req.setClassName(json.getString("className"));
		req.setMethod(json.getString("method"));
		req.setParam(json.getJSONArray("param"));
		req.setDataServ(json.optString("dataServ"));
		req.setType(json.optInt("type", 1));
		return req;
	}
}
