/*
 * Stand-in for the array client's entry point. The arrays are simulated: they are read from the
 * JSON files named, comma-separated, by system property tpd.arrays (default stubs/array.json).
 */
package com.tpd.inform.api;

import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.exception.TPDConnectionException;
import com.tpd.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;
import com.tpd.inform.datastore.immutable.IList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads the simulated arrays once, on the first getInstance call, and shares them and one task
 * manager with every caller; connect, which in the real client reaches an array, here only rejects
 * a null array and returns the same in-memory object, so each wrap and connector reads and changes
 * that object.
 */
public class TPDApi {

    private static TPDApi instance;

    private final List<TPDStorageArray> arrays = new ArrayList<>();
    private final TPDTaskManager taskManager = new TPDTaskManager();

    private TPDApi(String arrayFiles) {
        for (String file : arrayFiles.split(",")) {
            try {
                for (JsonNode data : new ObjectMapper().readTree(new File(file.trim())).path("arrays")) {
                    TPDStorageArray array = new TPDStorageArray(data);
                    arrays.add(array);
                    TPDArrayUpgradeRetryBuffer.load(array);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the simulated arrays from " + file, e);
            }
        }
    }

    public static synchronized TPDApi getInstance() {
        if (instance == null) {
            instance = new TPDApi(System.getProperty("tpd.arrays", "stubs/array.json"));
        }
        return instance;
    }

    public TPDArrayManagerIfc getArrayManager() {
        return () -> new IList<>(arrays);
    }

    public TPDUpgradeManagerIfc getUpgradeManager() {
        return new TPDUpgradeManagerIfc() {
            @Override
            public TPDArrayUpgradeWrap getWrapPreCheck(TPDStorageArray array, String upgradeType, String pkgName)
                    throws TPDConnectionException {
                return new TPDArrayUpgradeWrap(connect(array), TPDArrayUpgradeTimeFrame.PRE_CHECK);
            }

            @Override
            public TPDArrayUpgradeWrap getWrapPostCheck(TPDStorageArray array) throws TPDConnectionException {
                return new TPDArrayUpgradeWrap(connect(array), TPDArrayUpgradeTimeFrame.POST_CHECK);
            }

            @Override
            public TPDArrayUpgradeWrap getWrapChain(TPDStorageArray array) throws TPDConnectionException {
                return new TPDArrayUpgradeWrap(connect(array), TPDArrayUpgradeTimeFrame.UPGRADE);
            }

            @Override
            public TPDCliConnectorUpgrades getTPDCliConnectorUpgrades(TPDStorageArray array)
                    throws TPDConnectionException {
                return new TPDCliConnectorUpgrades(connect(array));
            }
        };
    }

    public TPDTaskManager getTaskManager() {
        return taskManager;
    }

    private static TPDStorageArray connect(TPDStorageArray array) throws TPDConnectionException {
        if (array == null) {
            throw new TPDConnectionException("No array to connect to");
        }
        return array;
    }
}
