/*
 * Fetches the indoor-map resource list for the configured project from the map server and turns
 * the JSON reply into an LMResourceList. downloadResourceList builds the request with
 * makeRequestBody and posts it through PortingHelper.requestHttp. It hands a successful, non-empty
 * reply to parseResourceList, which fills the topology and beacon entries and checks each file
 * name through readFileName. m_state is the only state kept between calls and records why the last
 * attempt succeeded or failed. init resets it to FAIL_UNKNOWN, and LMResourceLoader reads it
 * through getState when the list comes back null.
 */
package com.welbera.indoorcommon.model.resourceLoaderMgr;

import android.text.TextUtils;

import com.welbera.indoorcommon.consts.LMConsts;
import com.welbera.indoorcommon.consts.LMEnum;
import com.welbera.indoorcommon.jni.PortingHelper;
import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.indoorcommon.utils.LMUtilHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 실내 지도 리소스 다운로드 목록을 다운로드한다.
 */
public class LMResourceListLoader {

    /**
     * Keys of the request envelope: the header object carries apiToken, sessionKey, clientType and
     * osType, and the body object carries projectId.
     */
    private static final String REQUEST_HEADER    = "header";
    private static final String REQUEST_BODY      = "body";
    private static final String REQUEST_API_TOKEN = "apiToken";
    private static final String REQUEST_SESSION_KEY    = "sessionKey";
    private static final String REQUEST_CLIENT_TYPE    = "clientType";
    private static final String REQUEST_OS_TYPE   = "osType";
    private static final String REQUEST_PROJECT_ID    = "projectId";

    /** HTTP 요청 컨텐츠 타입(JSON) */
    private static final String REQUEST_CONTENT_TYPE = "application/json";

    /**
     * Keys read from the reply's body object; the topology and beacon entries each carry fileNm,
     * fileUrl and version.
     */
    private static final String JSON_TOPOLOGY = "topology";
    private static final String JSON_BEACON_LIST = "beacon";
    private static final String JSON_CUSTOM_LIST = "customList";
    private static final String JSON_FILE_NAME = "fileNm";
    private static final String JSON_FILE_URL = "fileUrl";
    private static final String JSON_FILE_VERSION    = "version";

    private static final String FILE_NAME_RELATION_LIST = "_relation_list.json";

    /**
     * Null until init runs; afterwards set by init, by a failed request in downloadResourceList
     * and by parseResourceList.
     */
    private LMEnum.InitState m_state = null;

    //=====================================================
    //
    //               Public Methods
    //
    //=====================================================

    public LMEnum.InitState getState() {
        // Returns null if init has not been called.
        return m_state;
    }
    /**
     * 초기화를 수행한다.
     */
    public void init() {
        LMLog.verbose(">> LMResourceListLoader::init()");

        // A later failed request whose code matches none of the three exception codes leaves the
        // state as it was, so right after init it reads FAIL_UNKNOWN.
        m_state = LMEnum.InitState.FAIL_UNKNOWN;
    }

    public void quit() {
        LMLog.verbose(">> LMResourceListLoader::quit()");
    }

    /**
     * 실내 지도 리소스 다운로드 목록을 다운로드한다.
     * @return 다운로드 단말의 실내 지도 리소스 다운로드 목록
     */
    public LMResourceList downloadResourceList() {

        LMLog.verbose(">> LMResourceListLoader::downloadResourceList()");

        //----------------------------------------------------
        // 로컬 변수 및 멤버
        //----------------------------------------------------
        LMResourceList resourceList = null;
        LMConfig config = LMConfigMgr.getInstance().getConfig();

        //----------------------------------------------------
        // 리소스 목록 다운로드
        //----------------------------------------------------
        // projectID
        String strProjectID = config.getProjectID();
        // The base URL and the API path are concatenated as they are, with no separator added
        // between them.
        String strServerUrl = config.getMapServerUrl() + LMConsts.API_ID_RESOURCE_LIST;
        LMLog.verbose("++ resource list url" + strServerUrl);

        String body = makeRequestBody(strProjectID);
        LMLog.verbose("++ request body" + body);

        String strResourceList = "";

        // result[0] holds the reply text and result[1] a code that is compared below against the
        // LMUtilHttp constants.
        String[] result = PortingHelper.requestHttp(strServerUrl, body, REQUEST_CONTENT_TYPE);

        strResourceList = result[0];
        String resultCode = result[1];

        //----------------------------------------------------
        // 리소스 목록 저장
        //----------------------------------------------------
        if(!TextUtils.isEmpty(strResourceList) && resultCode.equals(LMUtilHttp.SUCCESS)) {
            // Parsing runs only for non-empty text with the SUCCESS code; parseResourceList sets
            // m_state itself whenever the reply has a body.
            resourceList = parseResourceList(strProjectID, strResourceList);
            LMLog.verbose("++ Resource List = " + ((resourceList != null) ? resourceList.toString() : "null"));
        }
        else {
            // Each known network code maps to its own state; an empty reply with SUCCESS, or any
            // other code, leaves m_state unchanged and the list null.
            if (resultCode.equals(LMUtilHttp.EXCEPTION_CONNETION)) {
                m_state = LMEnum.InitState.FAIL_SERVER_CONNECTION;
            } else if (resultCode.equals(LMUtilHttp.EXCEPTION_TIMEOUT)) {
                m_state = LMEnum.InitState.FAIL_CONNECTION_TIMEOUT;
            } else if (resultCode.equals(LMUtilHttp.EXCEPTION_UNKNOWN)) {
                m_state = LMEnum.InitState.FAIL_UNKNOWN;
            }
        }

        // Null on every failure path; the reason is then read through getState.
        return resourceList;
    }

    //=====================================================
    //
    //              Private Methods
    //
    //=====================================================

    private String makeRequestBody(String projectID) {

        LMLog.verbose(">> LMResourceListLoader::makeRequestBody()");

        // Only clientType carries a value ("APP") and the project ID goes under body.projectId,
        // for example {"header":{...,"clientType":"APP"},"body":{"projectId":"P1"}}.
        JSONObject request = new JSONObject();
        try {
            // header
            JSONObject paramHeader = new JSONObject();
            paramHeader.put(REQUEST_API_TOKEN, "");
            paramHeader.put(REQUEST_SESSION_KEY, "");
            paramHeader.put(REQUEST_CLIENT_TYPE, "APP");
            paramHeader.put(REQUEST_OS_TYPE, "");

            // body
            JSONObject paramBody = new JSONObject();
            paramBody.put(REQUEST_PROJECT_ID, projectID);

            request.put(REQUEST_HEADER, paramHeader);
            request.put(REQUEST_BODY, paramBody);
        } catch (JSONException e) {
            // On a JSONException the object built so far is still serialized and sent.
            LMLog.error(e);
        }

        return request.toString();
    }

    /**
     * Returns a list only when the reply has a non-null body with a topology object, setting
     * m_state to SUCCESS_INIT; a missing or JSON-null body returns null and leaves m_state
     * untouched.
     */
    private LMResourceList parseResourceList(String projectId, String strResourceList) {
        LMLog.verbose(">> LMResourceListLoader::parseResourceList()");

        LMLog.verbose("++ strResourceList" + strResourceList);

        LMResourceList resourceList = null;
        try {
            JSONObject jsonObject = new JSONObject(strResourceList);

            if( !jsonObject.isNull("body") ) {
                JSONObject body = jsonObject.getJSONObject("body");

                // A topology value of JSON null reads back as the string "null" and is rejected; a
                // missing key makes getString throw, which the catch below maps to the same
                // parsing failure.
                if((body.optString(JSON_TOPOLOGY) == null) || ("null".equals(body.getString(JSON_TOPOLOGY)))) {
                    m_state = LMEnum.InitState.FAIL_SERVER_DATA_PARSING;
                }
                else {
                    resourceList = new LMResourceList();

                    // getJSONObject throws if topology is not an object, for example a plain
                    // string, and the catch then discards the partly filled list.
                    JSONObject jsonTopo = body.getJSONObject(JSON_TOPOLOGY);
                    resourceList.setTopologyFileName(readFileName(jsonTopo));
                    resourceList.setTopologyUrl(jsonTopo.getString(JSON_FILE_URL));
                    resourceList.setTopologyVersion(jsonTopo.getString(JSON_FILE_VERSION));
                    // Success is recorded before the beacon entry is read; a bad beacon entry
                    // still reaches the catch, which resets the list to null and the state to
                    // FAIL_SERVER_DATA_PARSING.
                    m_state = LMEnum.InitState.SUCCESS_INIT;
                }

                // The beacon block is skipped when its value is JSON null; if the key is absent,
                // getString throws and the whole list is discarded through the catch.
                if( (resourceList != null) && (body.optString(JSON_BEACON_LIST) != null) && !"null".equals(body.getString(JSON_BEACON_LIST))) {
                    JSONObject jsonBeaconList = body.getJSONObject(JSON_BEACON_LIST);
                    resourceList.setBeaconListFileName(readFileName(jsonBeaconList));
                    resourceList.setBeaconListUrl(jsonBeaconList.getString(JSON_FILE_URL));
                    resourceList.setBeaconListVersion(jsonBeaconList.getString(JSON_FILE_VERSION));
                }
            }
        }
        catch (JSONException e) {
            LMLog.verbose("-- return null ( JSONException )");
            LMLog.error(e);

            // Drops any partly built list, so callers never see half-parsed data.
            resourceList = null;
            m_state = LMEnum.InitState.FAIL_SERVER_DATA_PARSING;
        }

        return resourceList;
    }

    /**
     * Rejects a name containing '/' or '\', or equal to "." or "..", so the name holds no path
     * separator and is no directory reference; "map.gml" passes, while "a/map.gml" throws and
     * parseResourceList treats it like any malformed reply.
     */
    private String readFileName(JSONObject json) throws JSONException {
        String name = json.getString(JSON_FILE_NAME);
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || ".".equals(name) || "..".equals(name)) {
            throw new JSONException("invalid file name : " + name);
        }
        return name;
    }

}
