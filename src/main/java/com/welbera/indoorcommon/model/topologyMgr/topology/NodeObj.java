/*
 * Holds one topology node: its ids, name, type code, angle, direction, reference id, adjacent link
 * ids and link count, plus an owned PosObj position and FloorMoveObj record. Every field starts at
 * a default (zero, empty string, empty list or a fresh child object), so a new node has a position
 * and floor-move record until a setter stores null. clone copies the node together with its list
 * and child objects, toString nests the children's text, and nodeType2str turns a type code into a
 * label for logs.
 */
package com.welbera.indoorcommon.model.topologyMgr.topology;

import com.welbera.indoorcommon.trace.LMLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 节点信息对象
 */
public class NodeObj implements Cloneable, Serializable {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 节点类型:未知 */
	public static final int NODE_TYPE_UNKNOWN = 0xFFFFFFFE;
	/** 节点类型:无 */
	public static final int NODE_TYPE_NONE = 0xFFFFFFFF;
	/** 节点类型:虚拟节点 */
	public static final int NODE_TYPE_VIRTUAL_NODE = 0x00000001;
	/** 节点类型:通路 */
	public static final int NODE_TYPE_PASSAGE = 0x00000002;
	/** 节点类型:交叉点 */
	public static final int NODE_TYPE_CROSS_POINT = 0x00000003;
	/** 节点类型:屋室入口 */
	public static final int NODE_TYPE_ENTRY_POINT_OF_ROOM = 0x00000004;
	/** 节点类型:建筑入口 */
	public static final int NODE_TYPE_ENTRY_POINT_OF_BUILDING = 0x00000005;
	/** 节点类型:空运点 */
	public static final int NODE_TYPE_TRANSPORT = 0x00000006;
	/** 节点类型:层间移动点 */
	public static final int NODE_TYPE_INTERLAYER_MOVEMENT = 0x00000007;
	/** 节点类型:电梯 */
	public static final int NODE_TYPE_ELEVATOR = 0x00000047;
	/** 节点类型:扶梯 */
	public static final int NODE_TYPE_ESCALATOR = 0x00000048;
	/** 节点类型:楼梯 */
	public static final int NODE_TYPE_STAIR = 0x00000049;
	/** 节点类型:经由点 */
	public static final int NODE_TYPE_VIA_NODE = 0x00000064;
	/** 节点类型:"SHADOW AREA"节点 */
	public static final int NODE_TYPE_SHADOW_AREA_NODE = 0x000000C8;
	
	/*
	<gml:id="n.2439.9">
		serialid=0
		gml:pointProperty
			gml:Point gml:id="n.2439.9-p9">
				gml:Pos>30723.00, 25807.00,  0.00
			</gml:Pos>
		</gml:Point>
		node_id=9
		node_name=n9
		node_type=6
		floor_move_id=0
		floor_id=0
		angle=0
		zcoord=0.00
		link_cnt=4
		adjacency_link=8,9,10,11,
	</gml:id>
	*/
	
	/** GmlID（java重新封装后的gmlid） */
	private String m_strGmlId = "";
	/** 节点ID */
	private int m_nNodeId = 0;
	/** 节点名称 */
	private String m_strNodeName = "";
	/** 节点位置 */
	private PosObj m_pos = new PosObj();
	/** 关联边线数量 */
	private int m_nLinkCount = 0;
	/** 关联边线集合 */
	private ArrayList<Integer> m_alAdjacencyLink = new ArrayList<Integer>();
	/** 节点类型 */
	private int m_nNodeType = 0;
	/** 关联楼梯信息 */
	private FloorMoveObj m_floorMove = new FloorMoveObj();
	/** 节点的角度 */
	private double m_dAngle = 0;
	/** 参照节点的ID */
	private int m_nReferenceId = 0;
	/** 节点的方向 */
	private int m_nDireaction = 0;

	/**
	 * 默认构造函数
	 */
	public NodeObj() {
	}

	/**
	 * 构造函数
	 * 
	 * @param dX
	 *            X坐标
	 * @param dY
	 *            Y坐标
	 * @param dZ
	 *            Z坐标
	 */
	public NodeObj(double dX, double dY, double dZ) {
		// Field initializers run before this body, so m_pos already holds a fresh PosObj and the
		// coordinates are written into it; the other fields keep their defaults, including node
		// type 0, which matches none of the NODE_TYPE constants.
		this.m_pos.setPosX(dX);
		this.m_pos.setPosY(dY);
		this.m_pos.setPosZ(dZ);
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
	 * 获取角度
	 * @return 角度
	 */
	public double getAngle() {
		return m_dAngle;
	}

	/**
	 * 设置角度
	 * @param nAngle 角度
	 */
	public void setAngle(double nAngle) {
		this.m_dAngle = nAngle;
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
	 * 获取节点名称
	 * @return 节点名称
	 */
	public String getNodeName() {
		return m_strNodeName;
	}

	/**
	 * 设置节点名称
	 * @param strNodeName 节点名称
	 */
	public void setNodeName(String strNodeName) {
		this.m_strNodeName = strNodeName;
	}

	/**
	 * 获取经纬度信息
	 * @return 经纬度信息
	 */
	public PosObj getPos() {
		return m_pos;
	}

	/**
	 * 设置经纬度信息
	 * @param pos 经纬度信息
	 */
	public void setPos(PosObj pos) {
		// Stores the given object itself, not a copy, so later changes made through the caller's
		// reference show up in this node; storing null makes clone return null, as described
		// there.
		this.m_pos = pos;
	}

	/**
	 * 获取关联边线数量
	 * @return 关联边线数量
	 */
	public int getLinkCount() {
		return m_nLinkCount;
	}

	/**
	 * 设置关联边线数量
	 * @param nLinkCount 关联边线数量
	 */
	public void setLinkCount(int nLinkCount) {
		// The count is stored on its own; nothing in this class keeps it equal to the size of the
		// adjacency list.
		this.m_nLinkCount = nLinkCount;
	}

	/**
	 * 获取关联边线集合
	 * @return 关联边线集合
	 */
	public ArrayList<Integer> getAdjacencyLink() {
		// Returns the live list, so adding or removing ids through it changes this node directly.
		return m_alAdjacencyLink;
	}

	/**
	 * 设置关联边线集合
	 * @param alAdjacencyLink 关联边线集合
	 */
	public void setAdjacencyLink(ArrayList<Integer> alAdjacencyLink) {
		this.m_alAdjacencyLink = alAdjacencyLink;
	}

	/**
	 * 获取节点类型
	 * @return 节点类型
	 */
	public int getNodeType() {
		return m_nNodeType;
	}

	/**
	 * 设置节点类型
	 * @param nNodeType 节点类型
	 */
	public void setNodeType(int nNodeType) {
		this.m_nNodeType = nNodeType;
	}

	/**
	 * 获取关联楼梯信息
	 * @return 关联楼梯信息
	 */
	public FloorMoveObj getFloorMove() {
		return m_floorMove;
	}

	/**
	 * 设置关联楼梯信息
	 * @param floorMove 关联楼梯信息
	 */
	public void setFloorMove(FloorMoveObj floorMove) {
		this.m_floorMove = floorMove;
	}
	
	/**
	 * 获取参照节点的ID
	 * @return 参照节点的ID
	 */
	public int getReferenceId() {
		return m_nReferenceId;
	}

	/**
	 * 设置参照节点的ID
	 * @param nReferenceId 参照节点的ID
	 */
	public void setReferenceId(int nReferenceId) {
		this.m_nReferenceId = nReferenceId;
	}
	
	/**
	 * 获取节点的方向
	 * @return 节点的方向
	 */
	public int getDireaction() {
		return m_nDireaction;
	}

	/**
	 * 设置节点的方向
	 * @param nDireaction 节点的方向
	 */
	public void setDireaction(int nDireaction) {
		this.m_nDireaction = nDireaction;
	}

    /**
     * 对象复制
     * @return 复制对象,出错时返回null
     */
    public NodeObj clone(){
    	NodeObj objReturn = null;
        try {
        	//1、继承父类copy方法复制基本类型属性
        	objReturn = (NodeObj)super.clone();
        	
        	//2、对引用类型的属性域专门进行clone
        	@SuppressWarnings("unchecked")
        	ArrayList<Integer> alAdjacencyLink = (ArrayList<Integer>)this.m_alAdjacencyLink.clone();
        	// ArrayList.clone gives a new list holding the same Integer objects; because Integer
        	// is immutable, adding or removing ids on the copy leaves the original list unchanged.
        	objReturn.setAdjacencyLink(alAdjacencyLink);
        	
        	objReturn.setAngle(this.m_dAngle);
        	// The position and floor-move record are cloned rather than shared, so changing
        	// coordinates or availability on the copy does not touch this node; the remaining
        	// setters rewrite values that super.clone already copied.
        	objReturn.setFloorMove(this.m_floorMove.clone());
        	objReturn.setGmlId(this.m_strGmlId);
        	objReturn.setLinkCount(this.m_nLinkCount);
        	objReturn.setNodeId(this.m_nNodeId);
        	objReturn.setNodeName(this.m_strNodeName);
        	objReturn.setNodeType(this.m_nNodeType);
			objReturn.setPos(this.m_pos.clone());
        	objReturn.setReferenceId(this.m_nReferenceId);
        	objReturn.setDireaction(this.m_nDireaction);
        	
        	return objReturn;
            
        } catch(CloneNotSupportedException cnse) {
            LMLog.error(cnse);
        } catch(Exception e){
            LMLog.error(e);
        }
        // Reached only when an exception was caught, for example a NullPointerException when m_pos
        // or m_floorMove was set to null, so callers must check the result for null.
        return null;
    }
    
    public String toString() {
    	StringBuffer sbBuffer = new StringBuffer();
    	// Nested objects are printed through their own toString methods, and a null field prints
    	// as the word null because string concatenation converts it.
    	sbBuffer.append("BBNodeObj [ ");
    	
    	sbBuffer.append("gmlId = " + m_strGmlId).append(", ");
    	sbBuffer.append("nodeId = " + m_nNodeId).append(", ");
    	sbBuffer.append("nodeName = " + m_strNodeName).append(", ");
    	sbBuffer.append("pos = " + m_pos).append(", ");
    	sbBuffer.append("linkCount = " + m_nLinkCount).append(", ");
    	sbBuffer.append("adjacencyLink = " + m_alAdjacencyLink).append(", ");
    	sbBuffer.append("nodeType = " + m_nNodeType).append(", ");
    	sbBuffer.append("floorMove = " + m_floorMove).append(", ");
    	sbBuffer.append("angle = " + m_dAngle).append(", ");
    	sbBuffer.append("referenceId = " + m_nReferenceId).append(", ");
    	sbBuffer.append("direaction  = " + m_nDireaction);

    	sbBuffer.append(" ]");
    	
    	return sbBuffer.toString();
    }
    
    /**
     * 将节点的类型值转化成字符描述
     * @param nNodeType 节点类型
     * @return 节点的类型的字符描述
     */
    public static String nodeType2str(int nNodeType){
    	// Case labels must be compile-time constants, which the NODE_TYPE fields are; a new type
    	// code needs its own case or it falls to the default label. For example, 0x00000049
    	// returns NODE_TYPE_STAIR.
    	switch(nNodeType) {
    	// As an int, 0xFFFFFFFE is -2, so this case returns NODE_TYPE_UNKNOWN(-2), the same text
    	// the fallback below would produce for that value.
    	case NODE_TYPE_UNKNOWN:
    		return new StringBuilder("NODE_TYPE_UNKNOWN(").append(nNodeType).append(")").toString();
    	// 0xFFFFFFFF is -1 as an int, so a stored type of -1 maps here.
    	case NODE_TYPE_NONE:
    		return "NODE_TYPE_NONE";
		case NODE_TYPE_VIRTUAL_NODE:
			return "NODE_TYPE_VIRTUAL_NODE";
		case NODE_TYPE_PASSAGE:
			return "NODE_TYPE_PASSAGE";
		case NODE_TYPE_CROSS_POINT:
			return "NODE_TYPE_CROSS_POINT";
		case NODE_TYPE_ENTRY_POINT_OF_ROOM:
			return "NODE_TYPE_ENTRY_POINT_OF_ROOM";
		case NODE_TYPE_ENTRY_POINT_OF_BUILDING:
			return "NODE_TYPE_ENTRY_POINT_OF_BUILDING";
		case NODE_TYPE_TRANSPORT:
			return "NODE_TYPE_TRANSPORT";
		case NODE_TYPE_INTERLAYER_MOVEMENT:
			return "NODE_TYPE_INTERLAYER_MOVEMENT";
		case NODE_TYPE_ELEVATOR:
			return "NODE_TYPE_ELEVATOR";
		case NODE_TYPE_ESCALATOR:
			return "NODE_TYPE_ESCALATOR";
		case NODE_TYPE_STAIR:
			return "NODE_TYPE_STAIR";
		case NODE_TYPE_VIA_NODE:
			return "NODE_TYPE_VIA_NODE";
		case NODE_TYPE_SHADOW_AREA_NODE:
			return "NODE_TYPE_SHADOW_AREA_NODE";
		default:
			break;
		}
    	
    	// Any code without a case, such as the default 0 of a new node or an undefined 8, gets its
    	// number appended, giving NODE_TYPE_UNKNOWN(0) or NODE_TYPE_UNKNOWN(8).
    	return new StringBuilder("NODE_TYPE_UNKNOWN(").append(nNodeType).append(")").toString();
    }
}
