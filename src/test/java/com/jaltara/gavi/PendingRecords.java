/*
 * Builds, through the app's own login, download and query helpers, one local record in the state
 * the pending-upload screen lists. Task START_ID is set to INPROGRESS, both of its image columns
 * point at a newly written photo file, and one METADATA row tagged image_1 refers to that same
 * file. seed has to run before status, because status reads back the row that the download stored.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.login;
import static com.jaltara.gavi.AppTestSupport.waitUntil;

import android.content.ContentValues;
import android.content.Context;

import com.jaltara.gavi.internetTask.GetCapmSitesDataList;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;
import com.jaltara.gavi.queries.UpdateQueries;
import com.jaltara.gavi.tables.METADATA_TBL;
import com.jaltara.gavi.tables.STARTDAY_TBL;

import java.io.File;
import java.nio.file.Files;

/**
 * A record waiting for upload, made the app's way: log in, download the stand-in's tasks, then
 * mark task 5001 (site 101, "FC Road") INPROGRESS with a photo and one METADATA row.
 */
final class PendingRecords {
    /**
     * This is the task id that seed, status and the tests all use when they look up server maps
     * keyed by task.
     */
    static final int START_ID = 5001;

    private PendingRecords() {
    }

    /** The photo file shared by the record and its METADATA row. */
    static File seed(Context context) throws Exception {
        login(context);
        // A one-element array lets the anonymous task's callback set a flag that the lambda below
        // can read. It holds the callback's result, so a failed download never sets it to true.
        final boolean[] done = {false};
        new GetCapmSitesDataList(context, "", "", "to_be_collected") {
            @Override
            protected void afterExecution(boolean result, String errMsg) {
                done[0] = result;
            }
        }.execute();
        waitUntil(() -> done[0]);
        File photo = Commons.getOutputMediaFile();
        // Three bytes are enough: the file only has to exist for the paths below to point at, and
        // its content is not examined here.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The status changes first, then updateDataTBL sets both image columns on the row keyed by
        // the id as a string.
        UpdateQueries.updateStartDayStatus(context, START_ID, "INPROGRESS");
        ContentValues paths = new ContentValues();
        paths.put(STARTDAY_TBL.IMAGE_PATH, photo.getAbsolutePath());
        paths.put(STARTDAY_TBL.IMAGE_PATH_TWO, photo.getAbsolutePath());
        UpdateQueries.updateDataTBL(context, paths, String.valueOf(START_ID));
        ContentValues metadata = new ContentValues();
        metadata.put(METADATA_TBL.TAG, "image_1");
        metadata.put(METADATA_TBL.DATA_ID, String.valueOf(START_ID));
        metadata.put(METADATA_TBL.PATH, photo.getAbsolutePath());
        metadata.put(METADATA_TBL.LAT, "18.5236");
        metadata.put(METADATA_TBL.LNG, "73.8411");
        metadata.put(METADATA_TBL.ACCURACY, "5");
        // CREATED is stored in whole seconds, so a clock of 12345 ms gives "12".
        metadata.put(METADATA_TBL.CREATED, String.valueOf(System.currentTimeMillis() / 1000));
        metadata.put(METADATA_TBL.STATUS, "OPEN");
        InsertQueries.insertdata(context, METADATA_TBL.TABLE_NAME, metadata);
        return photo;
    }

    /** The record's local STATUS. */
    static String status(Context context) {
        // This reads the status column of the same row that seed changed.
        return SelectQueries.getStartDayElementsByStartId(context, START_ID).status;
    }
}
