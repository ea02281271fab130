/*
 * Runs the Android shell under Robolectric with PortalMIDlet as the app's MIDlet. It opens the
 * portal through MBoxClient against a local PortalServer and drives the BrowserScreen through the
 * shell's keypad. waitFor advances the main looper between checks, so Android work the MIDlet
 * posts is done while the test waits.
 */
package com.tencent.mbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dratelor.MainActivity;
import com.dratelor.ShellTestRunner;

import java.time.Duration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.device.AndroidInputMethod;
import org.microemu.device.DeviceFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import portal.PortalServer;

/** The portal's screens on the Android shell, opened through MBoxClient as the game does, against the stand-in portal. */
@RunWith(ShellTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortalScreensTest {
    private PortalServer server;
    private MainActivity activity;
    private Display display;

    @Before
    public void setUp() throws Exception {
        server = new PortalServer(0);
        System.setProperty("mbox.portal", server.url());
        // Cleared so that waitFor sees the MIDlet started by this test's activity, not one left by
        // an earlier test.
        PortalMIDlet.instance = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("class_name", PortalMIDlet.class.getName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> PortalMIDlet.instance != null);
        display = Display.getDisplay(PortalMIDlet.instance);
    }

    /** Leaves the portal by its options menu (last entry: back to the game), so its screen stops painting. */
    @After
    public void tearDown() throws Exception {
        if (display.getCurrent() instanceof BrowserScreen) {
            press((BrowserScreen) display.getCurrent(), -6, -1, -5);
            waitFor(() -> display.getCurrent() == PortalMIDlet.game);
        }
        server.stop();
    }

    private MBoxClient connect() {
        return new MBoxClient(PortalMIDlet.instance, display, PortalMIDlet.game, (id, info) -> { }, 140, 16, " ");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds with an AssertionError. Each round idles the main looper for
        // 10 ms of its clock and sleeps 10 ms of real time for the MIDlet's own threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Presses keys as the phone's keypad does, each once the screen is idle and has taken the one before. */
    private void press(BrowserScreen screen, int... keys) throws InterruptedException {
        // Keys go through the device's AndroidInputMethod, the path the phone's buttons take,
        // instead of direct keyPressed calls.
        AndroidInputMethod keypad = (AndroidInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (int key : keys) {
            waitFor(() -> screen.manager.state == 0);
            keypad.buttonPressed(key);
            keypad.buttonReleased(key);
            AtomicBoolean delivered = new AtomicBoolean();
            // The marker is queued on the display after the key. Once it has run and keyCode is
            // back at -9999, the key has been taken.
            display.callSerially(() -> delivered.set(true));
            waitFor(() -> delivered.get() && screen.keyCode == -9999);
        }
    }

    private BrowserScreen openPortal() throws InterruptedException {
        // Action 1 with key 10 opens the index page, which is ready when the screen is idle and
        // GameScreen holds one image.
        connect().handleKey(1, 10);
        waitFor(() -> display.getCurrent() instanceof BrowserScreen && GameScreen.images != null && GameScreen.images.size() == 1
                && ((BrowserScreen) display.getCurrent()).manager.state == 0);
        return (BrowserScreen) display.getCurrent();
    }

    @Test
    public void indexShowsAndLinkIsFollowedAndBackReturns() throws Exception {
        BrowserScreen screen = openPortal();
        int indexElements = screen.elements.size();
        press(screen, -5);
        // Following the first link clears GameScreen's images and requests scoreTop.m. The back
        // key -7 brings back the index with its image and the same number of elements.
        waitFor(() -> GameScreen.images.size() == 0 && "scoreTop.m".equals(screen.pageRequest.path));
        press(screen, -7);
        waitFor(() -> GameScreen.images.size() == 1);
        assertEquals(indexElements, screen.elements.size());
    }

    @Test
    public void textBoxInputIsSentWithTheLink() throws Exception {
        Hashtable<String, String> settings = new Hashtable<>();
        settings.put("_uid", "12345");
        settings.put("_sid", "s1");
        // Saves the settings of a logged-in user and gives the server the matching session, so the
        // nickname form can be used.
        AppContext.saveRecord(NetworkClient.encodeParams(settings));
        server.sessions.put("12345", "s1");
        BrowserScreen screen = openPortal();
        press(screen, -2, -5);
        waitFor(() -> screen.findInputsByName("nick")[0] != null);
        press(screen, -5);
        // The TextBox counts as shown once the content view's first child is a ViewGroup. In that
        // group, the first child is the EditText and the rest are buttons.
        waitFor(() -> display.getCurrent() instanceof TextBox && ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ViewGroup);
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Ann");
        for (int i = 1; i < form.getChildCount(); i++) {
            if (((Button) form.getChildAt(i)).getText().toString().equals("Xác nhận")) {
                form.getChildAt(i).performClick();
            }
        }
        waitFor(() -> display.getCurrent() == screen);
        press(screen, -2, -5);
        // The second link sends the form, and the server then stores the typed nickname for user
        // 12345.
        waitFor(() -> "Ann".equals(server.nicknames.get("12345")));
    }
}
