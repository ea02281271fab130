/*
 * Wraps an MIDP RecordStore so that records written through addRecord or writeRecord are
 * XOR-encrypted with a key built from device system properties and followed by a five-byte check
 * value, and readDecryptedRecord checks and reverses this. Instances come only from the static
 * openRecordStore factories, which open the underlying store, and most other instance methods
 * forward straight to it. The key is computed once and cached in a static field shared by every
 * instance, so records written under one device's properties decrypt to different bytes under
 * another's.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class EncryptedRecordStore {
    /**
     * The opened store that every method delegates to; it holds the encrypted bytes plus their
     * trailing five check bytes.
     */
    private RecordStore store;
    
    // XOR密钥缓存
    static byte[] cachedKey = null;

    private EncryptedRecordStore(RecordStore store) {
        this.store = store;
    }

    private int getSize() throws RecordStoreNotOpenException {
        return this.store.getSize();
    }

    // 获取payload实际大小（不含校验值）
    private int getPayloadSize(int num) throws RecordStoreException {
        int size = this.store.getRecordSize(num);
        // Strips the five appended check bytes; sizes of 5 or less are returned unchanged.
        if (size > 5) {
            size -= 5;
        }
        return size;
    }

    // 读取解密后的记录到指定缓冲区
    private int readRecordInto(int id, byte[] buffer, int offset) throws RecordStoreException {
        byte[] data = readDecryptedRecord(id);
        int len = data.length;

        // Truncates the copy to the space left after offset, so a 12-byte record read at offset 4
        // into a 10-byte buffer copies only 6 bytes.
        if (offset + len > buffer.length) {
            len = buffer.length - offset;
        }

        System.arraycopy(data, 0, buffer, offset, len);
        return len;
    }

    private long getLastModified() throws RecordStoreNotOpenException {
        return this.store.getLastModified();
    }

    private void deleteRecord(int num) throws RecordStoreException {
        this.store.deleteRecord(num);
    }

    private void setMode(int auth, boolean access) throws RecordStoreException {
        this.store.setMode(auth, access);
    }

    // 写入加密后的记录
    private void writeRecord(int id, byte[] data, int offset, int len) throws RecordStoreException {
        // setRecord replaces the record's whole content with the encrypted payload and its new
        // check bytes.
        byte[] encrypted = encryptPayload(data, offset, len);
        this.store.setRecord(id, encrypted, 0, encrypted.length);
    }

    public static void deleteRecordStore(String storeName) throws RecordStoreException {
        RecordStore.deleteRecordStore(storeName);
    }

    private void addListener(RecordListener listener) {
        this.store.addRecordListener(listener);
    }

    // 通过设备标识生成XOR密钥
    private static byte[] deriveKey() {
        // Only the first call reads system properties; later calls reuse the cached array.
        if (cachedKey != null) {
            return cachedKey;
        }

        String[] propKeys = {
            "Platform",
            "microedition.platform",
            "phone.imei",
            "com.nokia.imei",
            "com.nokia.mid.imei",
            "com.sonyericsson.imei",
            "com.samsung.imei"
        };

        String identity = "";
        // Values are concatenated in list order and properties that return null are skipped, so
        // the key depends on which of them the device defines.
        for (int idx = 0; idx < propKeys.length; ++idx) {
            String val = System.getProperty(propKeys[idx]);
            if (val != null) {
                identity = identity + val;
            }
        }

        byte[] key = new byte[]{0, 0, 0, 0, 0, 0};
        byte[] keyMaterial = identity.getBytes();

        // Each identity byte is XORed into all six positions, so the six key bytes all end up
        // equal to the XOR of every identity byte.
        for (int i = 0; i < keyMaterial.length; ++i) {
            for (int j = 0; j < key.length; ++j) {
                key[j] ^= keyMaterial[i];
            }
        }

        cachedKey = key;
        return key;
    }

    // 加密payload，追加5字节校验值
    private static byte[] encryptPayload(byte[] data, int offset, int len) {
        // The output holds the len payload bytes followed by the five check bytes.
        int totalLen = len + 5;
        byte[] result = new byte[totalLen];
        System.arraycopy(data, offset, result, 0, len);

        byte[] key = deriveKey();
        // The check value starts from this fixed seed, which readDecryptedRecord must repeat
        // exactly.
        byte[] checksum = new byte[]{5, 2, 3, 4, 1};
        int keyLen = key.length;

        // Byte i is XORed with key[0] through key[i % 6]; for i = 8, keyIdx is 2, so key[0],
        // key[1] and key[2] are applied.
        for (int i = 0; i < len; ++i) {
            int keyIdx = i % keyLen;
            for (int k = 0; k <= keyIdx; ++k) {
                result[i] = (byte) (result[i] ^ key[k]);
            }
            // The check value is folded over the encrypted bytes, slot i % 5, so for len 7 bytes 5
            // and 6 land again in slots 0 and 1.
            checksum[i % 5] = (byte) (checksum[i % 5] ^ result[i]);
        }

        // The five check bytes go directly after the payload, at indexes len to len + 4.
        System.arraycopy(checksum, 0, result, len, 5);
        return result;
    }

    private static String[] listStores() {
        return RecordStore.listRecordStores();
    }

    private int getVersion() throws RecordStoreNotOpenException {
        return this.store.getVersion();
    }

    private void removeListener(RecordListener listener) {
        this.store.removeRecordListener(listener);
    }

    private int getNextRecordId() throws RecordStoreException {
        return this.store.getNextRecordID();
    }

    private int getSizeAvailable() throws RecordStoreNotOpenException {
        return this.store.getSizeAvailable();
    }

    // ========== public静态工厂方法 ==========

    public static EncryptedRecordStore openRecordStore(String name, String vendor, String product) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(name, vendor, product);
        return new EncryptedRecordStore(rs);
    }

    public static EncryptedRecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(name, create);
        return new EncryptedRecordStore(rs);
    }

    public static EncryptedRecordStore openRecordStore(String name, boolean create, int auth, boolean access) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(name, create, auth, access);
        return new EncryptedRecordStore(rs);
    }

    // ========== public实例方法 ==========

    public final int getNumRecords() throws RecordStoreNotOpenException {
        return this.store.getNumRecords();
    }

    // 添加记录（自动加密）
    public final int addRecord(byte[] data, int offset, int len) throws RecordStoreException {
        // Returns the record ID the underlying store assigns to the new encrypted record.
        byte[] encrypted = encryptPayload(data, offset, len);
        return this.store.addRecord(encrypted, 0, encrypted.length);
    }

    public final void closeStore() throws RecordStoreException {
        this.store.closeRecordStore();
    }

    // 读取并解密记录
    public final byte[] readDecryptedRecord(int id) throws RecordStoreException {
        byte[] raw = this.store.getRecord(id);
        if (raw != null) {
            byte[] key = deriveKey();
            byte[] checksum = new byte[]{5, 2, 3, 4, 1};
            // The last five stored bytes are the check value; everything before them is the
            // encrypted payload.
            int payloadLen = raw.length - 5;

            // 验证校验值
            for (int i = 0; i < payloadLen; ++i) {
                // Recomputes the check value over the still-encrypted bytes, the same way
                // encryptPayload built it.
                checksum[i % 5] = (byte) (checksum[i % 5] ^ raw[i]);
            }
            for (int k = 0; k < 5; ++k) {
                // Any mismatch with the stored check bytes returns null without decrypting.
                if (raw[k + payloadLen] != checksum[k]) {
                    return null;
                }
            }

            // 解密payload
            int keyLen = key.length;
            // Applies the same XOR sequence as encryptPayload, which undoes it because XOR is its
            // own inverse.
            for (int j = 0; j < payloadLen; ++j) {
                int keyIdx = j % keyLen;
                for (int m = 0; m <= keyIdx; ++m) {
                    raw[j] = (byte) (raw[j] ^ key[m]);
                }
            }

            // Copies only the payload, dropping the five check bytes.
            byte[] result = new byte[payloadLen];
            System.arraycopy(raw, 0, result, 0, payloadLen);
            return result;
        }
        return null;
    }

    public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) throws RecordStoreNotOpenException {
        return this.store.enumerateRecords(filter, comparator, keepUpdated);
    }

    public String getName() throws RecordStoreNotOpenException {
        return this.store.getName();
    }
}
