/*
 * Holds the result of one topology parse: project id, name, GML version, overall length and time,
 * plus one TopoObj per floor. XmlReader creates it in startDocument, fills the header fields from
 * top-level elements and appends a TopoObj each time a floor element closes. The list is held by
 * reference, so getTopoArray returns the live list and setTopoArray stores the caller's list
 * without copying it.
 */
package com.welbera.indoorcommon.model.topologyMgr.topology;

import com.welbera.indoorcommon.trace.LMLog;

import java.io.Serializable;
import java.util.ArrayList;

public class TopoListObj implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private int m_nMapProjectId = 0;
    private String m_strMapProjectName = "";
    private String m_strGmlVersion = "";
    private long m_lTotalLength = 0;
    private long m_lTotalTime = 0;
    /**
     * Starts as an empty list, but setTopoArray can store null here, which makes clone return
     * null.
     */
    private ArrayList<TopoObj> m_alTopoArray = new ArrayList<TopoObj>();
    
    public int getMapProjectId() {
        return m_nMapProjectId;
    }
    public void setMapProjectId(int nMapProjectId) {
        m_nMapProjectId = nMapProjectId;
    }
    public String getMapProjectName() {
        return m_strMapProjectName;
    }
    public void setMapProjectName(String strMapProjectName) {
        m_strMapProjectName = strMapProjectName;
    }
    public String getGmlVersion() {
        return m_strGmlVersion;
    }
    public void setGmlVersion(String strGmlVersion) {
        m_strGmlVersion = strGmlVersion;
    }
    public long getTotalLength() {
        return m_lTotalLength;
    }
    public void setTotalLength(long lTotalLength) {
        m_lTotalLength = lTotalLength;
    }
    public long getTotalTime() {
        return m_lTotalTime;
    }
    public void setTotalTime(long lTotalTime) {
        m_lTotalTime = lTotalTime;
    }
    public ArrayList<TopoObj> getTopoArray() {
        return m_alTopoArray;
    }
    public void setTopoArray(ArrayList<TopoObj> alTopoArray) {
        m_alTopoArray = alTopoArray;
    }

    @SuppressWarnings("unchecked")
    @Override
	public TopoListObj clone() {
        TopoListObj topoList = null;
        try {
            // super.clone already copies every field by reference, and the setter calls repeat
            // those values. Only the list line changes the copy: it gets its own ArrayList holding
            // the same TopoObj elements.
            topoList = (TopoListObj)super.clone();
            topoList.setMapProjectId(m_nMapProjectId);
            topoList.setMapProjectName(m_strMapProjectName);
            topoList.setGmlVersion(m_strGmlVersion);
            topoList.setTotalLength(m_lTotalLength);
            topoList.setTotalTime(m_lTotalTime);
            topoList.setTopoArray((ArrayList<TopoObj>)m_alTopoArray.clone());
            return topoList;
        }
        catch (CloneNotSupportedException cnse) {
            LMLog.error(cnse);
        }
        catch (Exception e) {
            // A null topo array makes the list clone throw NullPointerException, which is caught
            // here. The exception is logged and the method falls through to return null.
            LMLog.error(e);
        }

        return null;        
    }

    @Override
	public String toString() {
        StringBuffer sbBuffer = new StringBuffer();

        sbBuffer.append("BBTopoListObj [ ");
        sbBuffer.append("mapProjectId = " + m_nMapProjectId).append(", ");
        sbBuffer.append("mapProjectName = " + m_strMapProjectName).append(", ");
        sbBuffer.append("gmlVersion = " + m_strGmlVersion).append(", ");
        sbBuffer.append("totalLength = " + m_lTotalLength).append(", ");
        sbBuffer.append("totalTime = " + m_lTotalTime).append(", ");
        sbBuffer.append("topoArray = " + m_alTopoArray).append(", ");        
        sbBuffer.append(" ]");

        return sbBuffer.toString();
    }
}
