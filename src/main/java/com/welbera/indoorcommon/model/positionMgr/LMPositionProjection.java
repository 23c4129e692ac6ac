/*
 * Lists the kinds of snapping that can be applied to a computed coordinate, and converts them to
 * and from the exact constant names used in LMPosition's JSON. The two helpers undo each other for
 * every constant. UNKNOWN has no branch of its own in either one: it is written as "UNKNOWN"
 * through the initial value and read back as UNKNOWN because that is the fallback.
 */
package com.welbera.indoorcommon.model.positionMgr;

/// 算出来的坐标对应的抠点类型

public enum LMPositionProjection
{
    PROJECTION_NONE,   //没有抠点
    RAW,                ///原始坐标
    TOPOLOGY_NODE,      ///拓扑点
    TOPOLOGY_LINK,      ///拓扑线
    TOPOLOGY_STEP,      ///拓扑阶梯
    ROUTE_LINK,         ///路线线
    ROUTE_STEP,         ///路线阶梯
    PDR_STEP,           ///自推算阶梯
    SPACE_CELL,         ///空间ID，单元格抠点
    CELL_STEP,          ///单元阶梯
    DEBUG_VECTOR,       ///debug矢量形态
    UNKNOWN;            ///未知类型

    /**
     * LMPositionProjection枚举类型转换成String型
     */
    public static String getPositionProjection2String( LMPositionProjection positionProjection )
    {
        // Starting at "UNKNOWN" means UNKNOWN, and any constant without a case, maps to that name;
        // a null argument makes the switch throw NullPointerException.
        String temp = "UNKNOWN";
        switch ( positionProjection )
        {
            case PROJECTION_NONE:
                temp = "PROJECTION_NONE";
                break;
            case RAW:
                temp = "RAW";
                break;
            case TOPOLOGY_NODE:
                temp = "TOPOLOGY_NODE";
                break;
            case TOPOLOGY_LINK:
                temp = "TOPOLOGY_LINK";
                break;
            case TOPOLOGY_STEP:
                temp = "TOPOLOGY_STEP";
                break;
            case ROUTE_LINK:
                temp = "ROUTE_LINK";
                break;
            case ROUTE_STEP:
                temp = "ROUTE_STEP";
                break;
            case PDR_STEP:
                temp = "PDR_STEP";
                break;
            case SPACE_CELL:
                temp = "SPACE_CELL";
                break;
            case CELL_STEP:
                temp = "CELL_STEP";
                break;
            case DEBUG_VECTOR:
                // There is no break here, but falling into default reaches only a break, so the
                // result stays "DEBUG_VECTOR".
                temp = "DEBUG_VECTOR";
            default:
                break;
        }

        return temp;
    }

    /**
     * String转换成LMPositionProjection枚举类型
     */
    public static LMPositionProjection getPositionProjectionType( String type )
    {
        // Matches the text exactly against each constant's name, case-sensitively. Any other text,
        // including a lower-case name, returns UNKNOWN, and a null type throws
        // NullPointerException.
        if ( type.equals( PROJECTION_NONE.toString() ) )
        {
            return PROJECTION_NONE;
        }
        else if ( type.equals( RAW.toString() ) )
        {
            return RAW;
        }
        else if ( type.equals( TOPOLOGY_NODE.toString() ) )
        {
            return TOPOLOGY_NODE;
        }
        else if ( type.equals( TOPOLOGY_LINK.toString() ) )
        {
            return TOPOLOGY_LINK;
        }
        else if ( type.equals( TOPOLOGY_STEP.toString() ) )
        {
            return TOPOLOGY_STEP;
        }
        else if ( type.equals( ROUTE_LINK.toString() ) )
        {
            return ROUTE_LINK;
        }
        else if ( type.equals( ROUTE_STEP.toString() ) )
        {
            return ROUTE_STEP;
        }
        else if ( type.equals( PDR_STEP.toString() ) )
        {
            return PDR_STEP;
        }
        else if ( type.equals( SPACE_CELL.toString() ) )
        {
            return SPACE_CELL;
        }
        else if ( type.equals( CELL_STEP.toString() ) )
        {
            return CELL_STEP;
        }
        else if ( type.equals( DEBUG_VECTOR.toString() ) )
        {
            return DEBUG_VECTOR;
        }

        return UNKNOWN;
    }
}
