/*
 * Tests clip removal and what blocks it: plain, audited and purge removal, a retention period,
 * retention classes, event-based retention and a retention hold, all on one shared pool. Each test
 * writes its clips through write, whose Setup callback configures the clip before its first Write.
 * Removal must throw -10204 while a rule holds and must succeed once the rule is lifted.
 */
package com.garvonor.fplibrary;

import static com.garvonor.fplibrary.FPLibraryConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class RetentionTest
{
    static FPPool pool;

    /**
     * Unlike Executable, this callback takes the clip, so each lambda can call setters that
     * declare exceptions.
     */
    interface Setup
    {
        void on(FPClip clip) throws Exception;
    }

    @BeforeAll
    static void open() throws Exception
    {
        pool = new FPPool("retention-test");
    }

    @AfterAll
    static void close() throws Exception
    {
        pool.Close();
    }

    static int code(Executable call)
    {
        return assertThrows(FPLibraryException.class, call).getErrorCode();
    }

    static String write(String name, Setup setup) throws Exception
    {
        FPClip clip = new FPClip(pool, name);
        setup.on(clip);
        String clipID = clip.Write();
        clip.Close();
        return clipID;
    }

    @Test
    void deletesAuditsAndPurgesClips() throws Exception
    {
        String deleted = write("deleted", c -> {});
        String audited = write("audited", c -> {});
        String purged = write("purged", c -> {});
        FPClip.Delete(pool, deleted);
        FPClip.AuditedDelete(pool, audited, "cleanup", 0);
        FPClip.Purge(pool, purged);
        // All three kinds of removal leave no clip behind. The removed ID then counts as not found
        // for both open and delete.
        for (String clipID : List.of(deleted, audited, purged))
        {
            assertFalse(FPClip.Exists(pool, clipID));
        }
        assertEquals(-10021, code(() -> new FPClip(pool, deleted, FP_OPEN_FLAT)));
        assertEquals(-10021, code(() -> FPClip.Delete(pool, deleted)));
    }

    @Test
    void refusesDeleteWithinTheRetentionPeriod() throws Exception
    {
        String retained = write("retained", c -> c.setRetentionPeriod(3600));
        assertEquals(-10204, code(() -> FPClip.Delete(pool, retained)));
        assertEquals(-10204, code(() -> FPClip.AuditedDelete(pool, retained, "cleanup", 0)));
        assertEquals(-10204, code(() -> FPClip.Purge(pool, retained)));
        // Refused removals leave the clip in place.
        assertTrue(FPClip.Exists(pool, retained));
        String forever = write("forever", c -> c.setRetentionPeriod(FP_INFINITE_RETENTION_PERIOD));
        assertEquals(-10204, code(() -> FPClip.Delete(pool, forever)));
    }

    @Test
    void walksRetentionClassesAndSetsThemOnClips() throws Exception
    {
        FPRetentionClassContext context = pool.getRetentionClassContext();
        // Running getNext past the last class returns null but keeps the cursor on long, so
        // getPrevious then gives short. Long has period 3600.
        assertEquals(2, context.getNumClasses());
        assertEquals("short", context.getFirst().getName());
        assertEquals(3600, context.getNext().getPeriod());
        assertNull(context.getNext());
        assertEquals("short", context.getPrevious().getName());
        assertEquals("long", context.getLast().getName());
        assertEquals(-10006, code(() -> context.getNamedClass("none")));
        FPClip clip = new FPClip(pool, "classed");
        clip.setRetentionClass(context.getNamedClass("short"));
        assertEquals("short", clip.getRetentionClassName());
        assertEquals(60, clip.getRetentionPeriod());
        // The clip takes the class period of 60, and once written it is held by that class.
        // Removing the class leaves an empty class name.
        assertTrue(context.validateClip(clip));
        String clipID = clip.Write();
        assertEquals(-10204, code(() -> FPClip.Delete(pool, clipID)));
        clip.removeRetentionClass();
        assertEquals("", clip.getRetentionClassName());
        clip.Close();
        context.close();
    }

    @Test
    void eventBasedRetentionHoldsUntilTheEvent() throws Exception
    {
        // With EBR enabled, even a period of 0 blocks removal until the event is triggered.
        String waiting = write("ebr", c -> c.enableEBRWithPeriod(0));
        assertEquals(-10204, code(() -> FPClip.Delete(pool, waiting)));
        FPClip clip = new FPClip(pool, waiting, FP_OPEN_ASTREE);
        assertTrue(clip.isEBREnabled());
        assertEquals(0, clip.getEBREventTime());
        clip.triggerEBREvent();
        assertTrue(clip.getEBREventTime() > 0);
        // Triggering changes the clip, so Write gives a new ID. That clip can be deleted while the
        // untriggered original remains.
        String triggered = clip.Write();
        clip.Close();
        FPClip.Delete(pool, triggered);
        assertTrue(FPClip.Exists(pool, waiting));
        FPRetentionClassContext context = pool.getRetentionClassContext();
        String classed = write("ebr-class", c -> {
            c.enableEBRWithClass(context.getNamedClass("long"));
            // Triggering with another class replaces the class given at enabling, so the EBR class
            // becomes short with its period of 60.
            c.triggerEBREventWithClass(context.getNamedClass("short"));
            assertEquals("short", c.getEBRClassName());
            assertEquals(60, c.getEBRPeriod());
        });
        assertEquals(-10204, code(() -> FPClip.Delete(pool, classed)));
        context.close();
    }

    @Test
    void aRetentionHoldBlocksDeleteUntilReleased() throws Exception
    {
        String held = write("held", c -> c.setRetentionHold(true, "case-1"));
        assertEquals(-10204, code(() -> FPClip.Delete(pool, held)));
        FPClip clip = new FPClip(pool, held, FP_OPEN_ASTREE);
        assertTrue(clip.getRetentionHold());
        // The hold is released with the ID it was set with, and the clip written afterwards under
        // a new ID can be deleted.
        clip.setRetentionHold(false, "case-1");
        assertFalse(clip.getRetentionHold());
        String released = clip.Write();
        clip.Close();
        FPClip.Delete(pool, released);
        assertFalse(FPClip.Exists(pool, released));
    }
}
