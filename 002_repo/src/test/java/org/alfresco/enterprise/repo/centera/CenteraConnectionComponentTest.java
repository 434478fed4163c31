/*
 * Checks the connection component that owns the FPPool. A context-built bean is expected to hand
 * out one pool with the configured timeout and global connection limit, and to close it when the
 * context closes. Option names that do not resolve to pool options are skipped. Bootstrap fails
 * when the storage address property is empty.
 */
package org.alfresco.enterprise.repo.centera;

import static org.junit.jupiter.api.Assertions.*;

import com.garvonor.fplibrary.FPLibraryConstants;
import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPPool;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

class CenteraConnectionComponentTest
{
    @Test
    void sharesOnePoolWithTheConfiguredOptionsAndClosesItOnShutdown() throws Exception
    {
        FPPool pool;
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host-context.xml"))
        {
            CenteraConnectionComponent connection = context.getBean(CenteraConnectionComponent.class);
            pool = connection.getFPPool();
            // Repeated calls are expected to return the same open pool.
            assertSame(pool, connection.getFPPool());
            assertEquals(120000, pool.getOption(FPLibraryConstants.FP_OPTION_TIMEOUT));
            assertEquals(10, FPPool.getGlobalOption(FPLibraryConstants.FP_OPTION_MAXCONNECTIONS));
        }
        // Once try-with-resources has closed the context, the same pool object refuses use with a
        // pool-closed error.
        FPLibraryException closed = assertThrows(FPLibraryException.class, () -> pool.getOption(FPLibraryConstants.FP_OPTION_TIMEOUT));
        assertEquals(FPLibraryException.FP_POOLCLOSED_ERR, closed.getErrorCode());
    }

    @Test
    void badOptionEntriesAreSkipped() throws Exception
    {
        CenteraConnectionComponent connection = new CenteraConnectionComponent();
        connection.setCenteraUrl("localhost");
        connection.setAppName("test");
        connection.setAppVersion("1");
        // A LinkedHashMap keeps the bad entries ahead of the good one, so skipping has to carry on
        // past them.
        Map<String, Integer> options = new LinkedHashMap<String, Integer>();
        // The first three entries are expected to be skipped without failing the pool's creation;
        // only the retry count reaches the pool.
        options.put("FP_NO_SUCH_FIELD", 1);
        options.put("FP_OPEN_FLAT", 1);
        options.put("FP_TRUE", 1);
        options.put("FP_OPTION_RETRYCOUNT", 7);
        connection.setPoolOptions(options);
        FPPool pool = connection.getFPPool();
        assertEquals(7, pool.getOption(FPLibraryConstants.FP_OPTION_RETRYCOUNT));
        connection.closeFPPool();
        // After closeFPPool, a new call builds a fresh pool instead of returning the closed one.
        assertNotSame(pool, connection.getFPPool());
        connection.closeFPPool();
    }

    @Test
    void bootstrapFailsWithoutTheStorageAddress()
    {
        // An empty archive.url is expected to leave centeraUrl empty and stop the context from
        // starting; the property is cleared in finally so later contexts in this JVM do not see
        // it.
        System.setProperty("archive.url", "");
        try
        {
            Exception e = assertThrows(Exception.class, () -> new ClassPathXmlApplicationContext("host-context.xml"));
            assertTrue(String.valueOf(e.getMessage()).contains("centeraUrl"), e.toString());
        }
        finally
        {
            System.clearProperty("archive.url");
        }
    }
}
