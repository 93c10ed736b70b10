/*
 * JSON view of one check step, with key-name constants shared by the getter annotations. The
 * nested Result enum maps integer return codes to a named result and to the step Status shown for
 * it. Its lookup maps are filled once, when the enum class initializes.
 */
package com.hp.tpd.upgrade.web.v1.model.upgrade;

import com.hp.tpd.share.web.model.base.BaseGet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonProperty;

public interface CheckStepsV1 extends BaseGet {

    String CHECK_NAME = "checkName";
    String START_TIME = "startTime";
    String END_TIME = "endTime";
    String CHECK_MESSAGE = "checkMessage";
    String CHECK_STATUS = "checkStatus";
    String CHECK_RESULT = "checkResult";

    enum Status {
        BLANK, RUNNING, SUCCESS, WARNING, FAILURE
    }

    enum Result {
        NOT_CHECKED(new HashSet<>(Collections.singletonList(4)), Status.BLANK),
        /**
         * singletonList(null) puts a null key in the set, and HashMap accepts it, so a null code
         * maps to RUNNING.
         */
        RUNNING(new HashSet<>(Collections.singletonList(null)), Status.RUNNING),
        PASSED(new HashSet<>(Collections.singletonList(0)), Status.SUCCESS),
        FAILED(new HashSet<>(Arrays.asList(1,5)), Status.FAILURE),
        WARN(new HashSet<>(Collections.singletonList(3)), Status.WARNING),
        /**
         * Code 2 maps to TEMP_FAILED but is shown with status RUNNING, not FAILURE.
         */
        TEMP_FAILED(new HashSet<>(Collections.singletonList(2)), Status.RUNNING);

        private final Set<Integer> CODE_SET;
        private final Status STATUS;
        private final static Map<Integer, Result> CODE_TO_RESULT = new HashMap<>();
        private final static Map<String, Result> NAME_TO_RESULT = new HashMap<>();

        static {
            // Each code appears in exactly one constant, so no put overwrites another; codes 1 and
            // 5 both map to FAILED.
            Arrays.stream(values()).forEach(r -> {
                r.getCodeSet().forEach(c -> {
                    CODE_TO_RESULT.put(c, r);
                });
                NAME_TO_RESULT.put(r.name(), r);
            });
        }

        Result(Set<Integer> codeSet, Status status) {
            CODE_SET = codeSet;
            STATUS = status;
        }

        public Set<Integer> getCodeSet() {
            return CODE_SET;
        }

        public Status getStatus() {
            return STATUS;
        }

        /**
         * Unknown codes fall back to FAILED: 7 or -1 give FAILED, while null gives RUNNING and 4
         * gives NOT_CHECKED.
         */
        public static Result getResult(Integer code) {
            Result r = CODE_TO_RESULT.get(code);
            return r != null ? r : FAILED;
        }

        /**
         * Case-sensitive match on the constant name; "passed" or any unknown name returns null
         * rather than a default.
         */
        public static Result getResult(String name) {
            return NAME_TO_RESULT.get(name);
        }

    }

    @JsonProperty(CHECK_NAME)
    String getCheckName();

    @JsonProperty(START_TIME)
    String getStartTime();

    @JsonProperty(END_TIME)
    String getEndTime();

    @JsonProperty(CHECK_MESSAGE)
    String getCheckMessage();

    @JsonProperty(CHECK_STATUS)
    String getCheckStatus();

    @JsonProperty(CHECK_RESULT)
    String getCheckResult();

}
