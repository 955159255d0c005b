/*
 * Serializable data holder for a village and its place in the administrative hierarchy, with a
 * toString that prints every field on one line for logging.
 */
package com.jaltara.gavi.entities;

import java.io.Serializable;

public class VillageEntity implements Serializable {

    /**
     * Both int ids default to 0 when never set.
     */
    public int villageId;
    public String village;
    public int stateId;
    public String district;
    public String status;
    public String cluster;
    public String sub_district;
    public String loc_code;


    @Override
    public String toString() {
        return "villageId ="+villageId+
                " village ="+village+
                " stateId ="+stateId+
                " district ="+district +
                " cluster = "+cluster+
                " status="+status+
                " sub_district="+sub_district+
                " loc_code="+loc_code
                ;
    }
}
