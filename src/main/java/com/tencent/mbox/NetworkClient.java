/*
 * Sends page requests to the server and turns the replies into attribute tables for the
 * controller. send either hands an http path to the platform, or merges stored setting values and
 * form inputs into the request's parameter table, builds a framed binary packet, encrypts it with
 * XteaCipher and queues a GET or POST on the shared HttpCommunicator. The queue reports back
 * through onSuccess, which parses the reply as XML into one Hashtable per node for the controller,
 * or through onFailure, which shows the error. cancel, pause and resume act on that same queue.
 */
package com.tencent.mbox;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;

public final class NetworkClient implements TaskListener {
    /**
     * Created once in the constructor; every send, cancel, pause and resume goes through this one
     * queue.
     */
    private HttpCommunicator queue;
    private AppContext context;
    private RequestController controller;

    public NetworkClient(AppContext appcontext, RequestController controller) {
        this.controller = controller;
        this.context = appcontext;
        this.queue = new HttpCommunicator(appcontext);
    }

    public final void send(RequestParams requestParam, TextItem[] inputs) {
        // The request is stored on the main canvas before any early return, so links handed to the
        // platform are recorded there too.
        context.getMainCanvas().pageRequest = requestParam;
        // Queued work is cancelled only while controller.state is 1, and this test runs before
        // controller.reset(), which is called on every send.
        if (controller.state == 1) { // 取消之前的请求
            queue.cancelAll();
        }
        controller.reset();
        // A path beginning with "http" goes to platformRequest instead of the server, and send
        // returns whether or not that call throws.
        if (!requestParam.path.equals("") && requestParam.path.startsWith("http")) {
            try {
                context.midlet.platformRequest(requestParam.path);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }

        byte[] body = null;
        // With a table always present, encodeParams yields at least its 2-byte count, so body is
        // null, and GET is used, only when encodeParams or the length check in buildPacket fails.
        if (requestParam.params == null) {
            requestParam.params = new Hashtable();
        }
        // Each listed key is looked up in the stored settings; form inputs put afterwards
        // overwrite a settings value with the same name.
        if (requestParam.keys != null) {
            for (int i = 0; i < requestParam.keys.length; i++) {
                requestParam.params.put(requestParam.keys[i],
                        RequestController.getString(context.settings, requestParam.keys[i]));
            }
        }
        if (inputs != null) {
            for (int j = 0; j < inputs.length; j++) {
                requestParam.params.put(inputs[j].getName(), inputs[j].getText());
            }
        }
        body = buildPacket(requestParam);
        String script = requestParam.path;
        // A blank path falls back to the script name "main", which is appended to the base URL.
        if (script == null || script.trim().length() == 0) {
            script = "main";
        }
        String url = null;

        // Version 888888 selects HttpRequest.SNGAME_URL as the base; any other version uses
        // MBOX_SERVER_URL.
        if (context.version == 888888) {
            url = (new StringBuffer()).append(HttpRequest.SNGAME_URL).append(script).toString();
        } else {
            url = (new StringBuffer()).append(HttpRequest.MBOX_SERVER_URL).append(script)
                    .toString();
        }
        // The client registers itself as listener, so the queue answers through onSuccess or
        // onFailure.
        HttpRequest request = new HttpRequest(url, body, this);
        if (body == null) {
            request.setMethod("GET");
        } else {
            request.setMethod("POST");
        }
        queue.enqueue(request);
    }

    public final void cancel() {
        queue.cancelAll();
    }

    /**
     * Format: 2-byte big-endian entry count, then per entry a 1-byte key length, the UTF-8 key, a
     * 2-byte big-endian value length and the UTF-8 value, in Hashtable enumeration order;
     * {"a":"bc"} gives 00 01 01 61 00 02 62 63. Returns null for a null table or on any exception,
     * such as a non-String value.
     */
    public static byte[] encodeParams(Hashtable hashtable) {
        if (hashtable == null) {
            return null;
        }
        ByteArrayOutputStream stream
                = new ByteArrayOutputStream();
        int count = hashtable.size();
        try {
            Enumeration enumeration = hashtable.keys();
            byte[] countBytes = new byte[2];
            writeShort(countBytes, 0, (short) count);
            stream.write(countBytes);
            while (enumeration.hasMoreElements()) {
                String s = (String) enumeration.nextElement();
                byte[] keyBytes = s.getBytes("UTF-8");
                byte[] valueBytes = ((String) hashtable.get(s)).getBytes("UTF-8");
                byte[] entry = new byte[1 + keyBytes.length + 2 + valueBytes.length];
                entry[0] = (byte) keyBytes.length;
                System.arraycopy(keyBytes, 0, entry, 1, keyBytes.length);
                int valueOffset = 1 + keyBytes.length;
                writeShort(entry, valueOffset, (short) valueBytes.length);
                System.arraycopy(valueBytes, 0, entry, valueOffset + 2, valueBytes.length);
                stream.write(entry);
            }
            return stream.toByteArray();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for null params or unencodable parameters; otherwise lays out the header, name,
     * uuid, type and parameters in one array and returns it encrypted.
     */
    private byte[] buildPacket(
            RequestParams params) {
        if (params == null) {
            return null;
        }
        byte[] paramBytes = params.params != null ? encodeParams(params.params) : null;
        if (paramBytes == null) {
            return null;
        }
        byte[] nameBytes;
        int i;
        String s = context.serverName;
        if (s != null) {
            // 手动按 UTF-8 编码
            int j = s.length();
            // Four bytes per char is the most any branch writes, so temp cannot overflow; the
            // result is then trimmed to the k bytes used. Example: 'é' (0xE9) becomes 0xC3 0xA9.
            byte[] temp = new byte[j << 2];
            int k = 0;
            for (int index = 0; index < j; ) {
                char c = s.charAt(index);
                if (c < '\200') {
                    temp[k++] = (byte) c;
                } else if (c < '\u0800') {
                    temp[k++] = (byte) (0xc0 | 31 & c >> 6);
                    temp[k++] = (byte) (0x80 | 63 & c);
                } else if (c < 0x10000) {
                    temp[k++] = (byte) (0xe0 | 15 & c >> 12);
                    temp[k++] = (byte) (0x80 | 63 & c >> 6);
                    temp[k++] = (byte) (0x80 | 63 & c);
                } else if (c < 0x200000) {
                    temp[k++] = (byte) (0xf0 | 7 & c >> 18);
                    temp[k++] = (byte) (0x80 | 63 & c >> 12);
                    temp[k++] = (byte) (0x80 | 63 & c >> 6);
                    temp[k++] = (byte) (0x80 | 63 & c);
                }
                index++;
            }

            nameBytes = new byte[k];
            for (int n = 0; n < k; n++) {
                nameBytes[n] = temp[n];
            }

        } else {
            nameBytes = new byte[0];
        }
        // Only the first 32 name bytes are sent, and the length field carries the capped count.
        i = nameBytes.length;
        if (i > 32) {
            i = 32;
        }
        // Without a stored "_uuid" the uuid field is sent with length zero.
        String uuid = "";
        if (context.settings.containsKey("_uuid")) {
            uuid = (String) context.settings.get("_uuid");
        }
        byte[] emptyBytes = new byte[0];
        byte[] uuidBytes;
        // 编码失败时重试一次，仍失败则使用空数组
        try {
            uuidBytes = uuid.getBytes("UTF-8");
        } catch (Exception exception) {
            try {
                uuidBytes = uuid.getBytes("UTF-8");
            } catch (Exception exception1) {
                exception1.printStackTrace();
                uuidBytes = emptyBytes;
            }
            exception.printStackTrace();
        }
        // 25 covers the start byte, 4-byte length, 2-byte tag, three 4-byte ints after the flag,
        // the 4-byte flag and the 2-byte name length. Example with a 5-byte name, no uuid and 2
        // parameter bytes: nameEnd 30, uuidEnd 32, reservedEnd 36, paramsEnd 40, packetLength 41.
        int nameEnd = 25 + i;
        int uuidEnd = 2 + nameEnd + uuidBytes.length;
        int reservedEnd = 4 + uuidEnd;
        int paramsEnd = 2 + reservedEnd + paramBytes.length;
        int packetLength = 1 + paramsEnd;
        short requestType = params.type;
        byte[] packet = new byte[packetLength];
        // Byte 2 opens the packet and byte 3 closes it; the length written next counts the whole
        // packet, both markers included.
        packet[0] = 2;
        int offset = 1;
        writeInt(packet, offset, packetLength);
        offset += 4;
        short headerTag = 100;
        writeShort(packet, offset, headerTag);
        offset += 2;
        int headerFlag = 4;
        writeInt(packet, offset, headerFlag);
        offset += 4;
        int version = context.version;
        writeInt(packet, offset, version);
        offset += 4;
        int level = context.level;
        writeInt(packet, offset, level);
        offset += 4;
        int mode = context.mode;
        writeInt(packet, offset, mode);
        offset += 4;
        short nameLength = (short) i;
        writeShort(packet, offset, nameLength);
        offset += 2;
        System.arraycopy(nameBytes, 0, packet, offset, i);
        offset += i;
        short uuidLength = (short) uuidBytes.length;
        writeShort(packet, offset, uuidLength);
        offset += 2;
        System.arraycopy(uuidBytes, 0, packet, offset, uuidBytes.length);
        offset += uuidBytes.length;
        int reserved = 0;
        writeInt(packet, offset, reserved);
        offset += 4;
        writeShort(packet, offset, requestType);
        offset += 2;
        System.arraycopy(paramBytes, 0, packet, offset, paramBytes.length);
        offset += paramBytes.length;
        packet[offset] = 3;

        // The last write must land exactly on the final byte; any mismatch returns null instead of
        // sending a malformed packet.
        if (packetLength != offset + 1) {
            return null;
        }
        // A fresh cipher per packet; the 16-byte ASCII literal supplies the four key words that
        // teaEncipher reads.
        XteaCipher cipher = new XteaCipher();

        return cipher.encrypt(packet, "TEA_KEY_16_BYTES".getBytes());
    }

    /**
     * Decodes the body as UTF-8 XML and returns one table per parsed node, with "type" holding the
     * node name and each attribute stored under its own name, so an attribute called "type"
     * replaces the name. After an exception it returns what exists: null if parsing failed,
     * otherwise an array whose unfilled entries stay null.
     */
    private static Hashtable[] decodeResponse(byte[] packet) {
        Hashtable[] results = null;
        try {
            String xmlText = null;
            xmlText = new String(packet, "UTF-8");
            XmlParser xmlAnalyzer = new XmlParser();
            xmlAnalyzer.parse(xmlText);
            results = new Hashtable[xmlAnalyzer.getNodeCount()];
            for (int i = 0; i < results.length; i++) {
                results[i] = new Hashtable(10);
                ParseNode itemNode = xmlAnalyzer.getNode(i);
                results[i].put("type", itemNode.name);
                for (int j = 0; j < itemNode.attributes.size(); j++) {
                    XmlAttribute item = null;
                    if (itemNode.attributes.size() == 0) {
                        item = null;
                    } else {
                        item = (XmlAttribute) itemNode.attributes.elementAt(j);
                    }
                    results[i].put(item.getName(), item.getValue());
                }

            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return results;
    }

    /**
     * Big-endian: the high byte keeps its sign, the low byte is masked, so {0x01, 0x02} gives 258.
     */
    public static short readShort(byte packet[], int offset) {
        return (short) (packet[offset] << 8 | packet[offset + 1] & 0xff);
    }

    /**
     * Writes the low 32 bits of value big-endian; 258 becomes 00 00 01 02.
     */
    private static void writeInt(byte[] packet, int offset, long value) {
        packet[offset] = (byte) (0xffL & value >> 24);
        packet[offset + 1] = (byte) (0xffL & value >> 16);
        packet[offset + 2] = (byte) (0xffL & value >> 8);
        packet[offset + 3] = (byte) (0xffL & value);
    }

    /**
     * Big-endian, high byte first.
     */
    private static void writeShort(byte[] packet, int offset, short value) {
        packet[offset] = (byte) (value >> 8);
        packet[offset + 1] = (byte) value;
    }

    @Override
    public final void onFailure(HttpRequest request) {
        controller.showMessage(request.getErrorMessage());
    }

    @Override
    public final void onSuccess(HttpRequest httprequest) {
        byte[] responseBody = httprequest.getBody();
        if (responseBody == null) {
            return;
        }
        Hashtable[] hashs = decodeResponse(responseBody);
        controller.handleResponses(hashs);
        controller.setResponses(hashs);
    }

    /**
     * Unlike cancel, this calls stop on the queue rather than cancelAll.
     */
    public final void pause() {
        queue.stop();
    }

    public final void resume() {
        queue.start();
    }
}
