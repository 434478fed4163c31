// Stand-in for the host content repository's API, written from its callers.
package org.alfresco.service.cmr.repository;

import java.util.HashMap;
import java.util.Locale;

/**
 * A text in several languages, one value a locale.
 */
public class MLText extends HashMap<Locale, String>
{
    private static final long serialVersionUID = 1L;
}
