/*
 * Holds runtime settings (server URLs, site and user identifiers, device model and OS version,
 * startup flags and an optional beacon list) and converts them to and from a flat JSON object
 * keyed by the CONFIG_ constants. toJson and readJson use the same key set, so text written by one
 * can be read back by the other, and toString gives a one-line text dump. Defaults come from the
 * field initializers, so a new instance, or one whose JSON parse stops early, carries those
 * values. Instances are mutable and hold no locking.
 */
package com.welbera.indoorcommon.model.configMgr;

import android.os.Build;

import com.welbera.indoorcommon.consts.LMConsts;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMConfig implements Cloneable,Serializable{
	private static final long serialVersionUID = 5663796288961057868L;
	
	/**
	 * Key names shared by toJson and readJson; renaming one changes the JSON format, and text
	 * written under the old name will no longer be read.
	 */
	public static final String CONFIG_PROJECTID = "projectId";

	public static final String CONFIG_MAP_SERVER_URL = "mapServerUrl";
	public static final String CONFIG_BMS_SERVER_URL = "bmsServerUrl";
	public static final String CONFIG_LOG_SERVER_URL = "logServerUrl";
	public static final String CONFIG_USE_ASSETS = "useAssets";
	public static final String CONFIG_SITECD = "siteCd";
	public static final String CONFIG_USERID = "userId";
	public static final String CONFIG_MODEL = "model";
	public static final String CONFIG_VERSION = "version";
	public static final String CONFIG_ENABLECHECKINLOG="enableCheckInLog";
	public static final String CONFIG_FASTINIT="fastInit";
	public static final String CONFIG_BEACON_FROM_LBS="beaconFromLBS";
	public static final String CONFIG_ROOTPATH="rootPath";
	public static final String CONFIG_BEACON_LIST="beaconList";
	public static final String CONFIG_USE_BEACON_LIST="useBeaconList";
	
	/**
	 * Empty strings rather than null are the defaults, so toJson can write every string key even
	 * when no setter was called.
	 */
	private String m_projectID = "";
	private String m_mapServerUrl = "http://203.0.113.10:8083";
	private String m_bmsServerUrl = "http://203.0.113.10:8084";
	private String m_logServerUrl = "";
	private boolean m_useAssets = true;
	private String m_siteCd = LMConsts.SITE_CODE;
	private String m_userId = "";
	/**
	 * Model and OS release are taken from android.os.Build when the object is constructed;
	 * readJson overwrites them with the stored values, so a restored config reports the values
	 * that were saved.
	 */
	private String m_model = Build.MODEL;
	private String m_version = Build.VERSION.RELEASE;
	private boolean m_enableCheckInLog = false;
	private boolean m_fastInit = false;
	private boolean m_beaconFromLBS = false;
	private String m_rootPath = "";
	/**
	 * Starts as an empty list, not null; setBeaconList can replace it with null, which toJson and
	 * toString both handle.
	 */
	private ArrayList<LMBeacon> m_beaconList = new ArrayList<LMBeacon>();
	private boolean m_useBeaconList = false;


	public String getProjectID() {
		return m_projectID;
	}

	public void setProjectID(String projectID) {
		this.m_projectID = projectID;
	}

	public String getMapServerUrl() {
		return m_mapServerUrl;
	}

	public void setMapServerUrl(String url) {
		this.m_mapServerUrl = url;
	}

	public String getBMSServerUrl() {
		return m_bmsServerUrl;
	}

	public void setBMSServerUrl(String url) {
		this.m_bmsServerUrl=url;
	}

	public String getLogServerUrl() {
		return m_logServerUrl;
	}

	public void setLogServerUrl(String url) {
		this.m_logServerUrl = url;
	}

	public boolean getUseAssets() {
		return m_useAssets;
	}

	public void setUseAssets(boolean useAssets) {
		this.m_useAssets = useAssets;
	}

	public String getSiteCd() {
		return m_siteCd;
	}

	public void setSiteCd(String siteCd) {
		this.m_siteCd = siteCd;
	}

	public String getUserId() {
		return m_userId;
	}

	public void setUserId(String userId) {
		this.m_userId = userId;
	}
	
	public String getModel() {
		return m_model;
	}

	public void setModel(String model) {
		this.m_model = model;
	}
	
	public String getVersion() {
		return m_version;
	}

	public void setVersion(String version) {
		this.m_version = version;
	}
	
	public boolean isEnableCheckInLog() {
		return m_enableCheckInLog;
	}

	public void setEnableCheckInLog(boolean enable) {
		this.m_enableCheckInLog = enable;
	}
	
	public boolean isFastInit() {
		return m_fastInit;
	}

	public void setFastInit(boolean fastInit) {
		this.m_fastInit = fastInit;
	}
	
	public boolean isBeaconFromLBS() {
		return m_beaconFromLBS;
	}

	public void setBeaconFromLBS(boolean beaconFromLBS) {
		this.m_beaconFromLBS = beaconFromLBS;
	}
	
	public String getRootPath() {
		return m_rootPath;
	}

	public void setRootPath(String rootPath) {
		this.m_rootPath = rootPath;
	}
	
	/**
	 * Returns the live list, so a caller that adds or removes beacons changes this config and its
	 * next toJson output.
	 */
	public ArrayList<LMBeacon> getBeaconList() {
		return m_beaconList;
	}

	/**
	 * Stores the given reference without copying, so later changes to the caller's list show up
	 * here.
	 */
	public void setBeaconList(ArrayList<LMBeacon> list) {
		this.m_beaconList = list;
	}
	
	public boolean getUseBeaconList() {
		return m_useBeaconList;
	}

	public void setUseBeaconList(boolean isUse) {
		this.m_useBeaconList=isUse;
	}

	/**
	 * Joins every field as name=value after a "++" marker; the beacon list contributes only its
	 * size, or "null", so the dump stays one line however many beacons there are.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		String strPrefix = "++";

		sb.append(strPrefix);
		sb.append(new StringBuilder().append("projectID=").append(m_projectID));
		sb.append(", ");
		sb.append(new StringBuilder().append("mapServerUrl=").append(m_mapServerUrl));
		sb.append(", ");
		sb.append(new StringBuilder().append("bmsServerUrl=").append(m_bmsServerUrl));
		sb.append(", ");
		sb.append(new StringBuilder().append("logServerUrl=").append(m_logServerUrl));
		sb.append(", ");
		sb.append(new StringBuilder().append("useAssets=").append(m_useAssets));
		sb.append(", ");
		sb.append(new StringBuilder().append("siteCd=").append(m_siteCd));
		sb.append(", ");
		sb.append(new StringBuilder().append("userId=").append(m_userId));
		sb.append(", ");
		sb.append(new StringBuilder().append("model=").append(m_model));
		sb.append(", ");
		sb.append(new StringBuilder().append("version=").append(m_version));
		sb.append(", ");
		sb.append(new StringBuilder().append("m_enableCheckInLog=").append(m_enableCheckInLog));
		sb.append(", ");
		sb.append(new StringBuilder().append("m_fastInit=").append(m_fastInit));
		sb.append(", ");
		sb.append(new StringBuilder().append("m_beaconFromLBS=").append(m_beaconFromLBS));
		sb.append(", ");
		sb.append(new StringBuilder().append("m_rootPath=").append(m_rootPath));
		sb.append(", ");
		sb.append(new StringBuilder().append("m_useBeaconList=").append(m_useBeaconList));
		sb.append(", ");
		sb.append(new StringBuilder().append("m_beaconList size=").append(m_beaconList!=null?m_beaconList.size():"null"));

		return sb.toString();
	}

	/**
	 * Writes each scalar field under its CONFIG_ key, then the beacons as an array of each one's
	 * toJsonObject result. A JSONException is printed and swallowed, so the text returned holds
	 * whatever was put before the failure.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key instead of storing it, so a string
			// field set to null is left out, and readJson then stops at that key.
			json.put(CONFIG_PROJECTID, m_projectID); // 项目ID 
			json.put(CONFIG_MAP_SERVER_URL, m_mapServerUrl); // 地图服务器地址 
			json.put(CONFIG_BMS_SERVER_URL, m_bmsServerUrl); // BMS服务器地址 
			json.put(CONFIG_LOG_SERVER_URL, m_logServerUrl); // LOG服务器地址
			json.put(CONFIG_USE_ASSETS, m_useAssets); // 是否使用Assets 
			json.put(CONFIG_SITECD, m_siteCd); 
			json.put(CONFIG_USERID, m_userId); 
			json.put(CONFIG_MODEL, m_model); 
			json.put(CONFIG_VERSION, m_version); 
			json.put(CONFIG_ENABLECHECKINLOG, m_enableCheckInLog); 
			json.put(CONFIG_FASTINIT, m_fastInit); 
			json.put(CONFIG_BEACON_FROM_LBS, m_beaconFromLBS); 
			json.put(CONFIG_ROOTPATH, m_rootPath); 
			json.put(CONFIG_USE_BEACON_LIST, m_useBeaconList); 
			// A null list leaves the beaconList key out entirely; an empty list writes an empty
			// array.
			if(m_beaconList!=null) {
				JSONArray array = new JSONArray();
				for(LMBeacon beacon : m_beaconList) {
					array.put(beacon.toJsonObject());
				}
				json.put(CONFIG_BEACON_LIST, array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Starts from a default config and overwrites fields in the fixed order below. getString and
	 * getBoolean throw on a missing or unconvertible key, which ends the sequence: fields after
	 * that key keep their defaults and the partly filled config is still returned. Text that is
	 * not valid JSON returns an all-default config.
	 */
	public static LMConfig readJson(String strJson) {
		LMConfig config = new LMConfig();
		try {
			JSONObject json = new JSONObject(strJson);
			config.setProjectID(json.getString(CONFIG_PROJECTID)); // 项目ID 
			config.setMapServerUrl(json.getString(CONFIG_MAP_SERVER_URL)); // 地图服务器地址 
			config.setBMSServerUrl(json.getString(CONFIG_BMS_SERVER_URL)); // BMS服务器地址 
			config.setLogServerUrl(json.getString(CONFIG_LOG_SERVER_URL)); // LOG服务器地址 
			config.setUseAssets(json.getBoolean(CONFIG_USE_ASSETS)); // 是否使用Assets 
			config.setSiteCd(json.getString(CONFIG_SITECD)); 
			config.setUserId(json.getString(CONFIG_USERID)); 
			config.setModel(json.getString(CONFIG_MODEL)); 
			config.setVersion(json.getString(CONFIG_VERSION)); 
			config.setEnableCheckInLog(json.getBoolean(CONFIG_ENABLECHECKINLOG)); 
			config.setFastInit(json.getBoolean(CONFIG_FASTINIT)); 
			config.setBeaconFromLBS(json.getBoolean(CONFIG_BEACON_FROM_LBS)); 
			config.setRootPath(json.getString(CONFIG_ROOTPATH)); 
			config.setUseBeaconList(json.getBoolean(CONFIG_USE_BEACON_LIST)); 
			// Beacons are replaced only when the key exists and the array is non-empty, so an
			// absent key and an empty array both leave the default empty list. Each element is
			// turned back into text and parsed by LMBeacon.readJson.
			if(json.has(CONFIG_BEACON_LIST)) {
				JSONArray array = json.getJSONArray(CONFIG_BEACON_LIST);
				if(array.length()>0) {
					ArrayList<LMBeacon> beaconList = new ArrayList<LMBeacon>();
					for(int i=0;i<array.length();i++) {
						beaconList.add(LMBeacon.readJson(array.getJSONObject(i).toString()));
					}
					config.setBeaconList(beaconList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return config;
	}
	
}
