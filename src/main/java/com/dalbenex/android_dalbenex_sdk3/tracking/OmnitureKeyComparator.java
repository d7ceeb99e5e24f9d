package com.dalbenex.android_dalbenex_sdk3.tracking;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders keys as follows: "AQB" first, "AQE" last, then keys starting with "c.a.", then keys
 * starting with "c.", then everything else.
 */
class OmnitureKeyComparator implements Comparator<String>, Serializable {
    @Override
    public int compare(String lhs, String rhs) {
        // Keys that differ only in case compare as equal.
        if(lhs.equalsIgnoreCase(rhs)) { //lhs == rhs
            return 0;
        } else {
            // "AQB" is checked before "AQE", so the first key wins whenever either special key is
            // involved.
            if(lhs.equalsIgnoreCase("AQB")) {
                return -1;
            } else if(rhs.equalsIgnoreCase("AQB")) {
                return 1;
            } else if(lhs.equalsIgnoreCase("AQE")) {
                return 1;
            } else if(rhs.equalsIgnoreCase("AQE")) {
                return -1;
            } else if(lhs.startsWith("c.a.") && !rhs.startsWith("c.a.")) {
                //c.a at beginning of lhs
                return -1;
            } else if(!lhs.startsWith("c.a.") && rhs.startsWith("c.a.")){
                //c.a at beginning of rhs
                return 1;
            } else if(lhs.startsWith("c.") && !rhs.startsWith("c.")) {
                //c at beginning of lhs
                return -1;
            } else if(!lhs.startsWith("c.") && rhs.startsWith("c.")){
                //c at beginning of rhs
                return 1;
            } else {
                /* At this point both keys are in the same group, so order them alphabetically,
                * ignoring case.
                */
                return lhs.compareToIgnoreCase(rhs);
            }
        }
    }
}
