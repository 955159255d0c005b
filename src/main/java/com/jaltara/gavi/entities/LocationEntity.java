/*
 * Holds a captured position, with lat, lon and acc kept as text, a capture time and three image
 * paths, and prints them on one line for logging.
 */
package com.jaltara.gavi.entities;

public class LocationEntity {

    public String lat;
    public String lon;
    public String acc;
    /**
     * Stored as an int, unlike the three text coordinates above it.
     */
    public int captureTime;
    public String shopImgPath;
    public String recceImgPath;
    public String implImgPath;

    @Override
    public String toString() {
        return "lat ="+lat+
                " lon ="+lon+
                " acc ="+acc+
                " captureTime ="+captureTime+
                " shopImgPath = "+shopImgPath+
                " recceImgPath ="+recceImgPath+
                " implImgPath ="+implImgPath
                ;
    }
}
