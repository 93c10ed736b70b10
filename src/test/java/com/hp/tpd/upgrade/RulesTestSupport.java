/*
 * Shared fixtures for the rule tests: one session token opened when the class loads, fixed array
 * WWNs, and helpers. session() sets the calling thread's session data, which must precede any
 * logic call on that thread. assertFails runs a call and checks the BaseException's status,
 * message code and arguments. params builds request parameters from alternating keys and values,
 * and awaitEnd waits on a task's state with a 20 s limit before reading the system's upgrade
 * status.
 */
package com.hp.tpd.upgrade;

import static org.junit.Assert.*;

import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.converters.JsonActionParameters;
import com.hp.tpd.share.logic.module.ApiVersion;
import com.hp.tpd.share.resteasy.filters.ClientSessionData;
import com.hp.tpd.share.resteasy.filters.ClientSessionDataStore;
import com.hp.tpd.upgrade.logic.tpd.DeviceUpgradeArrayLogicV1;
import com.hp.tpd.upgrade.uiview.logic.tpd.StoreServUpgradeV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.UpgradeStatusWrapperV1;
import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.task.TPDApplicationTask;
import com.tpd.inform.data.task.TPDTaskState;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Session, parameters and error checks shared by the rule tests.
 */
public final class RulesTestSupport {

    public static final URI BASE = URI.create("https://localhost:8443/");
    /**
     * Opened once at class initialisation and shared by every test that uses these fixtures.
     */
    public static final String TOKEN = SessionCommunicator.openSession("admin", "en-US");
    public static final String ETA = "2FF70002AC01D4E6";
    public static final String EPSILON = "2FF70002AC01F608";
    /**
     * The tests expect no array for this WWN: check list and check log requests on it return null.
     */
    public static final String UNKNOWN = "2FF70002AC01FFFF";
    /**
     * WWN prefix of the h6-* arrays appended to test-arrays.json (last four digits 6001 to 6013).
     */
    public static final String H6 = "2FF70002AC01";

    /**
     * Lets a lambda that throws checked exceptions be passed to assertFails.
     */
    public interface Call {
        void run() throws Exception;
    }

    /**
     * Sets the calling thread's session data, as the server does for a request thread.
     */
    public static ClientSessionData session() {
        ClientSessionData data = new ClientSessionData(TOKEN, "en-US", ApiVersion.V1);
        ClientSessionDataStore.INSTANCE.setSessionData(data);
        return data;
    }

    /**
     * A normal return from the call fails with an AssertionError. Exceptions other than
     * BaseException propagate unchanged, and a BaseException without an extended message fails
     * with a NullPointerException at the code check.
     */
    public static void assertFails(int status, String code, String[] args, Call call) throws Exception {
        try {
            call.run();
        } catch (BaseException e) {
            assertEquals(e.getMessage(), status, e.getStatus());
            assertEquals(e.getMessage(), code, e.getExtendedErrorMessage().getMessageCode());
            assertArrayEquals(e.getMessage(), args, e.getExtendedErrorMessage().getArguments());
            return;
        }
        throw new AssertionError("expected " + status + " " + code);
    }

    /**
     * Varargs sugar. args((String) null) gives a one-element array holding null, and the cast is
     * what keeps a bare null from being taken as the array itself.
     */
    public static String[] args(String... args) {
        return args;
    }

    /**
     * Request parameters from key/value pairs.
     */
    public static JsonActionParameters<StoreServUpgradeV1> params(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys and values alternate, so keys must be Strings (otherwise ClassCastException) and
        // the count must be even (otherwise ArrayIndexOutOfBoundsException). A repeated key keeps
        // its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JsonActionParameters<>(map);
    }

    /**
     * Waits, for at most 20 s, until the task service reports the task ended, then returns the
     * system's upgrade status.
     */
    public static UpgradeStatusWrapperV1 awaitEnd(DeviceUpgradeArrayLogicV1 logic, String wwn, String taskUID)
            throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        // The task is fetched once, and the loop then reads the state of this same object.
        TPDApplicationTask task = TPDApi.getInstance().getTaskManager().getObject(taskUID);
        while (task.getState() == TPDTaskState.PENDING || task.getState() == TPDTaskState.EXECUTING
                || task.getState() == TPDTaskState.SUSPENDED) {
            // Fails the test on the first pass after the 20 s deadline while the task is still
            // pending, executing or suspended.
            assertTrue("operation on " + wwn + " did not end", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        // Read only after the task has left those three states, so the status reflects the ended
        // task.
        return logic.getUpgradeStatus(BASE, TOKEN, wwn);
    }
}
