package com.hp.tpd.upgrade.logic.tpd;

import com.hp.tpd.share.BaseException;

/**
 * Exceptions that can be thrown during the performance of PreCheck.
 */
class PreCheckLocalizedException {

    /**
     * No precheck task with the given UID could be found.
     */
    @SuppressWarnings("serial")
    public static class PreCheckTaskUIDNotFound extends BaseException {

        /**
         * The UID fills the %s of the default message and is also the single argument of the
         * extended error message. Both report status 400.
         */
        public PreCheckTaskUIDNotFound(String precheckTaskUID) {
            super(String.format(PreCheckMessageRegistry.PRECHECK_TASK_UID_NOT_FOUND.getDefaultMsg(),
                    precheckTaskUID), 400);
            setExtendedErrorMessage(PreCheckMessageRegistry.PRECHECK_TASK_UID_NOT_FOUND.getRegistryCode(),
                    new String[]{precheckTaskUID});
        }
    }

    /**
     * An internal error occurred during the performance of PreCheck.
     */
    @SuppressWarnings("serial")
    public static class InternalErrorOccurred extends BaseException {

        /**
         * The extended message gets an empty argument array.
         */
        public InternalErrorOccurred() {
            super(PreCheckMessageRegistry.INTERNAL_ERROR_OCCURED.getDefaultMsg(), 400);
            setExtendedErrorMessage(PreCheckMessageRegistry.INTERNAL_ERROR_OCCURED.getRegistryCode(),
                    new String[0]);
        }
    }
}
