/*
 * Tests the clip and tag API on one pool that is opened before all tests and closed after them.
 * Most tests build the same three-tag clip through writeSample, reopen it by its ID in tree or
 * flat mode, and check its structure, attributes, blob bytes and the error codes the library
 * reports. The code helper turns each expected failure into a single equality on the error code.
 */
package com.garvonor.fplibrary;

import static com.garvonor.fplibrary.FPLibraryConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ClipTest
{
    /**
     * Shared by every test except the closed-pool test, which opens its own pool so that closing
     * it cannot disturb the others.
     */
    static FPPool pool;

    @BeforeAll
    static void open() throws Exception
    {
        pool = new FPPool("clip-test");
    }

    @AfterAll
    static void close() throws Exception
    {
        pool.Close();
    }

    /**
     * Fails the test if the call returns normally; otherwise gives the thrown exception's error
     * code.
     */
    static int code(Executable call)
    {
        return assertThrows(FPLibraryException.class, call).getErrorCode();
    }

    static ByteArrayInputStream in(String text)
    {
        return new ByteArrayInputStream(text.getBytes());
    }

    /**
     * Decodes with the platform charset, the same one in() uses to encode, so text round-trips.
     */
    static String read(FPTag tag) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tag.BlobRead(out);
        return out.toString();
    }

    /** Root: a (attributes, blob "0123456789") with child b; then c, its blob written in two parts. */
    static String writeSample() throws Exception
    {
        FPClip clip = new FPClip(pool, "sample");
        FPTag top = clip.getTopTag();
        FPTag a = new FPTag(top, "a");
        a.setAttribute("text", "x");
        a.setAttribute("number", 42L);
        a.setAttribute("flag", true);
        a.BlobWrite(in("0123456789"));
        new FPTag(a, "b").Close();
        FPTag c = new FPTag(top, "c");
        // The parts are written with sequence 1 first and sequence 0 second, yet c reads as "hello
        // world", so parts are joined by sequence number and not by call order.
        c.BlobWritePartial(in("world"), 0, 1);
        c.BlobWritePartial(in("hello "), 0, 0);
        clip.setDescriptionAttribute("owner", "me");
        String clipID = clip.Write();
        // Writing again with no change must return the same ID as the first Write.
        assertEquals(clipID, clip.Write());
        clip.Close();
        return clipID;
    }

    @Test
    void writesAndReadsAClipAsATree() throws Exception
    {
        long before = System.currentTimeMillis();
        String clipID = writeSample();
        assertTrue(FPClip.Exists(pool, clipID));
        FPClip clip = new FPClip(pool, clipID, FP_OPEN_ASTREE);
        assertEquals("sample", clip.getName());
        assertTrue(clip.getCreationDate() >= before);
        assertArrayEquals(new String[] {"owner"}, clip.getDescriptionAttributes());
        assertEquals("me", clip.getDescriptionAttribute("owner"));
        // There are three tags: a, b and c. There are two blobs because b has none. The total of
        // 21 is the 10 bytes of a's blob plus the 11 bytes of "hello world".
        assertEquals(3, clip.getNumTags());
        assertEquals(2, clip.getNumBlobs());
        assertEquals(21, clip.getTotalSize());
        assertFalse(clip.IsModified());
        FPTag a = clip.getTopTag().getFirstChild();
        assertArrayEquals(new String[] {"text", "number", "flag"}, a.getAttributes());
        assertEquals("x", a.getStringAttribute("text"));
        assertEquals(42, a.getLongAttribute("number"));
        assertTrue(a.getBooleanAttribute("flag"));
        assertEquals("a", a.getFirstChild().getParent().getTagName());
        FPTag c = a.getSibling();
        assertEquals("a", c.getPrevSibling().getTagName());
        assertEquals(1, c.BlobExists());
        assertEquals("hello world", read(c));
        List<String> names = new ArrayList<String>();
        // FetchNext walks depth first, so a's child b comes between a and c, and null ends the
        // walk.
        for (FPTag tag = clip.FetchNext(); tag != null; tag = clip.FetchNext())
        {
            names.add(tag.getTagName());
        }
        assertEquals(List.of("a", "b", "c"), names);
        clip.Close();
    }

    @Test
    void opensFlatWithTheTagsInDocumentOrder() throws Exception
    {
        // In flat mode getTopTag gives the first tag itself rather than the root, and the tags
        // form one sibling chain a, b, c with no parent or child links.
        FPClip clip = new FPClip(pool, writeSample(), FP_OPEN_FLAT);
        FPTag a = clip.getTopTag();
        assertEquals("a", a.getTagName());
        assertNull(a.getFirstChild());
        FPTag b = a.getSibling();
        assertEquals("b", b.getTagName());
        assertNull(b.getParent());
        assertEquals("c", b.getSibling().getTagName());
        clip.Close();
    }

    @Test
    void readsAndWritesBlobsInParts() throws Exception
    {
        FPClip clip = new FPClip(pool, writeSample(), FP_OPEN_FLAT);
        FPTag a = clip.getTopTag();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call reads up to the given length from the given offset. 2,3 gives "234"; 8,5 gives
        // only "89" because the blob ends at 10; 10,5 gives nothing. The result is "23489".
        a.BlobReadPartial(out, 2, 3, 0);
        a.BlobReadPartial(out, 8, 5, 0);
        a.BlobReadPartial(out, 10, 5, 0);
        assertEquals("23489", out.toString());
        FPTag b = a.getSibling();
        // Writing sequence 0 a second time replaces the first part 0, so "xx" is gone and the blob
        // reads "zz" then "yy".
        b.BlobWritePartial(in("xx"), 0, 0);
        b.BlobWritePartial(in("yy"), 0, 1);
        b.BlobWritePartial(in("zz"), 0, 0);
        assertEquals("zzyy", read(b));
        clip.Close();
    }

    @Test
    void writesAChangedClipUnderANewID() throws Exception
    {
        String clipID = writeSample();
        FPClip clip = new FPClip(pool, clipID, FP_OPEN_ASTREE);
        FPTag a = clip.getTopTag().getFirstChild();
        a.getFirstChild().Delete();
        a.RemoveAttribute("text");
        a.getSibling().BlobPurge();
        clip.RemoveDescriptionAttribute("owner");
        assertTrue(clip.IsModified());
        // The changed clip gets a new ID and the open clip takes it on. The clip under the old ID
        // still has three tags, so writing leaves the stored original as it was.
        String changed = clip.Write();
        assertNotEquals(clipID, changed);
        assertEquals(changed, clip.getClipID());
        clip.Close();
        FPClip before = new FPClip(pool, clipID, FP_OPEN_ASTREE);
        assertEquals(3, before.getNumTags());
        before.Close();
        FPClip after = new FPClip(pool, changed, FP_OPEN_ASTREE);
        // Only a and c remain, only a keeps a blob, and the removed attribute is refused like any
        // absent one.
        assertEquals(2, after.getNumTags());
        assertEquals(1, after.getNumBlobs());
        assertEquals(0, after.getNumDescriptionAttributes());
        assertEquals(-10018, code(() -> after.getTopTag().getFirstChild().getStringAttribute("text")));
        after.Close();
    }

    @Test
    void copiesTagsIntoAnotherClip() throws Exception
    {
        FPClip source = new FPClip(pool, writeSample(), FP_OPEN_ASTREE);
        FPTag a = source.getTopTag().getFirstChild();
        FPClip target = new FPClip(pool);
        FPTag top = target.getTopTag();
        // Copying with blob data and children brings along b and the 10-byte blob. The copy with
        // no options keeps a's attributes but has no child and a blob size of -1. The source is
        // closed before the checks, so the copies do not rely on it.
        FPTag full = new FPTag(top, a, FP_OPTION_COPY_BLOBDATA | FP_OPTION_COPY_CHILDREN);
        FPTag bare = new FPTag(top, a, FP_OPTION_NO_COPY_OPTIONS);
        source.Close();
        assertSame(target, full.getClipRef());
        assertEquals("b", full.getFirstChild().getTagName());
        assertEquals(10, full.getBlobSize());
        assertEquals("x", bare.getStringAttribute("text"));
        assertNull(bare.getFirstChild());
        assertEquals(-1, bare.getBlobSize());
        target.Close();
    }

    @Test
    void exportsAndOpensTheRawForm() throws Exception
    {
        String clipID = writeSample();
        FPClip clip = new FPClip(pool, clipID, FP_OPEN_FLAT);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // The exported raw bytes, loaded into a second pool and written there, yield the very same
        // ID.
        clip.RawRead(raw);
        clip.Close();
        FPPool other = new FPPool("clip-test-raw");
        FPClip copy = new FPClip(other, clipID, new ByteArrayInputStream(raw.toByteArray()), raw.size());
        assertEquals(clipID, copy.Write());
        assertTrue(FPClip.Exists(other, clipID));
        copy.Close();
        other.Close();
    }

    @Test
    void convertsClipIDForms() throws Exception
    {
        String clipID = writeSample();
        assertEquals(clipID, FPClip.GetStringFormat(FPClip.GetCanonicalFormat(clipID)));
        assertEquals(-10006, code(() -> FPClip.GetCanonicalFormat("no clip ID")));
    }

    @Test
    void refusesClosedPoolsClipsAndTags() throws Exception
    {
        FPPool closing = new FPPool("clip-test-closed");
        FPClip clip = new FPClip(closing);
        FPClip open = new FPClip(closing);
        FPTag top = clip.getTopTag();
        FPTag tag = new FPTag(top, "t");
        // The checks go from the inside out. A closed tag gives -10210. A closed clip gives -10038
        // for itself and for its tags still held. A closed pool gives -10039 both for a clip left
        // open on it and for opening a new one.
        tag.Close();
        assertEquals(-10210, code(tag::getTagName));
        clip.Close();
        assertEquals(-10038, code(clip::getName));
        assertEquals(-10038, code(top::getTagName));
        closing.Close();
        assertEquals(-10039, code(open::getName));
        FPLibraryException e = assertThrows(FPLibraryException.class, () -> new FPClip(closing));
        assertEquals(-10039, e.getErrorCode());
        assertEquals("FP_POOLCLOSED_ERR", e.getErrorString());
    }

    @Test
    void reportsLibraryErrorsWithTheirDetails() throws Exception
    {
        // These 32 hex digits match no clip in the pool. Opening fails with the not-found code,
        // the failing call's name as the trace and the ID in the message, and the error counts as
        // a client error.
        String unknown = "0123456789ABCDEF0123456789ABCDEF";
        FPLibraryException e = assertThrows(FPLibraryException.class, () -> new FPClip(pool, unknown, FP_OPEN_FLAT));
        assertEquals(-10021, e.getErrorCode());
        assertEquals("FP_CLIP_NOT_FOUND_ERR", e.getErrorString());
        assertEquals("FPClip_Open", e.getTrace());
        assertTrue(e.getMessage().contains(unknown));
        assertTrue(e.isClientError());
        assertFalse(e.isNetworkError() || e.isServerError());
        FPClip clip = new FPClip(pool, writeSample(), FP_OPEN_FLAT);
        FPTag a = clip.getTopTag();
        assertEquals(-10018, code(() -> a.getLongAttribute("missing")));
        assertEquals(-10018, code(() -> clip.getDescriptionAttribute("missing")));
        FPTag b = a.getSibling();
        // A tag without a blob reports size -1 and BlobExists 0, and reading it throws -10030.
        assertEquals(-1, b.getBlobSize());
        assertEquals(0, b.BlobExists());
        assertEquals(-10030, code(() -> b.BlobRead(new ByteArrayOutputStream())));
        clip.Close();
    }
}
