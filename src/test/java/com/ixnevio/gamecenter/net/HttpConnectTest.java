/*
 * Robolectric tests for HttpConnect's get and post against real local servers. GameHttpServer
 * serves the payment endpoints, and a bare JDK HttpServer checks that bodies from different
 * requests do not mix. Callbacks receive the raw response body, or on a refused connection text
 * that starts with the exception's class name. Results are collected in a blocking queue polled
 * with timeouts.
 */
package com.ixnevio.gamecenter.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameHttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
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
        // Sends without a callback give no sign of completion, so the total is polled up to 50
        // times, every 100 ms, until it reads 12 (5 plus 7).
        for (int i = 0; i < 50 && !body.contains("\"12\""); i++) {
            Thread.sleep(100);
            http.post(host + "Sfznew/getPayInfo", "gid=1&crc=a", results::add);
            body = results.poll(10, TimeUnit.SECONDS);
        }
        assertEquals("{\"status\":\"1\",\"msg\":\"ok\",\"data\":\"12\"}", body);
        http.get(host + "Sfznew/getPayInfo?gid=1&crc=a", results::add);
        // GET and POST of the same query are expected to return the same body.
        assertEquals(body, results.poll(10, TimeUnit.SECONDS));

        server.stop();
        http.get(host + "Sfznew/getPayInfo?gid=1&crc=a", results::add);
        // 20 s leaves room for the connection attempt to fail.
        assertTrue(results.poll(20, TimeUnit.SECONDS).startsWith("java.net.ConnectException"));
    }

    @Test
    public void getWithCallbackGetsOnlyItsOwnBody() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets /fast be served while the /slow handler is blocked.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/slow", x -> {
            // A length of 0 means chunked output with no set end, so the client keeps reading
            // until the handler closes the exchange.
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("other\n".getBytes());
            x.getResponseBody().flush();
            // Holds /slow open until the test has its /fast body. The latch bounds this wait to 10
            // s.
            try { done.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            x.close();
        });
        server.createContext("/fast", x -> {
            x.sendResponseHeaders(200, 4);
            x.getResponseBody().write("mine".getBytes());
            x.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpConnect.getIntence().get(host + "/slow"); // no callback: its first line arrives, the rest waits
        // Gives the /slow request time to start reading before /fast is sent.
        Thread.sleep(300);
        HttpConnect.getIntence().get(host + "/fast", results::add);
        String body = results.poll(10, TimeUnit.SECONDS);
        done.countDown();
        server.stop(0);
        // Any "other" in this body would show response bodies crossing between requests.
        assertEquals("mine", body);
    }
}
