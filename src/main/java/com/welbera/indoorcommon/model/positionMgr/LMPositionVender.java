/*
 * Lists position vendors and converts them to and from name strings; matching is case-sensitive,
 * unknown text maps to VENDER_NONE, and a null argument throws NullPointerException.
 */
package com.welbera.indoorcommon.model.positionMgr;

public enum LMPositionVender {
    VENDER_NONE, WELBERA, CELIZION;


    static public LMPositionVender getPositionVenderType(String strVender) {
        if (strVender.equals("VENDER_NONE")) {
            return VENDER_NONE;
        } else if (strVender.equals("WELBERA")) {
            return WELBERA;
        } else if (strVender.equals("CELIZION")) {
            return CELIZION;
        } else {
            return LMPositionVender.VENDER_NONE;
        }
    }

    static public String getPositionVender2String(LMPositionVender venderType) {
        switch (venderType) {
            case VENDER_NONE:
                return "VENDER_NONE";

            case WELBERA:
                return "WELBERA";

            case CELIZION:
                return "CELIZION";

        }
        // Reached only by a constant without a case; this yields "NONE", not "VENDER_NONE".
        return "NONE";
    }
}
