/*
 * Holds one computed indoor position fix and converts it to and from JSON: its coordinates, scene,
 * result category, projection kind, vendor, node info, PDR data and the beacons it was computed
 * from. replace() saves a snapshot of the current fix into the history list through clone() before
 * overwriting it, and findHistoryPosition() later searches that history by projection kind.
 * toJson() and readJson() mirror each other key by key through the LMPOS_* names, and they nest
 * history entries, beacons and PDR data through those types' own toJson/readJson. Both catch
 * JSONException, so a failed conversion gives partial output instead of an error.
 */
package com.welbera.indoorcommon.model.positionMgr;

import com.welbera.indoorcommon.consts.LMConsts;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;
import com.welbera.indoorcommon.model.pdrMgr.LMPdr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloneable is declared, but clone() builds a new instance by hand and copies only some of the
 * fields.
 */
public class LMPosition implements Cloneable, Serializable
{
    private static final long serialVersionUID = -1780327009628700601L;
    /**
     * Codes stored in m_nNodeType; nothing in this class checks that a stored node type is one of
     * them.
     */
    public static final int NODE_TYPE_VIRTUAL_NODE              = 1;    ///虚拟点
    public static final int NODE_TYPE_PASSAGE                   = 2;    ///通道点
    public static final int NODE_TYPE_CROSS_POINT               = 3;    ///十字路口
    public static final int NODE_TYPE_ENTRY_POINT_OF_ROOM       = 4;    ///房间出入口
    public static final int NODE_TYPE_ENTRY_POINT_OF_BUILDING   = 5;    ///建筑物出入口
    public static final int NODE_TYPE_TRANSPORT                 = 6;    ///移动设备
    public static final int NODE_TYPE_INTERLAYER_MOVEMENT       = 7;    ///楼层间移动
    public static final int NODE_TYPE_ELEVATOR                  = 71;   ///电梯
    public static final int NODE_TYPE_ESCALATOR                 = 72;   ///扶梯
    public static final int NODE_TYPE_STAIR                     = 73;   ///楼梯
    public static final int NODE_TYPE_VIA_NODE                  = 100;  ///经过节点
    public static final int NODE_TYPE_SHADOW_AREA_NODE          = 200;  ///阴影区节点

    /**
     * JSON key names shared by toJson and readJson; changing one stops readJson from finding that
     * key in JSON written before the change.
     */
    private static final String LMPOS_TIMESTAMP = "timeStamp";
    private static final String LMPOS_RESULT = "result";
    private static final String LMPOS_X = "x";
    private static final String LMPOS_Y = "y";
    private static final String LMPOS_Z = "z";
    private static final String LMPOS_SCENEID = "sceneId";
    private static final String LMPOS_NODETYPE = "nodeType";
    private static final String LMPOS_ANGLE = "angle";
    private static final String LMPOS_SPACE = "space";
    private static final String LMPOS_PROJECTION = "projection";
    private static final String LMPOS_VENDER = "vender";
    private static final String LMPOS_DEBUGMESSAGE = "debugMessage";
    private static final String LMPOS_HISTORYLIST = "historyList";
    private static final String LMPOS_BEACONLIST = "beaconList";
    private static final String LMPOS_REALPOSITION = "realPosition";
    private static final String LMPOS_SOLVER = "solver";
    private static final String LMPOS_PDR = "pdr";
    private static final String LMPOS_NODETAG = "nodeTag";

    public long             getTimeStamp()              { return m_lTimeStamp; }
    public void             setTimeStamp( long lTimeStamp ){ m_lTimeStamp = lTimeStamp; }

    public LMPositionResult getResult()                 { return m_result; }
    public void             setResult( LMPositionResult result )   { m_result = result; }

    public double           getX()                      { return m_dX; }
    public void             setX( double dX )           { m_dX = dX; }
    public double           getY()                      { return m_dY; }
    public void             setY( double dY )           { m_dY = dY; }
    public double           getZ()                      { return m_dZ; }
    public void             setZ( double dZ )           { m_dZ = dZ; }

    public void             setXYZ( double dX, double dY, double dZ ) {
        m_dX = dX;
        m_dY = dY;
        m_dZ = dZ;
    }
    /**
     * Copies only the three coordinates; the scene, projection and all other fields of pos are
     * left as they are on this instance.
     */
    public void             setXYZ( LMPosition pos ) {
        m_dX = pos.getX();
        m_dY = pos.getY();
        m_dZ = pos.getZ();
    }

    public String           getSceneID()                { return m_strSceneID; }
    public void             setSceneID( String strSceneID ) { m_strSceneID = strSceneID; }

    public int              getNodeType()               { return m_nNodeType; }
    public void             setNodeType( int nNodeType )    { m_nNodeType = nNodeType; }

    public String           getNodeTag()                { return m_strNodeTag; }
    public void             setNodeTag( String strNodeTag ){m_strNodeTag = strNodeTag; }

    public double           getAngle()                  { return m_dAngle; }
    public void             setAngle( double dAngle )   { m_dAngle = dAngle; }

    public LMPositionSpace          getSpace()          { return m_space; }
    public void                     setSpace( LMPositionSpace space )   { m_space = space;}

    public LMPositionProjection     getProjection(){ return m_projection; }
    public void                     setProjection( LMPositionProjection projection ){ m_projection = projection; }

    public LMPositionVender         getVender()     { return m_vender; }
    public void                     setVender( LMPositionVender vender ){ m_vender = vender; }

    public String           getDebugMsg()               { return m_strDebugMsg; }
    public void             setDebugMsg( String strDebugMsg ){ m_strDebugMsg = strDebugMsg; }

    /**
     * Returns the field itself, not a copy, so a caller's changes to the list change this
     * position's history.
     */
    public ArrayList<LMPosition> getPosHistory() { return m_alPosHistory; }
    public void             addPosHistory( LMPosition pos ){ m_alPosHistory.add( pos ); }
    /**
     * Replaces the list reference; after passing null, addPosHistory and findHistoryPosition throw
     * NullPointerException, while toJson writes an empty array.
     */
    public void             setPosHistory( ArrayList<LMPosition> alPos ){ m_alPosHistory = alPos; }

    public ArrayList<LMBeacon> getBeaconList()                      { return m_alBeacon; }
    /**
     * The list is stored as given; toJson writes a null list as an empty array.
     */
    public void                setBeaconList( ArrayList<LMBeacon> alBeacon){ m_alBeacon = alBeacon; }

    public boolean          getRealPosition(){ return m_realPosition; }
    public void             setRealPosition( boolean realPosition ){ m_realPosition = realPosition; }

    public String           getSolver() { return m_strSolver; }
    public void             setSolver( String solver ) { m_strSolver = solver; }

    public LMPdr getPdr() { return m_pdr; }
    public void setPdr( LMPdr pdr ) { m_pdr = pdr; }

    //-----------------------------------------------------------------------------
    private long                    m_lTimeStamp = 0;   //位置时间戳

    /**
     * These defaults describe an unset fix: result NONE, coordinates at LMConsts.DOUBLE_MIN_VALUE,
     * empty scene and the *_NONE enum values. readJson leaves these defaults in place for every
     * field after the first key it fails to read.
     */
    private LMPositionResult        m_result = LMPositionResult.NONE;///最终算出来位置的类型
    private double                  m_dX = LMConsts.DOUBLE_MIN_VALUE;    ///最终算出来位置的x坐标
    private double                  m_dY = LMConsts.DOUBLE_MIN_VALUE;    ///最终算出来位置的y坐标
    private double                  m_dZ = LMConsts.DOUBLE_MIN_VALUE;    ///最终算出来位置的z坐标
    private String                  m_strSceneID = "";  ///位置所在场景

    private int                     m_nNodeType = 0;    ///点类型，取值见NODE_TYPE_*
    private String                  m_strNodeTag = "";  //节点标签
    private double                  m_dAngle = 0;       ///角度
    private LMPositionSpace         m_space = LMPositionSpace.SPACE_NONE;   ///当前定位空间
    private LMPositionProjection    m_projection = LMPositionProjection.PROJECTION_NONE;  ///当前位置的抠点类型
    private LMPositionVender        m_vender = LMPositionVender.VENDER_NONE;    ///位置供应商
    private String                  m_strDebugMsg = "";     ///调试信息

    /**
     * Earlier states saved by replace(); each entry comes from clone(), so each entry starts with
     * an empty history of its own.
     */
    private ArrayList<LMPosition>   m_alPosHistory = new ArrayList<LMPosition>();   ////前几次的位置

    private ArrayList<LMBeacon>     m_alBeacon = new ArrayList<LMBeacon>(); ///该位置定位时的BeaconList

    private boolean                 m_realPosition = false;///是否为真实定位点

    private String                  m_strSolver = "";   ///定位解算方式
    /**
     * Each instance gets a fresh LMPdr, but clone() hands this same object to the copy.
     */
    private LMPdr                    m_pdr = new LMPdr();    ///该位置对应的Pdr数据
    //-----------------------------------------------------------------------------

    public LMPosition()
    {
    }
    /**
     * The strFloorID argument is stored as the scene ID, and the result stays NONE.
     */
    public LMPosition( double dX, double dY, double dZ, String strFloorID )
    {
        this( LMPositionResult.NONE, dX, dY, dZ, strFloorID );
    }
    public LMPosition( LMPositionResult result, double dX, double dY, double dZ, String strSceneID )
    {
        m_result = result;
        m_dX = dX;
        m_dY = dY;
        m_dZ = dZ;
        m_strSceneID = strSceneID;
    }

    /**
     * Saves a snapshot of the current state into history first, then takes the coordinates, scene
     * ID and projection from pos. Node type, tag, result and every other field keep their current
     * values. Example: a RAW fix at (1, 2, 0) replaced by a TOPOLOGY_LINK fix at (1.5, 2, 0)
     * leaves history holding the RAW copy, so findHistoryPosition(RAW) can still return the point
     * before it was snapped.
     */
    public void replace( LMPosition pos )
    {
        addPosHistory( clone() );
        m_dX = pos.getX();
        m_dY = pos.getY();
        m_dZ = pos.getZ();
        m_strSceneID = pos.getSceneID();
        m_projection = pos.getProjection();
    }

    /**
     * Scans in insertion order, so when several entries share a projection, the oldest one is
     * returned. Returns null when nothing matches or the history is empty.
     */
    public LMPosition findHistoryPosition( LMPositionProjection projection )
    {
        int nSize = m_alPosHistory.size();
        for ( int i = 0; i < nSize; i++ )
        {
            LMPosition pos = m_alPosHistory.get( i );
            if ( pos.getProjection() == projection )
            {
                return pos;
            }
        }

        return null;
    }


    /**
     * Builds a new instance instead of calling super.clone(). In the copy, the timestamp, result,
     * angle, space, vender, debug message, solver, history and beacon list all keep their
     * constructor defaults.
     */
    @Override
    public LMPosition clone()
    {
        /// 只复制坐标、场景、抠点类型、节点信息和Pdr
        LMPosition posClone = new LMPosition();
        posClone.m_dX = m_dX;
        posClone.m_dY = m_dY;
        posClone.m_dZ = m_dZ;
        posClone.m_strSceneID = m_strSceneID;
        posClone.m_projection = m_projection;
        posClone.m_nNodeType = m_nNodeType;
        posClone.m_strNodeTag = m_strNodeTag;
        posClone.m_realPosition = m_realPosition;
        // This copies the reference only: the clone and this position share one LMPdr object, so a
        // change made through either one is seen by both.
        posClone.m_pdr = m_pdr;

        return posClone;
    }

    @Override
    public String toString()
    {
        // Meant only for human-readable output; readJson does not parse this format, so use toJson
        // for a round trip.
        StringBuilder sb = new StringBuilder();
        sb.append( "++" );
        sb.append( "timestamp=" + m_lTimeStamp );
        sb.append( "x=" + m_dX ).append( ", " );
        sb.append( "y=" + m_dY ).append( ", " );
        sb.append( "z=" + m_dZ ).append( ", " );
        sb.append( "sceneID=" + m_strSceneID ).append( ", " );
        sb.append( "result=" + m_result ).append( ", " );
        sb.append( "projection=" + m_projection ).append( ", " );
        sb.append( "vender=" + m_vender ).append( ", " );
        sb.append( "space=" + m_space.name() ).append( ", " );
        sb.append( "nodeType=" + m_nNodeType ).append( ", " );
        sb.append( "angle=" + m_dAngle ).append( ", " );
        sb.append( "realPosition=" + m_realPosition ).append( ", " );
        sb.append( "solver=" + m_strSolver ).append( ", " );
        sb.append( "pdr=" + m_pdr.toString() ).append( ", " );
        sb.append( "nodeTag=" + m_strNodeTag );

        return sb.toString();
    }

    /**
     * Writes every field. The PDR data, each history entry and each beacon are first rendered by
     * their own toJson and then parsed into JSONObject, so they appear as nested objects rather
     * than quoted strings. Enums are written through their *2String helpers, and readJson turns
     * them back with the matching parse helpers.
     */
    public String toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put( LMPosition.LMPOS_TIMESTAMP, m_lTimeStamp );
            json.put( LMPosition.LMPOS_X, m_dX );
            json.put( LMPosition.LMPOS_Y, m_dY );
            json.put( LMPosition.LMPOS_Z, m_dZ );
            json.put( LMPosition.LMPOS_SCENEID, m_strSceneID );
            json.put( LMPosition.LMPOS_NODETYPE, m_nNodeType );
            json.put( LMPosition.LMPOS_ANGLE, m_dAngle );
            json.put( LMPosition.LMPOS_DEBUGMESSAGE, m_strDebugMsg );
            json.put( LMPosition.LMPOS_RESULT, LMPositionResult.getPositionResult2String( m_result ) );
            json.put( LMPosition.LMPOS_SPACE, LMPositionSpace.getPositionSpace2String( m_space ) );

            json.put( LMPosition.LMPOS_PROJECTION, LMPositionProjection.getPositionProjection2String( m_projection ) );
            json.put( LMPosition.LMPOS_VENDER, LMPositionVender.getPositionVender2String(m_vender ) );
            json.put( LMPosition.LMPOS_REALPOSITION, m_realPosition );
            json.put( LMPosition.LMPOS_SOLVER, m_strSolver );
            json.put( LMPosition.LMPOS_PDR, new JSONObject( m_pdr.toJson() ) );
            json.put( LMPosition.LMPOS_NODETAG, m_strNodeTag );

            JSONArray array = new JSONArray();
            if ( m_alPosHistory != null )
            {
                LMPosition pos;
                String strTemp;
                JSONObject obj;
                for ( int i = 0; i < m_alPosHistory.size(); i++ )
                {
                    pos = m_alPosHistory.get( i );
                    // This call is recursive, so each history entry also writes its own history
                    // list, which is empty for entries added by replace().
                    strTemp = pos.toJson();

                    obj = new JSONObject( strTemp );
                    array.put( obj );
                }
            }
            json.put( LMPosition.LMPOS_HISTORYLIST, array );

            ArrayList<JSONObject> alTemp = new ArrayList<JSONObject>();
            if ( m_alBeacon != null )
            {
                LMBeacon beacon;
                JSONObject obj;
                String strTemp;
                for ( int i = 0; i < m_alBeacon.size(); i++ )
                {
                    beacon = m_alBeacon.get( i );
                    strTemp = beacon.toJson();
                    obj = new JSONObject( strTemp );
                    alTemp.add( obj );
                }
            }
            // The array is built from a list of JSONObject, which gives the same nested-object
            // shape as historyList.
            json.put( LMPosition.LMPOS_BEACONLIST, new JSONArray( alTemp ) );
        }
        catch ( JSONException e )
        {
            // The error is only printed, and whatever keys were already put are still returned, so
            // a caller cannot tell a partial result from a complete one.
            e.printStackTrace();
        }

        return json.toString() ;
    }

    /**
     * Reverses toJson. Every scalar key, plus result, space, projection, vender, pdr and nodeTag,
     * is required: the get* calls throw JSONException on the first missing or mistyped key. That
     * exception is caught, so the returned position keeps the values read before that point and
     * defaults for the rest, and it also skips the history and beacon lists. historyList and
     * beaconList are optional and are skipped when absent.
     */
    public static LMPosition readJson( String strJson )
    {
        LMPosition pos = new LMPosition();
        try
        {
            JSONObject json = new JSONObject( strJson );
            pos.setTimeStamp( json.getLong( LMPosition.LMPOS_TIMESTAMP ) );
            pos.setX( json.getDouble( LMPosition.LMPOS_X ) );
            pos.setY( json.getDouble( LMPosition.LMPOS_Y ) );
            pos.setZ( json.getDouble( LMPosition.LMPOS_Z ) );
            pos.setSceneID( json.getString( LMPosition.LMPOS_SCENEID ) );
            pos.setNodeType( json.getInt( LMPosition.LMPOS_NODETYPE ) );
            pos.setAngle( json.getDouble( LMPosition.LMPOS_ANGLE ) );
            pos.setDebugMsg( json.getString( LMPosition.LMPOS_DEBUGMESSAGE ) );
            pos.setRealPosition( json.getBoolean( LMPosition.LMPOS_REALPOSITION ) );
            pos.setSolver( json.getString( LMPosition.LMPOS_SOLVER ) );
            String strResult = json.getString( LMPosition.LMPOS_RESULT );
            // Text that is not recognized becomes NONE here and UNKNOWN for the projection below,
            // so an unexpected value never aborts the read.
            LMPositionResult result = LMPositionResult.getPositionResultType( strResult );
            pos.setResult( result );
            String strSpace = json.getString( LMPosition.LMPOS_SPACE );
            LMPositionSpace space = LMPositionSpace.getPositionSpaceType( strSpace );
            pos.setSpace( space );
            String strProjection = json.getString( LMPosition.LMPOS_PROJECTION );
            LMPositionProjection projection = LMPositionProjection.getPositionProjectionType( strProjection );
            pos.setProjection( projection );
            String strVender = json.getString( LMPosition.LMPOS_VENDER );
            LMPositionVender vender = LMPositionVender.getPositionVenderType( strVender );
            pos.setVender( vender );
            // Reads the pdr entry that toJson nested and hands its text to LMPdr.readJson.
            pos.setPdr( LMPdr.readJson( json.getString( LMPosition.LMPOS_PDR ) ) );
            pos.setNodeTag( json.getString( LMPosition.LMPOS_NODETAG ) );

            if ( json.has( LMPosition.LMPOS_HISTORYLIST ) )
            {
                JSONArray jsonArray = json.getJSONArray( LMPosition.LMPOS_HISTORYLIST );
                int i;
                JSONObject obj;
                LMPosition postemp;
                for ( i = 0; i < jsonArray.length(); i++ )
                {
                    obj = jsonArray.getJSONObject( i );
                    // Each entry is parsed by a recursive readJson call and appended to the new
                    // position's history, which starts empty.
                    postemp = LMPosition.readJson( obj.toString() );
                    pos.addPosHistory( postemp );
                }
            }

            if ( json.has( LMPosition.LMPOS_BEACONLIST ) )
            {
                ArrayList<LMBeacon> alBeacon = new ArrayList<LMBeacon>();
                JSONArray beaconArray = json.getJSONArray( LMPosition.LMPOS_BEACONLIST );
                int i;
                JSONObject obj;
                LMBeacon beacon;
                for ( i = 0; i < beaconArray.length(); i++ )
                {
                    obj = beaconArray.getJSONObject( i );
                    beacon = LMBeacon.readJson( obj.toString() );
                    alBeacon.add( beacon );
                }
                // Unlike history, which is appended entry by entry, the beacon list replaces the
                // default list in one step.
                pos.setBeaconList( alBeacon );
            }
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return pos;
    }
}
