/*
 * Tests a monitor's discovery text, statistics and event stream on one cluster address. Also tests
 * logging through a log state that is saved to a file, reloaded and then started.
 */
package com.garvonor.fplibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonitorLoggingTest
{
    @Test
    void monitorsAClusterAndItsEvents() throws Exception
    {
        FPMonitor monitor = new FPMonitor("monitor-test");
        assertTrue(monitor.getDiscovery().contains("address=monitor-test"));
        assertTrue(monitor.getAllStatistics().startsWith("clips=0,"));
        ByteArrayOutputStream events = new ByteArrayOutputStream();
        // Only writes made while the registration is open reach the stream. The first Write is
        // recorded and the one after close is not, so the stream holds exactly one line.
        FPMonitor.FPEventRef registration = monitor.registerForAllEvents(events);
        FPPool pool = new FPPool("monitor-test");
        FPClip clip = new FPClip(pool, "watched");
        String clipID = clip.Write();
        registration.close();
        clip.setName("changed");
        clip.Write();
        clip.Close();
        assertTrue(events.toString().startsWith("event=write,clipid=" + clipID + ","));
        assertEquals(1, events.toString().lines().count());
        ByteArrayOutputStream statistics = new ByteArrayOutputStream();
        monitor.getAllStatistics(statistics);
        // After the two writes the statistics count two clips.
        assertTrue(statistics.toString().startsWith("clips=2,"));
        monitor.close();
        pool.Close();
    }

    @Test
    void logsThroughASavedLogState(@TempDir Path dir) throws Exception
    {
        FPLogState state = new FPLogState();
        state.setLogPath(dir.resolve("fp.log").toString());
        state.setLogLevel(FPLogging.VERBOSITY_WARNING);
        state.setAppendMode(true);
        // The object is deleted before loading, so the values checked come from the saved file
        // alone.
        state.save(dir.resolve("state.cfg").toString());
        state.delete();
        FPLogState loaded = new FPLogState(dir.resolve("state.cfg").toString());
        assertEquals(FPLogging.VERBOSITY_WARNING, loaded.getLogLevel());
        assertTrue(loaded.getAppendMode());
        FPLogging.Start(loaded);
        // With the level at warning, the error entry is written and the debug entry is dropped.
        // The error line ends with a tab, 1, a tab and the text.
        FPLogging.Log(FPLogging.VERBOSITY_ERROR, "disk full");
        FPLogging.Log(FPLogging.VERBOSITY_DEBUG, "details");
        FPLogging.Stop();
        String log = Files.readString(dir.resolve("fp.log"));
        assertTrue(log.endsWith("\t1\tdisk full\n"));
        assertFalse(log.contains("details"));
        assertEquals(-10006, assertThrows(FPLibraryException.class, () -> FPLogging.Log(1, null)).getErrorCode());
        loaded.delete();
    }
}
