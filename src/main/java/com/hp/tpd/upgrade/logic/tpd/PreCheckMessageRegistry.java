package com.hp.tpd.upgrade.logic.tpd;

/**
 * Messages that can be thrown during the performance of the Precheck process.
 */
enum PreCheckMessageRegistry {
    // upgrade.0022 -  Internal error occurred.
    INTERNAL_ERROR_OCCURED("Upgrade.0022", "Internal error occurred"),
    /**
     * The %s is filled with the task UID by PreCheckTaskUIDNotFound.
     */
    PRECHECK_TASK_UID_NOT_FOUND("Upgrade.0025", "Cannot find system readiness check task running with UID %s"),
    /**
     * Used by PreCheckMonitor as a step's message when a result has no test text. The registry
     * code selects a localized version.
     */
    NO_CONTENT("Upgrade.0026", "[No Content]");

    private String registryCode;
    private String defaultMsg;

    /**
     * Constructor.
     *
     * @param registryCode - the registry code of the message.
     * @param defaultMsg - the text of the message.
     */
    PreCheckMessageRegistry(String registryCode, String defaultMsg) {
        this.registryCode = registryCode;
        this.defaultMsg = defaultMsg;
    }

    /**
     * Returns the registry code of the message.
     *
     * @return the message's registry code.
     */
    String getRegistryCode() {
        return registryCode;
    }

    /**
     * Returns the string text of the message.
     *
     * @return the message's text.
     */
    String getDefaultMsg() {
        return defaultMsg;
    }
}
