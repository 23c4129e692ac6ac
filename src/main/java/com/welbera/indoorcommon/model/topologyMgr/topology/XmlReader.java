/*
 * Turns SAX events from indoor topology XML into a TopoListObj that getTopoList returns once
 * parsing ends. Call setResizeDistance before parsing, because positions are scaled as their
 * elements close. m_nReadingStatus drives a small state machine. Outside a node or link, top-level
 * elements fill project, building and floor fields. A node or link element switches to reading
 * that object: its child start tags raise one flag each, and the following end tag turns the
 * buffered text into a field. Closing a floor element bundles the collected nodes and links into a
 * TopoObj.
 */
package com.welbera.indoorcommon.model.topologyMgr.topology;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlReader extends DefaultHandler {

    /**
     * Replaced by a fresh object in every startDocument, so reusing the reader drops the previous
     * result unless it was fetched first.
     */
    private TopoListObj m_topoList = null;
    private TopoObj m_topo = null;
    /**
     * Lists for the floor being read. They are created on the floor's first node or link, handed
     * to the TopoObj when the floor closes, and then reset to null.
     */
    private ArrayList<NodeObj> m_alNodeList = null;
    private ArrayList<LinkObj> m_alLinkList = null;
    private NodeObj m_node=null;
    private LinkObj m_link=null;
    /**
     * Building, scene and floor values are taken from attributes when their start tags arrive.
     * They are copied into the TopoObj only when the floor closes and are never cleared, so a
     * floor with no building element of its own reuses the last building seen.
     */
    private int m_nBuildingId = 0;
    private String m_strBuildingName = "";
    private int m_nFloorId = 0;
    private String m_strSceneId = "";
    private String m_strFloorName = "";
    /**
     * Replaced by an empty buffer at every start tag, so it holds only the text after the most
     * recent start tag.
     */
    private StringBuffer m_sbData = null;
    /**
     * Each flag marks that the text of the element just opened belongs to one field. endElement
     * applies at most one flag per end tag and then clears it.
     */
    boolean m_bGmlVersionFlag=false;
    boolean m_bTotalLengthFlag=false;
    boolean m_bTotalTimeFlag=false;
    
    boolean m_bPosFlag=false;
    boolean m_bNodeIDFlag=false;
    boolean m_bNodeNameFlag=false;
    boolean m_bNodeTypeFlag=false;
    boolean m_bFloorMoveIdFlag=false;
    boolean m_bFloorMoveAvailFlag=false;
    boolean m_bFloorIDFlag=false;
    boolean m_bAngleFlag=false;
    boolean m_bLinkCntFlag=false;
    boolean m_bAdjacencyLinkFlag=false;
    
    boolean m_bLinkNameFlag=false;
    boolean m_bSNodeIdFlag=false;
    boolean m_bENodeIdFlag=false;
    boolean m_bLengthFlag=false;
    boolean m_bMoveTimeFlag=false;
    boolean m_bPosListFlag=false;
    boolean m_bLinkTypeFlag=false;
    
    /**
     * When true, every coordinate is multiplied by 100 as it is parsed; otherwise it is multiplied
     * by 1.
     */
    boolean m_bResizeDistance=false;
    
    /**
     * Takes NO_READING, NODE_READING or LINK_READING. Node and link child elements are recognised
     * only in the matching state.
     */
    int m_nReadingStatus = CommonConst.NO_READING;

	public TopoListObj getTopoList() {
        return m_topoList;
    }
    public void setTopoList(TopoListObj topoList) {
        m_topoList = topoList;
    }

	public boolean getResizeDistance() {
        return m_bResizeDistance;
    }
    public void setResizeDistance(boolean bResize) {
        m_bResizeDistance = bResize;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        m_topoList = new TopoListObj();
        ArrayList<TopoObj> alTopoArray = new ArrayList<TopoObj>();
        m_topoList.setTopoArray(alTopoArray);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        m_sbData = new StringBuffer();
        
    	// Header elements are matched case-insensitively and before the state switch, and each one
    	// returns early. An element with one of these names is handled here even inside a node or
    	// link.
    	if(qName.equalsIgnoreCase(CommonConst.GML_VERSION))
    	{
    		m_bGmlVersionFlag=true;
    		return;
    	}
    	else if(qName.equalsIgnoreCase(CommonConst.SITE))
    	{
        	// Integer.parseInt throws NumberFormatException if the id attribute is missing or not
        	// a whole number. Nothing here catches it, so the parse stops.
        	m_topoList.setMapProjectId(Integer.parseInt(attributes.getValue(CommonConst.ID)));
        	m_topoList.setMapProjectName(attributes.getValue(CommonConst.NAME));
    		return;
    	}
    	else if(qName.equalsIgnoreCase(CommonConst.TOTAL_LENGTH))
    	{
    		m_bTotalLengthFlag=true;
    		return;
    	}
    	else if(qName.equalsIgnoreCase(CommonConst.TOTAL_TIME))
    	{
    		m_bTotalTimeFlag=true;
    		return;
    	}
    	else if (qName.equalsIgnoreCase(CommonConst.SCENEID_INFO)) {   
    		m_strSceneId = attributes.getValue(CommonConst.ID);
    		return;
    	}
    	else if (qName.equalsIgnoreCase(CommonConst.BUILDING)) {    
    		m_topo=new TopoObj();
        	m_nBuildingId = Integer.parseInt(attributes.getValue(CommonConst.ID));
        	m_strBuildingName = attributes.getValue(CommonConst.NAME);
    		return;
    	}
    	else if (qName.equalsIgnoreCase(CommonConst.FLOOR_INFO)) {   
    		m_nFloorId = Integer.parseInt(attributes.getValue(CommonConst.FLOOR_NUMBER));
    		m_strFloorName = attributes.getValue(CommonConst.DISPLAY_NAME);
    		return;
    	}
    	
    	switch (m_nReadingStatus) {
			case CommonConst.NO_READING:
		    	// A node or link opens only if its name matches exactly, case included, and it has
		    	// no attributes. Otherwise the state stays NO_READING and its children are
		    	// ignored.
		    	if ((qName.equals(CommonConst.NODE_INFO))&&(attributes.getLength()==0)) {
		    		m_nReadingStatus = CommonConst.NODE_READING;
		    		m_node=new NodeObj();
		    		if(m_alNodeList==null)
		    			m_alNodeList=new ArrayList<NodeObj>();
		    	}
		    	if ((qName.equals(CommonConst.LINK_INFO))&&(attributes.getLength()==0)) {
		    		m_nReadingStatus = CommonConst.LINK_READING;
		    		m_link=new LinkObj();
		    		if(m_alLinkList==null)
		    			m_alLinkList=new ArrayList<LinkObj>();
		    	}
				break;
			case CommonConst.NODE_READING:
		    	// The state element's GML id attribute goes to the node when present. If the
		    	// attribute is absent, the node keeps whatever id it had.
		    	if ((qName.equals(CommonConst.NODE_INFO_STATE))) 
		    	{
		    		if(m_node!=null)
		    		{
		    			String strGMLID=attributes.getValue(CommonConst.NODE_INFO_GML_ID);
		    			if(strGMLID!=null)
		    				m_node.setGmlId(strGMLID);
		    		}
		    		else
		        		return;
		    	} 
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_TOPO_NODE))
		    	{
		    	}
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_GML_NODE))
		    	{
		    	}
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_POINTPROPERTY))
		    	{
		    	}
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_POINT))
		    	{
		    	}
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_POS))
		    		m_bPosFlag=true;
		    	else if(qName.equalsIgnoreCase(CommonConst.NODE_INFO_NODE_ID) )
		    		m_bNodeIDFlag=true;
		    	else if(qName.equalsIgnoreCase(CommonConst.NODE_INFO_NODE_NAME))
		    		m_bNodeNameFlag=true;
		    	else if(qName.equalsIgnoreCase(CommonConst.NODE_INFO_NODE_TYPE))
		    		m_bNodeTypeFlag=true;
		    	else if(qName.equalsIgnoreCase(CommonConst.NODE_INFO_FLOOR_MOVE_ID))
		    		m_bFloorMoveIdFlag=true;
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_FLOOR_MOVE_AVAIL))
		    		m_bFloorMoveAvailFlag=true;
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_FLOOR_ID))
		    		m_bFloorIDFlag=true;
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_ANGLE))
		    		m_bAngleFlag=true;
		    	else if (qName.equalsIgnoreCase(CommonConst.TYPE))
		    	{}
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_XCOORD))
		    	{}
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_YCOORD))
		    	{}
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_ZCOORD))
		    	{}
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_LINK_COUNT))
		    		m_bLinkCntFlag=true;
		    	else if (qName.equalsIgnoreCase(CommonConst.NODE_INFO_ADJACENCY_LINK))
		    		m_bAdjacencyLinkFlag=true;
				break;
			case CommonConst.LINK_READING:
		    	if ((qName.equals(CommonConst.LINK_INFO_TRANSITION))) 
		    	{
		    		if(m_link!=null)
		    		{
		    			String strGMLID=attributes.getValue(CommonConst.LINK_INFO_GML_ID);
		    			if(strGMLID!=null)
		    				m_link.setGmlId(strGMLID);
		    			// When the serial id attribute is present, it is parsed as the link id.
		    			// Non-numeric text throws NumberFormatException.
		    			String strSerialID =attributes.getValue(CommonConst.LINK_INFO_SERIALID);
		    			if(strSerialID!=null)
		    				m_link.setLinkId(Integer.parseInt(strSerialID));
		    		}
		    		else
		        		return;
		    	} 
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_TOPO_EDGE))
		    	{
		    	}
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_GML_EDGE))
		    	{
		    	}
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_CURVEPROPERTY))
		    	{
		    	}
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_LINESTRING))
		    	{
		    	}
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_POSLIST))
		    		m_bPosListFlag=true;
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_LINK_ID))
		    	{}
		    	else if(qName.equalsIgnoreCase(CommonConst.LINK_INFO_LINK_NAME))
		    		m_bLinkNameFlag=true;
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_SNODE))
		    		m_bSNodeIdFlag=true;
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_ENODE))
		    		m_bENodeIdFlag=true;
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_LENGTH))
		    		m_bLengthFlag=true;
		    	else if(qName.equalsIgnoreCase(CommonConst.LINK_INFO_MOVE_TYPE))
		    	{}
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_PASSABLE))
		    	{}
		    	else if(qName.equalsIgnoreCase(CommonConst.LINK_INFO_RESTRICT))
		    	{}
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_MOVE_TIME))
		    		m_bMoveTimeFlag=true;
		    	else if (qName.equalsIgnoreCase(CommonConst.LINK_INFO_LINK_TYPE))
		    		m_bLinkTypeFlag=true;
		    	break;
			default:
				break;
    	}
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	// The flag checks run on every end tag in the current state. A flag is raised by a leaf
    	// start tag, so its own end tag normally consumes it. Only the first raised flag in
    	// else-if order is applied.
    	switch (m_nReadingStatus) 
    	{
			case CommonConst.NO_READING:
				if(m_bGmlVersionFlag)
				{
					m_topoList.setGmlVersion(m_sbData.toString());
					m_bGmlVersionFlag=false;
				}
				else if(m_bTotalLengthFlag)
				{
					// The text must be a bare integer. Surrounding whitespace or a decimal point
					// makes Long.parseLong throw.
					m_topoList.setTotalLength(Long.parseLong(m_sbData.toString()));
					m_bTotalLengthFlag=false;
				}
				else if(m_bTotalTimeFlag)
				{
					m_topoList.setTotalTime(Long.parseLong(m_sbData.toString()));
					m_bTotalTimeFlag=false;
				}
				break;
			case CommonConst.NODE_READING:
				if(m_bNodeNameFlag)
				{
					m_node.setNodeName(m_sbData.toString());
					m_bNodeNameFlag=false;
				}
				else if(m_bPosFlag)
				{
					// An existing PosObj is reused, so a floor id already set on this node
					// survives. The floor-id branch does the same the other way round.
					PosObj pos=m_node.getPos();
					if(pos==null)
						pos=new PosObj();
					String list= m_sbData.toString();
					// Example: "1.5,2,3" gives 150.0, 200.0, 300.0 with resizing on, and 1.5, 2.0,
					// 3.0 without it. Fewer than three values throws
					// ArrayIndexOutOfBoundsException, and values after the third are ignored.
					String[] xyz=list.split(",");
					int nGap=1;
					if(m_bResizeDistance==true)
						nGap=100;
					pos.setPosX(Double.parseDouble(xyz[0])*nGap);
					pos.setPosY(Double.parseDouble(xyz[1])*nGap);
					pos.setPosZ(Double.parseDouble(xyz[2])*nGap);

					m_node.setPos(pos);
					m_bPosFlag=false;
				}
				else if(m_bNodeIDFlag)
				{
					m_node.setNodeId( Integer.parseInt(m_sbData.toString()));
					m_bNodeIDFlag=false;
				}
				else if(m_bNodeTypeFlag)
				{
					m_node.setNodeType( Integer.parseInt(m_sbData.toString()));
					m_bNodeTypeFlag=false;
				}
				else if(m_bFloorMoveIdFlag)
				{
					// The move id and the availability share one FloorMoveObj per node, created by
					// whichever of the two elements closes first.
					FloorMoveObj  floorMove=m_node.getFloorMove();
					if(floorMove==null)
						floorMove=new  FloorMoveObj();
					String strId=m_sbData.toString();
					floorMove.setMoveId(strId);
					m_node.setFloorMove(floorMove);
					m_bFloorMoveIdFlag=false;
				}
				else if(m_bFloorMoveAvailFlag)
				{
					FloorMoveObj  floorMove=m_node.getFloorMove();
					if(floorMove==null)
						floorMove=new  FloorMoveObj();
					String strAvail=m_sbData.toString();
					// Only "false", in any case, clears the flag. Any other text, empty text
					// included, sets it to true.
					if(strAvail.equalsIgnoreCase("false"))
						floorMove.setAvailableFlag(false );
					else
						floorMove.setAvailableFlag(true);
					
					m_node.setFloorMove(floorMove);
					m_bFloorMoveAvailFlag=false;
				}
				else if(m_bFloorIDFlag)
				{
					PosObj pos=m_node.getPos();
					if(pos==null)
						pos=new PosObj();
					String strFloorID =m_sbData.toString();
					pos.setFloorID(strFloorID);
					m_node.setPos(pos);
					m_bFloorIDFlag=false;
				}
				else if(m_bAngleFlag)
				{
					m_node.setAngle( Double.parseDouble(m_sbData.toString()));
					m_bAngleFlag=false;
				}
				else if(m_bLinkCntFlag)
				{
					m_node.setLinkCount( Integer.parseInt(m_sbData.toString()));
					m_bLinkCntFlag=false;
				}
				else if(m_bAdjacencyLinkFlag)
				{
					ArrayList<Integer> alLinkList=new ArrayList<Integer>();
					String sLink=m_sbData.toString();
					// "4,7,9" becomes [4, 7, 9]. Empty text splits into one empty string, and
					// Integer.parseInt then throws NumberFormatException.
					String[] sLinkList=sLink.split(",");
					for(int i=0;i<sLinkList.length;i++)
					{
						alLinkList.add( Integer.parseInt(sLinkList[i]));
					}
					m_node.setAdjacencyLink(alLinkList);
					m_bAdjacencyLinkFlag=false;
				}
				break;
			case CommonConst.LINK_READING:
				if(m_bLinkNameFlag)
				{
					m_link.setLinkName( m_sbData.toString());
					m_bLinkNameFlag=false;
				}
				else if(m_bSNodeIdFlag)
				{
					m_link.setsNodeId( Integer.parseInt(m_sbData.toString()));
					m_bSNodeIdFlag=false;
				}
				else if(m_bENodeIdFlag)
				{
					m_link.seteNodeId( Integer.parseInt(m_sbData.toString()));
					m_bENodeIdFlag=false;
				}
				else if(m_bLengthFlag)
				{
					m_link.setLength( Integer.parseInt(m_sbData.toString()));
					m_bLengthFlag=false;
				}
				else if(m_bPosListFlag)
				{
					ArrayList<PosObj> posList=new ArrayList<PosObj>();
					PosObj posS=new PosObj();
					PosObj posE=new PosObj();
					int nGap=1;
					if(m_bResizeDistance==true)
						nGap=100;
					String list=m_sbData.toString();
					// Only the first six values are read, as start point then end point.
					// "0,0,0,10,0,0" gives a link from (0,0,0) to (10,0,0), or to (1000,0,0) with
					// resizing on.
					String[] strList=list.split(",");
					posS.setPosX(Double.parseDouble(strList[0])*nGap);
					posS.setPosY(Double.parseDouble(strList[1])*nGap);
					posS.setPosZ(Double.parseDouble(strList[2])*nGap);

					posList.add(posS);
					posE.setPosX(Double.parseDouble(strList[3])*nGap);
					posE.setPosY(Double.parseDouble(strList[4])*nGap);
					posE.setPosZ(Double.parseDouble(strList[5])*nGap);
					posList.add(posE);
					m_link.setPosList(posList);
					m_bPosListFlag=false;
				}
				else if(m_bMoveTimeFlag)
				{
					m_link.setMoveTime( Integer.parseInt(m_sbData.toString()));
					m_bMoveTimeFlag=false;
				}
				else if(m_bLinkTypeFlag)
				{
					m_link.setLinkType( Integer.parseInt(m_sbData.toString()));
					m_bLinkTypeFlag=false;
				}
				break;
			default:
				break;
    	}
        // A node is stored only when its own element closes in NODE_READING. The return to
        // NO_READING lets the next node or link element start a new object.
        if ((qName.equals(CommonConst.NODE_INFO)) && (m_nReadingStatus == CommonConst.NODE_READING)) {
            m_alNodeList.add(m_node);
            m_nReadingStatus = CommonConst.NO_READING;
        }
        else if ((qName.equals(CommonConst.LINK_INFO)) && (m_nReadingStatus == CommonConst.LINK_READING)) {
        	m_alLinkList.add(m_link);
            m_nReadingStatus = CommonConst.NO_READING;
        }
        else if (qName.equalsIgnoreCase(CommonConst.FLOOR_INFO)) {
    	
        	// m_topo is null for every floor after the first in a building, and for a floor with
        	// no building element, so a new TopoObj is made here.
        	if(m_topo==null)
        		m_topo=new TopoObj();
        	m_topo.setBuildingId(m_nBuildingId);
            m_topo.setBuildingName(m_strBuildingName);
            m_topo.setSceneId(m_strSceneId);
            m_topo.setFloorId(m_nFloorId);
            m_topo.setFloorName(m_strFloorName);
            m_topo.setNodeList(m_alNodeList);
            m_topo.setLinkList(m_alLinkList);
            // The totals come from this floor's links alone. Links with lengths 120 and 80 and
            // move times 30 and 20 give 200 and 50. With no links, the list is null and both
            // totals stay 0.
            long totalLength=0;
            int totalTime=0;
            if(m_alLinkList!=null)
            {
		        for(LinkObj link:m_alLinkList)
		        {
		        	totalLength+=link.getLength();
		        	totalTime+=link.getMoveTime();
		        }    
            }
        	m_topo.setTotalLength(totalLength);
            m_topo.setTotalTime(totalTime);
            
            m_topoList.getTopoArray().add(m_topo);
            
            // With the lists cleared, the next floor's first node or link creates new ones, so
            // this TopoObj keeps the lists it was given.
            m_alNodeList=null;
            m_alLinkList=null;
            // each floor gets its own topology object
            m_topo=null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text over several calls, so each chunk is appended rather
        // than assigned.
        m_sbData = m_sbData.append(new String(ch, start, length));
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {

        // Warnings, recoverable errors and fatal errors are all wrapped and rethrown, so any of
        // them ends the parse.
        throw (new SAXException(e));
    }

    @Override
    public void error(SAXParseException e) throws SAXException {

        throw (new SAXException(e));
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        throw (new SAXException(e));
    }
}
