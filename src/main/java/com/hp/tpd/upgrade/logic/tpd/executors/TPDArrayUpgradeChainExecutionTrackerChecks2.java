package com.hp.tpd.upgrade.logic.tpd.executors;

import com.hp.tpd.share.logger.Logger;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.tpd.inform.data.upgrade.tracker.TPDArrayUpgradeChainExecutionTrackerChecks;
import com.tpd.inform.data.upgrade.tracker.TPDArrayUpgradeCheckStateHdr;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

/**
 * Checks tracker that reports task status through the executor.
 */
public class TPDArrayUpgradeChainExecutionTrackerChecks2 extends TPDArrayUpgradeChainExecutionTrackerChecks {
	/**
	 * The executor used by this class.
	 */
	private UpgradeStoreServChainExec executor = null;

	/**
	 * The logger.
	 */
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeChainExecutionTrackerChecks2.class);

	/**
	 * Constructs a Checks Exec Tracker object.
	 *
	 * @param executor
	 *                the executor used in class
	 * @param ipAddress
	 *                the ip address.
	 * @param opWrap
	 *                the wrap.
	 * @param timestamp
	 *                the timestamp.
	 * @param msgHandler
	 *                the message handler.
	 * @param chkHdr
	 *                the check state header.
	 */
	public TPDArrayUpgradeChainExecutionTrackerChecks2(final UpgradeStoreServChainExec executor,
			final String ipAddress, final TPDArrayUpgradeWrap opWrap, final Long timestamp,
			final TPDArrayUpgradeMessageHandler msgHandler, final TPDArrayUpgradeCheckStateHdr chkHdr) {
		super(ipAddress, opWrap, timestamp, msgHandler, chkHdr);
		this.executor = executor;
	}

	@Override
	public void updateTaskStartStatus(final TPDArrayUpgradeCheckpoint cp) {
		final TPDArrayUpgradeUtils.OpFileType op = cp.getFileType();
		// The message key suffix is the string form of the checkpoint's file type, so each file
		// type needs its own "running" key.
		this.executor.updateTask("Upgrade.task.running." + op);
	}

	@Override
	public void updateTaskEndStatus(final TPDArrayUpgradeCheckpoint cp) {
		final TPDArrayUpgradeUtils.OpFileType op = cp.getFileType();
		final TPDArrayUpgradeCheckpoint.FinalRC rc = cp.getFinalRC();
		if (rc == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS) {
			this.executor.updateTask("Upgrade.task.succeeded." + op);
		} else if (rc == TPDArrayUpgradeCheckpoint.FinalRC.CONTINUE) {
			this.executor.updateTask("Upgrade.task.tempfailed." + op);
		} else {
			// Every other result, including a null one, falls through to the "failed" key.
			this.executor.updateTask("Upgrade.task.failed." + op);
		}
	}
}
