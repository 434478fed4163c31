/*
 * Abstract base that adds a total-length query to a plain InputStream.
 */
package com.garvonor.fplibrary;

import java.io.InputStream;

public abstract class FPInputStream extends InputStream
{
	public abstract long getStreamLength();
}
