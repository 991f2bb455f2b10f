package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Used to compare an LMEventInfo against another LMEventInfo by next schedule time.
 */

public class CompareCron implements Comparator {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

    /** Constructor for CompareCron
     */
    public CompareCron() {
    }

    /** Compare two objects by their next schedule time.
     * @param searchItem1 first objet to compare, required to be LMEventInfo
     * @param searchItem2 second object to compare, required to be LMEventInfo
     * @return true if the next schedule time of searchItem1 is before that of searchItem2, false otherwise
     */
    public boolean compare(Object searchItem1, Object searchItem2) {
        // Arguments that are not both LMEventInfo compare as false, and so do equal times, so this
        // is a strict "earlier than" test.
        if (searchItem1 instanceof LMEventInfo && searchItem2 instanceof LMEventInfo) {
            return ((LMEventInfo)searchItem1).getNextScheduleTime().before(((LMEventInfo)searchItem2).getNextScheduleTime());
        }
        return false;
    }
}
