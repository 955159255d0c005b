/*
 * Holds one STARTDAY_TBL row as public fields, with no logic, and is Serializable so Java
 * serialization can carry it. toString prints a subset of the fields and labels accuracy as video,
 * matching its use for the video path.
 */
package com.jaltara.gavi.entities;

import java.io.Serializable;

/**
 * Plain holder for one evidence task (STARTDAY_TBL row); accuracy carries the video path.
 */
public class StartDayEntity implements Serializable {
    public int startId, startDate, referenceId, created, version_id, field4, field5;
    public String imagePath, imagePath2, remarks, latitude, longitude, accuracy, status, day, deviceId,
            dateId, type, distance, reject_reason, reject_remark, field1, field2, field3, site_issue;

    @Override
    public String toString() {
        return "startId=" + startId + " referenceId=" + referenceId + " type=" + type + " status=" + status
                + " dateId=" + dateId + " startDate=" + startDate + " created=" + created
                + " imagePath=" + imagePath + " imagePath2=" + imagePath2 + " video=" + accuracy
                + " latitude=" + latitude + " longitude=" + longitude + " remarks=" + remarks;
    }
}
