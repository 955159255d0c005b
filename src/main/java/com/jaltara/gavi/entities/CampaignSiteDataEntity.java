/*
 * Plain data holder for one campaign site record, with public fields that callers fill and read
 * directly and a toString that joins most of them into one space-separated line for logging.
 * Implementing Serializable lets instances go through Java object serialization.
 */
package com.jaltara.gavi.entities;

import java.io.Serializable;

public class CampaignSiteDataEntity implements Serializable {
    public String sub_location;
    public int status;
    /**
     * Coordinates, dates and distance are kept as String, so they are printed exactly as stored,
     * with no number parsing.
     */
    public String start_date, visual_description, state, reject_reason,
            buffer, longitude, type, campaign, site_duration, latitude, field_3, lighting_type,
            field_2, media_owner, zone, field_1, end_date, startday, screated, date, media_type,
            location, distance, vendor, reject_remark, city, monitored_by;
    /**
     * These int fields default to 0 when not set, so toString shows 0 and not null for them.
     */
    public int id, color_flag, updated, updated_by,village_id,created,
            field_4, field_5, height, width, created_by, start_id;
    public String device_id;

    @Override
    public String toString() {
        // The string leaves out reject_reason, reject_remark, updated and created_by, so those
        // fields never show in logs made from it. String fields that were never set print as the
        // text null.
        return
                "id=" + id +
                        " zone=" + zone +
                        " state=" + state +
                        " city=" + city +
                        " campaign=" + campaign +
                        " location=" + location +
                        " sub_location=" + sub_location +
                        " latitude=" + latitude +
                        " longitude=" + longitude +
                        " media_type=" + media_type +
                        " width=" + width +
                        " height=" + height +
                        " monitored_by=" + monitored_by +
                        " vendor=" + vendor +
                        " lighting_type=" + lighting_type +
                        " media_owner=" + media_owner +
                        " visual_description=" + visual_description +
                        " status=" + status +
                        " type=" + type +
                        " distance=" + distance +
                        " field_1="+field_1+
                        " field_2="+field_2+
                        " field_3="+field_3+
                        " field_4="+field_4+
                        " field_5="+field_5+
                        " village_id="+village_id+
                        " device_id="+device_id +
                        " created="+created+
                        " updated_by="+updated_by+
                        " startday="+startday+
                        " start_id="+start_id+
                        " date="+date+
                        " start_date="+start_date+
                        " end_date="+end_date+
                        " site_duration="+site_duration+
                        " buffer="+buffer+
                        " color_flag="+color_flag+
                        " screated="+screated;
    }

}
