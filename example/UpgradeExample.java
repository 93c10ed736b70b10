/*
 * Plays the server's part for the upgrade module: it opens a session, sets the request thread's
 * session data, creates DeviceUpgradeArrayLogicV1, then reads one request a line from standard
 * input and prints each result as one line of JSON. The request lines are listed in README.md.
 */

import com.hp.tpd.automation.intercomm.UpdateOperationExecutor;
import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.converters.JsonActionParameters;
import com.hp.tpd.share.logic.module.ApiVersion;
import com.hp.tpd.share.resteasy.filters.ClientSessionData;
import com.hp.tpd.share.resteasy.filters.ClientSessionDataStore;
import com.hp.tpd.upgrade.logic.tpd.DeviceUpgradeArrayLogicV1;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Each non-blank input line yields exactly one JSON output line: the call's result, or an error
 * object. Blank lines yield nothing.
 */
public class UpgradeExample {

    /**
     * One mapper serves both directions. It reads the JSON object of a precheck or submit request,
     * and it writes every result line.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Passed unchanged as the base URI to each logic call.
     */
    private static final URI BASE_URI = URI.create("https://localhost:8443/");

    public static void main(String[] args) throws Exception {
        // Raising the root logger to WARNING drops INFO and finer records from every logger that
        // inherits its level. This keeps routine log output out of the run.
        Logger.getLogger("").setLevel(Level.WARNING);
        // The session is opened once, and its token goes to every logic call below.
        String token = SessionCommunicator.openSession("admin", "en-US");
        // The session data must be set on this thread before the logic is created or called. All
        // requests run on the main thread, so this single call covers all of them.
        ClientSessionDataStore.INSTANCE.setSessionData(new ClientSessionData(token, "en-US", ApiVersion.V1));
        DeviceUpgradeArrayLogicV1 logic = new DeviceUpgradeArrayLogicV1();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop runs until readLine returns null at end of input.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            Object result;
            try {
                result = handle(logic, token, line.trim().split("\\s+", 3));
            } catch (BaseException e) {
                // A LinkedHashMap keeps the keys in insertion order, so the output reads status,
                // message, messageCode, arguments.
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("status", e.getStatus());
                error.put("message", e.getMessage());
                if (e.getExtendedErrorMessage() != null) {
                    error.put("messageCode", e.getExtendedErrorMessage().getMessageCode());
                    error.put("arguments", e.getExtendedErrorMessage().getArguments());
                }
                result = Map.of("error", error);
            } catch (RuntimeException e) {
                result = Map.of("error", String.valueOf(e));
            }
            // Maps, wrappers and task responses are all written by the same mapper.
            System.out.println(MAPPER.writeValueAsString(result));
        }
    }

    /**
     * The first word picks the call, and the second word is passed as wwn. The remaining words
     * either fill positional arguments or, for precheck and submit, are read as JSON.
     */
    private static Object handle(DeviceUpgradeArrayLogicV1 logic, String token, String[] request) throws Exception {
        // With only a command word, such as "status", wwn is null and is passed on as null.
        String wwn = request.length > 1 ? request[1] : null;
        // This split serves the positional commands. Precheck and submit use request[2] whole,
        // because their JSON may contain spaces.
        String[] rest = request.length > 2 ? request[2].split("\\s+") : new String[0];
        switch (request[0]) {
        case "packages":
            // The async flag is true only when the second extra word is exactly "async". A missing
            // package word throws ArrayIndexOutOfBoundsException.
            return logic.getOSPackages(BASE_URI, token, wwn, rest[0], rest.length > 1 && rest[1].equals("async"));
        case "package":
            return logic.getOSPackageInfo(BASE_URI, token, wwn, rest[0], false);
        case "checklist":
            // arg gives null for absent optional words. For example, "checklist WWN post" passes a
            // null upgrade type and package.
            return logic.getCheckListWrappers(BASE_URI, token, wwn, rest[0], arg(rest, 1), arg(rest, 2));
        case "workarounds":
            return logic.getWorkaroundsListWrappers(BASE_URI, token, wwn, arg(rest, 0), arg(rest, 1));
        case "prechecklist":
            // parseBoolean gives true only for "true" in any case; anything else, including "yes",
            // gives false. rest[1] must be present.
            return logic.getStoreServPreCheckList(BASE_URI, token, wwn, rest[0], Boolean.parseBoolean(rest[1]),
                    arg(rest, 2));
        case "precheck":
            return logic.submitStoreServPreCheck(BASE_URI, token, wwn, parameters(request[2]));
        case "precheckstatus":
            return logic.getStoreServPreCheckStatus(BASE_URI, token, wwn, rest[0]);
        case "checklog":
            // The log id must parse as a long, for example "checklog WWN pre 42".
            return logic.getCheckLogWrappers(BASE_URI, token, wwn, rest[0], Long.valueOf(rest[1]));
        case "submit":
            // The JSON part runs up to and including the last '}', and any text after it is taken
            // as the wait UID. For example, "{\"action\":\"check\",\"type\":\"post\"} abc" gives
            // the wait UID "abc". With no '}' at all, the JSON part is empty.
            String json = request[2].substring(0, request[2].lastIndexOf('}') + 1);
            String waitUID = request[2].substring(json.length()).trim();
            return logic.submitStoreServOperation(BASE_URI, token, parameters(json), wwn,
                    waitUID.isEmpty() ? null : waitUID);
        case "resume":
            // The second word goes to the executor as given; the tests pass a task UID here.
            UpdateOperationExecutor.resume(wwn);
            return Map.of("resumed", wwn);
        case "stop":
            UpdateOperationExecutor.stop(wwn);
            return Map.of("stopped", wwn);
        case "status":
            return logic.getUpgradeStatus(BASE_URI, token, wwn);
        case "view":
            return logic.getSystemUpdateView(BASE_URI, token, wwn);
        // An unknown command is answered with an error object rather than an exception.
        default:
            return Map.of("error", "unknown request: " + request[0]);
        }
    }

    /**
     * Returns null for an index past the end, so optional trailing words may be left out.
     */
    private static String arg(String[] args, int index) {
        return index < args.length ? args[index] : null;
    }

    /**
     * The object is read as a raw Map, hence the unchecked conversion. T is fixed by the call
     * site's expected parameter type.
     */
    @SuppressWarnings("unchecked")
    private static <T> JsonActionParameters<T> parameters(String json) throws Exception {
        return new JsonActionParameters<>(MAPPER.readValue(json, Map.class));
    }
}
