package com.garvonor.fplibrary;

import java.io.IOException;

/**
 *
 * <b>This class describes the Input and Output Streams used by FPClip.</b>
 *
 * <p>
 * Streams are not necessarily rewindable: this behavior is controlled by the
 * FPMarkSupported function.
 *
 */
public interface FPStreamInterface {

    /**
     * Returns total Length of stream.
     *
     * @return The length of the stream.
     */
    public long getStreamLength();

    /**
     * Returns <b>true</b> if this instance supports the FPReset and
     * FPMark methods
     *
     * @return <b>true</b> if this instance supports the FPReset and
     * FPMark methods, <b>false</b> otherwise.
     */
    public boolean FPMarkSupported();

    /**
     * Sets a mark at the current position in the stream. A subsequent call to
     * the FPReset method repositions this stream at the last Mark position.
     *
     * @see #FPReset
     */
    public void FPMark();

    /**
     * Repositions this stream to the position at the time the FPMark method was
     * last called on this stream.
     *
     * @see #FPMark
     */
    public void FPReset() throws IOException;
}
