/*
 * Stand-in for the array client's chain element: the result codes of a chain.
 */
package com.tpd.inform.data.upgrade.io;

public class TPDArrayUpgradeChainElement {

    /**
     * How a chain ended.
     */
    public enum RCType {
        UNDEFINED, PASS, FAIL
    }
}
