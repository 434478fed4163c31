/*
 * Writes two clips and deletes one. Then checks which IDs the time-range queries and an
 * expression-based pool query return, along with each result's type, fields and codes.
 */
package com.garvonor.fplibrary;

import static com.garvonor.fplibrary.FPLibraryConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class QueryTest
{
    static int code(Executable call)
    {
        return assertThrows(FPLibraryException.class, call).getErrorCode();
    }

    /**
     * Two description attributes are set so that the expression test can show only the selected
     * field coming back.
     */
    static String write(FPPool pool, String owner) throws Exception
    {
        FPClip clip = new FPClip(pool, owner);
        clip.setDescriptionAttribute("owner", owner);
        clip.setDescriptionAttribute("other", "x");
        String clipID = clip.Write();
        clip.Close();
        return clipID;
    }

    /**
     * Reads until the end marker, requires every result to be OK, and closes the query, so each
     * call needs a fresh query.
     */
    static List<String> clipIDs(FPQuery query) throws Exception
    {
        List<String> clipIDs = new ArrayList<String>();
        for (FPQuery.QueryResult result = query.FetchResult(); !result.isQueryEnd(); result = query.FetchResult())
        {
            assertTrue(result.isQueryOK());
            clipIDs.add(result.getClipID());
        }
        query.Close();
        return clipIDs;
    }

    @Test
    void queriesClipsByTimeAndByExpression() throws Exception
    {
        FPPool pool = new FPPool("query-test");
        long start = System.currentTimeMillis();
        String kept = write(pool, "kept");
        String gone = write(pool, "gone");
        FPClip.Delete(pool, gone);
        // Plain queries list only existing clips, so the deleted clip is absent. A range ending at
        // start - 1 predates both writes and is empty.
        assertEquals(List.of(kept), clipIDs(new FPQuery(pool, start, FP_QUERY_END_TIME_UNBOUNDED)));
        assertEquals(List.of(kept), clipIDs(new FPQuery(pool, start, -1, kept)));
        assertEquals(List.of(), clipIDs(new FPQuery(pool, 0, start - 1)));

        FPQueryExpression expression = new FPQueryExpression();
        expression.setStartTime(start);
        // Asking for existing and deleted clips returns both in write order: kept as existing,
        // gone as deleted, and then a result with the END code.
        expression.setType(FP_QUERY_TYPE_EXISTING | FP_QUERY_TYPE_DELETED);
        expression.selectField("owner");
        assertTrue(expression.isFieldSelected("owner"));
        FPPoolQuery query = new FPPoolQuery(pool, expression);
        FPQueryResult first = query.FetchResult();
        FPQueryResult second = query.FetchResult();
        assertEquals(kept, first.getClipID());
        assertEquals(FP_QUERY_TYPE_EXISTING, first.getType());
        assertEquals(FP_QUERY_RESULT_CODE_OK, first.getResultCode());
        assertEquals("kept", first.getField("owner"));
        // Only the selected field can be read; the other attribute is refused.
        assertEquals(-10018, code(() -> first.getField("other")));
        assertEquals(gone, second.getClipID());
        assertEquals(FP_QUERY_TYPE_DELETED, second.getType());
        assertTrue(second.getTimestamp() >= start);
        assertEquals(FP_QUERY_RESULT_CODE_END, query.FetchResult().getResultCode());
        query.Close();
        expression.Close();
        assertEquals(-10202, code(expression::getType));
        pool.Close();
    }
}
