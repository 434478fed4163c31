/*
 * Exercises CenteraContentStore directly. It covers writers that put content into a new clip on
 * close and fill in mimetype, encoding and size, and the read-only switch. It checks the node
 * metadata and retention tagged onto clips written for archived nodes, and readers for centera
 * URLs and for xam URLs built from a clip ID. It also covers the handling of malformed and unknown
 * URLs, and deletes that succeed only once a clip's retention has passed.
 */
package org.alfresco.enterprise.repo.content.centera;

import static org.junit.jupiter.api.Assertions.*;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPLibraryConstants;
import com.garvonor.fplibrary.FPTag;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Map;

import org.alfresco.enterprise.repo.ModuleTestBase;
import org.alfresco.enterprise.repo.centera.XAMArchiveModel;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.content.ContentContext;
import org.alfresco.repo.content.NodeContentContext;
import org.alfresco.repo.content.UnsupportedContentUrlException;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentWriter;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.descriptor.Descriptor;
import org.alfresco.service.descriptor.DescriptorService;
import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;

class CenteraContentStoreTest extends ModuleTestBase
{
    @Test
    void writerPutsContentIntoANewClipOnClose()
    {
        ContentWriter writer = store.getWriter(new ContentContext(null, null));
        writer.guessMimetype("note.txt");
        writer.guessEncoding();
        // Before any content is written the mimetype is still unset and the size is zero; the
        // guesses are expected to take effect only once content is there.
        assertNull(writer.getMimetype());
        assertEquals(0L, writer.getSize());
        writer.putContent("hello clip");

        assertTrue(writer.getContentUrl().startsWith("centera://"));
        assertEquals("text/plain", writer.getMimetype());
        assertEquals("UTF-8", writer.getEncoding());
        // "hello clip" is 10 bytes in UTF-8.
        assertEquals(10L, writer.getSize());
        assertEquals("hello clip", store.getReader(writer.getContentUrl()).getContentString());
    }

    @Test
    void readOnlyStoreGivesNoWriter()
    {
        // Reset in finally because the store bean is shared by every test in the class.
        store.setReadOnly(true);
        try
        {
            assertThrows(RuntimeException.class, () -> store.getWriter(new ContentContext(null, null)));
        }
        finally
        {
            store.setReadOnly(false);
        }
    }

    @Test
    void clipWritersTagTheClipWithNodeMetadataAndRetention() throws Exception
    {
        NodeRef folder = newFolder("tagged");
        NodeRef file = fileFolderService.create(folder, "report.txt", ContentModel.TYPE_CONTENT).getNodeRef();
        Date retainUntil = new Date(System.currentTimeMillis() + 3600000L);
        // The retain-until date, an hour ahead, is set before any content exists, so the writer
        // can pick it up.
        nodeService.addAspect(file, XAMArchiveModel.ASPECT_ARCHIVE, Map.of(XAMArchiveModel.PROP_RETAIN_UNTIL, retainUntil));
        ContentWriter writer = store.getWriter(new NodeContentContext(null, null, file, ContentModel.PROP_CONTENT));
        writer.putContent("tagged content");

        FPClip clip = new FPClip(pool, clipId(writer.getContentUrl()), FPLibraryConstants.FP_OPEN_FLAT);
        FPTag tag = clip.getTopTag();
        assertEquals("content", tag.getTagName());
        assertEquals(file.toString(), tag.getStringAttribute("repo.node:sys:ref"));
        assertEquals("report.txt", tag.getStringAttribute("repo.node:cm:name"));
        // The node's path from the root in prefixed form, folder then file.
        assertEquals("/cm:tagged/cm:report.txt", tag.getStringAttribute("repo.node:sys:path"));
        assertFalse(tag.getStringAttribute("repo.node:cm:created").isEmpty());
        assertFalse(tag.getStringAttribute("repo.xam.archive.app.vendor").isEmpty());
        Descriptor descriptor = context.getBean("descriptorService", DescriptorService.class).getCurrentRepositoryDescriptor();
        assertEquals(descriptor.getName(), tag.getStringAttribute("repo.xam.archive.app.name"));
        assertEquals(descriptor.getVersion(), tag.getStringAttribute("repo.xam.archive.app.version"));
        long period = clip.getRetentionPeriod();
        // An hour is 3600 seconds; the lower bound allows up to 10 seconds between choosing the
        // date and writing the clip.
        assertTrue(period > 3590 && period <= 3600, "retention " + period);
        tag.Close();
        clip.Close();
    }

    @Test
    void readersServeCenteraAndXamUrls()
    {
        ContentWriter writer = store.getWriter(new ContentContext(null, null));
        writer.putContent("read me");
        String url = writer.getContentUrl();
        ContentReader reader = store.getReader(url);
        assertTrue(reader.exists());
        assertEquals(7L, reader.getSize());
        // The last-modified time is expected to be the write time, within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - reader.getLastModified()) < 60000L);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        reader.getContent(out);
        assertEquals("read me", out.toString());
        assertTrue(store.exists(url));
        assertTrue(store.isContentUrlSupported(url));

        // The xam id is 8 leading bytes followed by the clip ID's bytes, base64-encoded; the
        // reader is expected to resolve it to the same clip.
        byte[] id = clipId(url).getBytes();
        byte[] xuid = new byte[8 + id.length];
        System.arraycopy(id, 0, xuid, 8, id.length);
        String xamUrl = "xam://" + new String(Base64.encodeBase64(xuid));
        // A reader for a xam URL reports the equivalent centera URL.
        assertEquals(url, store.getReader(xamUrl).getContentUrl());
        assertEquals("read me", store.getReader(xamUrl).getContentString());
    }

    @Test
    void unsupportedAndUnknownUrls()
    {
        // Wrong scheme, empty scheme, no scheme, and a centera URL with no clip ID each count as
        // unsupported: getReader and exists throw, while delete just returns false.
        for (String url : new String[] {"store://abc", "://abc", "abc", "centera://"})
        {
            assertFalse(store.isContentUrlSupported(url), url);
            assertThrows(UnsupportedContentUrlException.class, () -> store.getReader(url));
            assertThrows(UnsupportedContentUrlException.class, () -> store.exists(url));
            assertFalse(store.delete(url), url);
        }
        // A well-formed URL naming no clip is not an error: exists is false and the reader reports
        // no content and size 0.
        assertFalse(store.exists("centera://NO_SUCH_CLIP"));
        assertFalse(store.getReader("centera://NO_SUCH_CLIP").exists());
        assertEquals(0L, store.getReader("centera://NO_SUCH_CLIP").getSize());
    }

    @Test
    void deleteHonoursRetention() throws Exception
    {
        ContentWriter free = store.getWriter(new ContentContext(null, null));
        free.putContent("free");
        // a clip counts as retained up to its modified-date's millisecond, even without a period
        Thread.sleep(2);
        assertTrue(store.delete(free.getContentUrl()));
        assertFalse(store.exists(free.getContentUrl()));
        // Deleting content that is already gone still reports success.
        assertTrue(store.delete(free.getContentUrl()));

        NodeRef file = fileFolderService.create(newFolder("retained"), "kept.txt", ContentModel.TYPE_CONTENT).getNodeRef();
        nodeService.addAspect(file, XAMArchiveModel.ASPECT_ARCHIVE, Map.of(XAMArchiveModel.PROP_RETAIN_UNTIL, new Date(System.currentTimeMillis() + 3600000L)));
        ContentWriter kept = store.getWriter(new NodeContentContext(null, null, file, ContentModel.PROP_CONTENT));
        kept.putContent("kept");
        // The store reports a refused delete by returning false instead of throwing, and the
        // content remains.
        assertFalse(store.delete(kept.getContentUrl()));
        assertTrue(store.exists(kept.getContentUrl()));

        // Deleting the writer's UNKNOWN_ID value is expected to report success.
        assertTrue(store.delete(CenteraContentWriter.UNKNOWN_ID));
    }
}
