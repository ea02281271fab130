package portal;

import static org.junit.Assert.assertArrayEquals;

import com.tencent.mbox.XteaCipher;

import org.junit.Test;

public class PortalServerTest {
    /** The client's TEA body comes back whole for every length of random head (0 to 7 pad bytes). */
    @Test
    public void serverReadsTheClientsTeaBody() {
        for (int length = 0; length < 16; length++) {
            byte[] plain = new byte[length];
            for (int i = 0; i < length; i++) {
                plain[i] = (byte) (i * 37 + 1);
            }
            assertArrayEquals(plain, PortalServer.decrypt(new XteaCipher().encrypt(plain, PortalServer.KEY)));
        }
    }
}
