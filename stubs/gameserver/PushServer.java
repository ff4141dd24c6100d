/*
 * A stand-in for the game's push server (UDP, one JSON text per datagram), not the real thing.
 * It answers each login with the user's id, pushes a message or a ping it is given to a logged-in
 * user, and records logins, ping answers and acknowledgements.
 * Run alone: java gameserver.PushServer [port]; then type "id user text" lines to push.
 */
package gameserver;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    public final List<String> logins = new CopyOnWriteArrayList<>();
    public final List<String> pings = new CopyOnWriteArrayList<>();
    public final List<String> acks = new CopyOnWriteArrayList<>();
    private final Map<String, SocketAddress> addresses = new ConcurrentHashMap<>();
    private final Map<String, Long> userIds = new ConcurrentHashMap<>();
    private final DatagramSocket socket;

    public PushServer(int port) throws Exception {
        socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        new Thread(this::receive).start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void push(String id, String userName, String text) throws Exception {
        send(new JSONObject().put("type", 4).put("id", id).put("userid", userIds.get(userName))
                .put("message", text), addresses.get(userName));
    }

    public void ping(String userName) throws Exception {
        send(new JSONObject().put("type", 0).put("user", userName), addresses.get(userName));
    }

    public void close() {
        socket.close();
    }

    private void send(JSONObject json, SocketAddress to) throws Exception {
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private void receive() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                System.out.println("push server got " + text);
                JSONObject json = new JSONObject(text);
                switch (json.getInt("type")) {
                    case 1: // login: remember where the user is and answer with its id
                        String user = json.getString("user");
                        addresses.put(user, packet.getSocketAddress());
                        userIds.putIfAbsent(user, (long) userIds.size() + 1);
                        logins.add(user);
                        send(new JSONObject().put("type", 1).put("user", user).put("userid", userIds.get(user)),
                                packet.getSocketAddress());
                        break;
                    case 0: // ping answered: the user is still at this address
                        addresses.put(json.getString("user"), packet.getSocketAddress());
                        pings.add(json.getString("user"));
                        break;
                    case 4: // acknowledgement of a pushed message
                        acks.add(json.getString("id"));
                        break;
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("push server on 127.0.0.1:" + server.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.split(" ", 3);
            server.push(parts[0], parts[1], parts[2]);
        }
    }
}
