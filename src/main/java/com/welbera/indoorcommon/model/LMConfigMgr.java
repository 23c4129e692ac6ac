/*
 * Keeps one shared instance that holds an Android Context, an LMConfig object and a root path
 * string for other code to read back. Callers fill each value through its setter, and the getters
 * return whatever was last set. Until then the context and config are null and the root path is
 * empty. getInstance builds the instance on its first call, and init and quit only write a verbose
 * log line.
 */
package com.welbera.indoorcommon.model;

import android.content.Context;

import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.trace.LMLog;

public class LMConfigMgr {
    /**
     * Created on the first getInstance call and never cleared in this class, so every later caller
     * gets the same object and its stored values.
     */
    private static LMConfigMgr m_instance                      = null;

    private Context            m_context                       = null;
    private LMConfig           m_config                        = null;
    private String             m_strRootPath                   = "";



    /*****************************************************************************************/
    /***** Static Methods *******************************************************************/
    /***************************************************************************************/
    public static LMConfigMgr getInstance() {
        // The first call constructs the manager; later calls return that same object unchanged.
        if (m_instance == null)
            m_instance = new LMConfigMgr();
        return m_instance;
    }
    /*****************************************************************************************/
    /*****************************************************************************************/



    /*****************************************************************************************/
    /***** Attributes Methods ******************************************************************/
    /***************************************************************************************/
    public Context getContext() {
        return m_context;
    }
    public void setContext(Context context) {
        this.m_context = context;
    }

    public String getRootPath() {
        return m_strRootPath;
    }
    public void setRootPath(String str) {
        m_strRootPath = str;
    }

    public LMConfig getConfig() {
        return m_config;
    }
    public void setConfig(LMConfig configMgr) {
        this.m_config = configMgr;
    }
    /*****************************************************************************************/
    /*****************************************************************************************/



    /*****************************************************************************************/
    /***** Override Methods ********************************************************************/
    /***************************************************************************************/
    public void init() {
        // Nothing is set up or released here; the stored values stay as the setters left them.
        LMLog.verbose(">> LMConfigMgr::init()");

    }

    public void quit() {
        LMLog.verbose(">> LMConfigMgr::quit()");

    }
    /*****************************************************************************************/
    /*****************************************************************************************/


}
