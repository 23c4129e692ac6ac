/*
 * Names the kinds of place a position can fall in, indoor or outdoor areas, an elevator and a none
 * value, and converts each constant to and from its exact name string. For every constant the two
 * static methods are inverses; text that matches no name maps to SPACE_NONE.
 */
package com.welbera.indoorcommon.model.positionMgr;

public enum LMPositionSpace {
    SPACE_NONE, INDOOR_PASSAGE, INDOOR_CROSS, INDOOR_OPEN, INDOOR_SPOT, INDOOR_ROOM, OUTDOOR_PASSAGE,
    OUTDOOR_CROSS, OUTDOOR_OPEN, OUTDOOR_SPOT, ELEVATOR;

    /**
     * Matching uses String.equals, so it is case-sensitive: "indoor_room" falls through to
     * SPACE_NONE, not INDOOR_ROOM. A null argument throws NullPointerException at the first
     * comparison, since no null check comes before it.
     */
    static public LMPositionSpace getPositionSpaceType(String strSpace) {


        if (strSpace.equals("SPACE_NONE")) {
            return SPACE_NONE;
        } else if (strSpace.equals("INDOOR_PASSAGE")) {
            return INDOOR_PASSAGE;
        } else if (strSpace.equals("INDOOR_CROSS")) {
            return INDOOR_CROSS;
        } else if (strSpace.equals("INDOOR_OPEN")) {
            return INDOOR_OPEN;
        } else if (strSpace.equals("INDOOR_SPOT")) {
            return INDOOR_SPOT;
        } else if (strSpace.equals("INDOOR_ROOM")) {
            return INDOOR_ROOM;
        } else if (strSpace.equals("OUTDOOR_PASSAGE")) {
            return OUTDOOR_PASSAGE;
        } else if (strSpace.equals("OUTDOOR_CROSS")) {
            return OUTDOOR_CROSS;
        } else if (strSpace.equals("OUTDOOR_OPEN")) {
            return OUTDOOR_OPEN;
        } else if (strSpace.equals("OUTDOOR_SPOT")) {
            return OUTDOOR_SPOT;
        } else if (strSpace.equals("ELEVATOR")) {
            return ELEVATOR;
        } else {
            return SPACE_NONE;
        }

    }

    /**
     * Each case yields the same text as space.name(), so the output can be fed back into
     * getPositionSpaceType. Switching on a null space throws NullPointerException. The default
     * branch is reached only by a constant without its own case, and it reports "SPACE_NONE".
     */
    static public String getPositionSpace2String(LMPositionSpace space) {

        String strSpace = null;
        switch (space) {
            case SPACE_NONE:
                strSpace = "SPACE_NONE";
                break;
            case INDOOR_PASSAGE:
                strSpace = "INDOOR_PASSAGE";
                break;

            case INDOOR_CROSS:
                strSpace = "INDOOR_CROSS";
                break;
            case INDOOR_OPEN:
                strSpace = "INDOOR_OPEN";
                break;

            case INDOOR_SPOT:
                strSpace = "INDOOR_SPOT";
                break;

            case INDOOR_ROOM:
                strSpace = "INDOOR_ROOM";
                break;

            case OUTDOOR_PASSAGE:
                strSpace = "OUTDOOR_PASSAGE";
                break;

            case OUTDOOR_CROSS:
                strSpace = "OUTDOOR_CROSS";
                break;

            case OUTDOOR_OPEN:
                strSpace = "OUTDOOR_OPEN";
                break;
            case OUTDOOR_SPOT:
                strSpace = "OUTDOOR_SPOT";
                break;

            case ELEVATOR:
                strSpace = "ELEVATOR";
                break;

            default:
                strSpace = "SPACE_NONE";


                break;
        }

        return strSpace;
    }
}
