/*
 * Drives MBoxClient the way the game does, against a local PortalServer, on PlainPlatform without
 * Android. Each test builds a client on the shared MIDlet and display, with a blank game Canvas.
 * It then checks the listener's replies, the server's records, passwords and sessions, and which
 * screen is current. Keys reach the portal's BrowserScreen through direct keyPressed calls, one at
 * a time.
 */
package com.tencent.mbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import portal.PortalServer;

/**
 * The portal client's jobs through MBoxClient as the game calls it, against the stand-in portal
 * on 127.0.0.1, on MicroEmulator's platform without Android.
 */
public class PortalJobsTest {
    /**
     * Each listener callback becomes one line, "id code message", for example "3 0 Score 1500
     * uploaded."; tests take them in order.
     */
    private final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private final InfoListener listener = (id, info) -> replies.add(id + " " + info.getCode() + " " + info.getMessage());
    private Canvas game;
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        PlainPlatform.start();
        game = new Canvas() {
            protected void paint(Graphics g) { }
        };
        server = new PortalServer(0);
        System.setProperty("mbox.portal", server.url());
        // The saved record is emptied, so no login or verify kept by an earlier test is answered
        // from it.
        AppContext.saveRecord(new byte[0]);
        PlainPlatform.display.setCurrent(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MBoxClient connect() {
        return new MBoxClient(PlainPlatform.midlet, PlainPlatform.display, game, listener, 140, 16, " ");
    }

    private String reply() throws InterruptedException {
        // Waits up to 20 seconds and gives null on time-out, so a missing reply fails the
        // assertEquals that follows.
        return replies.poll(20, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 seconds), then asserts once more, so a
        // condition that never holds fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Presses keys on the portal's screen as the phone does, each handled on the next paint. */
    private static void press(BrowserScreen screen, int... keys) throws InterruptedException {
        for (int key : keys) {
            // A key is given only while the manager's state is 0. The next key waits until keyCode
            // is back at -9999, so keys never overlap.
            waitFor(() -> screen.manager.state == 0);
            screen.keyPressed(key);
            waitFor(() -> screen.keyCode == -9999);
        }
    }

    private BrowserScreen loginPage() throws InterruptedException {
        // Action 1 with key 17 opens the login page, which counts as ready once its "pwd" input
        // exists.
        connect().handleKey(1, 17);
        waitFor(() -> PlainPlatform.display.getCurrent() instanceof BrowserScreen);
        BrowserScreen screen = (BrowserScreen) PlainPlatform.display.getCurrent();
        waitFor(() -> screen.findInputsByName("pwd")[0] != null);
        return screen;
    }

    private static String md5(String text) throws Exception {
        // Returns uppercase hex padded to 32 digits, the form in which the server's passwords are
        // compared.
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    @Test
    public void uploadReachesServerAndListenerGetsMessage() throws Exception {
        connect().sendScore(1500, "", 0, 0, "Hero", "12|3|", "");
        assertEquals("3 0 Score 1500 uploaded.", reply());
        assertEquals(1500, server.records.get(0).score);
        assertEquals("12|3|", server.records.get(0).dataValue);
        waitFor(() -> PlainPlatform.display.getCurrent() == game);
    }

    @Test
    public void uploadWithoutServerNameIsSent() throws Exception {
        new MBoxClient(PlainPlatform.midlet, PlainPlatform.display, game, listener, 140, 16, null).sendScore(900, "", 0, 0, "Hero", "", "");
        assertEquals("3 0 Score 900 uploaded.", reply());
    }

    @Test
    public void loginTypedOnPageIsKeptAndLaterAnsweredWithoutNetwork() throws Exception {
        BrowserScreen screen = loginPage();
        // QQ number 12345; password 987 after '#' twice (123 mode); then the "Log in" link.
        press(screen, -5, '1', '2', '3', '4', '5', -5, -2, -5, '#', '#', '9', '8', '7', -5, -2, -5);
        assertEquals("1 1 Logged in as 12345.", reply());
        // The server holds the MD5 of the password, not the password itself.
        assertEquals(md5("987"), server.passwords.get("12345"));
        // Options menu, last entry: back to the game, which saves the settings.
        press(screen, -6, -1, -5);
        waitFor(() -> PlainPlatform.display.getCurrent() == game);
        connect().handleKey(2, 17);
        // poll does not wait here, so the reply must already be queued when handleKey returns.
        // This shows the kept login was answered without a request.
        assertEquals("1 0 null", replies.poll());
    }

    /** A wrong password shows the login page again with its message; the right one typed there logs in. */
    @Test
    public void wrongPasswordShowsTheLoginPageAgain() throws Exception {
        server.passwords.put("12345", md5("987"));
        BrowserScreen screen = loginPage();
        TextItem first = screen.findInputsByName("uin")[0];
        // QQ number 12345, kept with password 987; password 1.
        press(screen, -5, '1', '2', '3', '4', '5', -5, -2, -5, '#', '#', '1', -5, -2, -5);
        // The page counts as shown again once the uin input is a new object and a pwd input
        // exists.
        waitFor(() -> screen.findInputsByName("uin")[0] != first && screen.findInputsByName("pwd")[0] != null);
        StringBuilder page = new StringBuilder();
        // TextLabel keeps its text in a private field, read by reflection to rebuild the page's
        // text in element order.
        Field text = TextLabel.class.getDeclaredField("text");
        text.setAccessible(true);
        for (Object item : screen.elements) {
            if (item instanceof TextLabel) {
                page.append(text.get(item));
            }
        }
        assertTrue(page.toString(), page.toString().startsWith("Wrong password for 12345."));
        // The failed login made no session, kept the stored password and sent the listener
        // nothing.
        assertTrue(server.sessions.isEmpty());
        assertEquals(md5("987"), server.passwords.get("12345"));
        assertNull(replies.poll());
        press(screen, -5, '1', '2', '3', '4', '5', -5, -2, -5, '#', '#', '9', '8', '7', -5, -2, -5);
        assertEquals("1 1 Logged in as 12345.", reply());
        press(screen, -6, -1, -5);
        waitFor(() -> PlainPlatform.display.getCurrent() == game);
    }

    /** T9: a letter still pending (b, after 2 2) is written before a digit typed in 123 mode. */
    @Test
    public void pendingLetterComesBeforeThe123ModeDigit() throws Exception {
        BrowserScreen screen = loginPage();
        // Logs in as number 1 with password b9: '2' twice gives b, then '#' twice switches to 123
        // mode for '9'. The stored MD5 of "b9" shows that b was written first.
        press(screen, -5, '1', -5, -2, -5, '2', '2', '#', '#', '9', -5, -2, -5);
        assertEquals("1 1 Logged in as 1.", reply());
        press(screen, -6, -1, -5);
        waitFor(() -> PlainPlatform.display.getCurrent() == game);
        assertEquals(md5("b9"), server.passwords.get("1"));
    }

    /** T9: a key in the tick after a letter was written starts a new letter; a 123-mode digit keeps to the maximum. */
    @Test
    public void t9WritesEachLetterOnceAndKeepsToTheMaximum() {
        // The expected "ad" shows the text keeps to 2 characters. '2' writes a, '3' after the
        // ticks starts d, and the 123-mode '9' would be a third character, so it is dropped.
        T9InputMethod t9 = new T9InputMethod(0, 2, null);
        t9.onKeyPressed('2', 0);
        while (t9.getPendingTimer() > 1) {
            t9.tickPendingTimer();
        }
        t9.onKeyPressed('3', 0);
        t9.onKeyPressed('#', 0);
        t9.onKeyPressed('#', 0);
        t9.onKeyPressed('9', 0);
        assertEquals("ad", t9.getText());
    }

    @Test
    public void verifyIsKeptAndLaterAnsweredWithoutNetwork() throws Exception {
        Hashtable<String, String> settings = new Hashtable<>();
        settings.put("_uid", "777");
        settings.put("_sid", "s1");
        settings.put("_vCInterval", "5");
        settings.put("_vTInterval", "3");
        settings.put("_vertifyValue", "0");
        settings.put("_lastvTime", "0");
        // Saves the settings of a logged-in user (uid 777, session s1) with verify values; the
        // server is given the same session.
        AppContext.saveRecord(NetworkClient.encodeParams(settings));
        server.sessions.put("777", "s1");
        connect().handleKey(1, 18);
        assertEquals("2 0 ", reply());
        // The game's screen is shown again.
        waitFor(() -> PlainPlatform.display.getCurrent() == game);
        connect().handleKey(1, 18);
        // Answered at once from the kept verify, with no second request.
        assertEquals("2 0 null", replies.poll());
    }

    @Test
    public void refreshFetchesOpponentRecord() throws Exception {
        server.records.add(new PortalServer.Record("888", "Rival", 2400, "5|6|"));
        MBoxClient client = connect();
        client.requestOppUserInfo();
        assertEquals("8 0 ", reply());
        assertEquals("Rival", client.getUserInfo().nickName);
        assertEquals(2400, client.getUserInfo().score);
        assertEquals("5|6|", client.getUserInfo().dataValue);
    }
}
