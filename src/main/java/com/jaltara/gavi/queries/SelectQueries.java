/*
 * Read queries for the app's local SQLite store. Each method gets the DBAdapter from getInstance,
 * opens it, and runs one query against the settings, village, campaign-site, start-day or metadata
 * table. It then copies the cursor rows into entity objects by fixed column position, closes the
 * cursor and returns the copies. getSetting is the only method that writes: it inserts an empty
 * row for a setting that is not stored yet. The three campaign-site list queries call it to read
 * the user's chosen city and campaign before they assemble their SQL. The methods up to
 * getStartDayElementsByRefId are static synchronized and serialize on the class object, while
 * getmaxversion and the metadata readers after it take no lock.
 */
package com.jaltara.gavi.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltara.gavi.Settings;
import com.jaltara.gavi.db.DBAdapter;
import com.jaltara.gavi.entities.CampaignSiteDataEntity;
import com.jaltara.gavi.entities.Metadata_Entity;
import com.jaltara.gavi.entities.StartDayEntity;
import com.jaltara.gavi.entities.VillageEntity;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.tables.CAMP_SITE_DATA_TBL;
import com.jaltara.gavi.tables.METADATA_TBL;
import com.jaltara.gavi.tables.SETTINGS_TBL;
import com.jaltara.gavi.tables.STARTDAY_TBL;
import com.jaltara.gavi.tables.VILLAGE_TBL;

import java.util.ArrayList;

/**
 * Holder of static query methods only; the private constructor below means it is never
 * instantiated, and every call goes through the class name.
 */
public class SelectQueries {

    /**
     * Log tag equal to the simple class name, passed to Logger.d by the synchronized methods; the
     * metadata readers log under their own literal tags instead.
     */
    private static final String TAG = SelectQueries.class.getSimpleName();

    private SelectQueries() {}


    /**
     * Looks a setting up by the enum constant's string form in the name column and returns its
     * value column. When no row exists yet, it inserts one with an empty value and queries again,
     * so the first call for a new setting returns "" and leaves that row behind. Later calls read
     * whatever has been written since. If several rows share a name, the first row the cursor
     * yields wins.
     */
    public static synchronized String getSetting(Context context, Settings type) {

        Logger.d(TAG, " getSetting type = " + type);

        // The adapter is opened before getDB is used; no method in this class closes it, so the
        // connection stays open across calls.
        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();

        Cursor cursor;
        String retVal = "";

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(SETTINGS_TBL.STB_STNGS_NM);
        selectionString.append(" = ");
        // The enum value is placed between single quotes directly in the selection text, for
        // example "<name column> = 'CITY_SELECTED' ". append(type) and the insert below both use
        // the enum's toString, so the stored name and the searched name are the same string.
        selectionString.append("'").append(type).append("'").append(" ");

        cursor = dbAdapter.getDB().query(SETTINGS_TBL.TABLE_NAME, new String[]{
                SETTINGS_TBL.STB_STNGS_VAL},
                selectionString.toString(), null, null, null, null);

        // A zero count means the setting has never been stored. Everything after this block reads
        // the first row, so this branch has to leave at least one row behind.
        if (cursor.getCount() == 0) {

            // insert an empty value for a setting that is not stored yet
            ContentValues values = new ContentValues();
            // The name is stored as type.toString() to match the quoted value in the selection
            // built above; a different form here would make the re-query below find nothing.
            values.put(SETTINGS_TBL.STB_STNGS_NM, type.toString());
            values.put(SETTINGS_TBL.STB_STNGS_VAL, "");

            dbAdapter.getDB().insert(SETTINGS_TBL.TABLE_NAME,
                    null, values);

            // The first cursor is closed before the variable is reassigned, so only one cursor is
            // open at a time. Re-running the identical selection returns the value read from the
            // row just inserted rather than an assumed "".
            cursor.close();
            cursor = dbAdapter.getDB().query(SETTINGS_TBL.TABLE_NAME, new String[]{
                    SETTINGS_TBL.STB_STNGS_VAL},
                    selectionString.toString(), null, null, null, null);
        }

        // Position 0 is the only projected column, the setting value. For a freshly inserted row
        // this yields the empty string.
        cursor.moveToFirst();

        retVal = cursor.getString(0);

        cursor.close();

        Logger.d(TAG, " getSetting retVal = " + retVal);

        return retVal;
    }

    /**
     * Returns the location code of every village row whose sub-district equals subDistrict and
     * whose village name is not empty. There is no DISTINCT, so a code stored on several rows
     * appears once per row. Order is whatever SQLite returns. An unknown sub-district gives an
     * empty list.
     */
    public static synchronized ArrayList<String> getAllLocCodeByCity(Context context,String subDistrict) {

        Logger.d(TAG, " getAllLocCode");

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();

        ArrayList<String> locCodeList = new ArrayList<String>();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Select * from ");
        stringBuilder.append(VILLAGE_TBL.TABLE_NAME);
        stringBuilder.append(" where ");
        stringBuilder.append(VILLAGE_TBL.VILLAGE);
        stringBuilder.append(" != ");
        stringBuilder.append("''");
        stringBuilder.append(" and ");
        stringBuilder.append(VILLAGE_TBL.SUB_DISTRICT);
        stringBuilder.append(" = ");
        // The sub-district is bound as a ? argument, so quotes inside it need no escaping. The
        // campaign-site queries further down instead splice the city and campaign into the SQL
        // text.
        stringBuilder.append("?");
        
        Logger.d("search_filter", stringBuilder.toString());

        // String.valueOf turns a null subDistrict into the text "null", so a null input searches
        // for that literal word rather than for SQL NULL.
        Cursor cursor = dbAdapter.getDB()
                .rawQuery(stringBuilder.toString(), new String[]{String.valueOf(subDistrict)});

        // The loop runs exactly getCount() times and advances once per pass after reading. The
        // last moveToNext simply leaves the cursor past the end, which is harmless because nothing
        // reads after it.
        int cnt = cursor.getCount();
        if (cnt > 0) {

            cursor.moveToFirst();
            String locCode = "";

            for (int i = 0; i < cnt; i++) {
                // Position 6 of select * is the location code, the same position the VillageEntity
                // readers below map to loc_code. Reordering the village table's columns would
                // change what this list contains.
                locCode = cursor.getString(6);
                locCodeList.add(locCode);
                cursor.moveToNext();
            }
        }

        // The strings in the list are copies from the cursor, so closing it here does not affect
        // the returned values.
        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " getAllLocCode, loccode list = " + locCodeList);

        return locCodeList;
    }

    /**
     * Returns each distinct non-empty sub-district value from the village table, one string per
     * value, in SQLite's output order. These strings are the kind of input that
     * getAllLocCodeByCity and getFilteredcity take as their sub-district argument. An empty table
     * or a table with only blank sub-districts gives an empty list.
     */
    public static synchronized ArrayList<String> getAllCity(Context context
    ) {

        Logger.d(TAG, " getAllCity");

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();

        ArrayList<String> locCodeList = new ArrayList<String>();

        StringBuilder stringBuilder = new StringBuilder();
        // DISTINCT collapses repeated sub-district values, so with ten villages in one
        // sub-district that sub-district is listed once. Text comparison uses SQLite's default
        // binary collation, so values differing only in letter case stay separate.
        stringBuilder.append("Select DISTINCT ");
        stringBuilder.append(VILLAGE_TBL.SUB_DISTRICT);
        stringBuilder.append(" from ");
        stringBuilder.append(VILLAGE_TBL.TABLE_NAME);
        stringBuilder.append(" where ");
        stringBuilder.append(VILLAGE_TBL.SUB_DISTRICT);
        stringBuilder.append(" != ");
        stringBuilder.append("''");


        Logger.d("search_filter", stringBuilder.toString());

        // There are no parameters, so null is passed for the bind arguments.
        Cursor cursor = dbAdapter.getDB()
                .rawQuery(stringBuilder.toString(), null);

        int cnt = cursor.getCount();
        if (cnt > 0) {

            cursor.moveToFirst();
            String locCode = "";

            for (int i = 0; i < cnt; i++) {
                // The query projects a single column, so the value is always at position 0.
                locCode = cursor.getString(0);
                locCodeList.add(locCode);
                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " getAllCity, city list = " + locCodeList);

        return locCodeList;
    }
    /**
     * Returns full village rows whose location code starts with filter and whose village name is
     * non-empty. The pattern is filter + "%": filter "AB" matches codes "AB", "AB7" and "ABC12"
     * but not "XAB". An empty filter gives "%", which matches every non-null code. SQLite's LIKE
     * ignores case for ASCII letters by default, so "ab" also matches "AB7". A % or _ typed into
     * filter acts as a wildcard, since it is not escaped. Java string concatenation turns a null
     * filter into the pattern "null%".
     */
    public static synchronized ArrayList<VillageEntity> getFilteredVillageFromLocCode(Context context,
                                                                                      String locationCode
            , String filter) {

        Logger.d(TAG, " getFilteredVillageFromLocCode locationCode = " + locationCode);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();

        ArrayList<VillageEntity> locCodeList = new ArrayList<VillageEntity>();

        StringBuilder stringBuilder = new StringBuilder();
        // select * is used, so the entity mapping below depends on the village table's physical
        // column order rather than on named columns.
        stringBuilder.append("Select * from ");
        stringBuilder.append(VILLAGE_TBL.TABLE_NAME);
        stringBuilder.append(" where ");
        stringBuilder.append(VILLAGE_TBL.LOC_CODE);
        stringBuilder.append(" LIKE ");
        stringBuilder.append("?");
        stringBuilder.append(" and ");
        stringBuilder.append(VILLAGE_TBL.VILLAGE);
        stringBuilder.append(" != ");
        stringBuilder.append("''");

        Logger.d("search_filter", stringBuilder.toString());

        // The prefix pattern is bound as an argument, so an apostrophe in filter needs no doubling
        // here.
        Cursor cursor = dbAdapter.getDB()
                .rawQuery(stringBuilder.toString(), new String[]{filter + "%"});

        int cnt = cursor.getCount();
        if (cnt > 0) {

            cursor.moveToFirst();
            VillageEntity villageEntity;

            // One VillageEntity is made per row. Positions 0 to 6 are read as id, village, state
            // id, district, cluster, sub-district and location code, so the village table must
            // keep that column order. The same mapping is repeated in the two methods that follow.
            for (int i = 0; i < cnt; i++) {

                villageEntity = new VillageEntity();

                // villageId and stateId are read with getInt, so these columns are expected to
                // hold whole numbers. The other five are read as text.
                villageEntity.villageId = cursor.getInt(0);
                villageEntity.village = cursor.getString(1);
                villageEntity.stateId = cursor.getInt(2);
                villageEntity.district = cursor.getString(3);
                villageEntity.cluster = cursor.getString(4);
                villageEntity.sub_district = cursor.getString(5);
                villageEntity.loc_code = cursor.getString(6);

                locCodeList.add(villageEntity);

                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " getFilteredVillageFromLocCode entities = " + locCodeList);

        return locCodeList;
    }

    /**
     * Returns full village rows whose sub-district starts with filter: "East" matches rows in
     * "East Block" and in "Eastern". With an empty filter the pattern "%" matches '' as well, and
     * only the != '' clause keeps blank sub-districts out. Rows are not de-duplicated, so a
     * sub-district comes back once per village in it. Unlike the location-code searches, rows with
     * an empty village name are included.
     */
    public static synchronized ArrayList<VillageEntity> getFilteredcity(Context context,
                                                                        String locationCode
            , String filter) {

        Logger.d(TAG, " getFilteredVillageFromLocCode locationCode = " + locationCode);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();

        ArrayList<VillageEntity> locCodeList = new ArrayList<VillageEntity>();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Select * from ");
        stringBuilder.append(VILLAGE_TBL.TABLE_NAME);
        stringBuilder.append(" where ");
        stringBuilder.append(VILLAGE_TBL.SUB_DISTRICT);
        stringBuilder.append(" LIKE ");
        stringBuilder.append("?");
        stringBuilder.append(" and ");
        stringBuilder.append(VILLAGE_TBL.SUB_DISTRICT);
        stringBuilder.append(" != ");
        stringBuilder.append("''");

        Logger.d("search_filter", stringBuilder.toString());

        // The same prefix rules as getFilteredVillageFromLocCode apply: case-insensitive for
        // ASCII, unescaped wildcards, and "null%" for a null filter.
        Cursor cursor = dbAdapter.getDB()
                .rawQuery(stringBuilder.toString(), new String[]{filter + "%"});

        int cnt = cursor.getCount();
        if (cnt > 0) {

            cursor.moveToFirst();
            VillageEntity villageEntity;

            for (int i = 0; i < cnt; i++) {

                villageEntity = new VillageEntity();

                // The column mapping is identical to the one above, so a change to the village
                // table's column order must be mirrored in all three village readers.
                villageEntity.villageId = cursor.getInt(0);
                villageEntity.village = cursor.getString(1);
                villageEntity.stateId = cursor.getInt(2);
                villageEntity.district = cursor.getString(3);
                villageEntity.cluster = cursor.getString(4);
                villageEntity.sub_district = cursor.getString(5);
                villageEntity.loc_code = cursor.getString(6);

                locCodeList.add(villageEntity);

                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " getFilteredVillageFromLocCode entities = " + locCodeList);

        return locCodeList;
    }


    /**
     * Exact-match counterpart of getFilteredVillageFromLocCode: the location code must equal
     * filter, with no wildcard and no prefix. Empty village names are still excluded. = on text
     * uses SQLite's binary collation by default, so "ab7" does not match "AB7", unlike the LIKE
     * version.
     */
    public static synchronized ArrayList<VillageEntity> getFilteredVillageFromLocCodeMatch(Context context,
                                                                                           String locationCode,
                                                                                           String filter) {

        Logger.d(TAG, " getFilteredVillageFromLocCode locationCode = " + locationCode);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();

        ArrayList<VillageEntity> locCodeList = new ArrayList<VillageEntity>();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Select * from ");
        stringBuilder.append(VILLAGE_TBL.TABLE_NAME);
        stringBuilder.append(" where ");
        stringBuilder.append(VILLAGE_TBL.LOC_CODE);
        stringBuilder.append("= ");
        stringBuilder.append("? ");
        stringBuilder.append("and ");
        stringBuilder.append(VILLAGE_TBL.VILLAGE);
        stringBuilder.append(" != ");
        stringBuilder.append("''");

        Logger.d("search_filter", stringBuilder.toString());

        // String.valueOf gives "null" for a null filter, so that input searches for the literal
        // text rather than for SQL NULL.
        Cursor cursor = dbAdapter.getDB()
                .rawQuery(stringBuilder.toString(), new String[]{String.valueOf(filter)});

        int cnt = cursor.getCount();
        if (cnt > 0) {

            cursor.moveToFirst();
            VillageEntity villageEntity;

            for (int i = 0; i < cnt; i++) {

                villageEntity = new VillageEntity();

                // Same seven-column mapping as the two village readers above.
                villageEntity.villageId = cursor.getInt(0);
                villageEntity.village = cursor.getString(1);
                villageEntity.stateId = cursor.getInt(2);
                villageEntity.district = cursor.getString(3);
                villageEntity.cluster = cursor.getString(4);
                villageEntity.sub_district = cursor.getString(5);
                villageEntity.loc_code = cursor.getString(6);

                locCodeList.add(villageEntity);

                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " getFilteredVillageFromLocCode entities = " + locCodeList);

        return locCodeList;
    }


    /**
     * Returns the id and location of campaign-site rows whose id equals REFERENCE_ID, as entities
     * with only those two fields set; all other fields keep the entity's defaults. The int is
     * appended straight into the selection, so no quoting is involved. A reference id with no
     * matching site gives an empty list.
     */
    public static synchronized ArrayList<CampaignSiteDataEntity> getCampLocationByRefId(Context context,
                                                                                        int REFERENCE_ID) {

        DBAdapter dbAdapter = DBAdapter.getInstance(context);
        dbAdapter.open();

        ArrayList<CampaignSiteDataEntity> entities =
                new ArrayList<CampaignSiteDataEntity>();

        Cursor cursor;

        StringBuilder selectionString1 = new StringBuilder();
        selectionString1.append(CAMP_SITE_DATA_TBL.ID);
        selectionString1.append(" = ");
        selectionString1.append(REFERENCE_ID);

        // Only two columns are projected, which is why positions 0 and 1 below are the id and the
        // location rather than the table's full column order.
        cursor = dbAdapter.getDB().query(CAMP_SITE_DATA_TBL.TABLE_NAME, new String[]{
                        CAMP_SITE_DATA_TBL.ID,
                        CAMP_SITE_DATA_TBL.LOCATION},
                selectionString1.toString(), null, null, null, null);

        int cnt = cursor.getCount();
        if (cnt > 0) {

            cursor.moveToFirst();
            CampaignSiteDataEntity entity;

            for (int i = 0; i < cnt; i++) {

                entity = new CampaignSiteDataEntity();
                entity.id = cursor.getInt(0);
                entity.location = cursor.getString(1);
                entities.add(entity);
                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " getVillage entities = " + entities);
        return entities;
    }


    public static synchronized ArrayList<CampaignSiteDataEntity> getCampaignSiteDataByDate
            (Context context, int villageId, String type, String cDate1, String cDate2) {

        // Returns joined campaign-site and start-day rows for the given start-day type whose start
        // status is INPROGRESS or OPEN. The rows are narrowed by the stored city and campaign
        // settings and ordered with the highest COLOR_FLAG first. Each matching start-day row
        // yields one entity, so a site with two such tasks appears twice, and a site with no
        // start-day row does not appear.
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        // The DEVICE_ID lookup below has a side effect through getSetting: it creates an empty
        // DEVICE_ID setting row when none exists yet.
        dbAdapter.open();

        // get device id
        getSetting(context, Settings.DEVICE_ID);

        //get city, campaign selected by user
        String citySelected = getSetting(context, Settings.CITY_SELECTED);
        // A setting never written reads back as "", which is not "ALL". On a fresh install both
        // values are "", the last branch is taken, and the query demands CITY = '' and CAMPAIGN =
        // '', which only matches sites with blank city and campaign.
        String campaignSelected = getSetting(context, Settings.CAMPAIGN_SELECTED);

        // to deal with apostrophe
        String valueDecoded = citySelected.replace("'", "''");
        // Doubling single quotes lets these values sit between quotes in the SQL text: a stored
        // city A'B becomes A''B, which SQLite reads back as the literal A'B. The ALL checks run on
        // the escaped values, which gives the same result because "ALL" contains no quote.
        String valueDecoded2 = campaignSelected.replace("'", "''");

        StringBuilder selectionString = new StringBuilder();

        Cursor cursor;

        // Branch choice: both settings ALL filters on type and status only; city ALL adds the
        // campaign filter; campaign ALL adds the city filter; otherwise both are added.
        // equalsIgnoreCase means a stored "all" or "All" also turns a filter off. The four strings
        // share the select list, join and ordering and differ only in the WHERE tail. Any column
        // change has to be made in all four, and in the two sibling methods below, to keep the
        // positions read after the query in step.
        if (valueDecoded.equalsIgnoreCase("ALL") && valueDecoded2.equalsIgnoreCase("ALL"))
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("and (s.STATUS = 'INPROGRESS' or s.status = 'OPEN')")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");

        else if (valueDecoded.equalsIgnoreCase("ALL"))
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=").append(" ")
                    .append("?")
                    .append(" ")
                    .append("and (s.STATUS = 'INPROGRESS' or s.status = 'OPEN') and c.CAMPAIGN")
                    .append("  ='")
                    .append(valueDecoded2)
                    .append("'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");

        else if (valueDecoded2.equalsIgnoreCase("ALL"))
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("and (s.STATUS = 'INPROGRESS' or s.status = 'OPEN') and  c." + CAMP_SITE_DATA_TBL.CITY)
                    .append(" ='")
                    .append(valueDecoded)
                    .append("'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");
        else
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("and (s.STATUS = 'INPROGRESS' or s.status = 'OPEN') and  c." + CAMP_SITE_DATA_TBL.CITY)
                    .append(" ='")
                    .append(valueDecoded)
                    .append("'")
                    .append(" ")
                    .append("and c.CAMPAIGN")
                    .append("  ='")
                    .append(valueDecoded2)
                    .append("'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");


        // Only type is a bound argument. String.valueOf turns a null type into the text "null".
        // The city and campaign are already inside the SQL text at this point.
        cursor = dbAdapter.getDB().rawQuery(selectionString.toString(), new String[]{String.valueOf(type)});


        // getCount runs the query to completion, so cnt is the total number of joined rows and
        // bounds the copy loop below.
        int cnt = cursor.getCount();

        ArrayList<CampaignSiteDataEntity> entities = new ArrayList<CampaignSiteDataEntity>();

        if (cnt > 0) {

            // The start date is selected through date(..., 'unixepoch'), which treats the stored
            // number as seconds since 1970 and formats it as YYYY-MM-DD; a stored 86400 becomes
            // '1970-01-02'.
            cursor.moveToFirst();

            CampaignSiteDataEntity entity;

            // Positions 0 to 34 come from c.* and are read as the campaign-site columns in table
            // order, so the table must have exactly 35 columns in that order. Positions 35 onward
            // follow the select list: 35 start id, 36 startday, 37 date id, 38 the formatted start
            // date, 39 reject reason, 40 reject remark, 41 COLOR_FLAG, 42 the start-day created
            // value aliased SCREATED. Adding a column to the site table would shift every
            // start-day position by one.
            for (int i = 0; i < cnt; i++) {
                entity = new CampaignSiteDataEntity();
                entity.id = cursor.getInt(0);
                entity.zone = cursor.getString(1);
                entity.state = cursor.getString(2);
                entity.city = cursor.getString(3);
                entity.campaign = cursor.getString(4);
                entity.location = cursor.getString(5);
                entity.sub_location = cursor.getString(6);
                entity.latitude = cursor.getString(7);
                entity.longitude = cursor.getString(8);
                entity.media_type = cursor.getString(9);
                // width, height, status, field_4, field_5, village_id, created, created_by,
                // updated and updated_by are read with getInt; the other site columns are read as
                // text.
                entity.width = cursor.getInt(10);
                entity.height = cursor.getInt(11);
                entity.monitored_by = cursor.getString(12);
                entity.vendor = cursor.getString(13);
                entity.lighting_type = cursor.getString(14);
                entity.media_owner = cursor.getString(15);
                entity.visual_description = cursor.getString(16);
                entity.status = cursor.getInt(17);
                entity.type = cursor.getString(18);
                entity.distance = cursor.getString(19);
                entity.field_1 = cursor.getString(20);
                entity.field_2 = cursor.getString(21);
                entity.field_3 = cursor.getString(22);
                entity.field_4 = cursor.getInt(23);
                entity.field_5 = cursor.getInt(24);
                entity.village_id = cursor.getInt(25);
                entity.device_id = cursor.getString(26);
                entity.created = cursor.getInt(27);
                entity.created_by = cursor.getInt(28);
                entity.updated = cursor.getInt(29);
                entity.updated_by = cursor.getInt(30);
                entity.start_date = cursor.getString(31);
                entity.end_date = cursor.getString(32);
                entity.site_duration = cursor.getString(33);
                entity.buffer = cursor.getString(34);
                entity.start_id = cursor.getInt(35);
                entity.startday = cursor.getString(36);
                entity.date = cursor.getString(37);
                entity.reject_reason = cursor.getString(39);
                entity.reject_remark = cursor.getString(40);
                // The COLOR_FLAG read here is the value the rows are sorted on, so the list
                // arrives highest flag first.
                entity.color_flag = cursor.getInt(41);
                entity.screated = cursor.getString(42);
                entities.add(entity);
                cursor.moveToNext();
            }
        }

        // Every value has already been copied into plain entity fields, so closing the cursor
        // leaves the returned list intact.
        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " getCampaignSiteData entities = " + entities);

        return entities;
    }

    /**
     * Campaign sites with an OPEN start task of the given type,
     * filtered by the city and campaign selected by the user.
     */
    public static synchronized ArrayList<CampaignSiteDataEntity> getCampaignSiteData
    (Context context, int villageId, String type, String cDate1, String cDate2) {

        // Same join, settings lookup, apostrophe doubling, four-way branch, column positions and
        // COLOR_FLAG ordering as getCampaignSiteDataByDate. The only difference is the status
        // test: start rows already INPROGRESS are left out here, so a site drops out of this list
        // once its task moves from OPEN to INPROGRESS.
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        // As in the method above, the DEVICE_ID read that follows creates an empty DEVICE_ID row
        // if none exists.
        dbAdapter.open();

        // get device id
        getSetting(context, Settings.DEVICE_ID);

        //get city, campaign selected by user
        String citySelected = getSetting(context, Settings.CITY_SELECTED);
        String campaignSelected = getSetting(context, Settings.CAMPAIGN_SELECTED);

        // to deal with apostrophe
        String valueDecoded = citySelected.replace("'", "''");
        // The quote doubling is needed because, in every branch but the first, the city and
        // campaign are concatenated between single quotes.
        String valueDecoded2 = campaignSelected.replace("'", "''");

        StringBuilder selectionString = new StringBuilder();

        Cursor cursor;

        // The same branch rules apply as above, and a stored "all" in either setting switches that
        // filter off just as "ALL" does.
        if (valueDecoded.equalsIgnoreCase("ALL") && valueDecoded2.equalsIgnoreCase("ALL"))
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("and s.STATUS = 'OPEN'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");

        else if (valueDecoded.equalsIgnoreCase("ALL"))
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=").append(" ")
                    .append("?")
                    .append(" ")
                    .append("and s.STATUS = 'OPEN'and c.CAMPAIGN")
                    .append("  ='")
                    .append(valueDecoded2)
                    .append("'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");

        else if (valueDecoded2.equalsIgnoreCase("ALL"))
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("and s.STATUS = 'OPEN' and  c." + CAMP_SITE_DATA_TBL.CITY)
                    .append(" ='")
                    .append(valueDecoded)
                    .append("'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");
        else
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("and s.STATUS = 'OPEN' and  c." + CAMP_SITE_DATA_TBL.CITY)
                    .append(" ='")
                    .append(valueDecoded)
                    .append("'")
                    .append(" ")
                    .append("and c.CAMPAIGN")
                    .append("  ='")
                    .append(valueDecoded2)
                    .append("'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");


        // type is again the only bound argument; "null" is searched for when it is null.
        cursor = dbAdapter.getDB().rawQuery(selectionString.toString(), new String[]{String.valueOf(type)});


        int cnt = cursor.getCount();

        ArrayList<CampaignSiteDataEntity> entities = new ArrayList<CampaignSiteDataEntity>();

        if (cnt > 0) {

            cursor.moveToFirst();

            CampaignSiteDataEntity entity;

            // Read positions match getCampaignSiteDataByDate exactly, so both methods break
            // together if the site table's column count changes.
            for (int i = 0; i < cnt; i++) {
                entity = new CampaignSiteDataEntity();
                entity.id = cursor.getInt(0);
                entity.zone = cursor.getString(1);
                entity.state = cursor.getString(2);
                entity.city = cursor.getString(3);
                entity.campaign = cursor.getString(4);
                entity.location = cursor.getString(5);
                entity.sub_location = cursor.getString(6);
                entity.latitude = cursor.getString(7);
                entity.longitude = cursor.getString(8);
                entity.media_type = cursor.getString(9);
                entity.width = cursor.getInt(10);
                entity.height = cursor.getInt(11);
                entity.monitored_by = cursor.getString(12);
                entity.vendor = cursor.getString(13);
                entity.lighting_type = cursor.getString(14);
                entity.media_owner = cursor.getString(15);
                entity.visual_description = cursor.getString(16);
                entity.status = cursor.getInt(17);
                entity.type = cursor.getString(18);
                entity.distance = cursor.getString(19);
                entity.field_1 = cursor.getString(20);
                entity.field_2 = cursor.getString(21);
                entity.field_3 = cursor.getString(22);
                entity.field_4 = cursor.getInt(23);
                entity.field_5 = cursor.getInt(24);
                entity.village_id = cursor.getInt(25);
                entity.device_id = cursor.getString(26);
                entity.created = cursor.getInt(27);
                entity.created_by = cursor.getInt(28);
                entity.updated = cursor.getInt(29);
                entity.updated_by = cursor.getInt(30);
                entity.start_date = cursor.getString(31);
                entity.end_date = cursor.getString(32);
                entity.site_duration = cursor.getString(33);
                entity.buffer = cursor.getString(34);
                entity.start_id = cursor.getInt(35);
                entity.startday = cursor.getString(36);
                entity.date = cursor.getString(37);
                entity.reject_reason = cursor.getString(39);
                entity.reject_remark = cursor.getString(40);
                entity.color_flag = cursor.getInt(41);
                entity.screated = cursor.getString(42);
                entities.add(entity);
                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " getCampaignSiteData entities = " + entities);

        return entities;
    }

    /**
     * Campaign sites with an OPEN start task of the given type,
     * filtered by the city and campaign selected by the user.
     */
    public static synchronized ArrayList<CampaignSiteDataEntity> getCampaignSiteDataOpen
    (Context context, int villageId, String type, String cDate1, String cDate2) {

        // Builds the same SQL as getCampaignSiteData, with only whitespace differences, so for the
        // same stored settings and type the two methods return the same rows in the same order. A
        // change in one therefore needs matching in the other to keep them equivalent.
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        // get device id
        getSetting(context, Settings.DEVICE_ID);

        //get city, campaign selected by user
        String citySelected = getSetting(context, Settings.CITY_SELECTED);
        String campaignSelected = getSetting(context, Settings.CAMPAIGN_SELECTED);

        // to deal with apostrophe
        String valueDecoded = citySelected.replace("'", "''");
        // Apostrophe doubling works exactly as in the sibling queries: A'B is written into the SQL
        // as A''B.
        String valueDecoded2 = campaignSelected.replace("'", "''");

        StringBuilder selectionString = new StringBuilder();

        Cursor cursor;

        if (valueDecoded.equalsIgnoreCase("ALL") && valueDecoded2.equalsIgnoreCase("ALL"))
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("and s.STATUS = 'OPEN'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");

        else if (valueDecoded.equalsIgnoreCase("ALL"))
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=").append(" ")
                    .append("?")
                    .append(" ")
                    .append("and s.STATUS = 'OPEN' and c.CAMPAIGN")
                    .append("  ='")
                    .append(valueDecoded2)
                    .append("'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");

        else if (valueDecoded2.equalsIgnoreCase("ALL"))
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("and s.STATUS = 'OPEN' and  c." + CAMP_SITE_DATA_TBL.CITY)
                    .append(" ='")
                    .append(valueDecoded)
                    .append("'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");
        else
            selectionString.append("Select")
                    .append(" ")
                    .append("c.*,s." + STARTDAY_TBL.START_ID)
                    .append(",")
                    .append("s." + STARTDAY_TBL.STARTDAY)
                    .append(",")
                    .append("s." + STARTDAY_TBL.DATE_ID)
                    .append(",")
                    .append("date(s." + STARTDAY_TBL.START_DATE + ",'unixepoch')")
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REASON)
                    .append(",")
                    .append("s." + STARTDAY_TBL.REJECT_REMARK)
                    .append(",")
                    .append("s.COLOR_FLAG")
                    .append(",")
                    .append("s." + STARTDAY_TBL.CREATED + " AS SCREATED")
                    .append(" ")
                    .append("from")
                    .append(" ")
                    .append(CAMP_SITE_DATA_TBL.TABLE_NAME)
                    .append(" ")
                    .append("c")
                    .append(" ")
                    .append("join")
                    .append(" ")
                    .append(STARTDAY_TBL.TABLE_NAME)
                    .append(" ")
                    .append("s")
                    .append(" ")
                    .append("on")
                    .append(" ")
                    .append("c.ID = s.REFERENCE_ID")
                    .append(" ")
                    .append("where")
                    .append(" ")
                    .append("s." + STARTDAY_TBL.TYPE)
                    .append(" ")
                    .append("=")
                    .append(" ")
                    .append("?")
                    .append(" ")
                    .append("and s.STATUS = 'OPEN' and  c." + CAMP_SITE_DATA_TBL.CITY)
                    .append(" ='")
                    .append(valueDecoded)
                    .append("'")
                    .append(" ")
                    .append("and c.CAMPAIGN")
                    .append("  ='")
                    .append(valueDecoded2)
                    .append("'")
                    .append(" ")
                    .append("order by s.COLOR_FLAG DESC");


        // Only the start-day type is bound; the status, city and campaign are literal text in the
        // SQL.
        cursor = dbAdapter.getDB().rawQuery(selectionString.toString(), new String[]{String.valueOf(type)});


        int cnt = cursor.getCount();

        ArrayList<CampaignSiteDataEntity> entities = new ArrayList<CampaignSiteDataEntity>();

        if (cnt > 0) {

            cursor.moveToFirst();

            CampaignSiteDataEntity entity;

            // Column positions are identical to the two methods above, including the start-day
            // values from 35 onward.
            for (int i = 0; i < cnt; i++) {
                entity = new CampaignSiteDataEntity();
                entity.id = cursor.getInt(0);
                entity.zone = cursor.getString(1);
                entity.state = cursor.getString(2);
                entity.city = cursor.getString(3);
                entity.campaign = cursor.getString(4);
                entity.location = cursor.getString(5);
                entity.sub_location = cursor.getString(6);
                entity.latitude = cursor.getString(7);
                entity.longitude = cursor.getString(8);
                entity.media_type = cursor.getString(9);
                entity.width = cursor.getInt(10);
                entity.height = cursor.getInt(11);
                entity.monitored_by = cursor.getString(12);
                entity.vendor = cursor.getString(13);
                entity.lighting_type = cursor.getString(14);
                entity.media_owner = cursor.getString(15);
                entity.visual_description = cursor.getString(16);
                entity.status = cursor.getInt(17);
                entity.type = cursor.getString(18);
                entity.distance = cursor.getString(19);
                entity.field_1 = cursor.getString(20);
                entity.field_2 = cursor.getString(21);
                entity.field_3 = cursor.getString(22);
                entity.field_4 = cursor.getInt(23);
                entity.field_5 = cursor.getInt(24);
                entity.village_id = cursor.getInt(25);
                entity.device_id = cursor.getString(26);
                entity.created = cursor.getInt(27);
                entity.created_by = cursor.getInt(28);
                entity.updated = cursor.getInt(29);
                entity.updated_by = cursor.getInt(30);
                entity.start_date = cursor.getString(31);
                entity.end_date = cursor.getString(32);
                entity.site_duration = cursor.getString(33);
                entity.buffer = cursor.getString(34);
                entity.start_id = cursor.getInt(35);
                entity.startday = cursor.getString(36);
                entity.date = cursor.getString(37);
                entity.reject_reason = cursor.getString(39);
                entity.reject_remark = cursor.getString(40);
                entity.color_flag = cursor.getInt(41);
                entity.screated = cursor.getString(42);
                entities.add(entity);
                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " getCampaignSiteData entities = " + entities);

        return entities;
    }

    /**
     * Campaign site details by id
     */
    public static synchronized CampaignSiteDataEntity getCampaignSiteDataById
    (Context context, int villageId, int id) {

        // Returns the campaign-site row with the given id. When no row matches it returns a new
        // entity with its fields left at their defaults, never null. The projection omits
        // CAMPAIGN, so campaign stays unset and every later position is one lower than in the join
        // queries: location is 4 here against 5 there. START_DATE and END_DATE also sit at 19 and
        // 20, before the FIELD columns rather than after them. Rows are ordered by CREATED
        // ascending and only the first is read, so if the id matches several rows the oldest is
        // returned.
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        // The DEVICE_ID setting read right after this also creates an empty DEVICE_ID row when it
        // is missing.
        dbAdapter.open();

        // get device id
        getSetting(context, Settings.DEVICE_ID);

        StringBuilder selectionString1 = new StringBuilder();

        selectionString1.append(CAMP_SITE_DATA_TBL.ID);
        selectionString1.append(" = ");
        // The id is appended as an int, giving a selection like "<id column> = 42" with no
        // quoting.
        selectionString1.append(id);

        Cursor cursor = dbAdapter.getDB().query(CAMP_SITE_DATA_TBL.TABLE_NAME,
                new String[]{
                        CAMP_SITE_DATA_TBL.ID,
                        CAMP_SITE_DATA_TBL.ZONE,
                        CAMP_SITE_DATA_TBL.STATE,
                        CAMP_SITE_DATA_TBL.CITY,
                        CAMP_SITE_DATA_TBL.LOCATION,
                        CAMP_SITE_DATA_TBL.SUB_LOCATION,
                        CAMP_SITE_DATA_TBL.LATITUDE,
                        CAMP_SITE_DATA_TBL.LONGITUDE,
                        CAMP_SITE_DATA_TBL.MEDIA_TYPE,
                        CAMP_SITE_DATA_TBL.WIDTH,
                        CAMP_SITE_DATA_TBL.HEIGHT,
                        CAMP_SITE_DATA_TBL.MONITORED_BY,
                        CAMP_SITE_DATA_TBL.VENDOR,
                        CAMP_SITE_DATA_TBL.LIGHTING_TYPE,
                        CAMP_SITE_DATA_TBL.MEDIA_OWNER,
                        CAMP_SITE_DATA_TBL.VISUAL_DESCRIPTION,
                        CAMP_SITE_DATA_TBL.STATUS,
                        CAMP_SITE_DATA_TBL.TYPE,
                        CAMP_SITE_DATA_TBL.DISTANCE,
                        CAMP_SITE_DATA_TBL.START_DATE,
                        CAMP_SITE_DATA_TBL.END_DATE,
                        CAMP_SITE_DATA_TBL.FIELD_1,
                        CAMP_SITE_DATA_TBL.FIELD_2,
                        CAMP_SITE_DATA_TBL.FIELD_3,
                        CAMP_SITE_DATA_TBL.FIELD_4,
                        CAMP_SITE_DATA_TBL.FIELD_5,
                        CAMP_SITE_DATA_TBL.VILLAGE_ID,
                        CAMP_SITE_DATA_TBL.DEVICE_ID,
                        CAMP_SITE_DATA_TBL.CREATED,
                        CAMP_SITE_DATA_TBL.CREATED_BY,
                        CAMP_SITE_DATA_TBL.UPDATED,
                        CAMP_SITE_DATA_TBL.UPDATED_BY,},
                selectionString1.toString(),
                null, null, null, CAMP_SITE_DATA_TBL.CREATED + " ASC");

        // Only the first row is copied; any further matching rows are ignored.
        int cnt = cursor.getCount();

        CampaignSiteDataEntity entity = new CampaignSiteDataEntity();

        if (cnt > 0) {

            cursor.moveToFirst();

            entity.id = cursor.getInt(0);
            entity.zone = cursor.getString(1);
            entity.state = cursor.getString(2);
            entity.city = cursor.getString(3);
            entity.location = cursor.getString(4);
            entity.sub_location = cursor.getString(5);
            entity.latitude = cursor.getString(6);
            entity.longitude = cursor.getString(7);
            entity.media_type = cursor.getString(8);
            entity.width = cursor.getInt(9);
            entity.height = cursor.getInt(10);
            entity.monitored_by = cursor.getString(11);
            entity.vendor = cursor.getString(12);
            entity.lighting_type = cursor.getString(13);
            entity.media_owner = cursor.getString(14);
            entity.visual_description = cursor.getString(15);
            entity.status = cursor.getInt(16);
            entity.type = cursor.getString(17);
            entity.distance = cursor.getString(18);
            entity.start_date = cursor.getString(19);
            entity.end_date = cursor.getString(20);
            entity.field_1 = cursor.getString(21);
            entity.field_2 = cursor.getString(22);
            entity.field_3 = cursor.getString(23);
            entity.field_4 = cursor.getInt(24);
            entity.field_5 = cursor.getInt(25);
            entity.village_id = cursor.getInt(26);
            entity.device_id = cursor.getString(27);
            entity.created = cursor.getInt(28);
            entity.created_by = cursor.getInt(29);
            entity.updated = cursor.getInt(30);
            entity.updated_by = cursor.getInt(31);
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " getCampaignSiteDataById entities = " + entity);

        return entity;
    }

    /**
     * Returns true when at least one village row has this id, false otherwise. The initial true is
     * always overwritten by one of the two branches, and moveToFirst has no effect on the answer.
     * An id of 0 or a negative id is queried like any other number.
     */
    public static synchronized boolean checkIfVillagePresent
            (Context context, int villageId) {

        Logger.d(TAG, " checkIfVillagePresent villageId = " + villageId);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        Cursor cursor;

        boolean retVal = true;

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(VILLAGE_TBL.VILLAGE_ID);
        selectionString.append(" = ");
        selectionString.append(villageId);

        // Only the id column is projected, because the check needs just the row count and no
        // values.
        cursor = dbAdapter.getDB().query(VILLAGE_TBL.TABLE_NAME, new String[]{
                        VILLAGE_TBL.VILLAGE_ID},
                selectionString.toString(), null, null, null, null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            retVal = true;
        } else {

            retVal = false;
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " checkIfVillagePresent present = " + retVal);

        return retVal;
    }

    /**
     * Checks whether the start task has status OPEN or INPROGRESS
     */

    public static synchronized boolean checkIfTaskIsOpen
            (Context context, int entityId) {

        // Returns true when a start-day row with this start id has status OPEN or INPROGRESS. The
        // parentheses around the two status tests matter: without them AND binds tighter than OR,
        // and "START_ID = 5 and STATUS = 'OPEN' or STATUS = 'INPROGRESS'" would be true whenever
        // any task, for example start id 9, is in progress.
        Logger.d(TAG, " checkIfTaskIsOpen startId = " + entityId);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        Cursor cursor;

        boolean retVal = true;

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(STARTDAY_TBL.START_ID);
        selectionString.append(" = ");
        selectionString.append(entityId);
        selectionString.append(" and ");
        selectionString.append("(");
        selectionString.append(STARTDAY_TBL.STATUS);
        selectionString.append(" = ");
        selectionString.append("'");
        selectionString.append("OPEN");
        selectionString.append("'");
        selectionString.append(" or ");
        selectionString.append(STARTDAY_TBL.STATUS);
        selectionString.append(" = ");
        selectionString.append("'");
        selectionString.append("INPROGRESS");
        selectionString.append("'");
        // Status values are matched as exact upper-case text, so a row stored as "open" does not
        // count.
        selectionString.append(")");

        cursor = dbAdapter.getDB().query(STARTDAY_TBL.TABLE_NAME, new String[]{
                        STARTDAY_TBL.START_ID},
                selectionString.toString(), null, null, null, null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            retVal = true;
        } else {

            retVal = false;
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " checkIfTaskIsOpen present = " + retVal);

        return retVal;
    }


    /**
     * Checks whether the camp site data is present
     */

    public static synchronized boolean checkIfCampSiteDataPresent
            (Context context, int entityId) {

        // Returns true when a campaign-site row with this id exists. The id is appended as an int,
        // so no escaping applies.
        Logger.d(TAG, " checkIfCampSiteDataPresent entityId = " + entityId);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        Cursor cursor;

        boolean retVal = true;

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(CAMP_SITE_DATA_TBL.ID);
        selectionString.append(" = ");
        selectionString.append(entityId);

        cursor = dbAdapter.getDB().query(CAMP_SITE_DATA_TBL.TABLE_NAME, new String[]{
                        CAMP_SITE_DATA_TBL.ID},
                selectionString.toString(), null, null, null, null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            retVal = true;
        } else {

            retVal = false;
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " checkIfCampSiteDataPresent present = " + retVal);

        return retVal;
    }

    /**
     * Checks whether the start task has status INPROGRESS
     */

    public static synchronized boolean checkIfIDStatusIsInprogress
    (Context context, int entityId) {

        // Returns true only for a start-day row with this start id whose status is exactly
        // INPROGRESS. An OPEN or CLOSED task returns false.
        Logger.d(TAG, " checkIfEvidenceDataPresent entityId = " + entityId);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        Cursor cursor;

        boolean retVal = true;

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(STARTDAY_TBL.START_ID);
        selectionString.append(" = ");
        selectionString.append(entityId);
        selectionString.append(" AND ");
        selectionString.append(STARTDAY_TBL.STATUS);
        // "==" is SQLite's alternative spelling of "=", so this compares the same way as the other
        // status checks, with case-sensitive binary collation.
        selectionString.append(" == ");
        selectionString.append("'");
        selectionString.append("INPROGRESS");
        selectionString.append("'");

        cursor = dbAdapter.getDB().query(STARTDAY_TBL.TABLE_NAME, new String[]{
                        STARTDAY_TBL.START_ID},
                selectionString.toString(), null, null, null, null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            retVal = true;
        } else {

            retVal = false;
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " checkIfEvidenceDataPresent present = " + retVal);

        return retVal;
    }

    /**
     * Checks whether a start task with the given id is present
     */

    public static synchronized boolean checkIfEvidenceDataPresent
            (Context context, int entityId) {

        // Returns true for a start-day row with this start id whatever its status, so OPEN,
        // INPROGRESS and CLOSED rows all count. That makes it broader than checkIfTaskIsOpen and
        // checkIfIDStatusIsInprogress above.
        Logger.d(TAG, " checkIfEvidenceDataPresent entityId = " + entityId);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        Cursor cursor;

        boolean retVal = true;

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(STARTDAY_TBL.START_ID);
        selectionString.append(" = ");
        selectionString.append(entityId);

        cursor = dbAdapter.getDB().query(STARTDAY_TBL.TABLE_NAME, new String[]{
                        STARTDAY_TBL.START_ID},
                selectionString.toString(), null, null, null, null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            retVal = true;
        } else {

            retVal = false;
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        Logger.d(TAG, " checkIfEvidenceDataPresent present = " + retVal);

        return retVal;
    }


    /**
     * Start tasks by reference id and start id with status INPROGRESS or CLOSED
     */

    public static synchronized ArrayList<StartDayEntity> getStartDayByCampSiteIdAndDate
    (Context context, String dateId, String day, int referenceId, int id) {

        // Returns start-day rows matching both the start id and the reference id whose status is
        // INPROGRESS or CLOSED; OPEN rows are left out. The selection holds only ids and statuses.
        // The parentheses keep the OR inside the id conditions, for the same reason as in
        // checkIfTaskIsOpen. No match gives an empty list.
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        Cursor cursor;

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(STARTDAY_TBL.START_ID);
        selectionString.append(" = ");
        selectionString.append(id);
        selectionString.append("");
        selectionString.append(" AND ");
        selectionString.append(STARTDAY_TBL.REFERENCE_ID);
        selectionString.append(" = ");
        selectionString.append(referenceId);
        selectionString.append("");
        selectionString.append(" AND ");
        selectionString.append("(");
        selectionString.append(STARTDAY_TBL.STATUS);
        selectionString.append(" = ");
        selectionString.append("'");
        selectionString.append("INPROGRESS");
        selectionString.append("'");
        selectionString.append(" OR ");
        selectionString.append(STARTDAY_TBL.STATUS);
        selectionString.append(" = ");
        selectionString.append("'");
        selectionString.append("CLOSED");
        selectionString.append("'");
        selectionString.append(")");

        // In this projection IMAGE_PATH_TWO comes twelfth, after REFERENCE_ID. The single-entity
        // readers further down place it second, so their positions differ from these.
        cursor = dbAdapter.getDB().query(STARTDAY_TBL.TABLE_NAME, new String[]{
                        STARTDAY_TBL.START_ID,
                        STARTDAY_TBL.IMAGE_PATH,
                        STARTDAY_TBL.START_DATE,
                        STARTDAY_TBL.REMARKS,
                        STARTDAY_TBL.LATITUDE,
                        STARTDAY_TBL.LONGITUDE,
                        STARTDAY_TBL.ACCURACY,
                        STARTDAY_TBL.STATUS,
                        STARTDAY_TBL.STARTDAY,
                        STARTDAY_TBL.DEVICE_ID,
                        STARTDAY_TBL.DATE_ID,
                        STARTDAY_TBL.REFERENCE_ID,
                        STARTDAY_TBL.IMAGE_PATH_TWO,
                        STARTDAY_TBL.CREATED,
                        STARTDAY_TBL.TYPE,
                        STARTDAY_TBL.VERSION_ID,
                        STARTDAY_TBL.DISTANCE,
                        STARTDAY_TBL.REJECT_REASON,
                        STARTDAY_TBL.REJECT_REMARK,
                        STARTDAY_TBL.FIELD1,
                        STARTDAY_TBL.FIELD2,
                        STARTDAY_TBL.FIELD3,
                        STARTDAY_TBL.FIELD4,
                        STARTDAY_TBL.FIELD5,
                        STARTDAY_TBL.SITE_ISSUE},
                selectionString.toString(),
                null, null, null, null);

        // cnt bounds the copy loop; a zero count skips it and returns the empty list.
        int cnt = cursor.getCount();

        ArrayList<StartDayEntity> entities = new ArrayList<StartDayEntity>();

        if (cnt > 0) {

            cursor.moveToFirst();

            StartDayEntity entity;

            for (int i = 0; i < cnt; i++) {

                cursor.getString(10);

                entity = new StartDayEntity();
                entity.startId = cursor.getInt(0);
                entity.imagePath = cursor.getString(1);
                // START_DATE is read with getInt, so the entity holds the raw stored number. The
                // campaign-site join queries format the same column as a date string instead.
                entity.startDate = cursor.getInt(2);
                entity.remarks = cursor.getString(3);
                entity.latitude = cursor.getString(4);
                entity.longitude = cursor.getString(5);
                entity.accuracy = cursor.getString(6);
                entity.status = cursor.getString(7);
                entity.day = cursor.getString(8);
                entity.deviceId = cursor.getString(9);
                entity.dateId = cursor.getString(10);
                entity.referenceId = cursor.getInt(11);
                entity.imagePath2 = cursor.getString(12);
                entity.created = cursor.getInt(13);
                entity.type = cursor.getString(14);
                entity.version_id = cursor.getInt(15);
                entity.distance = cursor.getString(16);
                entity.reject_reason = cursor.getString(17);
                entity.reject_remark = cursor.getString(18);
                entity.field1 = cursor.getString(19);
                entity.field2 = cursor.getString(20);
                entity.field3 = cursor.getString(21);
                // FIELD4 and FIELD5 are numeric, read with getInt. FIELD1 to FIELD3 are text.
                entity.field4 = cursor.getInt(22);
                entity.field5 = cursor.getInt(23);
                entity.site_issue = cursor.getString(24);

                entities.add(entity);
                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        return entities;

    }

    /**
     * Same projection and column positions as getStartDayByCampSiteIdAndDate, but the status is a
     * bound parameter matched exactly. Text = uses binary collation by default, so "inprogress"
     * does not match a stored "INPROGRESS". String.valueOf turns a null status into the text
     * "null", which matches no normal status.
     */
    public static synchronized ArrayList<StartDayEntity> getStartDayByCampSiteIdAndStatus
            (Context context, String dateId, String day, int referenceId, int id,
             String status) {

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        Cursor cursor;

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(STARTDAY_TBL.START_ID);
        selectionString.append(" = ");
        selectionString.append(id);
        selectionString.append("");
        selectionString.append(" AND ");
        selectionString.append(STARTDAY_TBL.REFERENCE_ID);
        selectionString.append(" = ");
        selectionString.append(referenceId);
        selectionString.append("");
        selectionString.append(" AND ");
        selectionString.append(STARTDAY_TBL.STATUS);
        selectionString.append(" = ");
        // The ? here is the only placeholder; the two ids are appended as ints before it.
        selectionString.append("?");

        cursor = dbAdapter.getDB().query(STARTDAY_TBL.TABLE_NAME, new String[]{
                        STARTDAY_TBL.START_ID,
                        STARTDAY_TBL.IMAGE_PATH,
                        STARTDAY_TBL.START_DATE,
                        STARTDAY_TBL.REMARKS,
                        STARTDAY_TBL.LATITUDE,
                        STARTDAY_TBL.LONGITUDE,
                        STARTDAY_TBL.ACCURACY,
                        STARTDAY_TBL.STATUS,
                        STARTDAY_TBL.STARTDAY,
                        STARTDAY_TBL.DEVICE_ID,
                        STARTDAY_TBL.DATE_ID,
                        STARTDAY_TBL.REFERENCE_ID,
                        STARTDAY_TBL.IMAGE_PATH_TWO,
                        STARTDAY_TBL.CREATED,
                        STARTDAY_TBL.TYPE,
                        STARTDAY_TBL.VERSION_ID,
                        STARTDAY_TBL.DISTANCE,
                        STARTDAY_TBL.REJECT_REASON,
                        STARTDAY_TBL.REJECT_REMARK,
                        STARTDAY_TBL.FIELD1,
                        STARTDAY_TBL.FIELD2,
                        STARTDAY_TBL.FIELD3,
                        STARTDAY_TBL.FIELD4,
                        STARTDAY_TBL.FIELD5,
                        STARTDAY_TBL.SITE_ISSUE},
                selectionString.toString(),
                new String[]{String.valueOf(status)}, null, null, null);

        int cnt = cursor.getCount();

        ArrayList<StartDayEntity> entities = new ArrayList<StartDayEntity>();

        if (cnt > 0) {


            cursor.moveToFirst();

            StartDayEntity entity;

            for (int i = 0; i < cnt; i++) {

                // The mapping mirrors the method above position for position, so the two must
                // change together if the projection is edited.
                entity = new StartDayEntity();
                entity.startId = cursor.getInt(0);
                entity.imagePath = cursor.getString(1);
                entity.startDate = cursor.getInt(2);
                entity.remarks = cursor.getString(3);
                entity.latitude = cursor.getString(4);
                entity.longitude = cursor.getString(5);
                entity.accuracy = cursor.getString(6);
                entity.status = cursor.getString(7);
                entity.day = cursor.getString(8);
                entity.deviceId = cursor.getString(9);
                entity.dateId = cursor.getString(10);
                entity.referenceId = cursor.getInt(11);
                entity.imagePath2 = cursor.getString(12);
                entity.created = cursor.getInt(13);
                entity.type = cursor.getString(14);
                entity.version_id = cursor.getInt(15);
                entity.distance = cursor.getString(16);
                entity.reject_reason = cursor.getString(17);
                entity.reject_remark = cursor.getString(18);
                entity.field1 = cursor.getString(19);
                entity.field2 = cursor.getString(20);
                entity.field3 = cursor.getString(21);
                entity.field4 = cursor.getInt(22);
                entity.field5 = cursor.getInt(23);
                entity.site_issue = cursor.getString(24);

                entities.add(entity);
                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        return entities;
    }

    /**
     * Returns every start-day row whose status is INPROGRESS, across all reference ids, types and
     * dates. There is no ORDER BY, so the order is whatever SQLite's scan yields. An empty table
     * or no in-progress rows gives an empty list.
     */
    public static synchronized ArrayList<StartDayEntity> getStartDayPendingUploads
            (Context context, String dateId, String day) {
        Logger.d(TAG, "in getStartDayPendingUploads()");
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        Cursor cursor;

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(STARTDAY_TBL.STATUS);
        selectionString.append(" = ");
        selectionString.append("'");
        selectionString.append("INPROGRESS");
        selectionString.append("'");

        // The projection is the same 25 columns in the same order as the two list readers above,
        // which is why the mapping below reuses their positions.
        cursor = dbAdapter.getDB().query(STARTDAY_TBL.TABLE_NAME, new String[]{
                        STARTDAY_TBL.START_ID,
                        STARTDAY_TBL.IMAGE_PATH,
                        STARTDAY_TBL.START_DATE,
                        STARTDAY_TBL.REMARKS,
                        STARTDAY_TBL.LATITUDE,
                        STARTDAY_TBL.LONGITUDE,
                        STARTDAY_TBL.ACCURACY,
                        STARTDAY_TBL.STATUS,
                        STARTDAY_TBL.STARTDAY,
                        STARTDAY_TBL.DEVICE_ID,
                        STARTDAY_TBL.DATE_ID,
                        STARTDAY_TBL.REFERENCE_ID,
                        STARTDAY_TBL.IMAGE_PATH_TWO,
                        STARTDAY_TBL.CREATED,
                        STARTDAY_TBL.TYPE,
                        STARTDAY_TBL.VERSION_ID,
                        STARTDAY_TBL.DISTANCE,
                        STARTDAY_TBL.REJECT_REASON,
                        STARTDAY_TBL.REJECT_REMARK,
                        STARTDAY_TBL.FIELD1,
                        STARTDAY_TBL.FIELD2,
                        STARTDAY_TBL.FIELD3,
                        STARTDAY_TBL.FIELD4,
                        STARTDAY_TBL.FIELD5,
                        STARTDAY_TBL.SITE_ISSUE},
                selectionString.toString(),
                null, null, null, null);

        // cnt is the number of in-progress rows and bounds the copy loop.
        int cnt = cursor.getCount();

        ArrayList<StartDayEntity> entities = new ArrayList<StartDayEntity>();

        if (cnt > 0) {

            cursor.moveToFirst();

            StartDayEntity entity;

            for (int i = 0; i < cnt; i++) {

                entity = new StartDayEntity();
                entity.startId = cursor.getInt(0);
                entity.imagePath = cursor.getString(1);
                entity.startDate = cursor.getInt(2);
                entity.remarks = cursor.getString(3);
                entity.latitude = cursor.getString(4);
                entity.longitude = cursor.getString(5);
                entity.accuracy = cursor.getString(6);
                entity.status = cursor.getString(7);
                entity.day = cursor.getString(8);
                entity.deviceId = cursor.getString(9);
                entity.dateId = cursor.getString(10);
                entity.referenceId = cursor.getInt(11);
                entity.imagePath2 = cursor.getString(12);
                entity.created = cursor.getInt(13);
                entity.type = cursor.getString(14);
                entity.version_id = cursor.getInt(15);
                entity.distance = cursor.getString(16);
                entity.reject_reason = cursor.getString(17);
                entity.reject_remark = cursor.getString(18);
                entity.field1 = cursor.getString(19);
                entity.field2 = cursor.getString(20);
                entity.field3 = cursor.getString(21);
                entity.field4 = cursor.getInt(22);
                entity.field5 = cursor.getInt(23);
                entity.site_issue = cursor.getString(24);

                entities.add(entity);
                cursor.moveToNext();
            }
        }
        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        return entities;

    }

    /**
     * Start task by start id, read from the last matching row
     */

    public static synchronized StartDayEntity getStartDayElementsByStartId
    (Context context, int startId
    ) {

        // Returns null when no start-day row has this start id. The projection lists
        // IMAGE_PATH_TWO second, so positions 2 to 12 are shifted against the list readers above:
        // START_DATE is 3 here, not 2, and REFERENCE_ID is 12, not 11. Each pass builds a fresh
        // entity and drops the previous one. With no ORDER BY, which row ends up returned depends
        // on SQLite's scan order.
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        Cursor cursor;

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(STARTDAY_TBL.START_ID);
        selectionString.append(" = ");
        selectionString.append(startId);

        cursor = dbAdapter.getDB().query(STARTDAY_TBL.TABLE_NAME, new String[]{
                        STARTDAY_TBL.START_ID,
                        STARTDAY_TBL.IMAGE_PATH,
                        STARTDAY_TBL.IMAGE_PATH_TWO,
                        STARTDAY_TBL.START_DATE,
                        STARTDAY_TBL.REMARKS,
                        STARTDAY_TBL.LATITUDE,
                        STARTDAY_TBL.LONGITUDE,
                        STARTDAY_TBL.ACCURACY,
                        STARTDAY_TBL.STATUS,
                        STARTDAY_TBL.STARTDAY,
                        STARTDAY_TBL.DEVICE_ID,
                        STARTDAY_TBL.DATE_ID,
                        STARTDAY_TBL.REFERENCE_ID,
                        STARTDAY_TBL.CREATED,
                        STARTDAY_TBL.TYPE,
                        STARTDAY_TBL.VERSION_ID,
                        STARTDAY_TBL.DISTANCE,
                        STARTDAY_TBL.REJECT_REASON,
                        STARTDAY_TBL.REJECT_REMARK,
                        STARTDAY_TBL.FIELD1,
                        STARTDAY_TBL.FIELD2,
                        STARTDAY_TBL.FIELD3,
                        STARTDAY_TBL.FIELD4,
                        STARTDAY_TBL.FIELD5,
                        STARTDAY_TBL.SITE_ISSUE},
                selectionString.toString(),
                null, null, null, null);

        int cnt = cursor.getCount();

        StartDayEntity entity = null;

        if (cnt > 0) {

            cursor.moveToFirst();

            // Building a new entity per row means fields from an earlier row never leak into the
            // returned one.
            for (int i = 0; i < cnt; i++) {

                entity = new StartDayEntity();
                entity.startId = cursor.getInt(0);
                entity.imagePath = cursor.getString(1);
                entity.imagePath2 = cursor.getString(2);
                entity.startDate = cursor.getInt(3);
                entity.remarks = cursor.getString(4);
                entity.latitude = cursor.getString(5);
                entity.longitude = cursor.getString(6);
                entity.accuracy = cursor.getString(7);
                entity.status = cursor.getString(8);
                entity.day = cursor.getString(9);
                entity.deviceId = cursor.getString(10);
                entity.dateId = cursor.getString(11);
                entity.referenceId = cursor.getInt(12);
                entity.created = cursor.getInt(13);
                entity.type = cursor.getString(14);
                entity.version_id = cursor.getInt(15);
                entity.distance = cursor.getString(16);
                entity.reject_reason = cursor.getString(17);
                entity.reject_remark = cursor.getString(18);
                entity.field1 = cursor.getString(19);
                entity.field2 = cursor.getString(20);
                entity.field3 = cursor.getString(21);
                entity.field4 = cursor.getInt(22);
                entity.field5 = cursor.getInt(23);
                entity.site_issue = cursor.getString(24);

                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        return entity;

    }

    /**
     * Start task by reference id and start id, read from the last matching row
     */

    public static synchronized StartDayEntity getStartDayElementsByRefId
    (Context context, int referenceID, String status, int startId
    ) {

        // Returns the start-day row matching both the start id and the reference id, or null when
        // none does. Column positions are the same as getStartDayElementsByStartId, with
        // IMAGE_PATH_TWO at 2. As there, each pass replaces the entity, and without ORDER BY the
        // surviving row follows SQLite's scan order.
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        Cursor cursor;

        StringBuilder selectionString = new StringBuilder();
        selectionString.append(STARTDAY_TBL.START_ID);
        selectionString.append(" = ");
        selectionString.append(startId);
        selectionString.append(" AND ");
        selectionString.append(STARTDAY_TBL.REFERENCE_ID);
        selectionString.append(" = ");
        // Both ids are appended as ints joined by AND, so a row must match both to be read.
        selectionString.append(referenceID);

        cursor = dbAdapter.getDB().query(STARTDAY_TBL.TABLE_NAME, new String[]{
                        STARTDAY_TBL.START_ID,
                        STARTDAY_TBL.IMAGE_PATH,
                        STARTDAY_TBL.IMAGE_PATH_TWO,
                        STARTDAY_TBL.START_DATE,
                        STARTDAY_TBL.REMARKS,
                        STARTDAY_TBL.LATITUDE,
                        STARTDAY_TBL.LONGITUDE,
                        STARTDAY_TBL.ACCURACY,
                        STARTDAY_TBL.STATUS,
                        STARTDAY_TBL.STARTDAY,
                        STARTDAY_TBL.DEVICE_ID,
                        STARTDAY_TBL.DATE_ID,
                        STARTDAY_TBL.REFERENCE_ID,
                        STARTDAY_TBL.CREATED,
                        STARTDAY_TBL.TYPE,
                        STARTDAY_TBL.VERSION_ID,
                        STARTDAY_TBL.DISTANCE,
                        STARTDAY_TBL.REJECT_REASON,
                        STARTDAY_TBL.REJECT_REMARK,
                        STARTDAY_TBL.FIELD1,
                        STARTDAY_TBL.FIELD2,
                        STARTDAY_TBL.FIELD3,
                        STARTDAY_TBL.FIELD4,
                        STARTDAY_TBL.FIELD5,
                        STARTDAY_TBL.SITE_ISSUE},
                selectionString.toString(),
                null, null, null, null);

        int cnt = cursor.getCount();

        StartDayEntity entity = null;

        if (cnt > 0) {

            cursor.moveToFirst();

            for (int i = 0; i < cnt; i++) {

                entity = new StartDayEntity();
                entity.startId = cursor.getInt(0);
                entity.imagePath = cursor.getString(1);
                entity.imagePath2 = cursor.getString(2);
                entity.startDate = cursor.getInt(3);
                entity.remarks = cursor.getString(4);
                entity.latitude = cursor.getString(5);
                entity.longitude = cursor.getString(6);
                entity.accuracy = cursor.getString(7);
                entity.status = cursor.getString(8);
                entity.day = cursor.getString(9);
                entity.deviceId = cursor.getString(10);
                entity.dateId = cursor.getString(11);
                entity.referenceId = cursor.getInt(12);
                entity.created = cursor.getInt(13);
                entity.type = cursor.getString(14);
                entity.version_id = cursor.getInt(15);
                entity.distance = cursor.getString(16);
                entity.reject_reason = cursor.getString(17);
                entity.reject_remark = cursor.getString(18);
                entity.field1 = cursor.getString(19);
                entity.field2 = cursor.getString(20);
                entity.field3 = cursor.getString(21);
                entity.field4 = cursor.getInt(22);
                entity.field5 = cursor.getInt(23);
                entity.site_issue = cursor.getString(24);

                cursor.moveToNext();
            }
        }

        cursor.close();

        Logger.d(TAG, "cursor count=" + cursor.getCount());

        return entity;

    }

    /**
     * Highest version id in the start table
     */

    public static int getmaxversion(Context context) {
        // Returns the largest VERSION_ID in the start-day table. Unlike the methods above it is
        // not synchronized, so it can run alongside them. An aggregate query always yields exactly
        // one row, even for an empty table, so the count check always passes. For an empty table
        // that row holds a NULL maximum, which is then passed to getInt.
        Logger.d(TAG, "getmaxversion");
        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();

        // MAX ignores NULL version values, so rows without a version id do not lower or raise the
        // result.
        String countQuery = "select MAX(" + STARTDAY_TBL.VERSION_ID + ")" + " from " + STARTDAY_TBL.TABLE_NAME;
        Cursor cursor = dbAdapter.getDB().rawQuery(countQuery, null);

        int cnt = cursor.getCount();
        int retValue = 0;
        if (cnt > 0) {

            cursor.moveToFirst();
            retValue = cursor.getInt(0);
        }

        cursor.close();

        return retValue;

    }

    /**
     * get Metadata TableInformation from DataId
     */

    public static ArrayList<Metadata_Entity>
    getMetadataFromDataIdFilterTag(Context context, String dataId, String tag) {
        // Returns metadata rows whose data id equals dataId and whose tag contains tag anywhere.
        // "%" + tag + "%" means "img" matches "img", "evidence_img_1" and, ignoring ASCII case,
        // "IMG_front". An empty tag gives "%%", which matches every non-null tag. This method is
        // not synchronized.
        Log.d("getMetadataIDFromDataId", dataId);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();
        ArrayList<Metadata_Entity> dataIdList = new ArrayList<Metadata_Entity>();

        String countQuery = "select * from " + METADATA_TBL.TABLE_NAME + " where " + METADATA_TBL.DATA_ID + "= ?" +
                " and " + METADATA_TBL.TAG + " LIKE " + "?";
        Log.d("query", countQuery);
        // Both values are bound, so quotes in dataId or tag need no escaping. A null tag becomes
        // the text "null" inside the pattern through string concatenation.
        Cursor cursor = dbAdapter.getDB().rawQuery(countQuery, new String[]{dataId, "%" + tag + "%"});

        int cnt = cursor.getCount();
        if (cnt > 0) {

            cursor.moveToFirst();

            Metadata_Entity entity;

            // Positions 0 to 10 of select * are read as id, tag, data id, path, lat, lng,
            // accuracy, created, status, server id and view id. The metadata table must keep that
            // column order, with VIEWID, the only value read as an int, at position 10.
            for (int i = 0; i < cnt; i++) {
                entity = new Metadata_Entity();
                entity.ID = cursor.getString(0);
                entity.TAG = cursor.getString(1);
                entity.DATA_ID = cursor.getString(2);
                entity.PATH = cursor.getString(3);
                entity.LAT = cursor.getString(4);
                entity.LNG = cursor.getString(5);
                entity.ACCURACY = cursor.getString(6);
                entity.CREATED = cursor.getString(7);
                entity.STATUS = cursor.getString(8);
                entity.DATA_SERVER_ID = cursor.getString(9);
                entity.VIEWID = cursor.getInt(10);
                dataIdList.add(entity);
                cursor.moveToNext();
            }
        }


        cursor.close();

        return dataIdList;

    }

    /**
     * Like getMetadataFromDataIdFilterTag, with the extra rule that CREATED must be strictly
     * greater than cDate, so a row created exactly at cDate is excluded. cDate is bound as a
     * string argument.
     */
    public static ArrayList<Metadata_Entity>
    getMetadataFromDataIdFilterTagAndDate(Context context, String dataId, String tag, String cDate) {
        Log.d("getMetadataIDFromDataId", dataId);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();
        ArrayList<Metadata_Entity> dataIdList = new ArrayList<Metadata_Entity>();

        String countQuery = "select * from " + METADATA_TBL.TABLE_NAME + " where " + METADATA_TBL.DATA_ID + "= ?" +
                " and " + METADATA_TBL.TAG + " LIKE " + "? and " + METADATA_TBL.CREATED + " > ?";
        Log.d("query", countQuery);
        // Three placeholders take dataId, the wrapped tag pattern and cDate, in that order; the
        // array must stay in the same order as the ? marks.
        Cursor cursor = dbAdapter.getDB().rawQuery(countQuery,
                new String[]{dataId, "%" + tag + "%", String.valueOf(cDate)});

        int cnt = cursor.getCount();
        if (cnt > 0) {

            cursor.moveToFirst();

            Metadata_Entity entity;

            for (int i = 0; i < cnt; i++) {
                // Same eleven-position metadata mapping as the method above.
                entity = new Metadata_Entity();
                entity.ID = cursor.getString(0);
                entity.TAG = cursor.getString(1);
                entity.DATA_ID = cursor.getString(2);
                entity.PATH = cursor.getString(3);
                entity.LAT = cursor.getString(4);
                entity.LNG = cursor.getString(5);
                entity.ACCURACY = cursor.getString(6);
                entity.CREATED = cursor.getString(7);
                entity.STATUS = cursor.getString(8);
                entity.DATA_SERVER_ID = cursor.getString(9);
                entity.VIEWID = cursor.getInt(10);
                dataIdList.add(entity);
                cursor.moveToNext();
            }
        }


        cursor.close();

        return dataIdList;

    }

    /**
     * Evidence images and videos of the data id created after its start task
     */
    public static ArrayList<Metadata_Entity>
    getMetadataFromDataIdFilterTagAndDate(Context context, String dataId, String tag) {
        // Returns metadata rows for dataId whose tag contains "evidence_images" or "video",
        // created strictly after the CREATED value of the start-day row whose START_ID equals the
        // same dataId. The string is bound twice, once for each placeholder, so the metadata data
        // id and the start id must be the same value. If no such start-day row exists, the
        // subquery yields NULL, the comparison is never true, and the list is empty. If several
        // exist, SQLite uses the first row the subquery returns.
        Log.d("getMetadataIDFromDataId", dataId);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();
        ArrayList<Metadata_Entity> dataIdList = new ArrayList<Metadata_Entity>();

        // The OR between the two tag patterns is wrapped in parentheses so that the data-id and
        // created conditions apply to both tags, not only to the video one.
        String countQuery = "select * from " + METADATA_TBL.TABLE_NAME + " where " + METADATA_TBL.DATA_ID + "= ?" +
                " and (" + METADATA_TBL.TAG + " LIKE '%evidence_images%' or " + METADATA_TBL.TAG + " LIKE '%video%')" +
                " and " + METADATA_TBL.CREATED + " > " + "(select " + STARTDAY_TBL.CREATED + " from " + STARTDAY_TBL.TABLE_NAME +
                " where " + STARTDAY_TBL.START_ID + " = ?)";
        Log.d("query", countQuery);
        // The array holds dataId twice because the query has two placeholders, the data id and the
        // subquery's start id.
        Cursor cursor = dbAdapter.getDB().rawQuery(countQuery, new String[]{dataId, dataId});

        int cnt = cursor.getCount();
        if (cnt > 0) {

            cursor.moveToFirst();

            Metadata_Entity entity;

            for (int i = 0; i < cnt; i++) {
                // Same eleven-position metadata mapping as the other metadata readers.
                entity = new Metadata_Entity();
                entity.ID = cursor.getString(0);
                entity.TAG = cursor.getString(1);
                entity.DATA_ID = cursor.getString(2);
                entity.PATH = cursor.getString(3);
                entity.LAT = cursor.getString(4);
                entity.LNG = cursor.getString(5);
                entity.ACCURACY = cursor.getString(6);
                entity.CREATED = cursor.getString(7);
                entity.STATUS = cursor.getString(8);
                entity.DATA_SERVER_ID = cursor.getString(9);
                entity.VIEWID = cursor.getInt(10);
                dataIdList.add(entity);
                cursor.moveToNext();
            }
        }


        cursor.close();

        return dataIdList;

    }

    public static ArrayList<Metadata_Entity>
    getMetadataFromDataId(Context context, String dataId) {
        // Returns every metadata row whose data id equals dataId, with no tag or date filter, in
        // SQLite's scan order. An unknown data id gives an empty list.
        Log.d("getMetadataIDFromDataId", dataId);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();
        ArrayList<Metadata_Entity> dataIdList = new ArrayList<Metadata_Entity>();

        String countQuery = "select * from " + METADATA_TBL.TABLE_NAME + " where " + METADATA_TBL.DATA_ID + "= ?";
        Log.d("query", countQuery);
        Cursor cursor = dbAdapter.getDB().rawQuery(countQuery, new String[]{dataId});

        int cnt = cursor.getCount();
        if (cnt > 0) {

            cursor.moveToFirst();

            Metadata_Entity entity;

            for (int i = 0; i < cnt; i++) {
                // Same eleven-position mapping; all metadata readers break together if the table's
                // column order changes.
                entity = new Metadata_Entity();
                entity.ID = cursor.getString(0);
                entity.TAG = cursor.getString(1);
                entity.DATA_ID = cursor.getString(2);
                entity.PATH = cursor.getString(3);
                entity.LAT = cursor.getString(4);
                entity.LNG = cursor.getString(5);
                entity.ACCURACY = cursor.getString(6);
                entity.CREATED = cursor.getString(7);
                entity.STATUS = cursor.getString(8);
                entity.DATA_SERVER_ID = cursor.getString(9);
                entity.VIEWID = cursor.getInt(10);
                dataIdList.add(entity);
                cursor.moveToNext();
            }
        }


        cursor.close();

        return dataIdList;

    }


    /**
     * Metadata entries by id, longest path first
     */
    public static ArrayList<Metadata_Entity>
    getMetadataFromId(Context context, String id) {
        // Returns metadata rows whose ID column equals id, longest PATH first: paths "a/b/c.jpg"
        // (9 characters) and "c.jpg" (5) come back in that order. A NULL path has a NULL length,
        // and SQLite sorts NULL below every value, so in this descending order such rows come
        // last.
        Logger.d("getMetadataFromId", id);

        DBAdapter dbAdapter = DBAdapter.getInstance(context);

        dbAdapter.open();
        ArrayList<Metadata_Entity> dataIdList = new ArrayList<Metadata_Entity>();

        String countQuery = "select * from " + METADATA_TBL.TABLE_NAME + " where " + METADATA_TBL.ID + "= ?" +
                " ORDER BY length(" + METADATA_TBL.PATH + ") DESC";

        Logger.d("query", countQuery);

        // String.valueOf gives "null" for a null id, so the query then looks for the literal text
        // rather than SQL NULL.
        Cursor cursor = dbAdapter.getDB().rawQuery(countQuery, new String[]{String.valueOf(id)});

        int cnt = cursor.getCount();

        if (cnt > 0) {

            cursor.moveToFirst();

            Metadata_Entity entity;

            // Each row becomes its own entity, so the list keeps the length ordering produced by
            // the query.
            for (int i = 0; i < cnt; i++) {

                entity = new Metadata_Entity();

                entity.ID = cursor.getString(0);
                entity.TAG = cursor.getString(1);
                entity.DATA_ID = cursor.getString(2);
                entity.PATH = cursor.getString(3);
                entity.LAT = cursor.getString(4);
                entity.LNG = cursor.getString(5);
                entity.ACCURACY = cursor.getString(6);
                entity.CREATED = cursor.getString(7);
                entity.STATUS = cursor.getString(8);
                entity.DATA_SERVER_ID = cursor.getString(9);
                entity.VIEWID = cursor.getInt(10);

                dataIdList.add(entity);

                cursor.moveToNext();
            }

        }

        // The list holds plain copies of the cursor values, so closing the cursor here leaves the
        // returned entities intact.
        cursor.close();

        return dataIdList;

    }


}
