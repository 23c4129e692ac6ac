/*
 * Holds one floor-move record, a move id string and an availability flag, which start as an empty
 * id and false. NodeObj keeps one per node and copies it through clone, so a cloned node gets its
 * own record.
 */
package com.welbera.indoorcommon.model.topologyMgr.topology;

import com.welbera.indoorcommon.trace.LMLog;

import java.io.Serializable;

/**
 * 楼梯信息对象
 */
public class FloorMoveObj implements Cloneable, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1510020478332266056L;

	/*
    <floor_move table>
        <move_id = 5012/>
        <available_flag = true/>
    </floor_move>
	 */
	
	/**
	 * 楼梯的ID
	 */
	private String m_strMoveId = "";
	
	/**
	 * 可否使用的标志，true:可使用，false:不可使用
	 */
	private boolean m_bAvailableFlag = false;

	/**
	 * 获取楼梯的ID
	 * @return 楼梯的ID
	 */
	public String getMoveId() {
		return m_strMoveId;
	}

	/**
	 * 设置楼梯的ID
	 * @param strMoveId 楼梯的ID
	 */
	public void setMoveId(String strMoveId) {
		this.m_strMoveId = strMoveId;
	}

	/**
	 * 获取可否使用的标志
	 * @return true:可使用，false:不可使用
	 */
	public boolean isAvailableFlag() {
		return m_bAvailableFlag;
	}

	/**
	 * 设置可否使用的标志
	 * @param bAvailableFlag true:可使用，false:不可使用
	 */
	public void setAvailableFlag(boolean bAvailableFlag) {
		this.m_bAvailableFlag = bAvailableFlag;
	}
	
	/**
     * 对象复制
     * @return 复制对象,出错时返回null
     */
    public FloorMoveObj clone(){
    	FloorMoveObj floorMove = null;
        try {
        	// super.clone copies both fields; since one is a String and the other a boolean, the
        	// copy shares nothing mutable with this object, and the two setter calls write the
        	// same values again.
        	floorMove = (FloorMoveObj)super.clone();
        	floorMove.setMoveId(m_strMoveId);
        	floorMove.setAvailableFlag(m_bAvailableFlag);
        } catch(CloneNotSupportedException cnse) {
            LMLog.error(cnse);
        } catch(Exception e){
            LMLog.error(e);
        }
        return floorMove;
    }

    public String toString() {
    	// For id 5012 and flag true the text is BBFloorMoveObj [ moveId = 5012, , availableFlag =
    	// true, ,  ].
    	StringBuffer sbBuffer = new StringBuffer();
    	sbBuffer.append("BBFloorMoveObj [ ");
    	
    	sbBuffer.append("moveId = " + m_strMoveId).append(", ").append(", ");
    	sbBuffer.append("availableFlag = " + m_bAvailableFlag).append(", ").append(", ");
    	
    	sbBuffer.append(" ]");
    	
    	return sbBuffer.toString();
    }

}
