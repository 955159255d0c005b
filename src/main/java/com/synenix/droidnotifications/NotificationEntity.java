/*
 * Holds one notification as plain public fields, filled from server JSON when saving and read back
 * when building the sync request; it is Serializable.
 */
package com.synenix.droidnotifications;

import java.io.Serializable;

public class NotificationEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public int noti_id;
    public String type;
    public String read_flag;
    public String read_timestamp;
    public String received_timestamp;
    public String show_flag;
    public int serverId;
    public String syncStatus;
    public String noti_json;
    public String clickable;
    public String drawerType;
    /**
     * Omits received_timestamp, clickable and drawerType.
     */
    @Override
    public String toString() {
        return "NotificationEntity{" +
                "noti_id=" + noti_id +
                ", type='" + type + '\'' +
                ", read_flag='" + read_flag + '\'' +
                ", read_timestamp='" + read_timestamp + '\'' +
                ", show_flag='" + show_flag + '\'' +
                ", serverId=" + serverId +
                ", syncStatus='" + syncStatus + '\'' +
                ", noti_json='" + noti_json + '\'' +
                '}';
    }
}
