package com.garvonor.example;

import com.garvonor.fplibrary.FPClip;
import com.garvonor.fplibrary.FPFileInputStream;
import com.garvonor.fplibrary.FPLibraryConstants;
import com.garvonor.fplibrary.FPLibraryException;
import com.garvonor.fplibrary.FPPool;
import com.garvonor.fplibrary.FPQuery;
import com.garvonor.fplibrary.FPTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores each file named on the command line as a clip (a tag named after the file, the file's
 * content as its blob) in the pool at the address of the system property fplibrary.address
 * (default localhost), reads each clip back and lists the pool's clips.
 */
public class StoreFiles
{
    public static void main(String[] args) throws Exception
    {
        try
        {
            FPPool pool = new FPPool(System.getProperty("fplibrary.address", "localhost"));
            List<String> clipIDs = new ArrayList<String>();
            for (String name : args)
            {
                File file = new File(name);
                FPClip clip = new FPClip(pool, file.getName());
                FPTag topTag = clip.getTopTag();
                FPTag tag = new FPTag(topTag, file.getName());
                FPFileInputStream in = new FPFileInputStream(file);
                tag.BlobWrite(in);
                in.close();
                tag.Close();
                topTag.Close();
                String clipID = clip.Write();
                clip.Close();
                clipIDs.add(clipID);
                System.out.println(name + ": clip " + clipID);
            }
            for (String clipID : clipIDs)
            {
                FPClip clip = new FPClip(pool, clipID, FPLibraryConstants.FP_OPEN_FLAT);
                FPTag tag = clip.getTopTag();
                System.out.println("clip " + clipID + ": blob size " + tag.getBlobSize());
                tag.Close();
                clip.Close();
            }
            FPQuery query = new FPQuery(pool);
            for (FPQuery.QueryResult result = query.FetchResult(); !result.isQueryEnd(); result = query.FetchResult())
            {
                System.out.println("query: " + result);
            }
            query.Close();
            pool.Close();
        }
        catch (FPLibraryException e)
        {
            System.out.println("FPLibraryException " + e.getErrorCode() + ": " + e.getMessage());
            System.exit(1);
        }
    }
}
