package com.hp.tpd.upgrade.logic.tpd.executors;

import com.hp.tpd.share.logger.Logger;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.tpd.inform.data.upgrade.tracker.TPDArrayUpgradeChainExecutionTrackerUpgrade;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

/**
 * Upgrade tracker that reports task status through the executor and handles the advanced upgrade pause.
 */
public class TPDArrayUpgradeChainExecutionTrackerUpgrade2 extends TPDArrayUpgradeChainExecutionTrackerUpgrade {
	/**
	 * The executor used by this class.
	 */
	private UpgradeStoreServChainExec executor = null;

	/**
	 * The logger.
	 */
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeChainExecutionTrackerUpgrade2.class);

	/**
	 * Constructs an Upgrade Exec Tracker object.
	 *
	 * @param executor
	 *                the executor used in this class.
	 * @param ipAddress
	 *                the ip address.
	 * @param opWrap
	 *                the wrap.
	 * @param timestamp
	 *                the timestamp.
	 * @param msgHandler
	 *                the message handler.
	 */
	public TPDArrayUpgradeChainExecutionTrackerUpgrade2(final UpgradeStoreServChainExec executor,
			final String ipAddress, final TPDArrayUpgradeWrap opWrap, final Long timestamp,
			final TPDArrayUpgradeMessageHandler msgHandler) {
		super(ipAddress, opWrap, timestamp, msgHandler);
		this.executor = executor;
	}

	@Override
	public void updateTaskStartStatus(final TPDArrayUpgradeCheckpoint cp) {
		final TPDArrayUpgradeUtils.OpFileType op = cp.getFileType();
		final String version = cp.getTpdversion().toStringWithBuildAndPatch(true);
		final String target = this.executor.getUpgradeInfo().getTargetVersionStr();

		// A null file type makes this switch throw NullPointerException.
		switch (op) {
		case UPGRADE_SIMPLE:
		case UPGRADE_ADVANCED:
			// When the node's revert flag is set, the run is reported with the shared aborting key
			// instead of a per-operation key.
			if (TPDArrayUpgradeObjects.isRevertNodeFlag(this.ipAddress)) {
				this.executor.updateTask("Upgrade.task.aborting.UPGRADE", version, target);
			} else {
				this.executor.updateTask("Upgrade.task.running." + op, version, target);
			}
			break;
		case UPGRADE_OFFLINE:
		case UPGRADE_PATCH:
		case UPGRADE_REVERT_MU:
			this.executor.updateTask("Upgrade.task.running." + op, version, target);
			break;
		case UPGRADE_REVERT_PATCH:
			// If no patch number is derived from the target, the message says "last". The
			// arguments here are the patch and then the current version, not the version and the
			// target.
			String revertPatch = TPDArrayUpgradeUtils.getRevertPatchNumber(target);
			if ((revertPatch == null) || revertPatch.isEmpty()) {
				revertPatch = "last";
			}
			this.executor.updateTask("Upgrade.task.running." + op, revertPatch, version);
			break;
		// For an unlisted operation the error is only logged and no task status is sent.
		default:
			logger.error("Invalid operation: " + op);
			break;
		}
	}

	@Override
	public void updateTaskEndStatus(final TPDArrayUpgradeCheckpoint cp) {
		final TPDArrayUpgradeUtils.OpFileType op = cp.getFileType();
		final TPDArrayUpgradeCheckpoint.FinalRC rc = cp.getFinalRC();
		final String target = this.executor.getUpgradeInfo().getTargetVersionStr();

		switch (op) {
		case UPGRADE_SIMPLE:
		case UPGRADE_ADVANCED:
		case UPGRADE_OFFLINE:
		case UPGRADE_PATCH:
		case UPGRADE_REVERT_MU:
			if (rc == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS) {
				this.executor.updateTask("Upgrade.task.succeeded." + op, target);
			} else if (rc == TPDArrayUpgradeCheckpoint.FinalRC.ADVANCED_UPGRADE_ABORT_OK) {
				this.executor.updateTask("Upgrade.task.aborted.UPGRADE", target);
			} else if (rc == TPDArrayUpgradeCheckpoint.FinalRC.INTERRUPT) {
				this.executor.updateTask("Upgrade.task.stopped." + op, target);
			} else if (TPDArrayUpgradeObjects.isRevertNodeFlag(this.ipAddress)) {
				this.executor.updateTask("Upgrade.task.abortfailed." + op, target);
			} else {
				this.executor.updateTask("Upgrade.task.failed." + op, target);
			}
			break;
		case UPGRADE_REVERT_PATCH:
			String revertPatch = TPDArrayUpgradeUtils.getRevertPatchNumber(target);
			if ((revertPatch == null) || revertPatch.isEmpty()) {
				revertPatch = "last";
			}
			if (rc == TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS) {
				this.executor.updateTask("Upgrade.task.succeeded." + op, revertPatch);
			} else {
				this.executor.updateTask("Upgrade.task.failed." + op, revertPatch);
			}
			break;
		default:
			logger.error("Invalid operation: " + op);
			break;
		}
	}

	@Override
	protected void runAdvancedPauseHandler() {
		// The pause is announced first, then the retry buffer's pause step runs, and only then is
		// the executor paused.
		this.msgHandler.updateTaskStatus("Upgrade.task.advUpdatePaused",
				"Advanced Upgrade in Pause State.");
		TPDArrayUpgradeRetryBuffer.pauseRebootOrFinishStep(this.ipAddress);
		this.executor.pause();
		// wait until the executor leaves the paused state
		while (this.executor.isPaused()) {
			try {
				Thread.sleep(1000);
			} catch (final InterruptedException e) {
				// keep the interrupt and end the wait; the upgrade then stops
				Thread.currentThread().interrupt();
				break;
			}
		}
		// Cancellation is read only after the pause ends, so a cancel or an interrupt made during
		// the pause stops the upgrade instead of resuming it.
		if (this.executor.isCancelled() || Thread.currentThread().isInterrupted()) {
			stopUpgrade();
		} else {
			resumeUpgrade();
		}
	}
}
