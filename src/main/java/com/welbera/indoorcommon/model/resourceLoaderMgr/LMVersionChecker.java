/*
 * Keeps per-project resource versions and the beacon-list update date in shared preferences, and
 * compares server versions against them. checkVersion sets download flags on an LMResourceList,
 * which LMResourceLoader.downloadResource then acts on. The update methods are called after a
 * successful download, so the next comparison matches and the file is not fetched again. Keys are
 * the project ID followed by a fixed suffix with no separator, e.g. "P1version_topology".
 */
package com.welbera.indoorcommon.model.resourceLoaderMgr;

import android.content.Context;
import android.text.TextUtils;

import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.model.LMResourceLoaderMgr;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.indoorcommon.utils.LMUtilFile;

/**
 * 실내 지도 리소스 버전 관리를 담당한다.
 */
public class LMVersionChecker {

    /**
     * Suffixes appended to the project ID to form preference keys; the JSON beacon list is tracked
     * by update date, while the XML list is tracked by version.
     */
    private static final String VERSION_TOPOLOGY   = "version_topology";
    private static final String VERSION_BEACON_LIST = "version_beaconList";
    private static final String VERSION_RELATION_LIST = "version_relationList";
    private static final String UPDATE_DATE_BEACON_LIST = "update_date_beaconlist";

    //=====================================================
    //
    //               Public Methods
    //
    //=====================================================

    /**
     * 초기화를 수행한다.
     */
    public void init() {
        LMLog.verbose(">> LMVersionChecker::init()");

    }

    public void quit() {
        LMLog.verbose(">> LMVersionChecker::quit()");
    }

    /**
     * 다운로드 받은 리소스 목록과 로컬 리소스의 버전을 비교한다.
     * @param resourceList 다운로드 받은 리소스 목록
     */
    public void checkVersion(LMResourceList resourceList) {
        LMLog.verbose(">> LMVersionChecker::checkVersion()");

        //----------------------------------------
        // 변수 및 멤버
        //----------------------------------------
        Context context = LMConfigMgr.getInstance().getContext();
        // Both values come from the shared LMConfigMgr, so they reflect the current project
        // configuration.
        String projectID = LMConfigMgr.getInstance().getConfig().getProjectID();

        //----------------------------------------
        // 버전 비교
        //----------------------------------------
        // 서버 버전 (topology)
        String strServerTopologyVersion = resourceList.getTopologyVersion();
        // 로컬 버전 (topology)
        String strLocalTopologyVersion = LMUtilFile.readSharedPreference(context, projectID + VERSION_TOPOLOGY);
        LMLog.verbose("++ topology : server = " + strServerTopologyVersion + " local = " + strLocalTopologyVersion);

        // Only a non-empty server version that differs from the stored one sets the flag; server
        // "3" against local "2" flags a download, while an empty server version never does.
        if(!TextUtils.isEmpty(strServerTopologyVersion)) {
            if(!strServerTopologyVersion.equals(strLocalTopologyVersion)) {
                // The flag is only ever set to true here, never cleared.
                resourceList.setDownloadTopology(true);
            }
        }

        // Beacon versions are compared only when beacons come from LBS; otherwise the JSON list is
        // tracked through UPDATE_DATE_BEACON_LIST.
        if(LMConfigMgr.getInstance().getConfig().isBeaconFromLBS()) {
            // 서버 버전 (beacon list)
            String strServerBeaconListVersion = resourceList.getBeaconListVersion();
            // 로컬 버전 (beacon list)
            String strLocalBeaconListVersion = LMUtilFile.readSharedPreference(context, projectID + VERSION_BEACON_LIST);
            LMLog.verbose("++ beacon list : server = " + strServerBeaconListVersion + " local = " + strLocalBeaconListVersion);

            if (!TextUtils.isEmpty(strServerBeaconListVersion)) {
                if (!strServerBeaconListVersion.equals(strLocalBeaconListVersion)) {
                    resourceList.setDownloadBeaconList(true);
                }
            }
        }
    }

    public String readBeaconListUpdateDate(Context context, String projectID) {
        // The key is <projectID>update_date_beaconlist, written by updateBeaconListUpdateDate.
        return LMUtilFile.readSharedPreference(context, projectID + UPDATE_DATE_BEACON_LIST);
    }

    public void updateBeaconListUpdateDate(Context context, String updateDate, String projectID) {
        LMLog.verbose(">> LMVersionChecker::updateBeaconListUpdateDate()");
        // 비컨리스트
        LMUtilFile.writeSharedPreference(context, projectID + UPDATE_DATE_BEACON_LIST, updateDate);
    }

    /**
     * 서버에 새로운 Topology를 다운받았다면, 갱신된 버전을 저장한다.
     */
    public void updateTopologyVersion(Context context, String strVersion, String projectID) {
        LMLog.verbose(">> LMVersionChecker::updateTopologyVersion()");

        LMUtilFile.writeSharedPreference(context, projectID + VERSION_TOPOLOGY, strVersion);
        // Also writes the UPDATE_STEP flag under a key from LMResourceLoaderMgr that, unlike the
        // others, is not prefixed with the project ID.
        LMUtilFile.writeSharedPreference(context, LMResourceLoaderMgr.UPDATE_STEP, LMResourceLoaderMgr.VALUE_UPDATE_STEP_TRUE);
    }

    /**
     * 서버에 새로운 beaconList를 다운받았다면, 갱신된 버전을 저장한다.
     */
    public void updateBeaconListVersion(Context context, String strVersion, String projectID) {
        LMLog.verbose(">> LMVersionChecker::updateBeaconListVersion()");

        LMUtilFile.writeSharedPreference(context, projectID + VERSION_BEACON_LIST, strVersion);
    }

    /**
     * 서버에 새로운 beaconRelationList를 다운받았다면, 갱신된 버전을 저장한다.
     */
    public void updateBeaconRelationListVersion(Context context, String strVersion, String projectID) {
        LMLog.verbose(">> LMVersionChecker::updateBeaconRelationListVersion()");

        // Same pattern with the version_relationList suffix.
        LMUtilFile.writeSharedPreference(context, projectID + VERSION_RELATION_LIST, strVersion);
    }
}
