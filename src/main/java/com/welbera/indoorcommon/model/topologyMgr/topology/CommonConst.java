package com.welbera.indoorcommon.model.topologyMgr.topology;

/**
 * 常量
 */
public class CommonConst {
	// 数据串的状态
	/** 没有状态 */
	public static final int NO_READING = 0;
	/** 节点数据 */
	public static final int NODE_READING = 1;
	/** Link数据 */
	public static final int LINK_READING = 2;
	
	// GML文件属性
	/** 全部长度 */
	public static final String TOTAL_LENGTH = "totalLength";
	/** 全部时间 */
	public static final String TOTAL_TIME = "totalTime";
	/** gml版本 */
	public static final String GML_VERSION = "gmlVersion";
	/** 文件名称 */
	public static final String SITE = "site";
	/** 对象的ID */
	public static final String ID = "id";
	/** 名称 */
	public static final String NAME = "name";
	/** 建筑（gml） */
	public static final String BUILDING = "building";
	/** 楼层存储（gml） */
	public static final String FLOOR_INFO = "X_floor";
	/** SCENEID存储（gml） */
	public static final String SCENEID_INFO = "scene";
	/** 导航模式存储（gml） */
	public static final String DIRECTION = "direction";
	/** 楼层号（gml） */
	public static final String FLOOR_NUMBER = "number";
	/** 显示名称（gml） */
	public static final String DISPLAY_NAME = "displayname";

	/** 布尔类型数据 */
	public static final String DATA_TYPE_BOOLEAN = "boolean";
	/** 整数类型数据 */
	public static final String DATA_TYPE_INT = "int";
	/** 浮点类型数据 */
	public static final String DATA_TYPE_DOUBLE = "double";
	/** 字符串类型数据 */
	public static final String DATA_TYPE_STRING = "string";
	/** 数据类型 */
	public static final String TYPE = "type";
	/** 默认String */
	public static final String DEFAULT_STRING_DATA = "0";

	// 节点相关属性
	/** 节点信息 */
	public static final String NODE_INFO = "state";
	/** 节点状态 */
	public static final String NODE_INFO_STATE = "State";
	/** 节点的ID */
	public static final String NODE_INFO_GML_ID = "gml:id";
	/** 节点的序列号 */
	public static final String NODE_INFO_SERIALID = "serialid";
	/** 节点拓扑 */
	public static final String NODE_INFO_TOPO_NODE = "topoNode";
	/** 节点 */
	public static final String NODE_INFO_GML_NODE = "gml:Node";
	/** 点的属性 */
	public static final String NODE_INFO_POINTPROPERTY = "gml:pointProperty";
	/** 点 */
	public static final String NODE_INFO_POINT = "gml:Point";
	/** 节点位置 */
	public static final String NODE_INFO_POS = "gml:Pos";
	/** 节点位置类型 */
	public static final String NODE_INFO_POS_TPYE = "Pos";
	/** 节点ID */
	public static final String NODE_INFO_NODE_ID = "node_id";
	/** 节点名称 */
	public static final String NODE_INFO_NODE_NAME = "node_name";
	/** 节点类型 */
	public static final String NODE_INFO_NODE_TYPE = "node_type";
	/** 楼梯ID */
	public static final String NODE_INFO_FLOOR_MOVE_ID = "floor_move_id";
	/** 楼梯可用标志 */
	public static final String NODE_INFO_FLOOR_MOVE_AVAIL = "floor_move_available";
	/** 楼层ID */
	public static final String NODE_INFO_FLOOR_ID = "floor_id";
	/** 节点角度 */
	public static final String NODE_INFO_ANGLE = "angle";
	/** 节点坐标X */
	public static final String NODE_INFO_XCOORD = "xcoord";
	/** 节点坐标Y */
	public static final String NODE_INFO_YCOORD = "ycoord";
	/** 节点坐标Z */
	public static final String NODE_INFO_ZCOORD = "zcoord";
	/** 关联Link数量 */
	public static final String NODE_INFO_LINK_COUNT = "link_cnt";
	/** 关联link信息 */
	public static final String NODE_INFO_ADJACENCY_LINK = "adjacency_link";

	// Link相关属性
	/** 边线信息 */
	public static final String LINK_INFO = "transition";
	/** Link信息 */
	public static final String LINK_INFO_TRANSITION = "Transition";
	/** ID */
	public static final String LINK_INFO_GML_ID = "gml:id";
	/** 序列号 */
	public static final String LINK_INFO_SERIALID = "serialid";
	/** 边线拓扑信息 */
	public static final String LINK_INFO_TOPO_EDGE = "topoEdge";
	/** 边线信息 */
	public static final String LINK_INFO_GML_EDGE = "gml:Edge";
	/** 边线属性 */
	public static final String LINK_INFO_CURVEPROPERTY = "gml:curveProperty";
	/** 线串 */
	public static final String LINK_INFO_LINESTRING = "gml:LineString";
	/** 线列表 */
	public static final String LINK_INFO_POSLIST = "gml:posList";
	/** Link ID */
	public static final String LINK_INFO_LINK_ID = "link_id";
	/** 名称 */
	public static final String LINK_INFO_LINK_NAME = "link_name";
	/** 类型 */
	public static final String LINK_INFO_LINK_TYPE = "link_type";
	/** 起始点 */
	public static final String LINK_INFO_SNODE = "snode";
	/** 终了点 */
	public static final String LINK_INFO_ENODE = "enode";
	/** 长度 */
	public static final String LINK_INFO_LENGTH = "length";
	/** 移动方式 */
	public static final String LINK_INFO_MOVE_TYPE = "move_type";
	/** 是否可通行 */
	public static final String LINK_INFO_PASSABLE = "passable";
	/** 限制区 */
	public static final String LINK_INFO_RESTRICT = "restrict";
	/** 移动时间 */
	public static final String LINK_INFO_MOVE_TIME = "move_time";

	// XML相关属性
	/** 默认的名称空间（gml） */
	public static final String DEFAULT_NAME_SPACE = "http://www.tu-berlin.de/indoorGML/0.2.0";
	/** 默认的编码（utf-8） */
	public static final String ENCODE_TYPE_UTF_8 = "UTF-8";
	/** XML版本 */
	public static final String XML_VERSION = "1.0";

	// <MultiLayeredGraph></MultiLayeredGraph>
	public static final String MULTILAYEREDGRAPH = "MultiLayeredGraph";
	/** 名称空间 */
	public static final String XMLNS = "xmlns";
	/** xlink */
	public static final String XLINK = "xlink";
	/** 名称空间xlink */
	public static final String XMLNS_XLINK = "xmlns:xlink";
	/** 名称空间xlink的默认值 */
	public static final String XMLNS_XLINK_VLAUE = "http://www.w3.org/1999/xlink";
	/** gml */
	public static final String GML = "gml";
	/** 名称空间gml */
	public static final String XMLNS_GML = "xmlns:gml";
	/** 名称空间gml的默认值 */
	public static final String XMLNS_GML_VALUE = "http://www.opengis.net/gml";
	/** xsi */
	public static final String XSI = "xsi";
	/** 名称空间xsi */
	public static final String XMLNS_XSI = "xmlns:xsi";
	/** 名称空间xsi的默认值 */
	public static final String XMLNS_XSI_VALUE = "http://www.w3.org/2001/XMLSchema-instance";
	/** schemaLocation */
	public static final String SCHEMALOCATION = "schemaLocation";
	/** 名称空间schemaLocation */
	public static final String XSI_SCHEMALOCATION = "xsi:schemaLocation";
	/** 名称空间schemaLocation的默认值 */
	public static final String XSI_SCHEMALOCATION_VALUE = "http://www.tu-berlin.de/indoorGML/0.2.0 ../IndoorGML/IndoorGML.xsd";
	/** gml的版本 */
	public static final String VERSION = "version";
	/** gml的版本号 */
	public static final String GML_VERSION_VALUE = "3.5";

}
