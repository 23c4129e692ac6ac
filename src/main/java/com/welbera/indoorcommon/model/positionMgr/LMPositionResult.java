/*
 * Sorts the outcome of a positioning attempt into one of four constants, and converts between
 * those constants and the names stored under LMPosition's result key.
 */
package com.welbera.indoorcommon.model.positionMgr;

/**
 * 定位枚举结果. 用以对定位结果分类
 */
public enum LMPositionResult
{
    NONE,
    OUT_OF_AREA,        ///超出区域
    SUCCESS,            ///定位成功
    FAIL;               ///定位失败

    /**
     * String转换成LMPositionResult枚举类型，无法识别时返回NONE
     */
    public static LMPositionResult getPositionResultType( String strResult )
    {
        // A null strResult throws NullPointerException here, before any comparison is made.
        if ( strResult.equals( NONE.toString() ) )
        {
            return NONE;
        }
        else if ( strResult.equals( OUT_OF_AREA.toString() ) )
        {
            return OUT_OF_AREA;
        }
        else if ( strResult.equals( SUCCESS.toString() ) )
        {
            return SUCCESS;
        }
        else if ( strResult.equals( FAIL.toString() ) )
        {
            return FAIL;
        }

        // Text that matches no constant falls back to NONE, so a corrupt value reads as unset
        // instead of causing a failure.
        return NONE;
    }

    /**
     * LMPositionResult枚举类型转换成String型
     */
    public static String getPositionResult2String( LMPositionResult positionResult )
    {
        // Every constant has its own case, so default is reached by no non-null value; a null
        // argument throws NullPointerException.
        switch ( positionResult )
        {
            case NONE:
                return "NONE";
            case OUT_OF_AREA:
                return "OUT_OF_AREA";
            case SUCCESS:
                return "SUCCESS";
            case FAIL:
                return "FAIL";
            default:
                return "NONE";
        }
    }
}
