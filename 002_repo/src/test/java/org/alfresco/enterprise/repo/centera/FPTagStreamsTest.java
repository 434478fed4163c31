/*
 * Round-trips 1000 bytes through FPTagOutputStream into a new clip's content tag and back through
 * FPTagInputStream. The writes mix a 600-byte array write, a single byte, and a 399-byte write
 * from the start of a larger array. Both streams are expected to reject a nonzero offset with
 * UnsupportedOperationException.
 */
package org.alfresco.enterprise.repo.centera;

import static org.junit.jupiter.api.Assertions.*;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPLibraryConstants;
import com.garvonor.fplibrary.FPTag;

import java.io.ByteArrayOutputStream;

import org.alfresco.enterprise.repo.ModuleTestBase;
import org.junit.jupiter.api.Test;

class FPTagStreamsTest extends ModuleTestBase
{
    @Test
    void tagStreamsWriteInPartsAndReadTheTopTagBlob() throws Exception
    {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++)
        {
            // The cast wraps, so the data is not a plain count: byte 40 is 280 - 256 = 24.
            data[i] = (byte) (i * 7);
        }
        FPClip clip = new FPClip(pool);
        FPTag top = clip.getTopTag();
        FPTagOutputStream out = new FPTagOutputStream(new FPTag(top, "content"));
        out.write(data, 0, 600);
        out.write(data[600]);
        byte[] rest = new byte[1024];
        System.arraycopy(data, 601, rest, 0, 399);
        out.write(rest, 0, 399);
        assertThrows(UnsupportedOperationException.class, () -> out.write(data, 1, 10));
        out.close();
        top.Close();
        String clipId = clip.Write();
        clip.Close();

        FPTagInputStream in = new FPTagInputStream(new FPClip(pool, clipId, FPLibraryConstants.FP_OPEN_FLAT), "content");
        assertEquals(1000, in.available());
        assertThrows(UnsupportedOperationException.class, () -> in.read(new byte[10], 1, 5));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        // read() returns the byte as 0 to 255, so the expected value is masked the same way.
        assertEquals(data[0] & 0xFF, in.read());
        read.write(data[0]);
        for (int n; (n = in.read(buffer, 0, buffer.length)) != -1; )
        {
            read.write(buffer, 0, n);
        }
        assertArrayEquals(data, read.toByteArray());
        assertEquals(0, in.available());
        in.close();
    }
}
