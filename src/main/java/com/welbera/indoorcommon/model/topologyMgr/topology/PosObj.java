/*
 * Holds one point: X, Y and Z coordinates as doubles, a node id and a floor id string, all
 * starting at zero or an empty string. NodeObj owns one as its position and clones it together
 * with the node, while LinkObj keeps a list of them that its clone copies as a list only, so
 * cloned links share the same PosObj instances with the original.
 */
package com.welbera.indoorcommon.model.topologyMgr.topology;

import com.welbera.indoorcommon.trace.LMLog;

import java.io.Serializable;

/**
 * 节点经纬度信息对象
 */
public class PosObj implements Cloneable, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 节点ID */
	private int m_nNodeId = 0;
	/** 节点坐标X */
	private double m_dPosX = 0;
	/** 节点坐标Y */
	private double m_dPosY = 0;
	/** 节点坐标Z */
	private double m_dPosZ = 0;
	/** 楼层ID */
	private String m_strFloorID = "";

	/**
	 * 默认构造函数
	 */
	public PosObj(){
	}

	/**
	 * 获取节点ID
	 * @return 节点ID
	 */
	public int getNodeId() {
		return m_nNodeId;
	}

	/**
	 * 设置节点ID
	 * @param nNodeId 节点ID
	 */
	public void setNodeId(int nNodeId) {
		this.m_nNodeId = nNodeId;
	}

	/**
	 * 获取节点坐标X
	 * @return 节点坐标X
	 */
	public double getPosX() {
		return m_dPosX;
	}

	/**
	 * 设置节点坐标X
	 * @param nX 节点坐标X
	 */
	public void setPosX(double nX) {
		this.m_dPosX = nX;
	}

	/**
	 * 获取节点坐标Y
	 * @return 节点坐标Y
	 */
	public double getPosY() {
		return m_dPosY;
	}

	/**
	 * 设置节点坐标Y
	 * @param nY 节点坐标Y
	 */
	public void setPosY(double nY) {
		this.m_dPosY = nY;
	}

	/**
	 * 获取节点坐标Z
	 * @return 节点坐标Z
	 */
	public double getPosZ() {
		return m_dPosZ;
	}

	/**
	 * 设置节点坐标Z
	 * @param nZ 节点坐标Z
	 */
	public void setPosZ(double nZ) {
		this.m_dPosZ = nZ;
	}
	
	/**
	 * 获取楼层ID
	 * @return 楼层ID
	 */
	public String getFloorID(){
		return m_strFloorID;
	}
	
	/**
	 * 设置楼层ID
	 * @param strFloorID 楼层ID
	 */
	public void setFloorID(String strFloorID){
		this.m_strFloorID = strFloorID;
	}

    /**
     * 对象复制
     * @return 复制对象,出错时返回null
     */
    public PosObj clone(){
    	PosObj objReturn = null;
        try {
        	// All fields are primitives or a String, so the field-by-field copy from super.clone
        	// is already independent of this object; the setters write the same values again.
        	objReturn = (PosObj)super.clone();
        	objReturn.setNodeId(this.m_nNodeId);
        	objReturn.setPosX(this.m_dPosX);
        	objReturn.setPosY(this.m_dPosY);
        	objReturn.setPosZ(this.m_dPosZ);
        	objReturn.setFloorID(this.m_strFloorID);
        	return objReturn;
        } catch(CloneNotSupportedException cnse) {
            LMLog.error(cnse);
        } catch(Exception e){
            LMLog.error(e);
        }
        return null;
    }
    
    public String toString() {
    	StringBuffer sbBuffer = new StringBuffer();
    	// The node id is left out of the text; a point at (1.0, 2.0, 0.0) on floor 3 prints as
    	// BBPosObj [ posX = 1.0, posY = 2.0, posZ = 0.0, floorId = 3  ].
    	sbBuffer.append("BBPosObj [ ");
    	
    	sbBuffer.append("posX = " + m_dPosX).append(", ");
    	sbBuffer.append("posY = " + m_dPosY).append(", ");
    	sbBuffer.append("posZ = " + m_dPosZ).append(", ");
    	sbBuffer.append("floorId = " + m_strFloorID).append(" ");

    	sbBuffer.append(" ]");
    	
    	return sbBuffer.toString();
    }

}
