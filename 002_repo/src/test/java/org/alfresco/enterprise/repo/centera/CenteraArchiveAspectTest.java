/*
 * Integration tests of the archive aspect, driven through the repository services. Adding the
 * aspect to a folder or file is expected to stamp archive and retain-until dates and lock the
 * nodes. It also moves file content into new retained clips, either at once or, with the
 * background switch on, by marking files pending. Further tests pin down who may unlock or
 * unarchive before expiry, how a later retain-until date moves content onto a new clip and passes
 * to a folder's children, and which retention changes are refused. restore resets the shared
 * aspect bean and the security context after each test, because both outlive a single test in the
 * class-wide context.
 */
package org.alfresco.enterprise.repo.centera;

import static org.junit.jupiter.api.Assertions.*;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPLibraryConstants;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.alfresco.enterprise.repo.ModuleTestBase;
import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.security.authentication.AuthenticationUtil;
import org.alfresco.repo.security.permissions.AccessDeniedException;
import org.alfresco.service.cmr.lock.LockStatus;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CenteraArchiveAspectTest extends ModuleTestBase
{
    /**
     * One day in milliseconds (24 * 3600 * 1000 = 86,400,000), the retention the first test
     * expects when no date is given.
     */
    private static final long DAY = 24L * 3600L * 1000L;

    @AfterEach
    void restore()
    {
        // The switch lives on a shared bean, so a test that turns it on would otherwise change how
        // later tests archive.
        archiveAspect.setCenteraBackgroundStoreMove(false);
        // Drops a run-as user such as alice left by a test, so the next test does not inherit that
        // identity.
        AuthenticationUtil.clearCurrentSecurityContext();
    }

    @Test
    void archivingAFolderArchivesStoresAndLocksItsFiles()
    {
        NodeRef folder = newFolder("archive-now");
        NodeRef first = newFile(folder, "a.txt", "first");
        NodeRef second = newFile(folder, "b.txt", "second");
        String firstUrl = contentUrl(first);
        String secondUrl = contentUrl(second);
        // Taken before the aspect is added, so every archive date must be at or after it.
        long before = System.currentTimeMillis();
        // The aspect goes on the folder alone; the loops below expect it, its dates and the lock
        // on both files as well.
        nodeService.addAspect(folder, XAMArchiveModel.ASPECT_ARCHIVE, null);

        for (NodeRef node : new NodeRef[] {folder, first, second})
        {
            Map<QName, Serializable> props = nodeService.getProperties(node);
            long archived = ((Date) props.get(XAMArchiveModel.PROP_DATE_ARCHIVED)).getTime();
            assertTrue(archived >= before);
            // Retain-until is expected one day after the archive date, within 1000 ms.
            assertEquals(archived + DAY, ((Date) props.get(XAMArchiveModel.PROP_RETAIN_UNTIL)).getTime(), 1000L);
            assertEquals(LockStatus.LOCKED, lockService.getLockStatus(node));
        }
        for (NodeRef file : new NodeRef[] {first, second})
        {
            assertTrue(nodeService.hasAspect(file, XAMArchiveModel.ASPECT_ARCHIVE));
            // The store-selector aspect with store name centeraArchive sends the files' content to
            // the archive store; the folder, which has no content, is expected not to get it.
            assertTrue(nodeService.hasAspect(file, ContentModel.ASPECT_STORE_SELECTOR));
            assertEquals("centeraArchive", nodeService.getProperty(file, ContentModel.PROP_STORE_NAME));
        }
        assertMovedAndRetained(first, firstUrl, "first");
        assertMovedAndRetained(second, secondUrl, "second");
        assertFalse(nodeService.hasAspect(folder, ContentModel.ASPECT_STORE_SELECTOR));

        NodeRef root = nodeService.getRootNode(folder.getStoreRef());
        // The store's root node is neither a file nor a folder, so adding the aspect there must
        // fail with this exact message.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> nodeService.addAspect(root, XAMArchiveModel.ASPECT_ARCHIVE, null));
        assertEquals("centera:archived can only be used with files and folders.", refused.getMessage());
    }

    static String contentUrl(NodeRef file)
    {
        // Throws NullPointerException if the node has no content property.
        return ((ContentData) nodeService.getProperty(file, ContentModel.PROP_CONTENT)).getContentUrl();
    }

    /**
     * The file's content moved from its old URL, which stays, into a new clip of the module's store,
     * which keeps it until the file's retain-until date.
     */
    static void assertMovedAndRetained(NodeRef file, String oldUrl, String content)
    {
        String url = contentUrl(file);
        // A changed URL shows the content went into a new clip instead of staying where it was
        // written.
        assertNotEquals(oldUrl, url);
        assertTrue(store.exists(oldUrl));
        assertTrue(url.startsWith("centera://"));
        assertEquals(content, store.getReader(url).getContentString());
        // A delete that returns false while the content still exists is how retention shows
        // through the store: it refuses to remove a retained clip.
        assertFalse(store.delete(url));
        assertTrue(store.exists(url));
    }

    @Test
    void backgroundMoveMarksFilesArchivePending()
    {
        archiveAspect.setCenteraBackgroundStoreMove(true);
        NodeRef file = newFile(newFolder("archive-later"), "c.txt", "later");
        nodeService.addAspect(file, XAMArchiveModel.ASPECT_ARCHIVE, null);
        // With the background move on, the file is only marked pending and keeps its store, though
        // it is still locked; the move is left to the archive job that CenteraArchiveJobTest runs.
        assertTrue(nodeService.hasAspect(file, XAMArchiveModel.ASPECT_ARCHIVE_PENDING));
        assertFalse(nodeService.hasAspect(file, ContentModel.ASPECT_STORE_SELECTOR));
        assertEquals(LockStatus.LOCKED, lockService.getLockStatus(file));
    }

    @Test
    void unarchivingAndUnlockingWaitForExpiryExceptForTheSystemUser()
    {
        NodeRef file = newFile(newFolder("unarchive"), "d.txt", "locked");
        nodeService.addAspect(file, XAMArchiveModel.ASPECT_ARCHIVE, null);

        // Retention runs a day ahead, so for an ordinary user both the unlock and the aspect
        // removal are denied and leave the node as it was.
        AuthenticationUtil.setRunAsUser("alice");
        assertThrows(AccessDeniedException.class, () -> lockService.unlock(file));
        assertThrows(AccessDeniedException.class, () -> nodeService.removeAspect(file, XAMArchiveModel.ASPECT_ARCHIVE));
        assertEquals(LockStatus.LOCKED, lockService.getLockStatus(file));
        assertTrue(nodeService.hasAspect(file, XAMArchiveModel.ASPECT_ARCHIVE));

        // The system user may do both before the retain-until date passes.
        AuthenticationUtil.setRunAsUser(AuthenticationUtil.getSystemUserName());
        lockService.unlock(file);
        nodeService.removeAspect(file, XAMArchiveModel.ASPECT_ARCHIVE);
        assertEquals(LockStatus.NO_LOCK, lockService.getLockStatus(file));
        assertFalse(nodeService.hasAspect(file, XAMArchiveModel.ASPECT_ARCHIVE));
    }

    @Test
    void laterRetentionMovesOntoTheClipAndTheContentUrlFollows() throws Exception
    {
        NodeRef file = newFile(newFolder("retain-file"), "e.txt", "retained");
        nodeService.addAspect(file, XAMArchiveModel.ASPECT_ARCHIVE, null);
        String oldUrl = contentUrl(file);

        // Two days ahead instead of the default one, a later date and so allowed.
        nodeService.setProperty(file, XAMArchiveModel.PROP_RETAIN_UNTIL, new Date(System.currentTimeMillis() + 2 * DAY));

        String newUrl = contentUrl(file);
        assertNotEquals(oldUrl, newUrl);
        assertEquals("retained", store.getReader(newUrl).getContentString());
        FPClip clip = new FPClip(pool, clipId(newUrl), FPLibraryConstants.FP_OPEN_ASTREE);
        // The period is in seconds: 2 * DAY / 1000 = 172,800, with 60 seconds of slack for the
        // time the test takes.
        assertEquals(2 * DAY / 1000, clip.getRetentionPeriod(), 60);
        clip.Close();
        // The earlier clip is expected to stay, and the new one to refuse deletion.
        assertTrue(store.exists(oldUrl));
        assertFalse(store.delete(newUrl));
    }

    @Test
    void retentionCannotBeRemovedOrMovedEarlier()
    {
        NodeRef file = newFile(newFolder("retain-rules"), "f.txt", "rules");
        nodeService.addAspect(file, XAMArchiveModel.ASPECT_ARCHIVE, null);
        Date retainUntil = (Date) nodeService.getProperty(file, XAMArchiveModel.PROP_RETAIN_UNTIL);

        // Even one second earlier than the current date counts as a downgrade.
        AlfrescoRuntimeException earlier = assertThrows(AlfrescoRuntimeException.class,
                () -> nodeService.setProperty(file, XAMArchiveModel.PROP_RETAIN_UNTIL, new Date(retainUntil.getTime() - 1000L)));
        assertEquals("centera.archive.msg.retention.noDowngrade", earlier.getMessage());
        AlfrescoRuntimeException removed = assertThrows(AlfrescoRuntimeException.class,
                () -> nodeService.setProperty(file, XAMArchiveModel.PROP_RETAIN_UNTIL, null));
        assertEquals("centera.archive.msg.retention.noRemove", removed.getMessage());
        // Neither refused change may have altered the stored date.
        assertEquals(retainUntil, nodeService.getProperty(file, XAMArchiveModel.PROP_RETAIN_UNTIL));
    }

    @Test
    void aFolderPassesALaterRetentionToItsChildren()
    {
        NodeRef folder = newFolder("retain-folder");
        NodeRef file = newFile(folder, "g.txt", "child");
        nodeService.addAspect(folder, XAMArchiveModel.ASPECT_ARCHIVE, null);
        String oldUrl = contentUrl(file);
        Date later = new Date(System.currentTimeMillis() + 3 * DAY);

        // A later date set on the folder is expected to reach the child and, as for a file, move
        // the child's content into a new clip.
        nodeService.setProperty(folder, XAMArchiveModel.PROP_RETAIN_UNTIL, later);

        assertEquals(later, nodeService.getProperty(file, XAMArchiveModel.PROP_RETAIN_UNTIL));
        assertNotEquals(oldUrl, contentUrl(file));
    }
}
