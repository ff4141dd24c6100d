package com.ixnevio.pushNotice;

import com.ixnevio.service.PushHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UDP client of the game's push server. Each datagram is one JSON text whose "type" says what it
 * is: 1 login (client sends "user", server answers "user" and "userid"), 4 message (server sends
 * "id", "userid", "message"; client acknowledges "id", "userid"), 0 ping (client sends it back).
 */
public class PushNoticeClient {
    private static PushNoticeClient client;

    private final DatagramSocket socket;
    private final InetAddress serverAddress;
    private final int port;
    private final String userName;
    private final Map<Integer, PushHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Sends leave the caller's thread, which is often the main thread.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile boolean run = true;

    private PushNoticeClient(String serverIp, int port, String userName) throws SocketException, UnknownHostException {
        this.serverAddress = InetAddress.getByName(serverIp);
        this.port = port;
        this.userName = userName;
        socket = new DatagramSocket();
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }).start();
    }

    /**
     * Makes the client for this server and ends any earlier one.
     */
    public static void init(String serverIp, int port, String userName) throws SocketException, UnknownHostException {
        if (client != null) {
            client.setRun(false);
        }
        client = new PushNoticeClient(serverIp, port, userName);
    }

    public static PushNoticeClient getIntence() {
        return client;
    }

    public void setHandler(int type, PushHandler handler) {
        handlers.put(type, handler);
    }

    /**
     * Logs in every name of the "|"-separated user name list.
     */
    public void login() throws JSONException {
        for (String name : userName.split("\\|")) {
            if (!"".equals(name)) {
                send(new JSONObject().put("type", 1).put("user", name));
            }
        }
    }

    /**
     * The server keeps no session to resume, so logging in again is the same as logging in.
     */
    public void reLogin() throws JSONException {
        login();
    }

    public void backMessage(String id, long userId) throws JSONException {
        send(new JSONObject().put("type", 4).put("id", id).put("userid", userId));
    }

    public void send(final JSONObject json) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
                try {
                    socket.send(new DatagramPacket(data, data.length, serverAddress, port));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * false ends the receiving thread and closes the socket once the sends already queued are out;
     * a second false does nothing more.
     */
    public void setRun(boolean run) {
        this.run = run;
        if (!run && !sender.isShutdown()) {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    socket.close();
                }
            });
            sender.shutdown();
        }
    }

    private void receive() {
        byte[] buffer = new byte[4096];
        while (run) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                JSONObject json = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                PushHandler handler = handlers.get(json.getInt("type"));
                if (handler != null) {
                    handler.handle(this, json);
                }
            } catch (Exception e) {
                if (run) {
                    e.printStackTrace();
                }
            }
        }
    }
}
