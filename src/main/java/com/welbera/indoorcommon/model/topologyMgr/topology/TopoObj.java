/*
 * Describes the topology of one floor of one building: building and scene identity, floor id and
 * name, node and link lists, and totals of link length and move time. XmlReader fills it when a
 * floor element closes and appends it to TopoListObj's list, so each instance stands for one
 * floor. The lists are stored and returned by reference. Changes made through a getter's result,
 * or to a list passed to a setter, are seen by every holder of that list.
 */
package com.welbera.indoorcommon.model.topologyMgr.topology;

import com.welbera.indoorcommon.trace.LMLog;

import java.io.Serializable;
import java.util.ArrayList;

public class TopoObj implements Cloneable,Serializable{

	private static final long serialVersionUID = 3652547226465622234L;
    private int m_nBuildingId = 0;
    private String m_strBuildingName = "";
    private String m_strSceneId = "";
    private int m_nFloorId = 0;
    private String m_strFloorName = "";
    /**
     * XmlReader sets this to the sum of getLength over the link list when the floor closes. It is
     * 0 when the floor has no links.
     */
    private long m_lTotalLength = 0;
    /**
     * The sum of getMoveTime over the links, set in the same step. XmlReader adds it up as an int
     * before storing it here.
     */
    private long m_lTotalTime = 0;
    /**
     * Either list can be null, because XmlReader hands over null for a floor without node or link
     * elements.
     */
    private ArrayList<NodeObj> m_alNodeList = new ArrayList<NodeObj>();
    private ArrayList<LinkObj> m_alLinkList = new ArrayList<LinkObj>();
    

    
    public String getSceneId() {
		return m_strSceneId;
	}
	public void setSceneId(String strSceneId) {
		m_strSceneId = strSceneId;
	}
	public String getBuildingName() {
		return m_strBuildingName;
	}
	public void setBuildingName(String strBuildingName) {
		m_strBuildingName = strBuildingName;
	}
	public int getFloorId() {
        return m_nFloorId;
    }
    public void setFloorId(int nFloorId) {
        m_nFloorId = nFloorId;
    }
    public String getFloorName() {
        return m_strFloorName;
    }
    public void setFloorName(String strFloorName) {
        m_strFloorName = strFloorName;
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
    public ArrayList<NodeObj> getNodeList() {
        return m_alNodeList;
    }
    public void setNodeList(ArrayList<NodeObj> alNodeList) {
        m_alNodeList = alNodeList;
    }
    public ArrayList<LinkObj> getLinkList() {
        return m_alLinkList;
    }
    public void setLinkList(ArrayList<LinkObj> alLinkList) {
        m_alLinkList = alLinkList;
    }

    public int getBuildingId() {
        return m_nBuildingId;
    }
    public void setBuildingId(int nBuildingId) {
        m_nBuildingId = nBuildingId;
    }

    /**
     * Node and link lists get new instances, but their NodeObj and LinkObj elements are shared. A
     * null list stays null in the copy. Null is returned only when super.clone() fails.
     */
    @SuppressWarnings("unchecked")
	@Override
	public TopoObj clone() {
        TopoObj topo = null;
        try {
            // super.clone already copies all fields by reference, and the setter calls below
            // repeat those values. Only the two list lines change the copy.
            topo = (TopoObj)super.clone();
        	topo.setBuildingId(m_nBuildingId);
            topo.setBuildingName(m_strBuildingName);
            topo.setSceneId(m_strSceneId);
            topo.setFloorId(m_nFloorId);
            topo.setFloorName(m_strFloorName);
            topo.setTotalLength(m_lTotalLength);
            topo.setTotalTime(m_lTotalTime);
            topo.setNodeList(m_alNodeList == null ? null : (ArrayList<NodeObj>)m_alNodeList.clone());
            topo.setLinkList(m_alLinkList == null ? null : (ArrayList<LinkObj>)m_alLinkList.clone());
        }
        catch (CloneNotSupportedException cnse) {
            LMLog.error(cnse);
        }
        catch (Exception e) {
            // If anything after super.clone throws, the exception is logged. topo was already
            // assigned, so the partly prepared copy is still returned.
            LMLog.error(e);
        }

        return topo;        
    }
    
    @Override
	public String toString() {
        StringBuffer sbBuffer = new StringBuffer();

        // The lists print through ArrayList.toString, so each NodeObj and LinkObj adds its own
        // toString. The text ends with ", " before the closing " ]".
        sbBuffer.append("BBTopoObj [ ");
        sbBuffer.append("buildingId = " + m_nBuildingId).append(", ");
        sbBuffer.append("buildingName = " + m_strBuildingName).append(", ");
        sbBuffer.append("m_strSceneId = " + m_strSceneId).append(", ");
        sbBuffer.append("floorId = " + m_nFloorId).append(", ");
        sbBuffer.append("floorName = " + m_strFloorName).append(", ");
        sbBuffer.append("totalLength = " + m_lTotalLength).append(", ");
        sbBuffer.append("totalTime = " + m_lTotalTime).append(", ");
        sbBuffer.append("nodeList = " + m_alNodeList).append(", ");
        sbBuffer.append("linkList = " + m_alLinkList).append(", ");
        sbBuffer.append(" ]");

        return sbBuffer.toString();
    }


}
