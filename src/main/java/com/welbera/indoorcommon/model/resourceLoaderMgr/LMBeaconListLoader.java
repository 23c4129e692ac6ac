/*
 * Downloads a building's beacon list from the BMS server and records how the attempt went. After
 * init() sets the state to FAIL_UNKNOWN, downloadBeaconList builds the endpoint from the
 * configured server URL and posts a JSON header/body envelope through PortingHelper.requestHttp.
 * It then reads the reply's header resultCode and the body fields. It returns the beacon list as a
 * JSON array string, or an empty string on any failure. The outcome and the server's current date
 * are kept in fields that callers read afterwards through getState() and getCurrentDate(), and
 * these persist between calls.
 */
package com.welbera.indoorcommon.model.resourceLoaderMgr;

import android.content.Context;
import android.text.TextUtils;

import com.welbera.indoorcommon.consts.LMConsts;
import com.welbera.indoorcommon.consts.LMEnum;
import com.welbera.indoorcommon.jni.PortingHelper;
import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.indoorcommon.utils.LMUtilDevice;
import com.welbera.indoorcommon.utils.LMUtilHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBeaconListLoader {
    public static final String BEACONLIST_FILENAME = "BEACON";

    public static final String EXTENSION_XML = ".xml";
    public static final String EXTENSION_JSON = ".json";

    private static final String CLIENTTYPE_SDK = "SDK";
    private static final String DEV_INFO_PHONE = "PHONE";
    private static final String REQUEST_CONTENT_TYPE = "application/json";

    /**
     * Envelope keys used both to build the request and to read the response.
     */
    private static final String HEADER = "header";
    private static final String BODY = "body";

    private static final String REQUEST_SYSTEMTOKEN = "systemToken";
    private static final String REQUEST_ADMINTOKEN = "adminToken";
    private static final String REQUEST_CLIENTTYPE = "clientType";
    private static final String REQUEST_SITECD = "siteCd";
    private static final String REQUEST_DEV_INFO = "devInfo";
    private static final String REQUEST_OS_INFO = "osInfo";
    private static final String REQUEST_NW_INFO = "nwInfo";
    private static final String REQUEST_DEV_MODEL = "devModel";
    private static final String REQUEST_CARRIER_TYPE = "carrierType";

    private static final String REQUEST_TYPECD = "typeCd";
    private static final String REQUEST_BDNAME = "bdName";
    private static final String REQUEST_UPDATEDATE = "updateDate";

    /**
     * resultCode is read from the response header object; sdkBeaconList and currentDate are read
     * from the body object.
     */
    private static final String RESPONSE_RESULTCODE = "resultCode";
    private static final String RESPONSE_RESULTMSG = "resultMsg";
    private static final String RESPONSE_BEACONLIST = "sdkBeaconList";
    private static final String RESPONSE_CURRENTDATE = "currentDate";

    /**
     * Assigned only on the success-code path: it is empty when currentDate is absent, and it keeps
     * a previous call's value when the result code is not success.
     */
    private String m_strCurrentDate = null;
    /**
     * Null until init(). downloadBeaconList does not reset it, so a failure whose error message
     * matches none of the three known ones leaves the earlier value, which may be SUCCESS_INIT
     * from a previous call.
     */
    private LMEnum.InitState m_state = null;


    public String getCurrentDate() {
        return m_strCurrentDate;
    }

    public LMEnum.InitState getState() {
        return m_state;
    }


    /**
     * Call this before getState() so that the state is non-null.
     */
    public void init() {
        LMLog.verbose(">> LMBeaconListLoader::init()");

        m_state = LMEnum.InitState.FAIL_UNKNOWN;
    }

    public void quit() {
        LMLog.verbose(">> LMBeaconListLoader::quit()");
    }

    public String downloadBeaconList(String bdName, String updateDate) {
        LMLog.verbose(">> LMBeaconListLoader::downloadBeaconList()");

        LMConfigMgr configMgr = LMConfigMgr.getInstance();

        LMConfig config = configMgr.getConfig();

        // create url
        String url = null;
        {
            String serverUrl = config.getBMSServerUrl();
            String serverPostfix = LMConsts.API_ID_BMS_BEACON_LIST;

            // Plain concatenation with no separator added; the configured URL and the API id must
            // already join correctly.
            url = serverUrl + serverPostfix;
        }

        // create request body
        String requestBody = null;
        {
            // Null or empty arguments are sent as empty strings, so the body always carries both
            // keys, e.g. bdName "B1" with updateDate null gives "bdName":"B1","updateDate":"".
            String strBdName = "";
            if (!TextUtils.isEmpty(bdName)) {
                strBdName = bdName;
            }

            String strUpdateDate = "";
            if (!TextUtils.isEmpty(updateDate)) {
                strUpdateDate = updateDate;
            }

            requestBody = makeRequestBody(config, strBdName, strUpdateDate);
            LMLog.verbose("++ request body = " + requestBody);
        }

        String result = "";

        // Index 0 is read as the response text and index 1 as the error message used to classify a
        // failure.
        String[] strSubResult = PortingHelper.requestHttp(url, requestBody, REQUEST_CONTENT_TYPE);

        String strBeaconList = strSubResult[0];
        String errorMessage = strSubResult[1];
        LMLog.verbose("++ reponse resultCode strBeaconList= " + strBeaconList);
        LMLog.verbose("++ reponse resultCode errorMessage= " + errorMessage);

        // Empty when the response is not JSON or lacks header.resultCode, and an empty code always
        // sends control to the failure branch.
        String strResultCode = parseResultCode(strBeaconList);

        if (strResultCode.equalsIgnoreCase(LMConsts.REPONSECODE_SUCCESS)) {
            LMLog.verbose("++ reponse resultCode = " + strResultCode);

            // The body.sdkBeaconList array is re-serialized, e.g. "[{...},{...}]". The result is
            // "" if that path is missing.
            result = parseBeaconList(strBeaconList);
            LMLog.verbose("++ reponse beaconList = " + result);
            if (TextUtils.isEmpty(result)) {
                m_state = LMEnum.InitState.FAIL_SERVER_DATA_PARSING;
            }

            // SUCCESS_INIT is set only inside parseCurrentDate, so the state can turn to success
            // only after the "0000" check passes. A missing list keeps the parsing failure.
            m_strCurrentDate = parseCurrentDate(strBeaconList);
            if (TextUtils.isEmpty(m_strCurrentDate) || TextUtils.isEmpty(result)) {
                m_state = LMEnum.InitState.FAIL_SERVER_DATA_PARSING;
            }

        } else {
            // Only these three messages change the state; any other message leaves m_state as it
            // was.
            if (errorMessage.equals(LMUtilHttp.EXCEPTION_CONNETION)) {
                m_state = LMEnum.InitState.FAIL_SERVER_CONNECTION;
            } else if (errorMessage.equals(LMUtilHttp.EXCEPTION_TIMEOUT)) {
                m_state = LMEnum.InitState.FAIL_CONNECTION_TIMEOUT;
            } else if (errorMessage.equals(LMUtilHttp.EXCEPTION_UNKNOWN)) {
                m_state = LMEnum.InitState.FAIL_UNKNOWN;
            }
        }

        LMLog.verbose("++ downloadBeaconList result = " + result);

        return result;
    }

    /**
     * Builds {"header":{...},"body":{...}}. The header carries the site code from config plus
     * carrier, network type, model and OS version, and the Context for the carrier and network
     * lookups comes from LMConfigMgr.
     */
    private String makeRequestBody(LMConfig config, String bdName, String updateDate) {
        LMLog.verbose(">> LMBeaconListLoader::makeRequestBody()");
        LMConfigMgr configMgr = LMConfigMgr.getInstance();
        Context context = configMgr.getContext();

        JSONObject request = new JSONObject();
        try {
            JSONObject paramHeader = new JSONObject();
            paramHeader.put(REQUEST_SYSTEMTOKEN, "");
            paramHeader.put(REQUEST_ADMINTOKEN, "");
            paramHeader.put(REQUEST_CLIENTTYPE, CLIENTTYPE_SDK);
            paramHeader.put(REQUEST_SITECD, config.getSiteCd());
            paramHeader.put(REQUEST_CARRIER_TYPE, LMUtilDevice.getOperatorName(context));
            paramHeader.put(REQUEST_DEV_INFO, DEV_INFO_PHONE);
            paramHeader.put(REQUEST_DEV_MODEL, LMUtilDevice.getDeviceModel());
            paramHeader.put(REQUEST_NW_INFO, LMUtilDevice.getNetworkType(context));
            paramHeader.put(REQUEST_OS_INFO, LMUtilDevice.getOSVersionName());

            JSONObject paramBody = new JSONObject();
            // typeCd and both tokens are always sent as empty strings.
            paramBody.put(REQUEST_TYPECD, "");
            paramBody.put(REQUEST_BDNAME, bdName);
            paramBody.put(REQUEST_UPDATEDATE, updateDate);

            // The envelope keys are added last, so if a JSONException occurs earlier the returned
            // text is "{}", with neither header nor body.
            request.put(HEADER, paramHeader);
            request.put(BODY, paramBody);
        } catch (JSONException e) {
            LMLog.error(e);
        }

        return request.toString();
    }

    /**
     * Sets FAIL_SERVER_DATA_PARSING when the text is not JSON or lacks body.sdkBeaconList; an
     * empty array still yields "[]", which is not empty.
     */
    private String parseBeaconList(String strData) {
        LMLog.verbose(">> LMBeaconListLoader::parseBeaconList()");

        LMLog.verbose("++ strData = " + strData);

        String result = "";
        JSONObject jsonObject;
        JSONArray jsonBeaconList;

        try {
            jsonObject = new JSONObject(strData);
            JSONObject jsonBody = jsonObject.getJSONObject(BODY);
            jsonBeaconList = jsonBody.getJSONArray(RESPONSE_BEACONLIST);

            result = jsonBeaconList.toString();
        } catch (JSONException e) {
            m_state = LMEnum.InitState.FAIL_SERVER_DATA_PARSING;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This is the only place that sets SUCCESS_INIT, and it overwrites any parsing failure set
     * earlier by parseBeaconList. JSONObject.getString also turns a non-string currentDate, such
     * as a number, into text.
     */
    private String parseCurrentDate(String strData) {
        LMLog.verbose(">> LMBeaconListLoader::parseCurrentDate()");

        LMLog.verbose("++ strData = " + strData);

        String result = "";
        JSONObject jsonObject;
        JSONObject jsonBody;

        try {
            jsonObject = new JSONObject(strData);
            jsonBody = jsonObject.getJSONObject(BODY);
            result = jsonBody.getString(RESPONSE_CURRENTDATE);

            m_state = LMEnum.InitState.SUCCESS_INIT;
        } catch (JSONException e) {
            m_state = LMEnum.InitState.FAIL_SERVER_DATA_PARSING;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Leaves m_state untouched and returns "" on any JSON failure.
     */
    private String parseResultCode(String strData) {
        LMLog.verbose(">> LMBeaconListLoader::parseResultCode()");

        LMLog.verbose("++ strData = " + strData);

        String result = "";
        JSONObject jsonObject;
        JSONObject jsonHeader;
        try {
            jsonObject = new JSONObject(strData);
            jsonHeader = jsonObject.getJSONObject(HEADER);
            result = jsonHeader.getString(RESPONSE_RESULTCODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
