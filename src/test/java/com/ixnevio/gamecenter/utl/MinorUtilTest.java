/*
 * Robolectric tests for MinorUtil, a singleton for real-name registration, a minor's status and
 * per-month payment limits, run against a GameHttpServer started on a free port for each test.
 * Callbacks put "isOK data" into a blocking queue. now() reads the queue at once, for answers
 * decided without a request. reply() waits up to 10 s, for answers that come through the server.
 */
package com.ixnevio.gamecenter.utl;

import static org.junit.Assert.*;

import gameserver.GameHttpServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MinorUtilTest {
    private GameHttpServer server;
    private String host;
    /**
     * The same singleton serves every test, so its retry counter carries over between them;
     * retryDelays resets it first.
     */
    private final MinorUtil minor = MinorUtil.getInstance();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final MinorUtil.MinorUtilCallBack callBack = (isOK, msg, data) -> results.add(isOK + " " + data);

    @Before
    public void setUp() throws Exception {
        server = new GameHttpServer(0);
        host = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String now() {
        return results.poll();
    }

    private String reply() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    /** An 18-digit card number of someone who is the given number of years old today. */
    private static String card(int years) {
        // Six digits, then the birth date as yyyyMMdd, then four digits. Only the date depends on
        // the age.
        return "110101" + LocalDate.now().minusYears(years).format(DateTimeFormatter.BASIC_ISO_DATE) + "0011";
    }

    @Test
    public void realNameFromTheGame() throws Exception {
        minor.realNameRegister(host, "1", "2", "adult", "c1", card(30), "Li", "4", callBack);
        // Flag "4" is answered at once, without a request to the server.
        assertEquals("true {\"flag\":\"4\"}", now());

        minor.realNameRegister(host, "1", "2", "adult", "c1", card(30), "Li", "0", callBack);
        assertEquals("true {\"flag\":\"4\"}", reply());
        minor.realNameRegister(host, "1", "2", "kid", "c2", card(12), "Wu", "0", callBack);
        assertEquals("true {\"flag\":\"2\"}", reply());
        minor.getStatus(host, "1", "2", "kid", "Wu", (isOK, flag, msg, data) -> results.add(isOK + " " + data));
        assertEquals("true 2", reply());

        server.stop();
        minor.realNameRegister(host, "1", "2", "kid", "c2", card(12), "Wu", "0", callBack);
        // With the server stopped, the callback reports failure with empty data.
        assertEquals("false ", reply());
    }

    @Test
    public void payLimits() throws Exception {
        // Refused without a request: categories "0" and "1" even at 6, 51 in category "2" and 101
        // in category "3". Category "4" is allowed 648.
        minor.getPayInfo(host, "1", "c", "0", "6", callBack);
        assertEquals("false ", now());
        minor.getPayInfo(host, "1", "c", "1", "6", callBack);
        assertEquals("false ", now());
        minor.getPayInfo(host, "1", "c", "2", "51", callBack);
        assertEquals("false ", now());
        minor.getPayInfo(host, "1", "c", "3", "101", callBack);
        assertEquals("false ", now());
        minor.getPayInfo(host, "1", "c", "4", "648", callBack);
        assertEquals("true ", now());

        // Under 16: 200 a month. A reported payment counts towards it.
        minor.sendPayInfo(host, "1", "c", "160", "2", callBack);
        assertEquals("true 160", reply());
        minor.getPayInfo(host, "1", "c", "2", "50", callBack);
        // 160 + 50 = 210 goes over the 200 monthly cap, so the server refuses. 160 + 40 = 200 is
        // allowed, and the data is the month's total so far.
        assertEquals("false ", reply());
        minor.getPayInfo(host, "1", "c", "2", "40", callBack);
        assertEquals("true 160", reply());
        // Under 18: 400 a month.
        minor.sendPayInfo(host, "1", "d", "350", "3", callBack);
        // The reply is only drained, so later polls read their own answers.
        reply();
        minor.getPayInfo(host, "1", "d", "3", "60", callBack);
        // 350 + 60 = 410 is over 400. 350 + 50 = 400 is allowed.
        assertEquals("false ", reply());
        minor.getPayInfo(host, "1", "d", "3", "50", callBack);
        assertEquals("true 350", reply());
    }

    @Test
    public void retryDelays() {
        // The counter is a field the test can set. The expected delays rise by 1 s per try for
        // four tries, then drop to 0.
        minor.retryTime = 0;
        assertEquals(1000, minor.getDelayTime());
        assertEquals(2000, minor.getDelayTime());
        assertEquals(3000, minor.getDelayTime());
        assertEquals(4000, minor.getDelayTime());
        assertEquals(0, minor.getDelayTime());
        assertEquals(0, minor.getDelayTime());
    }
}
