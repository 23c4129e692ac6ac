/*
 * Performs a one-shot download of the positioning resources on its own thread and reports a single
 * InitState to LMResourceLoaderMgr. run prepares a Looper and posts one message; the handler calls
 * handleDownloadResource and then quits the looper. Unless m_resourceMode is MODE_BEACON, it
 * fetches the resource list and lets LMVersionChecker flag newer files. downloadResource then
 * fetches the topology, plus the XML beacon list when beacons come from LBS, while
 * checkResourceFile judges local files if the list is unavailable. Otherwise the JSON beacon list
 * comes from downloadBeaconList. m_result is shared by all steps, and later steps may overwrite
 * earlier outcomes. init must run first because it creates the three helpers.
 */
package com.welbera.indoorcommon.model.resourceLoaderMgr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welbera.indoorcommon.consts.LMEnum;
import com.welbera.indoorcommon.jni.NativeHelper;
import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.model.LMResourceLoaderMgr;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.indoorcommon.utils.LMUtilFile;
import com.welbera.indoorcommon.utils.LMUtilHttp;

/**
 * 서버로부터 다운로드할 위치 결정에 필요한 모든 리소스 다운로드를 담당합니다.
 */
public class LMResourceLoader implements Runnable {

    /**
     * Suffixes appended to the project ID to form local file names, e.g. project "P1" gives
     * "P1.gml", "P1_BEACON.json" and "P1_BEACON.xml".
     */
    public static final String TOPOLOGY_FILE = ".gml";
    public static final String BEACONLIST_FILE_JSON = "_BEACON" + ".json";
    public static final String BEACONLIST_FILE_XML = "_BEACON" + ".xml";

    /** 초기화 결과 */
    private LMEnum.InitState m_result = LMEnum.InitState.FAIL_UNKNOWN;

    /** 다운로드 작업을 수행할 핸들러 */
    private Handler m_handler = null;

    /** 실내 지도 리소스 목록 다운로드를 수행할 실내 지도 리소스 목록 로더 */
    private LMResourceListLoader m_resourceListLoader = null;

    /** 비컨 목록 다운로드를 수행할 비컨 목록 로더 */
    private LMBeaconListLoader m_beaconListLoader = null;

    /** 버전 비교를 수행할 버전 확인자 */
    private LMVersionChecker m_versionChecker = null;

    /**
     * MODE_UNKNOWN makes the download report FAIL_UNKNOWN without any request; MODE_BEACON skips
     * the topology and MODE_TOPOLOGY skips the JSON beacon list.
     */
    private LMEnum.ResourceMode m_resourceMode = LMEnum.ResourceMode.MODE_UNKNOWN;

    //=====================================================
    //
    //               Public Methods
    //
    //=====================================================
    public void setResourceMode(LMEnum.ResourceMode mode) {
        // Read only when the loader thread handles its message; if never set, the run ends with
        // FAIL_UNKNOWN.
        m_resourceMode = mode;
    }

    /**
     * 초기화를 수행한다.
     */
    public void init() {
        LMLog.verbose(">> LMResourceLoader::init()");

        // quit and handleDownloadResource dereference these helpers, so init has to precede both.
        m_resourceListLoader = new LMResourceListLoader();
        m_beaconListLoader = new LMBeaconListLoader();
        m_versionChecker = new LMVersionChecker();

        m_resourceListLoader.init();
        m_beaconListLoader.init();
        m_versionChecker.init();
    }

    public void quit() {
        LMLog.verbose(">> LMResourceLoader::quit()");

        m_resourceListLoader.quit();
        m_beaconListLoader.quit();
        m_versionChecker.quit();
    }

    /**
     * 서버로부터 최신 리소스를 다운로드한다.
     */
    private void handleDownloadResource() {
        LMLog.verbose(">> LMResourceLoader::handleDownloadResource()");

        if( m_resourceMode == LMEnum.ResourceMode.MODE_UNKNOWN ) {
            m_result = LMEnum.InitState.FAIL_UNKNOWN;
        }
        else {

            // Starts as success; topology steps only lower it to a failure, while
            // downloadBeaconList can also set it back to SUCCESS_INIT when a local file exists.
            m_result = LMEnum.InitState.SUCCESS_INIT;

            // 토폴로지 리소스 다운로드
            if( m_resourceMode != LMEnum.ResourceMode.MODE_BEACON ) {

                //------------------------------------------
                // 실내 지도 리소스 목록 다운로드
                // - Topology, BeaconList 파일명 획득한다.
                //------------------------------------------
                LMResourceList resourceList = m_resourceListLoader.downloadResourceList();
                // A null list means the request or the parse failed, so checkResourceFile decides
                // the result from files already stored.
                if (resourceList != null) {
                    //------------------------------------------
                    // 로컬 최신 리소스와 비교한다.
                    //------------------------------------------
                    m_versionChecker.checkVersion(resourceList);

                    //------------------------------------------
                    // 최신 실내 리소스를 다운로드한다.
                    //------------------------------------------
                    downloadResource(resourceList);
                } else {
                    //------------------------------------------
                    // 리소스 목록을 다운로드 받지 못한 경우
                    // 이미 다운로드 받은 리소스가 있는지 확인한다.
                    //------------------------------------------
                    checkResourceFile();
                }
            }

            // 비컨리스트
            LMConfig config = LMConfigMgr.getInstance().getConfig();
            // The JSON beacon list is fetched here only when beacons do not come from LBS; in the
            // LBS case the XML list was handled inside downloadResource.
            if (! config.isBeaconFromLBS()) {

                // 토폴로지 전용 모드면 비컨 리스트는 다운로드 하지 않는다.
                if (m_resourceMode != LMEnum.ResourceMode.MODE_TOPOLOGY) {
                    // Any failure recorded above skips this download and is reported unchanged;
                    // with MODE_BEACON, m_result is still SUCCESS_INIT here, so the list is always
                    // attempted.
                    if (m_result == LMEnum.InitState.SUCCESS_INIT) {
                        downloadBeaconList();
                    }
                }
            }
        }

        // 읽기 결과를 전달한다.
        notifyResult();
    }

    /**
     * Fetches the JSON beacon list and stores it under <projectID>_BEACON.json, the same name
     * checkResourceFile builds from BEACONLIST_FILE_JSON.
     */
    private void downloadBeaconList() {
        LMLog.verbose(">> LMResourceLoader::downloadBeaconList()");
        LMConfig config = LMConfigMgr.getInstance().getConfig();
        Context context = LMConfigMgr.getInstance().getContext();

        String projectID = config.getProjectID();
        String beaconlistType = "BEACON";

        // 비컨 리스트
        StringBuilder fileName = new StringBuilder();
        fileName.append(config.getProjectID()).append("_").append(beaconlistType).append(".json");
        String strUpdateDate = "";
        // The saved update date is sent only while the local file exists, so a deleted file leads
        // to a request with an empty date.
        if( LMUtilFile.isExistFileAtInternalStorage(context, fileName.toString()) ) {
            strUpdateDate = m_versionChecker.readBeaconListUpdateDate(context, projectID);
        }

        String strBeaconList = m_beaconListLoader.downloadBeaconList("", strUpdateDate);

        // The reply is saved only when it is non-empty and the beacon loader itself reports
        // SUCCESS_INIT.
        if( !TextUtils.isEmpty(strBeaconList) && m_beaconListLoader.getState() == LMEnum.InitState.SUCCESS_INIT) {
            boolean bSuccess = LMUtilFile.writeFileAtInternalStorage(context, fileName.toString(), strBeaconList);

            if( bSuccess ) {
                // The date is recorded only after a successful write, so a failed write keeps the
                // old date and the next run asks again.
                String strCurTime = m_beaconListLoader.getCurrentDate();
                if( !TextUtils.isEmpty(strCurTime) ) {
                    m_versionChecker.updateBeaconListUpdateDate(context, strCurTime, projectID);
                }
            }
            else {
                if (m_result == LMEnum.InitState.FAIL_LOAD_TOPOLOGY) {
                    m_result = LMEnum.InitState.FAIL_LOAD_TOPOLOGY_AND_BEACON_LIST;
                }
                else {
                    m_result = LMEnum.InitState.FAIL_LOAD_BEACON_LIST;
                }
            }
        }
        else { // 데이터 없으면
            // With no new data, an existing local file counts as success; without one, the beacon
            // loader's state becomes the result.
            if (!LMUtilFile.isExistFileAtInternalStorage(context, fileName.toString())) {
                m_result = m_beaconListLoader.getState();
            }
            else {
                m_result = LMEnum.InitState.SUCCESS_INIT;
            }
        }

        LMLog.verbose("++ downloadBeaconList result = " + m_result);
    }

    /**
     * Acts on the download flags set by LMVersionChecker.checkVersion, so that call must come
     * first; a flag left false means the stored copy is used.
     */
    private void downloadResource(LMResourceList resourceList) {
        LMLog.verbose(">> LMResourceLoader::downloadResource()");


        Context context = LMConfigMgr.getInstance().getContext();
        String projectID = LMConfigMgr.getInstance().getConfig().getProjectID();

        LMLog.verbose("++ resourceList.isDownloadTopology() = " + resourceList.isDownloadTopology());
        // 토폴로지
        if (resourceList.isDownloadTopology()) {

            String errCode = "";
            String strTopology = "";
            String filename = resourceList.getTopologyFileName();

            // The topology URL comes straight from the parsed list and is requested with an empty
            // body and content type.
            String[] result = LMUtilHttp.requestHttp(resourceList.getTopologyUrl(), "","");


            strTopology = result[0];
            errCode = result[1];

            LMLog.verbose("++ strTopology = " + strTopology);
            if(!TextUtils.isEmpty(strTopology) && errCode.equals(LMUtilHttp.SUCCESS)) {
                // The reply goes to temp_<name> first; NativeHelper.integrateGml turns it into the
                // final file, and only a return of 0 stores the new version.
                String tempFilename = "temp_" + filename;
                LMUtilFile.writeFileAtInternalStorage(context, tempFilename, strTopology);

                // GMLIntegrater 바이너리 호출
                int ret_val = NativeHelper.integrateGml(context, tempFilename, filename, projectID);
                if( ret_val == 0 ) {
                    // 다운로드 성공한 토폴로지 버전으로 업데이트한다.
                    m_versionChecker.updateTopologyVersion(context, resourceList.getTopologyVersion(), projectID);
                }
                else {
                    // GML 통합 실패
                    m_result = LMEnum.InitState.FAIL_LOAD_TOPOLOGY;
                }
            }
            else if(!LMUtilFile.isExistFileAtInternalStorage(context, resourceList.getTopologyFileName())){
                // When the fetch fails and no earlier copy exists, the network code becomes the
                // result; with a copy on disk, the failure is ignored and the old topology stays
                // in use.
                if (errCode.equals(LMUtilHttp.EXCEPTION_CONNETION)) {
                    m_result = LMEnum.InitState.FAIL_SERVER_CONNECTION;
                } else if (errCode.equals(LMUtilHttp.EXCEPTION_TIMEOUT)) {
                    m_result = LMEnum.InitState.FAIL_CONNECTION_TIMEOUT;
                } else if (errCode.equals(LMUtilHttp.EXCEPTION_UNKNOWN)) {
                    m_result = LMEnum.InitState.FAIL_UNKNOWN;
                }
            }
        }
        else if( !LMUtilFile.isExistFileAtInternalStorage(context, resourceList.getTopologyFileName()) ) {
            // No download was needed but the file is missing, e.g. the stored version matches the
            // server yet the file was deleted.
            m_result = LMEnum.InitState.FAIL_LOAD_TOPOLOGY;
        }

        // 비컨리스트 - xml
        LMConfig config = LMConfigMgr.getInstance().getConfig();
        boolean fromLBS = config.isBeaconFromLBS();

        //------ LMConfig.isBeaconFromLBS()가 true일 때 시작
        if(fromLBS) {
            LMLog.verbose("++ resourceList.isDownloadBeaconList() = " + resourceList.isDownloadBeaconList());

            String errCode = "";

            String strBeaconList = "";
            StringBuilder fileName = new StringBuilder();
            // Same name as projectID + BEACONLIST_FILE_XML, which checkResourceFile looks for.
            fileName.append(projectID).append("_").append("BEACON").append(".xml");

            String[] beaconResult = null;

            if (resourceList.isDownloadBeaconList()) {
                beaconResult = LMUtilHttp.requestHttp(resourceList.getBeaconListUrl(), "","");
                strBeaconList = beaconResult[0];
                errCode = beaconResult[1];

                LMLog.verbose("++ strBeaconList = " + strBeaconList);

                if (!TextUtils.isEmpty(strBeaconList) && errCode.equals(LMUtilHttp.SUCCESS)) {

                    LMLog.verbose("++ beaconlist filename = " + fileName.toString());
                    LMLog.verbose("++ beaconlist strBeaconList = " + strBeaconList);

                    // The beacon version is recorded only after the write succeeds, so the next
                    // checkVersion does not request this file again.
                    if (LMUtilFile.writeFileAtInternalStorage(context, fileName.toString(), strBeaconList)) {
                        m_versionChecker.updateBeaconListVersion(context, resourceList.getBeaconListVersion(), projectID);
                    }

                } else if (!LMUtilFile.isExistFileAtInternalStorage(context, fileName.toString())) {
                    // As for the topology, a failed fetch counts only when no earlier file exists,
                    // and it overwrites any topology failure set above.
                    if (errCode.equals(LMUtilHttp.EXCEPTION_CONNETION)) {
                        m_result = LMEnum.InitState.FAIL_SERVER_CONNECTION;
                    } else if (errCode.equals(LMUtilHttp.EXCEPTION_TIMEOUT)) {
                        m_result = LMEnum.InitState.FAIL_CONNECTION_TIMEOUT;
                    } else if (errCode.equals(LMUtilHttp.EXCEPTION_UNKNOWN)) {
                        m_result = LMEnum.InitState.FAIL_UNKNOWN;
                    }
                }

            } else {// fromLBS == true, downloadBeaconList == false
                if (!LMUtilFile.isExistFileAtInternalStorage(context, fileName.toString())) {
                    // The version is unchanged but the file is gone; this also overwrites any
                    // topology failure recorded above.
                    m_result = LMEnum.InitState.FAIL_LOAD_BEACON_LIST;
                }
            }
        }
        //------ LMConfig.isBeaconFromLBS()가 true일 때 끝
    }

    /**
     * Returns true whenever the reply text is non-empty, whatever the result code or the outcome
     * of the write.
     */
    private boolean downloadFileFromServer(Context context, String serverUrl, String filename) {
        LMLog.verbose(">> LMResourceLoader::downloadFileFromServer()");

        boolean ret = false;

        String[] result = LMUtilHttp.requestHttp(serverUrl, "", "");
        String strData = result[0];

        if(!TextUtils.isEmpty(strData)) {
            LMUtilFile.writeFileAtInternalStorage(context, filename, strData);
            ret = true;
        }

        return ret;
    }

    /**
     * GML 파일을 다운로드하고 gmlIntegrater를 이용해 통합한다.
     */
    private boolean downloadAndIntegrateTopology(Context context, String serverUrl, String filename) {
        // Follows the same temp-file and integrateGml steps as downloadResource, but only returns
        // whether integration returned 0 and records no version.
        LMLog.verbose(">> LMResourceLoader::downloadAndIntegrateTopology()");

        String projectID = LMConfigMgr.getInstance().getConfig().getProjectID();

        boolean ret = false;

        String[] result = LMUtilHttp.requestHttp(serverUrl, "", "");
        String strTopology = result[0];

        if(!TextUtils.isEmpty(strTopology)) {
            String tempFilename = "temp_" + filename;
            LMUtilFile.writeFileAtInternalStorage(context, tempFilename, strTopology);

            // GMLIntegrater 바이너리 호출
            int ret_val = NativeHelper.integrateGml(context, tempFilename, filename, projectID);
            if( ret_val == 0 ) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Used when the resource list could not be fetched; each missing file sets m_result to the
     * list loader's state, which holds the network or parse reason, or FAIL_UNKNOWN from init.
     */
    private void checkResourceFile() {
        LMLog.verbose(">> LMResourceLoader::checkResourceFile()");

        LMConfigMgr configMgr = LMConfigMgr.getInstance();
        Context context = configMgr.getContext();
        String projectID = configMgr.getConfig().getProjectID();

        String topologyFilename = projectID + TOPOLOGY_FILE;
        if(!LMUtilFile.isExistFileAtInternalStorage(context, topologyFilename)) {
            LMLog.verbose("++ topology file not exist");

            m_result = m_resourceListLoader.getState();
        }

        //------ LMConfig.isBeaconFromLBS()가 true일 때 시작
        if(LMConfigMgr.getInstance().getConfig().isBeaconFromLBS()) {
            String beaconListFilename = projectID + BEACONLIST_FILE_XML;
            if(!LMUtilFile.isExistFileAtInternalStorage(context, beaconListFilename)) {
                LMLog.verbose("++ beaconlist file not exist");

                m_result = m_resourceListLoader.getState();
            }
        }
        //------ LMConfig.isBeaconFromLBS()가 true일 때 끝
        else {
            // 비컨 리스트 json
            String beaconListFilename = projectID + BEACONLIST_FILE_JSON;
            // A failure set here is no longer SUCCESS_INIT, so handleDownloadResource then skips
            // downloadBeaconList.
            if(!LMUtilFile.isExistFileAtInternalStorage(context, beaconListFilename)) {
                LMLog.verbose("++ beaconlist file not exist");

                m_result = m_resourceListLoader.getState();
            }
        }
    }

    /**
     * 다운로드 결과를 전달한다.
     */
    private void notifyResult() {

        LMLog.verbose(">> LMResourceLoader::notifyResult() msg = " + m_result.toString());

        LMResourceLoaderMgr manager = LMResourceLoaderMgr.getInstance();

        // Called on the loader thread, passing both the state and its enum name.
        manager.notifyResult(m_result, m_result.toString());

    }

    //=====================================================
    //
    //              implements Runnable Methods
    //
    //=====================================================

    @Override
    public void run() {

        LMLog.verbose(">> LMResourceLoader::run()");

        // Looper.prepare throws if this thread already has a looper, so run works once per thread.
        Looper.prepare();

        m_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                handleDownloadResource();

                // The single download is done, so the looper below returns and the thread ends.
                Looper.myLooper().quit();

                // Returning false also lets the Handler's own default handleMessage run.
                return false;
            }
        });

        Message message = m_handler.obtainMessage();

        // The message is queued before loop() starts, so it is the first thing the looper handles.
        m_handler.sendMessage(message);

        // Blocks until the handler quits this looper after the single download.
        Looper.loop();

    }
}
