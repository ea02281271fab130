/*
 * Stores a record through EncryptedRecordStore and reads the raw bytes back through a plain
 * RecordStore of the same name, where they must differ from the input. The decrypted read then
 * returns the input, and returns null once one stored bit is flipped.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class EncryptedRecordStoreTest {
    @Test
    public void storesRecordsScrambledAndReadsThemBackUnlessAltered() throws Exception {
        System.setProperty("microedition.platform", "TestPhone");
        // MicroEmulator's Common with a memory-only record store manager lets both store views
        // below open one in-memory store.
        Common common = new Common(null);
        common.setRecordStoreManager(new MemoryRecordStoreManager());

        byte[] data = "level 7, 1200 gold".getBytes();
        EncryptedRecordStore store = EncryptedRecordStore.openRecordStore("ers-test", true);
        int id = store.addRecord(data, 0, data.length);

        RecordStore plain = RecordStore.openRecordStore("ers-test", false);
        byte[] stored = plain.getRecord(id);
        assertFalse(Arrays.equals(data, Arrays.copyOf(stored, data.length)));
        assertArrayEquals(data, store.readDecryptedRecord(id));

        // One flipped bit, written back through the plain store, must make the decrypted read fail
        // with null rather than return altered bytes.
        stored[3] ^= 1;
        plain.setRecord(id, stored, 0, stored.length);
        assertNull(store.readDecryptedRecord(id));
    }
}
