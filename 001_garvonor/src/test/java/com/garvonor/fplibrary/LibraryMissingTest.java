/*
 * Without the native library, each of five entry points, constructors and a static call alike,
 * must fail with FPLibraryException code -10027 and no error string. A new pool must also report
 * one fixed message.
 */
package com.garvonor.fplibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Runs in its own JVM without java.library.path (see the pom), where FPLibrary cannot load. */
class LibraryMissingTest
{
    @Test
    void reportsAMissingLibraryAsFPLibraryException()
    {
        List<Executable> calls = List.of(() -> new FPPool("missing"), () -> new FPMonitor("missing"),
                FPLogState::new, FPQueryExpression::new, () -> FPClip.GetCanonicalFormat("missing"));
        for (Executable call : calls)
        {
            FPLibraryException e = assertThrows(FPLibraryException.class, call);
            assertEquals(-10027, e.getErrorCode());
            assertNull(e.getErrorString());
        }
        assertEquals("Error loading FPLibrary or one of its dependencies",
                assertThrows(FPLibraryException.class, () -> new FPPool("missing")).getMessage());
    }
}
