package com.welbera.indoorcommon.model.topologyMgr.topology;

import com.welbera.indoorcommon.trace.LMLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Link信息对象
 */
public class LinkObj implements Cloneable, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = -182043651625464706L;

  	/*
	<gml:id="r.2439.8">
		serialid=0
	  	<transition>
	  	    <topoEdge>
            	<gml:Edge gml:id="e221">
                    <gml:curveProperty>
                        <gml:LineString gml:id="r.2439.8-e8">
                            <gml:posList>30303.00, 25807.00,  0.00 30563.00, 25807.00,  0.00</gml:posList>
                        </gml:LineString>
                    </gml:curveProperty>
                 </gml:Edge>
            </topoEdge>
            <link_id>8</link_id>
            <link_name> r8</link_name>
            <link_type>16</link_type>
            <snode>4</snode>
            <enode>3</enode>
            <length>260.00</length>
	        <move_type>1</move_type>
	        <passable>true</passable>
	        <restrict>false</restrict>
	        <move_time>260.00</move_time>
	    </transition>
	</gml:id>
	*/
	
	/** GmlID（java重新封装后的gmlid） */
	private String m_strGmlId = "";
	/** 边线ID */
	private int m_nLinkId = 0;
	/** 边线名称 */
	private String m_strLinkName = "";
	/** 起始点ID */
	private int m_nSNodeId = 0;
	/** 终了点ID */
	private int m_nENodeId = 0;
	/** 边线长度 */
	private int m_nLength = 0;
	/** 边线位置信息集合 */
	private ArrayList<PosObj> m_alPosList = new ArrayList<PosObj>();
	/** 移动时间 */
	private int m_nMoveTime = 0;
	/** 边线的类型 */
	private int m_nLinkType = 0;

	/**
	 * 默认构造函数
	 */
	public LinkObj(){
	}

	/**
	 * 获取GmlId
	 * @return GmlId
	 */
	public String getGmlId() {
		return m_strGmlId;
	}

	/**
	 * 设置GmlId
	 * @param strGmlId GmlId
	 */
	public void setGmlId(String strGmlId) {
		this.m_strGmlId = strGmlId;
	}

	/**
	 * 获取边线ID
	 * @return 边线ID
	 */
	public int getLinkId() {
		return m_nLinkId;
	}

	/**
	 * 设置边线ID
	 * @param nLinkId 边线ID
	 */
	public void setLinkId(int nLinkId) {
		this.m_nLinkId = nLinkId;
	}

	/**
	 * 获取边线名称
	 * @return 边线名称
	 */
	public String getLinkName() {
		return m_strLinkName;
	}

	/**
	 * 设置边线名称
	 * @param strLinkName 边线名称
	 */
	public void setLinkName(String strLinkName) {
		this.m_strLinkName = strLinkName;
	}

	/**
	 * 获取起始点ID
	 * @return 起始点ID
	 */
	public int getsNodeId() {
		return m_nSNodeId;
	}

	/**
	 * 设置起始点ID
	 * @param nSNodeId 起始点ID
	 */
	public void setsNodeId(int nSNodeId) {
		this.m_nSNodeId = nSNodeId;
	}

	/**
	 * 获取终了点ID
	 * @return 终了点ID
	 */
	public int geteNodeId() {
		return m_nENodeId;
	}

	/**
	 * 设置终了点ID
	 * @param nENodeId 终了点ID
	 */
	public void seteNodeId(int nENodeId) {
		this.m_nENodeId = nENodeId;
	}

	/**
	 * 获取长度
	 * @return 长度
	 */
	public int getLength() {
		return m_nLength;
	}

	/**
	 * 设置长度
	 * @param nLength 长度
	 */
	public void setLength(int nLength) {
		this.m_nLength = nLength;
	}

	/**
	 * 获取边线位置信息集合
	 * @return 边线位置信息集合
	 */
	public ArrayList<PosObj> getPosList() {
		// Returns the live list, not a copy, so changes made through it alter this link.
		return m_alPosList;
	}

	/**
	 * 设置边线位置信息集合
	 * @param alPosList 边线位置信息集合
	 */
	public void setPosList(ArrayList<PosObj> alPosList) {
		// Stores the caller's list as given. A null list is accepted, and clone then leaves null
		// in the copy too.
		this.m_alPosList = alPosList;
	}

	/**
	 * 获取移动时间
	 * @return 移动时间
	 */
	public int getMoveTime() {
		return m_nMoveTime;
	}

	/**
	 * 设置移动时间
	 * @param nMoveTime 移动时间
	 */
	public void setMoveTime(int nMoveTime) {
		this.m_nMoveTime = nMoveTime;
	}

	/**
	 * 获取边线类型
	 * @return 边线类型
	 */
	public int getLinkType() {
		return m_nLinkType;
	}
	
	/**
	 * 设置边线类型
	 * @param nLinkType 边线类型
	 */
	public void setLinkType(int nLinkType) {
		this.m_nLinkType = nLinkType;
	}

    /**
     * 对象复制
     * @return 复制对象,出错时返回null
     */
    public LinkObj clone(){
    	LinkObj link = null;
        try {
        	// super.clone already copies every field by value or reference. If a later step
        	// throws, the copy is still returned. Null comes back only when this call fails.
        	link = (LinkObj)super.clone();
        	link.setGmlId(m_strGmlId);
        	link.setLinkId(m_nLinkId);
        	link.setLinkName(m_strLinkName);
        	link.setsNodeId(m_nSNodeId);
        	link.seteNodeId(m_nENodeId);
        	link.setLength(m_nLength);

        	// ArrayList.clone is shallow. The copy gets its own list but the same PosObj
        	// instances. Editing a point's coordinates shows in both links, while adding or
        	// removing points affects only one.
        	@SuppressWarnings("unchecked")
        	ArrayList<PosObj> alList = (ArrayList<PosObj>)m_alPosList.clone();
        	link.setPosList(alList);
        	link.setMoveTime(m_nMoveTime);
        	link.setLinkType(m_nLinkType);
        	
        } catch(CloneNotSupportedException cnse) {
            LMLog.error(cnse);
        } catch(Exception e){
            LMLog.error(e);
        }
        return link;
    }
    
    public String toString() {
    	StringBuffer sbBuffer = new StringBuffer();
    	sbBuffer.append("BBLinkObj [ ");
    	
    	sbBuffer.append("gmlId = " + m_strGmlId).append(", ");
    	sbBuffer.append("linkId = " + m_nLinkId).append(", ");
    	sbBuffer.append("linkName = " + m_strLinkName).append(", ");
    	sbBuffer.append("sNodeId = " + m_nSNodeId).append(", ");
    	sbBuffer.append("eNodeId = " + m_nENodeId).append(", ");
    	sbBuffer.append("length = " + m_nLength).append(", ");
    	// Each point is printed through PosObj.toString, which leaves out the point's node ID.
    	sbBuffer.append("posList = " + m_alPosList).append(", ");
    	sbBuffer.append("moveTime = " + m_nMoveTime).append(", ");
    	sbBuffer.append("linkType = " + m_nLinkType).append(", ");

    	sbBuffer.append(" ]");
    	
    	return sbBuffer.toString();
    }

}
