/*
 * Mimics what the server does before calling the module. openSession sets the thread's session
 * data through RulesTestSupport and returns the shared token, and parameters turns a JSON object
 * into request parameters. waitForProgress polls the system update view until its progress matches
 * one of the given values.
 */
package com.hp.tpd.upgrade.logic.tpd;

import static org.junit.Assert.fail;

import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.converters.JsonActionParameters;
import com.hp.tpd.upgrade.RulesTestSupport;
import com.hp.tpd.upgrade.uiview.logic.tpd.StoreServUpgradeV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.SystemUpdateViewV1;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * What the server does before it calls the module: a session and the request thread's session
 * data. Also waits for an operation to reach a progress.
 */
class ArrayTestSupport {

    static final URI BASE_URI = RulesTestSupport.BASE;
    /**
     * WWNs of test arrays that the logic tests expect to be configured; they share the H6 prefix
     * and differ in the last four digits.
     */
    static final String ALPHA = "2FF70002AC01A8F1";
    static final String BETA = "2FF70002AC01B2C4";
    static final String GAMMA = "2FF70002AC01C3D5";
    static final String DELTA = "2FF70002AC01E5F7";

    static String openSession() {
        RulesTestSupport.session();
        return RulesTestSupport.TOKEN;
    }

    @SuppressWarnings("unchecked")
    static JsonActionParameters<StoreServUpgradeV1> parameters(String json) throws Exception {
        // The JSON must be an object, since it is read as a raw Map. A new mapper is created on
        // each call.
        return new JsonActionParameters<>(new ObjectMapper().readValue(json, Map.class));
    }

    static SystemUpdateViewV1 waitForProgress(DeviceUpgradeArrayLogicV1 logic, String token, String wwn,
            String... progress) throws BaseException, InterruptedException {
        // Up to 300 reads 100 ms apart, about 30 s in all. Each pass reads a fresh view.
        for (int i = 0; i < 300; i++) {
            SystemUpdateViewV1 view = logic.getSystemUpdateView(BASE_URI, token, wwn);
            if (Arrays.asList(progress).contains(view.getProgress())) {
                return view;
            }
            Thread.sleep(100);
        }
        // fail throws, so the return below is never reached.
        fail("progress never reached " + Arrays.toString(progress));
        return null;
    }
}
