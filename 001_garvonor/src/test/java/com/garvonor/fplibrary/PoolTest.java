/*
 * Tests a pool connection and its settings: global and per-pool options, pool info, capabilities,
 * cluster time and component versions. Then checks that unknown names and an empty address are
 * refused.
 */
package com.garvonor.fplibrary;

import static com.garvonor.fplibrary.FPLibraryConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class PoolTest
{
    static int code(Executable call)
    {
        return assertThrows(FPLibraryException.class, call).getErrorCode();
    }

    @Test
    void connectsToAPool() throws Exception
    {
        FPPool.RegisterApplication("pool-test", "1.0");
        FPPool.setGlobalOption(FP_OPTION_RETRYCOUNT, 3);
        assertEquals(3, FPPool.getGlobalOption(FP_OPTION_RETRYCOUNT));
        FPPool pool = new FPPool(new String[] {"pool-test-1", "pool-test-2"});
        pool.setOption(FP_OPTION_TIMEOUT, 500);
        assertEquals(500, pool.getOption(FP_OPTION_TIMEOUT));
        FPPool.PoolInfo info = pool.getPoolInfo();
        // With two addresses, the cluster name is both of them joined by a comma, and on this pool
        // free space equals capacity.
        assertEquals("pool-test-1,pool-test-2", info.getClusterName());
        assertEquals(info.getCapacity(), info.getFreeSpace());
        assertEquals(FP_TRUE, pool.getCapability(FP_WRITE, FP_ALLOWED));
        // Cluster time must be within 60000 ms, one minute, of the local clock.
        assertTrue(Math.abs(pool.getClusterTime() - System.currentTimeMillis()) < 60000);
        assertNotNull(FPPool.getComponentVersion(FP_VERSION_FPLIBRARY_DLL));
        assertEquals("3.3.718", FPPool.getComponentVersion(FP_VERSION_FPLIBRARY_JAR));
        pool.SetClipID("profile");
        assertEquals("profile", pool.GetClipID());
        pool.Close();
        assertEquals(-10039, code(pool::getPoolInfo));
    }

    @Test
    void refusesUnknownOptionsCapabilitiesAndAddresses() throws Exception
    {
        FPPool pool = new FPPool("pool-test");
        // Unknown option names give -10002, whether per pool or global. An unknown capability, an
        // unavailable component version and an empty address give -10006.
        assertEquals(-10002, code(() -> pool.setOption("nosuchoption", 1)));
        assertEquals(-10002, code(() -> FPPool.getGlobalOption("nosuchoption")));
        assertEquals(-10006, code(() -> pool.getCapability("teleport", FP_ALLOWED)));
        assertEquals(-10006, code(() -> FPPool.getComponentVersion(FP_VERSION_FPTOOLBOX_DLL)));
        assertEquals(-10006, code(() -> new FPPool("")));
        pool.Close();
    }
}
