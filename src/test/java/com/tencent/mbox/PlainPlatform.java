package com.tencent.mbox;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.impl.InputMethodImpl;
import org.microemu.device.impl.ui.CommandImplUI;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.UIFactory;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: MicroEmulator's platform on the plain JVM, as a phone would give it to the portal
 * client: a 320x240 display that paints the current screen on each repaint (into a Graphics that
 * draws nothing), fixed 6x12 font metrics, the arrow and fire keys' game actions, and record
 * stores in memory. Once per JVM.
 */
final class PlainPlatform {
    static MIDlet midlet;
    static Display display;

    static synchronized void start() {
        if (midlet != null) {
            return;
        }
        Graphics nothing = new Graphics() {
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
            public Font getFont() { return Font.getDefaultFont(); }
            public void setClip(int x, int y, int w, int h) { }
            public void clipRect(int x, int y, int w, int h) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { }
            public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { }
            public void drawString(String s, int x, int y, int anchor) { }
            public void drawChar(char c, int x, int y, int anchor) { }
            public void drawImage(Image image, int x, int y, int anchor) { }
        };
        InputMethodImpl keys = new InputMethodImpl() {
            public int getGameAction(int key) {
                switch (key) {
                    case -1: return Canvas.UP;
                    case -2: return Canvas.DOWN;
                    case -3: return Canvas.LEFT;
                    case -4: return Canvas.RIGHT;
                    case -5: return Canvas.FIRE;
                    default: return 0;
                }
            }
            public int getKeyCode(int gameAction) { return 0; }
            public String getKeyName(int key) { return String.valueOf(key); }
        };
        HashMap<String, Object> answers = new HashMap<>();
        answers.put("getInputMethod", keys);
        answers.put("getDeviceInputMethod", keys);
        answers.put("getName", "plain");
        answers.put("getWidth", 320);
        answers.put("getHeight", 240);
        answers.put("getFullWidth", 320);
        answers.put("getFullHeight", 240);
        answers.put("isColor", true);
        answers.put("numColors", 1 << 24);
        answers.put("numAlphaLevels", 256);
        answers.put("getHeight(Font)", 12);
        answers.put("getBaselinePosition", 10);
        answers.put("getSystemProperties", new HashMap<>());
        answers.put("getSoftButtons", new Vector<>());
        answers.put("getButtons", new Vector<>());
        answers.put("getCommandsUI", new Vector<>());
        Object[] parts = new Object[2];
        InvocationHandler handler = (proxy, method, args) -> {
            String name = method.getName();
            switch (name) {
                case "getFontManager": case "getDeviceFontManager": case "getDeviceDisplay":
                    return parts[0];
                case "getUIFactory":
                    return parts[1];
                case "repaint":
                    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().paint(nothing);
                    return null;
                case "charWidth":
                    return 6;
                case "stringWidth":
                    return 6 * ((String) args[1]).length();
                case "charsWidth":
                    return 6 * (Integer) args[3];
                case "hashCode":
                    return 0;
                case "equals":
                    return proxy == args[0];
                default:
                    Object answer = answers.get(args != null && args.length == 1 && args[0] instanceof Font ? name + "(Font)" : name);
                    if (answer == null && method.getReturnType() == boolean.class) {
                        return false;
                    }
                    return answer;
            }
        };
        ClassLoader loader = PlainPlatform.class.getClassLoader();
        parts[0] = Proxy.newProxyInstance(loader, new Class<?>[] {Device.class, FontManager.class, DeviceDisplay.class,
                EmulatorContext.class}, handler);
        Common common = new Common((EmulatorContext) parts[0]);
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        common.setDevice((Device) parts[0]);
        CanvasUI canvasUI = (CanvasUI) Proxy.newProxyInstance(loader, new Class<?>[] {CanvasUI.class}, handler);
        parts[1] = new UIFactory() {
            public EventDispatcher createEventDispatcher(Display display) {
                EventDispatcher dispatcher = new EventDispatcher();
                Thread thread = new Thread(dispatcher, EventDispatcher.EVENT_DISPATCHER_NAME);
                thread.setDaemon(true);
                thread.start();
                return dispatcher;
            }
            public CanvasUI createCanvasUI(Canvas canvas) { return canvasUI; }
            public CommandUI createCommandUI(Command command) { return new CommandImplUI(command); }
            public AlertUI createAlertUI(Alert alert) { return null; }
            public FormUI createFormUI(Form form) { return null; }
            public ListUI createListUI(List list) { return null; }
            public TextBoxUI createTextBoxUI(TextBox textBox) { return null; }
        };
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        midlet = new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        };
        MIDletBridge.setCurrentMIDlet(midlet);
        display = Display.getDisplay(midlet);
    }
}
