/*
 * Stand-in for the game's portal server, which is not rebuilt: a small HTTP server on 127.0.0.1
 * that answers each path the portal client (com.tencent.mbox) sends with a "tml" page in the form
 * its XmlParser reads (self-closing tags, raw attribute values, ending in </tml>). It reads the
 * client's TEA-encrypted request body, keeps logins and uploaded records in memory and answers
 * from them. Start: java -cp target/classes portal.PortalServer [port] (default 8088), and point
 * the client at it with -Dmbox.portal=http://127.0.0.1:<port>/portal/.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class PortalServer {
    /** The key the client encrypts its request bodies with. */
    static final byte[] KEY = "TEA_KEY_16_BYTES".getBytes(StandardCharsets.US_ASCII);

    /** One uploaded record: the uploader, the name it gave, its score and its data. */
    public static final class Record {
        public final String uid, nickName, dataValue;
        public final int score;

        public Record(String uid, String nickName, int score, String dataValue) {
            this.uid = uid;
            this.nickName = nickName;
            this.score = score;
            this.dataValue = dataValue;
        }
    }

    /** Uploaded records, oldest first. */
    public final List<Record> records = new ArrayList<>();
    /** Logged-in users: uid to MD5 password hash, to session id, and to the name set on the profile page. */
    public final Map<String, String> passwords = new HashMap<>(), sessions = new HashMap<>(), nicknames = new HashMap<>();
    private final HttpServer http;
    private final String image;

    public PortalServer(int port) throws IOException {
        BufferedImage square = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 24; x++) {
                square.setRGB(x, y, 0x3080e0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(square, "png", png);
        image = Base64.getEncoder().encodeToString(png.toByteArray());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        PortalServer server = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Portal stand-in at " + server.url());
    }

    /** The portal URL to give the client as its mbox.portal setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/portal/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/(portal/)?", "");
        Map<String, String> params = readParams(exchange.getRequestBody().readAllBytes());
        String page;
        synchronized (this) {
            page = answer(path, params);
        }
        byte[] body = page == null ? new byte[0] : ("<tml>" + page + "</tml>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The page for one request, or null for a path the portal does not have. */
    private String answer(String path, Map<String, String> params) {
        String uid = params.getOrDefault("_uid", "");
        boolean loggedIn = uid.length() > 0 && sessions.containsKey(uid) && sessions.get(uid).equals(params.get("_sid"));
        StringBuilder page = new StringBuilder();
        switch (path) {
            case "index.m":
                page.append(text("Portal")).append("<img value=\"").append(image).append("\" id=\"1\"/><br/>");
                page.append(link("Top scores", "scoreTop.m")).append("<br/>").append(link("My profile", "profile.m"));
                page.append("<br/>").append(link("Who is online", "onlineList.m")).append("<br/>");
                page.append(loggedIn ? link("Verify", "verify.m") : link("Log in", "loginInput.m"));
                page.append("<br/><partline/><br/>").append(link("Help", "help.m"));
                return page.toString();
            case "help.m":
                return text("Upload your record from the game, compare it with others, and fight the records they uploaded.")
                        + "<br/>" + link("Home", "index.m");
            case "loginInput.m":
                return loginForm();
            case "login.m": {
                String uin = params.getOrDefault("uin", "");
                String pwd = params.getOrDefault("pwd", "");
                if (uin.length() == 0) {
                    return "<redirect href=\"loginInput.m\"/>";
                }
                if (passwords.containsKey(uin) && !passwords.get(uin).equals(pwd)) {
                    return text("Wrong password for " + uin + ".") + "<br/>" + loginForm();
                }
                passwords.put(uin, pwd);
                String sid = UUID.randomUUID().toString();
                sessions.put(uin, sid);
                return "<cache name=\"_uid\" value=\"" + value(uin) + "\"/><cache name=\"_sid\" value=\"" + sid + "\"/>"
                        + "<return id=\"1\" code=\"1\" msg=\"Logged in as " + value(uin) + ".\"/>";
            }
            case "logout.m":
                sessions.remove(uid);
                return "<cache name=\"_uid\" value=\"\"/><cache name=\"_sid\" value=\"\"/>" + text("Logged out.") + "<br/>" + link("Home", "index.m");
            case "verify.m":
                if (!loggedIn) {
                    return "<return id=\"2\" code=\"1\" msg=\"Log in first.\"/>";
                }
                return "<cache name=\"_vertifyUser\" value=\"1\"/><cache name=\"_lastvTime\" value=\""
                        + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "\"/><return id=\"2\" code=\"0\"/>";
            case "scoreTop.m": {
                List<Record> top = new ArrayList<>(records);
                top.sort((a, b) -> b.score - a.score);
                for (int i = 0; i < top.size() && i < 10; i++) {
                    page.append(text((i + 1) + ". " + top.get(i).nickName + " " + top.get(i).score)).append("<br/>");
                }
                return (top.isEmpty() ? text("No scores yet.") + "<br/>" : page.toString()) + link("Home", "index.m");
            }
            case "profile.m": {
                if (!loggedIn) {
                    return text("Not logged in.") + "<br/>" + link("Log in", "loginInput.m");
                }
                int best = 0;
                for (Record r : records) {
                    if (r.uid.equals(uid) && r.score > best) {
                        best = r.score;
                    }
                }
                if (params.containsKey("nick")) {
                    nicknames.put(uid, params.get("nick"));
                }
                return text("QQ " + uid + " " + nicknames.getOrDefault(uid, "") + ", best score " + best) + "<br/>" + text("Name:")
                        + "<input name=\"nick\" prompt=\"Name\" len=\"12\" size=\"120\" lv=\"1\"/><br/>"
                        + "<button value=\"Save\" href=\"profile.m\" addField=\"nick\" cache=\"_uid&_sid\" lv=\"0\"/><br/>"
                        + link("Home", "index.m");
            }
            case "onlineList.m":
                for (String user : sessions.keySet()) {
                    page.append(text(user)).append("<br/>");
                }
                return (sessions.isEmpty() ? text("Nobody is online.") + "<br/>" : page.toString()) + link("Home", "index.m");
            case "invoke/uploadData.m": {
                int score = Integer.parseInt(params.getOrDefault("_score", "0"));
                String nick = params.getOrDefault("_dataKey", "");
                String owner = uid.length() > 0 ? uid : "guest";
                records.add(new Record(owner, nick.length() > 0 ? nick : owner, score, params.getOrDefault("_dataValue", "")));
                return "<return id=\"3\" code=\"0\" msg=\"Score " + score + " uploaded.\"/>";
            }
            case "invoke/getOppUserInfo.m":
                for (int i = records.size() - 1; i >= 0; i--) {
                    Record r = records.get(i);
                    if (!r.uid.equals(uid) || i == 0) {
                        return "<struct id=\"8\" uid=\"" + value(r.uid) + "\" nickName=\"" + value(r.nickName) + "\" score=\""
                                + r.score + "\" sex=\"0\" dataValue=\"" + value(r.dataValue) + "\"/><return id=\"8\" code=\"0\"/>";
                    }
                }
                return "<return id=\"8\" code=\"1\" msg=\"No records yet.\"/>";
            default:
                // The other invoke calls (pay, feeds, challenges, ranks, time) are not offered.
                return path.startsWith("invoke/") ? text("Not offered by this portal.") + "<br/>" + link("Home", "index.m") : null;
        }
    }

    /** The login page's form: QQ number and password, and its button on both soft-key levels. */
    private static String loginForm() {
        return text("QQ number:") + "<input name=\"uin\" prompt=\"QQ number\" len=\"10\" size=\"120\" imp=\"1\" lv=\"0\"/><br/>"
                + text("Password:") + "<input name=\"pwd\" prompt=\"Password\" len=\"16\" size=\"120\" imp=\"2\" lv=\"0\"/><br/>"
                + "<button value=\"Log in\" href=\"login.m\" addField=\"uin&pwd\" lv=\"0\"/>"
                + "<button value=\"Log in\" href=\"login.m\" addField=\"uin&pwd\" lv=\"1\"/>";
    }

    private static String value(String s) {
        return s.replace('"', '\'');
    }

    private static String text(String s) {
        return "<a value=\"" + value(s) + "\"/>";
    }

    private static String link(String label, String href) {
        return "<a value=\"" + value(label) + "\" href=\"" + href + "\" cache=\"_uid&_sid\"/>";
    }

    /**
     * The parameters of a request body: TEA-decrypted, then read past the packet's header (0x02,
     * length, tag, flag, version, level, mode, token, uuid, reserved, type). An empty body has none.
     */
    static Map<String, String> readParams(byte[] body) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (body.length == 0) {
            return params;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(decrypt(body)));
        in.skipBytes(1 + 4 + 2 + 4 * 4);
        in.skipBytes(in.readShort());
        in.skipBytes(in.readShort());
        in.skipBytes(4 + 2);
        for (int n = in.readShort(); n > 0; n--) {
            byte[] key = new byte[in.readByte()];
            in.readFully(key);
            byte[] val = new byte[in.readShort()];
            in.readFully(val);
            params.put(new String(key, StandardCharsets.UTF_8), new String(val, StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * Undoes the client's chained TEA: each block is deciphered after an XOR with the previous
     * deciphered block, then XORed with the previous cipher block; the random head (its length in
     * the low 3 bits of the first byte, plus 3) and the 7 zero bytes at the end are dropped.
     */
    static byte[] decrypt(byte[] data) {
        byte[] plain = new byte[data.length];
        byte[] prevBlock = new byte[8];
        for (int pos = 0; pos < data.length; pos += 8) {
            byte[] block = new byte[8];
            for (int i = 0; i < 8; i++) {
                block[i] = (byte) (data[pos + i] ^ prevBlock[i]);
            }
            prevBlock = decipher(block);
            for (int i = 0; i < 8; i++) {
                plain[pos + i] = (byte) (prevBlock[i] ^ (pos == 0 ? 0 : data[pos - 8 + i]));
            }
        }
        int head = (plain[0] & 7) + 3;
        byte[] out = new byte[data.length - head - 7];
        System.arraycopy(plain, head, out, 0, out.length);
        return out;
    }

    private static byte[] decipher(byte[] block) {
        int y = readInt(block, 0), z = readInt(block, 4), sum = 0x9e3779b9 * 16;
        int k0 = readInt(KEY, 0), k1 = readInt(KEY, 4), k2 = readInt(KEY, 8), k3 = readInt(KEY, 12);
        for (int round = 0; round < 16; round++) {
            z -= ((y << 4) + k2) ^ (y + sum) ^ ((y >>> 5) + k3);
            y -= ((z << 4) + k0) ^ (z + sum) ^ ((z >>> 5) + k1);
            sum -= 0x9e3779b9;
        }
        return new byte[] {(byte) (y >> 24), (byte) (y >> 16), (byte) (y >> 8), (byte) y, (byte) (z >> 24), (byte) (z >> 16), (byte) (z >> 8), (byte) z};
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }
}
