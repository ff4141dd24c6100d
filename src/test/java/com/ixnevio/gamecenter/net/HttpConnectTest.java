package com.ixnevio.gamecenter.net;

import static org.junit.Assert.*;

import gameserver.GameHttpServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Test
    public void getAndPostFromTheGame() throws Exception {
        GameHttpServer server = new GameHttpServer(0);
        String host = "http://127.0.0.1:" + server.getPort() + "/index.php/";
        HttpConnect http = HttpConnect.getIntence();

        // Without a callback the request is still sent: both payments reach the server.
        http.get(host + "Sfz/setPayInfo?gid=1&crc=a&money=5");
        http.post(host + "Sfz/setPayInfo", "gid=1&crc=a&money=7");
        String body = "";
        for (int i = 0; i < 50 && !body.contains("\"12\""); i++) {
            Thread.sleep(100);
            http.post(host + "Sfznew/getPayInfo", "gid=1&crc=a", results::add);
            body = results.poll(10, TimeUnit.SECONDS);
        }
        assertEquals("{\"status\":\"1\",\"msg\":\"ok\",\"data\":\"12\"}", body);
        http.get(host + "Sfznew/getPayInfo?gid=1&crc=a", results::add);
        assertEquals(body, results.poll(10, TimeUnit.SECONDS));

        server.stop();
        http.get(host + "Sfznew/getPayInfo?gid=1&crc=a", results::add);
        assertTrue(results.poll(20, TimeUnit.SECONDS).startsWith("java.net.ConnectException"));
    }
}
