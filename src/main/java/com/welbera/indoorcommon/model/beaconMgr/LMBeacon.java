/*
 * A mutable record of one beacon. It holds signal readings (current RSSI, average, minimum,
 * maximum and a history list), a position (x, y, z, floor ID and space), distance values, filter
 * and check-in flags, and identifying strings such as major, minor, UUID and POI ID. The
 * three-argument constructor stores an RSSI and timestamp and splits the scanned name into a short
 * name and an address; every other field is set through plain setters. toJson and toJsonObject
 * write the same keys, taken from the BEACON_ constants, and readJson reads that JSON back into a
 * new instance, so the three must change together. clone copies every field into a new instance
 * but duplicates only the RSSI list.
 */
package com.welbera.indoorcommon.model.beaconMgr;

import android.text.TextUtils;

import com.welbera.indoorcommon.consts.LMConsts;
import com.welbera.indoorcommon.model.positionMgr.LMPositionSpace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloneable lets clone call super.clone() without CloneNotSupportedException being thrown.
 * Serializable allows Java serialization alongside the JSON form.
 */
public class LMBeacon implements Cloneable, Serializable {
    /**
     * Changing this number makes Java serialization reject streams written with the old value,
     * throwing InvalidClassException.
     */
    private static final long serialVersionUID = 6179840379598372699L;

    /**
     * JSON keys shared by toJson, toJsonObject and readJson. Renaming one makes readJson miss that
     * key in JSON written earlier, so the field falls back to its default. Constant names such as
     * BEACON_RSSILSIT and BEACON_POSITIONACCRACY are used as they stand; only their string values
     * appear in the JSON.
     */
    public static final String BEACON_NAME = "name";
    public static final String BEACON_RSSI = "rssi";
    public static final String BEACON_AVG = "avg";
    public static final String BEACON_MIN = "min";
    public static final String BEACON_MAX = "max";
    public static final String BEACON_RSSILSIT = "rssiList";
    public static final String BEACON_POSX = "x";
    public static final String BEACON_POSY = "y";
    public static final String BEACON_POSZ = "z";
    public static final String BEACON_FLOORID = "floorID";
    public static final String BEACON_SPACE = "space";
    public static final String BEACON_TIMESTAMP = "timeStamp";
    public static final String BEACON_CHECKFILTER = "checkFilter";
    public static final String BEACON_FILTERREASON = "filterReason";
    public static final String BEACON_SOLVED = "solved";
    public static final String BEACON_ADDRESS = "address";
    public static final String BEACON_POIID = "poiID";
    public static final String BEACON_DISTANCE = "distance";
    public static final String BEACON_DISTANCE_AVG = "distanceAvg";
    public static final String BEACON_DISTANCELIST = "distanceList";
    public static final String BEACON_TXPOWER = "txPower";
    public static final String BEACON_CHECKIN = "checkIn";
    public static final String BEACON_SCENEID = "sceneId";
    public static final String BEACON_NAVIGATION = "navigation";
    public static final String BEACON_RELATIONLIST = "relationList";
    public static final String BEACON_CHECKINTIME = "checkInTime";
    public static final String BEACON_POSITIONACCRACY = "positionAccuracy";
    public static final String BEACON_ACTIVERANGE = "activeRange";
    public static final String BEACON_MAJOR = "major";
    public static final String BEACON_MINOR = "minor";
    public static final String BEACON_UUID = "uuid";
    public static final String BEACON_TAG = "tag";
    public static final String BEACON_STATUS = "status";
    public static final String BEACON_CANDIDATE = "candidate";

    /**
     * Transmit power every new beacon starts with; readJson keeps it when the txPower key is
     * absent.
     */
    private static final int DEFAULT_TXPOWER = -70;
    /**
     * Name and address stay empty when the constructor gets a null or empty name. For a name
     * without one of the two recognised prefixes, only the name is filled.
     */
    private String m_strName = "";
    private String m_macAddress = "";
    /**
     * The constructor's int RSSI is widened into this double; readJson and setRSSI may store a
     * fractional value.
     */
    private double m_dRSSI = 0;
    private double m_dAvg = 0;
    private double m_dMin = 0;
    private double m_dMax = 0;
    /**
     * Live history list: getRSSIList returns this object itself and setRSSIList stores the
     * caller's list, so changes made on either side are shared.
     */
    private ArrayList<Double> m_alRSSI = new ArrayList<Double>();

    /**
     * Coordinates start at LMConsts.DOUBLE_MIN_VALUE rather than 0, and readJson keeps that value
     * when a coordinate key is absent.
     */
    private double m_dX = LMConsts.DOUBLE_MIN_VALUE;
    private double m_dY = LMConsts.DOUBLE_MIN_VALUE;
    private double m_dZ = LMConsts.DOUBLE_MIN_VALUE;
    private String m_strFloorID = "";
    /**
     * Starts at SPACE_NONE; readJson falls back to the text form of this default when the space
     * key is absent.
     */
    private LMPositionSpace m_space = LMPositionSpace.SPACE_NONE;

    /**
     * Set by the three-argument constructor; stays 0 for the no-argument constructor until
     * setTimeStamp or readJson changes it.
     */
    private long m_lTimestamp = 0;

    private boolean m_bFilter = false;
    private String m_strFilterReason = "";
    private boolean m_bSolved = false;
    private String m_strPoiID = "";

    /**
     * These two have package access rather than private, so classes in the same package can read
     * and write them without the setters.
     */
    double m_distance = 0;
    double m_distanceAvg = 0;
    /**
     * Shared by reference through its getter and setter, like the RSSI list. Unlike that list, it
     * is also the same object in a beacon and its clone.
     */
    private ArrayList<Double> m_alDistance = new ArrayList<Double>();

    private int m_nTxPower = DEFAULT_TXPOWER;
    /**
     * Check-in and navigation are kept as strings starting as "N" and "Y". They are written to and
     * read from JSON as text, and no code here checks the value.
     */
    private String m_strCheckIn = "N";

    private String m_sceneId = "";
    private String m_navigation = "Y";

    /**
     * Shared by reference like the other lists and, as with the distance list, the same object in
     * a clone.
     */
    private ArrayList<String> m_alRelationBeacon = new ArrayList<String>();

    private int m_checkInTime = 0;

    private int m_positionAccuracy = 0;

    private float m_activeRange = 0.0f;

    private String m_major = "";
    private String m_minor = "";
    private String m_uuid = "";

    private String m_tag = "";

    private String m_status = "";

    private boolean m_bCheckInCandidate = false;

    public String getName() {
        return m_strName;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    /**
     * Empty unless the constructor parsed a prefixed name, setMacAddress was called, or readJson
     * found an address key.
     */
    public String getMacAddress() {
        return this.m_macAddress;
    }

    public void setMacAddress(String address) {
        this.m_macAddress = address;
    }

    public double getRSSI() {
        return m_dRSSI;
    }

    public void setRSSI(double dRSSI) {
        m_dRSSI = dRSSI;
    }

    public double getAvg() {
        return m_dAvg;
    }

    public void setAvg(double avg) {
        m_dAvg = avg;
    }

    public double getMin() {
        return m_dMin;
    }

    public void setMin(double dMin) {
        m_dMin = dMin;
    }

    public double getMax() {
        return m_dMax;
    }

    public void setMax(double dMax) {
        m_dMax = dMax;
    }

    public ArrayList<Double> getRSSIList() {
        return m_alRSSI;
    }

    /**
     * Stores the given reference as is. If it is null, toJson and toJsonObject write an empty
     * array, while clone throws NullPointerException on m_alRSSI.clone().
     */
    public void setRSSIList(ArrayList<Double> alRSSI) {
        m_alRSSI = alRSSI;
    }

    public long getTimeStamp() {
        return m_lTimestamp;
    }

    public void setTimeStamp(long lTimestamp) {
        m_lTimestamp = lTimestamp;
    }

    public double getX() {
        return m_dX;
    }

    public void setX(double dX) {
        m_dX = dX;
    }

    public double getY() {
        return m_dY;
    }

    public void setY(double dY) {
        m_dY = dY;
    }

    public double getZ() {
        return m_dZ;
    }

    public void setZ(double dZ) {
        m_dZ = dZ;
    }

    public void setXYZ(double dX, double dY, double dZ) {
        this.m_dX = dX;
        this.m_dY = dY;
        this.m_dZ = dZ;
    }

    public void setFloorID(String strFloorID) {
        m_strFloorID = strFloorID;
    }

    public String getFloorID() {
        return m_strFloorID;
    }

    public void setSpace(LMPositionSpace space) {
        m_space = space;
    }

    public LMPositionSpace getSpace() {
        return m_space;
    }

    public void setFilter(boolean bFilter) {
        m_bFilter = bFilter;
    }

    public boolean isFilter() {
        return m_bFilter;
    }

    public void setFilterReason(String strFilterReason) {
        m_strFilterReason = strFilterReason;
    }

    public String getFilterReason() {
        return m_strFilterReason;
    }

    public void setSolved(boolean solved) {
        m_bSolved = solved;
    }

    public boolean getSolved() {
        return m_bSolved;
    }

    public void setPoiID(String strPoiID) {
        m_strPoiID = strPoiID;
    }

    public String getPoiID() {
        return m_strPoiID;
    }


    public double getDistance() {
        return m_distance;
    }

    public void setDistance(double distance) {
        m_distance = distance;
    }

    public double getDistanceAvg() {
        return m_distanceAvg;
    }

    public void setDistanceAvg(double distanceAvg) {
        this.m_distanceAvg = distanceAvg;
    }

    public ArrayList<Double> getDistanceList() {
        return this.m_alDistance;
    }

    public void setDistanceList(ArrayList<Double> alDistance) {
        this.m_alDistance = alDistance;
    }

    public int getTxPower() {
        return m_nTxPower;
    }

    public void setTxPower(int txPower) {
        m_nTxPower = txPower;
    }

    public String getCheckIn() {
        return m_strCheckIn;
    }

    public void setCheckIn(String strCheckIn) {
        m_strCheckIn = strCheckIn;
    }

    public String getSceneId() {
        return m_sceneId;
    }

    public void setSceneId(String sceneId) {
        m_sceneId = sceneId;
    }

    public String getNavigation() {
        return m_navigation;
    }

    public void setNavigation(String navigation) {
        m_navigation = navigation;
    }

    public ArrayList<String> getRelationBeaconList() {
        return m_alRelationBeacon;
    }

    public void setRelationBeaconList(ArrayList<String> alRelationBeacon) {
        m_alRelationBeacon = alRelationBeacon;
    }

    public int getCheckInTime() {
        return m_checkInTime;
    }

    public void setCheckInTime(int checkInTime) {
        m_checkInTime = checkInTime;
    }

    public int getPositionAccuracy() {
        return m_positionAccuracy;
    }

    public void setPositionAccuracy(int positionAccuracy) {
        m_positionAccuracy = positionAccuracy;
    }

    public float getActiveRange() {
        return m_activeRange;
    }

    public void setActiveRange(float activeRange) {
        m_activeRange = activeRange;
    }

    public String getMajor() {
        return m_major;
    }

    public void setMajor(String major) {
        m_major = major;
    }

    public String getMinor() {
        return m_minor;
    }

    public void setMinor(String minor) {
        m_minor = minor;
    }

    public String getUuid() {
        return m_uuid;
    }

    public void setUuid(String uuid) {
        m_uuid = uuid;
    }

    public String getTag() {
        return m_tag;
    }

    public void setTag(String tag) {
        m_tag = tag;
    }

    public String getStatus() {
        return m_status;
    }

    public void setStatus(String status) {
        m_status = status;
    }

    public boolean isCheckInCandidate() {
        return m_bCheckInCandidate;
    }

    public void setCheckInCandidate(boolean candidate) {
        m_bCheckInCandidate = candidate;
    }

    /**
     * The RSSI and timestamp are always stored; only a non-empty name is parsed, by setBeaconInfo.
     */
    public LMBeacon(String strName, int rssi, long lTimeStamp) {
        setBeaconInfo(strName, rssi, lTimeStamp);
    }

    /**
     * Leaves every field at its declared default. readJson starts from such an instance and uses
     * its getters as fallbacks.
     */
    public LMBeacon() {
    }

    /**
     * Upper-cases with Locale.US so that the prefix tests and the stored text do not depend on the
     * device locale.
     */
    private void setBeaconInfo(String strName, int nRSSI, long lTimeStamp) {
        this.m_dRSSI = nRSSI;
        m_lTimestamp = lTimeStamp;
        if (!TextUtils.isEmpty(strName)) {
            strName = strName.toUpperCase(Locale.US);
            // For a name starting with BNP, the last four characters become the name and
            // everything from index 6 on becomes the address. With "BNP-0A1B2C3D" (length 12) the
            // name is "2C3D" and the address "1B2C3D", so the two overlap. A name shorter than six
            // characters throws StringIndexOutOfBoundsException.
            if (strName.startsWith("BNP")) {
                m_strName = strName.substring(strName.length() - 4);
                m_macAddress = strName.substring(6);
            } else if (strName.startsWith("DIO")) {
                this.m_strName = strName.substring(strName.length() - 8, strName.length() - 4);
                this.m_macAddress = strName.substring(4, strName.length() - 4);
            } else {
                // Any other non-empty name is kept whole, upper-cased, and the address stays
                // empty.
                this.m_strName = strName;
            }
        }
    }

    @Override
    public LMBeacon clone() throws CloneNotSupportedException {
        // super.clone() already copies every field, by value or by reference. The setter calls
        // below assign the same values again, and only the RSSI list line changes anything.
        LMBeacon beacon = (LMBeacon) super.clone();
        beacon.setName(this.m_strName);
        beacon.setPoiID(this.m_strPoiID);
        beacon.setMacAddress(this.m_macAddress);
        beacon.setRSSI(this.m_dRSSI);
        beacon.setAvg(this.m_dAvg);
        beacon.setMin(this.m_dMin);
        beacon.setMax(this.m_dMax);
        // ArrayList.clone copies the element references. Since Double values are immutable, the
        // clone's RSSI history can be changed without affecting this beacon.
        beacon.setRSSIList((ArrayList<Double>)(m_alRSSI.clone()));
        beacon.setX(this.m_dX);
        beacon.setY(this.m_dY);
        beacon.setZ(this.m_dZ);
        beacon.setFloorID(this.m_strFloorID);
        beacon.setSpace(this.m_space);
        beacon.setTimeStamp(this.m_lTimestamp);
        beacon.setFilter(this.m_bFilter);
        beacon.setFilterReason(this.m_strFilterReason);
        beacon.setSolved(this.m_bSolved);
        beacon.setDistance(this.m_distance);
        beacon.setDistanceAvg(this.m_distanceAvg);
        // The distance list and, further down, the relation list are passed as the same objects.
        // Adding to either beacon's list therefore shows in the other.
        beacon.setDistanceList(this.m_alDistance);
        beacon.setTxPower(this.m_nTxPower);
        beacon.setCheckIn(this.m_strCheckIn);
        beacon.setSceneId(this.m_sceneId);
        beacon.setNavigation(this.m_navigation);
        beacon.setRelationBeaconList(this.m_alRelationBeacon);
        beacon.setCheckInTime(this.m_checkInTime);
        beacon.setPositionAccuracy(this.m_positionAccuracy);
        beacon.setActiveRange(this.m_activeRange);
        beacon.setMajor(this.m_major);
        beacon.setMinor(this.m_minor);
        beacon.setUuid(this.m_uuid);
        beacon.setTag(this.m_tag);
        beacon.setStatus(this.m_status);
        beacon.setCheckInCandidate(this.m_bCheckInCandidate);

        return beacon;
    }

    @Override
    public String toString() {
        // Output begins with "++" and lists every field as key=value separated by ", ". Lists
        // print through ArrayList.toString, e.g. rssi_list=[-60.0, -62.0].
        StringBuilder sb = new StringBuilder();
        sb.append("++");
        sb.append("name=" + m_strName).append(", ");
        sb.append("poiID=" + m_strPoiID).append(", ");
        sb.append("macAddress=" + m_macAddress).append(", ");
        sb.append("rssi=" + m_dRSSI).append(", ");
        sb.append("avg=" + m_dAvg).append(", ");
        sb.append("min=" + m_dMin).append(", ");
        sb.append("max=" + m_dMax).append(", ");
        sb.append("rssi_list=" + m_alRSSI).append(", ");

        sb.append("x=" + m_dX).append(", ");
        sb.append("y=" + m_dY).append(", ");
        sb.append("z=" + m_dZ).append(", ");
        sb.append("floorID=" + m_strFloorID).append(", ");
        // Throws NullPointerException if setSpace was given null.
        sb.append("space=" + m_space.name()).append(", ");

        sb.append("filter=" + m_bFilter).append(", ");
        sb.append("filterReason=" + m_strFilterReason).append(", ");
        sb.append("solved=" + m_bSolved).append(", ");

        sb.append("distance=" + m_distance).append(", ");
        sb.append("distanceAvg=" + m_distanceAvg).append(", ");
        sb.append("distance_list=" + m_alDistance).append(", ");

        sb.append("txPower=" + m_nTxPower).append(", ");

        sb.append("checkIn=" + m_strCheckIn).append(", ");

        sb.append("sceneId=" + m_sceneId).append(", ");

        sb.append("navigation=" + m_navigation).append(", ");

        sb.append("relation_list=" + m_alRelationBeacon).append(", ");

        sb.append("checkInTime=" + m_checkInTime).append(", ");

        sb.append("positionAccuracy=" + m_positionAccuracy).append(", ");

        sb.append("activeRange=" + m_activeRange).append(", ");
        sb.append("major=" + m_major).append(", ");
        sb.append("minor=" + m_minor).append(", ");
        sb.append("uuid=" + m_uuid).append(", ");

        sb.append("tag=" + m_tag).append(", ");

        sb.append("status=" + m_status).append(", ");

        sb.append("checkInCandidate=" + m_bCheckInCandidate);
        return sb.toString();
    }

    /**
     * Writes the same keys and values as toJsonObject and returns the text. A JSONException stops
     * filling at the key that caused it and is printed, so the returned text may lack every later
     * key. On Android, put throws for a NaN or infinite double, so such a coordinate, RSSI or
     * distance cuts the output there. A null string field is left out, because put with a null
     * value removes the key; readJson then uses its default.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(BEACON_TIMESTAMP, m_lTimestamp);
            json.put(BEACON_ADDRESS, m_macAddress);

            json.put(BEACON_POSX, m_dX);
            json.put(BEACON_POSY, m_dY);
            json.put(BEACON_POSZ, m_dZ);
            json.put(BEACON_FLOORID, m_strFloorID);

            json.put(BEACON_AVG, m_dAvg );
            json.put(BEACON_MAX, m_dMax);
            json.put(BEACON_MIN, m_dMin);

            json.put(BEACON_NAME, m_strName);
            json.put(BEACON_RSSI, m_dRSSI);
            json.put(BEACON_SPACE, LMPositionSpace.getPositionSpace2String(m_space));
            json.put(BEACON_CHECKFILTER, m_bFilter);
            json.put(BEACON_FILTERREASON, m_strFilterReason);
            json.put(BEACON_SOLVED, m_bSolved);
            json.put(BEACON_POIID, m_strPoiID);
            json.put(BEACON_DISTANCE, m_distance);
            json.put(BEACON_DISTANCE_AVG, m_distanceAvg);

            json.put(BEACON_TXPOWER, m_nTxPower);

            json.put(BEACON_CHECKIN, m_strCheckIn);

            json.put(BEACON_SCENEID, m_sceneId);

            json.put(BEACON_NAVIGATION, m_navigation);

            json.put(BEACON_CHECKINTIME, m_checkInTime);

            json.put(BEACON_POSITIONACCRACY, m_positionAccuracy);

            json.put(BEACON_ACTIVERANGE, m_activeRange);
            json.put(BEACON_MAJOR, m_major);
            json.put(BEACON_MINOR, m_minor);
            json.put(BEACON_UUID, m_uuid);

            json.put(BEACON_TAG, m_tag);

            json.put(BEACON_STATUS, m_status);

            json.put(BEACON_CANDIDATE, m_bCheckInCandidate);

            // A null relation list is written as an empty array rather than left out.
            ArrayList<String> alRelation = new ArrayList<String>();
            if (m_alRelationBeacon != null) {
                for (int i = 0; i < m_alRelationBeacon.size(); i++) {
                    String name = m_alRelationBeacon.get(i);
                    alRelation.add(name);
                }
            }
            json.put(BEACON_RELATIONLIST, new JSONArray(alRelation));

            {
                ArrayList<Double> alTemp = new ArrayList<Double>();
                if (m_alRSSI != null) {
                    for (int i = 0; i < m_alRSSI.size(); i++) {
                        // Unboxing throws NullPointerException for a null element. Since only
                        // JSONException is caught, that exception reaches the caller.
                        double rssi = m_alRSSI.get(i);
                        alTemp.add(rssi);
                    }
                }
                json.put(BEACON_RSSILSIT, new JSONArray(alTemp));
            }

            {
                ArrayList<Double> alDistance = new ArrayList<Double>();
                if (m_alDistance != null) {
                    for (int i = 0; i < m_alDistance.size(); i++) {
                        double distance = m_alDistance.get(i);
                        alDistance.add(distance);
                    }
                }
                json.put(BEACON_DISTANCELIST, new JSONArray(alDistance));
            }

        } catch(JSONException e) {
            e.printStackTrace();
        }
        // Serializes whatever was filled, even after a caught JSONException.
        return json.toString();
    }

    /**
     * Builds a beacon from JSON written by toJson or toJsonObject. A scalar key that is missing or
     * has a value of another type, as in JSON of an older version, leaves only its own field at the
     * default. The three lists are optional.
     */
    public static LMBeacon readJson(String strJson) {
        // Starts from a default beacon so that each opt call can use the current getter value as
        // its fallback.
        LMBeacon beacon = new LMBeacon();
        try {
            // Malformed text throws JSONException here, and the catch returns a beacon with every
            // field at its default.
            JSONObject json = new JSONObject(strJson);
            // optString also accepts a number and returns its text. Any fraction is cut off, so
            // "1500.7" becomes 1500, and an empty or missing value becomes 0. Other non-numeric text throws
            // NumberFormatException, which is not caught here.
            String timestamp = json.optString(BEACON_TIMESTAMP);
            if (timestamp.contains(".")) {
                timestamp = timestamp.substring(0, timestamp.indexOf("."));
            }
            beacon.setTimeStamp(Long.valueOf(TextUtils.isEmpty(timestamp) ? "0" : timestamp));
            // Address and name are set directly, without the constructor's prefix parsing, so
            // values written by toJson read back exactly as stored.
            beacon.setMacAddress(json.optString(BEACON_ADDRESS, beacon.getMacAddress()));
            beacon.setX(json.optDouble(BEACON_POSX, beacon.getX()));
            beacon.setY(json.optDouble(BEACON_POSY, beacon.getY()));
            beacon.setZ(json.optDouble(BEACON_POSZ, beacon.getZ()));
            beacon.setFloorID(json.optString(BEACON_FLOORID, beacon.getFloorID()));
            beacon.setAvg(json.optDouble(BEACON_AVG, beacon.getAvg()));
            beacon.setMax(json.optDouble(BEACON_MAX, beacon.getMax()));
            beacon.setMin(json.optDouble(BEACON_MIN, beacon.getMin()));
            beacon.setName(json.optString(BEACON_NAME, beacon.getName()));
            beacon.setRSSI(json.optDouble(BEACON_RSSI, beacon.getRSSI()));
            beacon.setFilter(json.optBoolean(BEACON_CHECKFILTER, beacon.isFilter()));
            beacon.setFilterReason(json.optString(BEACON_FILTERREASON, beacon.getFilterReason()));
            beacon.setSolved(json.optBoolean(BEACON_SOLVED, beacon.getSolved()));
            beacon.setPoiID(json.optString(BEACON_POIID, beacon.getPoiID()));
            beacon.setDistance(json.optDouble(BEACON_DISTANCE, beacon.getDistance()));
            beacon.setDistanceAvg(json.optDouble(BEACON_DISTANCE_AVG, beacon.getDistanceAvg()));
            // optInt truncates a fractional number, so a txPower of -70.9 reads as -70.
            beacon.setTxPower(json.optInt(BEACON_TXPOWER, beacon.getTxPower()));
            beacon.setCheckIn(json.optString(BEACON_CHECKIN, beacon.getCheckIn()));
            beacon.setSceneId(json.optString(BEACON_SCENEID, beacon.getSceneId()));
            beacon.setNavigation(json.optString(BEACON_NAVIGATION, beacon.getNavigation()));
            beacon.setCheckInTime(json.optInt(BEACON_CHECKINTIME, beacon.getCheckInTime()));
            beacon.setPositionAccuracy(json.optInt(BEACON_POSITIONACCRACY, beacon.getPositionAccuracy()));
            // The float is widened for the fallback and narrowed back. For example, 0.1f is
            // written as 0.10000000149011612 and is cast back to 0.1f on reading.
            beacon.setActiveRange((float) json.optDouble(BEACON_ACTIVERANGE, beacon.getActiveRange()));
            beacon.setMajor(json.optString(BEACON_MAJOR, beacon.getMajor()));
            beacon.setMinor(json.optString(BEACON_MINOR, beacon.getMinor()));
            beacon.setUuid(json.optString(BEACON_UUID, beacon.getUuid()));
            beacon.setTag(json.optString(BEACON_TAG, beacon.getTag()));
            beacon.setStatus(json.optString(BEACON_STATUS, beacon.getStatus()));
            beacon.setCheckInCandidate(json.optBoolean(BEACON_CANDIDATE, beacon.isCheckInCandidate()));

            // When a list key is absent, the beacon keeps the empty list from its field
            // initializer. A key that is present but not an array throws JSONException and leaves
            // every later field unread.
            if (json.has(BEACON_RELATIONLIST)) {
                ArrayList<String> alRelation = new ArrayList<String>();
                JSONArray relationArray = json.getJSONArray(BEACON_RELATIONLIST);
                for (int i = 0; i < relationArray.length(); i++) {
                    alRelation.add(relationArray.getString(i));
                }
                beacon.setRelationBeaconList(alRelation);
            }

            if (json.has(BEACON_RSSILSIT)) {
                ArrayList<Double> alRssi = new ArrayList<Double>();
                JSONArray rssiArray = json.getJSONArray(BEACON_RSSILSIT);
                for (int i = 0; i < rssiArray.length(); i++) {
                    // getDouble also accepts numeric text, so "-61" is read as -61.0; text that is
                    // not a number throws JSONException.
                    alRssi.add(rssiArray.getDouble(i));
                }
                beacon.setRSSIList(alRssi);
            }

            if (json.has(BEACON_DISTANCELIST)) {
                ArrayList<Double> alDistance = new ArrayList<Double>();
                JSONArray distanceArray = json.getJSONArray(BEACON_DISTANCELIST);
                for (int i = 0; i < distanceArray.length(); i++) {
                    alDistance.add(distanceArray.getDouble(i));
                }
                beacon.setDistanceList(alDistance);
            }

            // Space is read last, so a failure in the lists leaves it at SPACE_NONE.
            String strSpace = json.optString(BEACON_SPACE, LMPositionSpace.getPositionSpace2String(beacon.getSpace()));
            LMPositionSpace space = LMPositionSpace.getPositionSpaceType(strSpace);
            beacon.setSpace(space);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A beacon is returned even after a failure, so the return value alone does not show
        // whether the JSON was fully read.
        return beacon;
    }

    /**
     * Same content as toJson, but returns the JSONObject itself, which a caller can add to a
     * larger document without parsing text; a caught JSONException likewise leaves later keys out.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(BEACON_TIMESTAMP, m_lTimestamp);
            json.put(BEACON_ADDRESS, m_macAddress);

            json.put(BEACON_POSX, m_dX);
            json.put(BEACON_POSY, m_dY);
            json.put(BEACON_POSZ, m_dZ);
            json.put(BEACON_FLOORID, m_strFloorID);

            json.put(BEACON_AVG, m_dAvg );
            json.put(BEACON_MAX, m_dMax);
            json.put(BEACON_MIN, m_dMin);

            json.put(BEACON_NAME, m_strName);
            json.put(BEACON_RSSI, m_dRSSI);
            json.put(BEACON_SPACE, LMPositionSpace.getPositionSpace2String(m_space));
            json.put(BEACON_CHECKFILTER, m_bFilter);
            json.put(BEACON_FILTERREASON, m_strFilterReason);
            json.put(BEACON_SOLVED, m_bSolved);
            json.put(BEACON_POIID, m_strPoiID);
            json.put(BEACON_DISTANCE, m_distance);
            json.put(BEACON_DISTANCE_AVG, m_distanceAvg);

            json.put(BEACON_TXPOWER, m_nTxPower);

            json.put(BEACON_CHECKIN, m_strCheckIn);

            json.put(BEACON_SCENEID, m_sceneId);

            json.put(BEACON_NAVIGATION, m_navigation);

            json.put(BEACON_CHECKINTIME, m_checkInTime);

            json.put(BEACON_POSITIONACCRACY, m_positionAccuracy);

            json.put(BEACON_ACTIVERANGE, m_activeRange);
            json.put(BEACON_MAJOR, m_major);
            json.put(BEACON_MINOR, m_minor);
            json.put(BEACON_UUID, m_uuid);

            json.put(BEACON_TAG, m_tag);

            json.put(BEACON_STATUS, m_status);

            json.put(BEACON_CANDIDATE, m_bCheckInCandidate);

            ArrayList<String> alRelation = new ArrayList<String>();
            if (m_alRelationBeacon != null) {
                for (int i = 0; i < m_alRelationBeacon.size(); i++) {
                    String name = m_alRelationBeacon.get(i);
                    alRelation.add(name);
                }
            }
            json.put(BEACON_RELATIONLIST, new JSONArray(alRelation));

            {
                ArrayList<Double> alTemp = new ArrayList<Double>();
                if (m_alRSSI != null) {
                    for (int i = 0; i < m_alRSSI.size(); i++) {
                        double rssi = m_alRSSI.get(i);
                        alTemp.add(rssi);
                    }
                }
                json.put(BEACON_RSSILSIT, new JSONArray(alTemp));
            }

            {
                ArrayList<Double> alDistance = new ArrayList<Double>();
                if (m_alDistance != null) {
                    for (int i = 0; i < m_alDistance.size(); i++) {
                        double distance = m_alDistance.get(i);
                        alDistance.add(distance);
                    }
                }
                json.put(BEACON_DISTANCELIST, new JSONArray(alDistance));
            }

        } catch(JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
