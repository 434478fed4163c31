/*
 * Reads a ten-byte temporary file whole and through a window, checks the stream lengths, mark and
 * reset, and writes what is left of the window into a blob.
 */
package com.garvonor.fplibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileStreamTest
{
    @Test
    void streamsAFileOrAWindowOfItIntoABlob(@TempDir Path dir) throws Exception
    {
        File file = Files.write(dir.resolve("data"), "0123456789".getBytes()).toFile();
        FPFileInputStream whole = new FPFileInputStream(file);
        assertEquals(10, whole.getStreamLength());
        assertEquals("0123456789", new String(whole.readAllBytes()));
        whole.close();
        FPFileInputStream window = new FPFileInputStream(file, 2, 5);
        assertEquals(5, window.getStreamLength());
        // The window at offset 2 with length 5 covers "23456". After '2' is read, the mark sits
        // before "3456", so reset brings those bytes back and the blob gets 4 bytes.
        assertEquals('2', window.read());
        window.mark(0);
        assertEquals("3456", new String(window.readAllBytes()));
        window.reset();
        FPPool pool = new FPPool("file-test");
        FPClip clip = new FPClip(pool);
        FPTag tag = new FPTag(clip.getTopTag(), "data");
        tag.BlobWrite(window, 1);
        assertEquals(4, tag.getBlobSize());
        window.close();
        clip.Close();
        pool.Close();
        // Offset 8 plus length 3 reaches 11, past the end at 10.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new FPFileInputStream(file, 8, 3));
    }
}
