/*
 * Holds the context shared with GameScreen and T9InputMethod: screen size, soft key codes, a
 * user-agent string, font measurement strings, and a settings table stored in record 1 of an RMS
 * record store. The settings are read by the field initializer, before the constructor body runs,
 * from a serialized list of name/value pairs. The constructor then creates the GameScreen through
 * which later calls pass. onKeyEvent and startConnect check stored login and verification values
 * through resolveState. They bring the canvas to the front with showCanvas, which starts its
 * thread and connection, and then trigger canvas actions.
 */
package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.ResponseInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AppContext {

	public int screenWidth;
	public int screenHeight;

	public boolean hasPointer;
	/**
	 * loadSettings always returns a table, either from the stored record or with four defaults.
	 */
	public Hashtable settings = loadSettings();

	public Display display;
	public Displayable currentScreen;
	public MIDlet midlet;

	public final int leftSoftKey;
	public final int rightSoftKey;

	public int mode;
	public int level;
	/**
	 * showCanvas sets this flag to true; nothing in this class clears it.
	 */
	public static boolean navigating = false;

	public int version;
	public String serverName;
	public int lastResult;

	// device info strings
	private String userAgent;
	private String screenSizeText;
	private String largeFontSize;
	private String mediumFontSize;
	private String smallFontSize;

	private GameScreen canvas;
	private InfoListener infoListener;
	/**
	 * The store is opened once per process and shared by the static record helpers.
	 */
	private static RecordStore recordStore = null;

	public AppContext(MIDlet midlet, Display display, Displayable currentScreen, InfoListener infoListener, int screenWidth,
			int screenHeight, int dMajor, int dMinor, int mode, int level, String serverName) {
		if (settings == null) {
			settings = new Hashtable();
		}
		// The mbox.portal setting (a system property, for example http://127.0.0.1:8088/portal/)
		// replaces the portal URL, and its host replaces the gateway of the fallback route.
		String portal = System.getProperty("mbox.portal");
		if (portal != null) {
			HttpRequest.SNGAME_URL = portal;
			HttpRequest.PROXY_URL = portal.substring(0, portal.indexOf('/', 7));
		}
		String mobileType = System.getProperty("microedition.platform");
		int slash = mobileType.indexOf('/');
		if (slash > 0) {
			mobileType = mobileType.substring(0, slash);
		}
		userAgent = new StringBuffer("SN2010-").append(mobileType).append("/4").toString();
		this.display = display;
		this.currentScreen = currentScreen;
		this.midlet = midlet;

		// The screen size is fixed at 320 by 240 here, and drawSymbolPicker and getScreenSize use
		// it.
		this.screenWidth = 320;
		this.screenHeight = 240;
		this.leftSoftKey = -6;
		this.rightSoftKey = -7;
		this.mode = mode;
		this.level = level;
		this.version = 888888;
		this.serverName = serverName;

		screenSizeText = new StringBuffer(String.valueOf(this.screenWidth)).append("X").append(this.screenHeight).toString();
		// Each font string is the width of a sample phrase, then "X", then the font height, for
		// example "60X16".
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		largeFontSize = (new StringBuffer(String.valueOf(font.stringWidth("V\u00f9ng mi\u1ec1n")))).append("X")
				.append(font.getHeight()).toString();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		mediumFontSize = (new StringBuffer(String.valueOf(font.stringWidth("V\u00f9ng mi\u1ec1n")))).append("X")
				.append(font.getHeight()).toString();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		smallFontSize = (new StringBuffer(String.valueOf(font.stringWidth("V\u00f9ng mi\u1ec1n")))).append("X")
				.append(font.getHeight()).toString();

		this.infoListener = infoListener;
		this.canvas = null;
		// The canvas is built last, once display, midlet and listener are set, because GameScreen
		// receives this object.
		this.canvas = new BrowserScreen(this);
		this.canvas.setInfoListener(this.infoListener);
	}

	/**
	 * Prepends a two-byte big-endian length so that readUTF decodes exactly len bytes; len 5 gives
	 * a header of 0, 5. Any failure, including a null array from readBytes, returns "".
	 */
	private static String readString(byte data[], int len) {
		String text = "";
		DataInputStream d = null;
		ByteArrayInputStream b1 = null;
		try {
			byte prefixed[] = new byte[len + 2];
			prefixed[0] = (byte) (len >> 8);
			prefixed[1] = (byte) len;
			System.arraycopy(data, 0, prefixed, 2, len);
			b1 = new ByteArrayInputStream(prefixed);
			d = new DataInputStream(b1);
			text = d.readUTF();
			d.close();
			b1.close();
		} catch (IOException io) {
			if (d != null) {
				try {
					d.close();
				} catch (IOException i) {
				}
			}
			if (b1 != null) {
				try {
					b1.close();
				} catch (IOException il) {
				}
			}
		} catch (Exception e) {
			if (d != null) {
				try {
					d.close();
				} catch (IOException i) {
				}
			}
			if (b1 != null) {
				try {
					b1.close();
				} catch (IOException il) {
				}
			}
		} finally {
			if (d != null) {
				try {
					d.close();
				} catch (IOException i) {
				}
			}
			if (b1 != null) {
				try {
					b1.close();
				} catch (IOException il) {
				}
			}
		}
		return text;
	}

	/**
	 * Returns -1 when the condition is satisfied and otherwise returns i. For 17, both _uid and
	 * _sid must be non-empty. Any other code returns -1.
	 */
	private int resolveState(int i) {
		String tmpStr;
		String tmpStr1;
		String tmpStr2;
		String tmpInt;
		String tmpInt2;
		int tmpCount;
		int tmpCount2;
		switch (i) {
		case 17:
			tmpStr1 = (String) settings.get("_uid");
			tmpStr2 = (String) settings.get("_sid");
			if ((tmpStr1 == null || tmpStr1.length() == 0) || (tmpStr2 == null || tmpStr2.length() == 0))
				return i;
			else
				return -1;
		case 18:
			tmpStr = (String) settings.get("_vertifyUser");
			tmpStr1 = (String) settings.get("_vertifyValue");
			tmpStr2 = (String) settings.get("_lastvTime");
			tmpInt = (String) settings.get("_vCInterval");
			tmpInt2 = (String) settings.get("_vTInterval");
			// Verification passes only if _vertifyUser is non-zero, the counter is below
			// _vCInterval, and today's date minus _lastvTime is between 0 and _vTInterval.
			if (!(tmpStr == null || Integer.parseInt(tmpStr) == 0)) {
				tmpCount = Integer.parseInt(tmpStr1);
				if (tmpCount >= Integer.parseInt(tmpInt)) {
					return i;
				}
				Calendar cl = Calendar.getInstance();
				// The date is written as a yyyymmdd number, so the difference counts days only
				// within one month. A _lastvTime of "0" always fails.
				tmpCount2 = cl.get(1) * 10000 + (cl.get(2) + 1) * 100 + cl.get(5) - Integer.parseInt(tmpStr2);
				if (tmpCount2 >= Integer.parseInt(tmpInt2) || tmpCount2 < 0) {
					return i;
				}
				// The counter is raised in memory only; saveRecord is not called here.
				settings.put("_vertifyValue", String.valueOf(tmpCount + 1));
				break;
			}
			return i;
		}
		return -1;
	}

	private void showCanvas() {
		// Runs only when the canvas is not already showing. Each time it runs, it starts a new
		// canvas thread and calls startConnection.
		if (this.display.getCurrent() != this.canvas) {
			navigating = true;
			if (this.canvas.menuOpen)
				this.canvas.pollTasks();
			this.display.setCurrent(this.canvas);
			this.canvas.thread = new Thread(this.canvas);
			this.canvas.running = true;
			this.canvas.thread.start();
			this.canvas.manager.startConnection();
		}
	}

	public static void saveRecord(byte[] buf) {
		try {
			RecordStore store = openStore();
			// Overwrites record 1 in full. Errors are printed and otherwise ignored.
			store.setRecord(1, buf, 0, buf.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] loadRecord() {
		byte b[] = null;
		try {
			b = openStore().getRecord(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty record counts as absent, which makes loadSettings fall back to its defaults.
		if (b == null || b.length == 0) {
			b = null;
		}
		return b;
	}

	private static byte[] readBytes(int len, DataInputStream stream) {
		byte b[] = null;
		// Returns null for a length of 0 or less. If reading fails partway, the array is returned
		// with its unread bytes left as zero.
		if (len > 0 && stream != null) {
			try {
				b = new byte[len];
				for (int i = 0; i < len; i++) {
					b[i] = stream.readByte();
				}
			} catch (IOException e) {
			}
		}
		return b;
	}

	private static RecordStore openStore() throws RecordStoreException {
		if (recordStore == null) {
			recordStore = RecordStore.openRecordStore("mboxclient", true);
			byte[] s = new byte[0];
			// The first open of a new store adds an empty record, so that record 1 exists. Reads
			// and writes use record 1 only.
			if (recordStore.getNumRecords() == 0)
				recordStore.addRecord(s, 0, 0);
		}
		return recordStore;
	}

	private Hashtable loadSettings() {
		Hashtable result = new Hashtable();
		byte stream[] = loadRecord();
		if (stream == null) {
			result.put("_vCInterval", "5");
			result.put("_vTInterval", "3");
			result.put("_vertifyValue", "0");
			result.put("_lastvTime", "0");
			return result;
		}
		try {
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(stream));
			// The format is a short entry count, then for each entry a byte name length, the name
			// bytes, a short value length and the value bytes. A parse error stops reading but
			// keeps the entries already read.
			short sn = is.readShort();
			for (int i = 0; i < sn; i++) {
				byte b2 = is.readByte();
				byte b[] = readBytes(b2, is);
				String n = readString(b, b2);
				short b3 = is.readShort();
				byte b4[] = readBytes(b3, is);
				String v = readString(b4, b3);
				result.put(n, v);
			}
		} catch (Exception e) {
		}

		String s;
		// A stored non-empty _server value replaces the global server URL.
		if ((s = (String) result.get("_server")) != null && s.length() > 0) {
			HttpRequest.MBOX_SERVER_URL = s;
		}

		return result;
	}

	// ==== Public API ====

	public final String getUserAgent() {
		return userAgent;
	}

	public final int onMenuKeyAction() {
		canvas.onAction(2);
		// Always returns 1, whatever the canvas does.
		return 1;
	}

	public final String getScreenSize() {
		return screenSizeText;
	}

	protected final void requestOppUserInfo(int i) {
		// The argument is ignored. Every call starts the connection and then sends request 1002.
		canvas.manager.startConnection();
		canvas.manager.sendRequest(1002);
	}

	protected final void onKeyEvent(int score, int i) {
		switch (i) {
		case 17:
			i = resolveState(17);
			// -1 means the stored state is satisfied, so the listener is told directly and the
			// canvas is not shown.
			if (i == -1) {
				infoListener.onInfo(1, new ResponseInfo(0, null));
				return;
			}
			break;
		case 18:
			i = resolveState(18);
			if (i == -1) {
				// Only a browser that is showing is closed; onExit cannot run on one never opened.
				if (navigating)
					canvas.onExit();
				infoListener.onInfo(2, new ResponseInfo(0, null));
				return;
			}
			break;
		default:
			break;
		}
		showCanvas();
		lastResult = i;
		// score 2 only runs canvas action 0. Any other value shows the connecting screen for code
		// i and runs action 1.
		if (score == 2) {
			canvas.onAction(0);
		} else {
			((BrowserScreen)canvas).showConnecting(i);
			canvas.onAction(1);
		}
	}

	protected final void startConnect(int score, String oppUin, int oppScore, int winner, String dataKey, String dataValue, String extInfo) {
		// The canvas must be showing, with its connection started, before the message is drawn and
		// the score is sent.
		showCanvas();
		((BrowserScreen)canvas).showCenteredMessage("\u0110ang k\u1EBFt n\u1ED1i... Xin vui l\u00F2ng \u0111\u1EE3i trong ch\u1ED1c l\u00E1t!");
		canvas.onAction(1);
		canvas.manager.sendScore(score, oppUin, oppScore, winner, dataKey, dataValue, extInfo);
	}

	public final boolean isLoggedIn() {
		// Checks only _uid, while resolveState(17) also requires _sid.
		return settings.get("_uid") != null && settings.get("_uid").toString().length() > 0;
	}

	public final String getLargeFontSize() {
		return largeFontSize;
	}

	public final String getMediumFontSize() {
		return mediumFontSize;
	}

	public final String getSmallFontSize() {
		return smallFontSize;
	}

	public final BrowserScreen getMainCanvas() {
		return (BrowserScreen) canvas;
	}

	public final GameScreen getCanvas() {
		return canvas;
	}

	public final OppUserInfo getUserInfo() {
		return canvas.manager.getOppUser();
	}
}
