/*
 * Stand-in for the array client's check state header: the results of one check run.
 */
package com.tpd.inform.data.upgrade.tracker;

import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TPDArrayUpgradeCheckStateHdr {

    private final List<TPDCmdUpgradeCheckResults> results = new CopyOnWriteArrayList<>();

    public void addResult(TPDCmdUpgradeCheckResults result) {
        results.add(result);
    }
}
