package com.hp.tpd.upgrade.logic.tpd.executors;

import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.tpd.inform.data.upgrade.tracker.TPDArrayUpgradeChainExecutionTrackerAdmithw;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

/**
 * Admit hardware tracker that reports task status through the executor.
 */
public class TPDArrayUpgradeChainExecutionTrackerAdmithw2 extends TPDArrayUpgradeChainExecutionTrackerAdmithw {
	/**
	 * The executor used by this class.
	 */
	private UpgradeStoreServChainExec executor = null;

	/**
	 * Constructs an Admithw Exec Tracker object.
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
	 */
	public TPDArrayUpgradeChainExecutionTrackerAdmithw2(final UpgradeStoreServChainExec executor,
			final String ipAddress, final TPDArrayUpgradeWrap opWrap, final Long timestamp,
			final TPDArrayUpgradeMessageHandler msgHandler) {
		// The executor is stored without a null check, but every status update dereferences it.
		super(ipAddress, opWrap, timestamp, msgHandler);
		this.executor = executor;
	}

	/**
	 * Updates task status for the current checkpoint at the end.
	 *
	 * @param cp
	 *                the current checkpoint
	 */
	@Override
	public void updateTaskEndStatus(TPDArrayUpgradeCheckpoint cp) {
		final TPDArrayUpgradeCheckpoint.FinalRC rc = cp.getFinalRC();
		// Any result other than SUCCESS is reported as failed, including a null result.
		if (rc == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS) {
			this.executor.updateTask("Upgrade.task.succeeded.ADMITHW");
		} else {
			this.executor.updateTask("Upgrade.task.failed.ADMITHW");
		}
	}

	/**
	 * Updates task status for the current checkpoint at the start.
	 *
	 * @param cp
	 *                the current checkpoint
	 */
	@Override
	public void updateTaskStartStatus(TPDArrayUpgradeCheckpoint cp) {
		// The start message is the same for every checkpoint; the checkpoint is not consulted.
		this.executor.updateTask("Upgrade.task.running.ADMITHW");
	}
}
