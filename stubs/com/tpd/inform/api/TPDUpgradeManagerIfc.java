/*
 * Stand-in for the array client's upgrade manager: connections to an array's upgrade machinery.
 */
package com.tpd.inform.api;

import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.exception.TPDConnectionException;
import com.tpd.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

/**
 * Four lookups on a storage array, each declared to throw TPDConnectionException.
 */
public interface TPDUpgradeManagerIfc {

    TPDArrayUpgradeWrap getWrapPreCheck(TPDStorageArray array, String upgradeType, String pkgName)
            throws TPDConnectionException;

    TPDArrayUpgradeWrap getWrapPostCheck(TPDStorageArray array) throws TPDConnectionException;

    TPDArrayUpgradeWrap getWrapChain(TPDStorageArray array) throws TPDConnectionException;

    TPDCliConnectorUpgrades getTPDCliConnectorUpgrades(TPDStorageArray array) throws TPDConnectionException;
}
