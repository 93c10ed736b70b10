/*
 * Makes the chain walk build executor-aware trackers for check, upgrade and admit-hardware steps.
 * One executor is stored at construction and handed to every tracker the three factory overrides
 * create, so all of them report task status to that same executor.
 */
package com.hp.tpd.upgrade.logic.tpd.executors;

import com.hp.tpd.share.logger.Logger;
import com.tpd.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.tpd.inform.data.upgrade.tracker.TPDArrayUpgradeChainExecutionTrackerCommon;
import com.tpd.inform.data.upgrade.tracker.TPDArrayUpgradeChainWalk;
import com.tpd.inform.data.upgrade.tracker.TPDArrayUpgradeCheckStateHdr;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

/**
 * Chain walk that creates trackers reporting their status through the executor.
 */
public class TPDArrayUpgradeChainWalk2 extends TPDArrayUpgradeChainWalk {
	/**
	 * The logger
	 */
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeChainWalk2.class);

	/**
	 * The executor passed to the created trackers.
	 */
	private UpgradeStoreServChainExec executor = null;

	/**
	 * Constructs a TPDArrayUpgradeChainWalk2 object.
	 *
	 * @param connUpgrades
	 *                the upgrades connector.
	 * @param ts
	 *                the timestamp.
	 * @param upgradeInfo
	 *                the information needed for the upgrade.
	 * @param executor
	 *                the executor.
	 */
	public TPDArrayUpgradeChainWalk2(final TPDCliConnectorUpgrades connUpgrades, final Long ts,
			final TPDArrayUpgradeInfo upgradeInfo, final UpgradeStoreServChainExec executor) {

		// The executor is assigned only after the base constructor returns, so any tracker created
		// while the base constructor runs would get a null executor.
		super(connUpgrades, ts, upgradeInfo);

		this.executor = executor;

	}

	@Override
	protected TPDArrayUpgradeChainExecutionTrackerCommon getTrackerChecks(final String ipAddress,
			final TPDArrayUpgradeWrap opWrap, final Long ts, final TPDArrayUpgradeMessageHandler msgHandler,
			final TPDArrayUpgradeCheckStateHdr chkHdr) {
		// This tracker also takes the check state header and reports a CONTINUE result as a
		// tempfailed status keyed by the checkpoint's file type.
		return new TPDArrayUpgradeChainExecutionTrackerChecks2(this.executor, ipAddress, opWrap, ts,
				msgHandler, chkHdr);
	}

	@Override
	protected TPDArrayUpgradeChainExecutionTrackerCommon getTrackerUpgrade(final String ipAddress,
			final TPDArrayUpgradeWrap opWrap, final Long ts, final TPDArrayUpgradeMessageHandler msgHandler) {
		// This tracker also reads the executor's target version for its messages and can pause the
		// executor during an advanced upgrade.
		return new TPDArrayUpgradeChainExecutionTrackerUpgrade2(this.executor, ipAddress, opWrap, ts,
				msgHandler);
	}

	@Override
	protected TPDArrayUpgradeChainExecutionTrackerCommon getTrackerAdmithw(final String ipAddress,
			final TPDArrayUpgradeWrap opWrap, final Long ts, final TPDArrayUpgradeMessageHandler msgHandler) {
		// This tracker reports fixed ADMITHW status keys, whatever the checkpoint's file type.
		return new TPDArrayUpgradeChainExecutionTrackerAdmithw2(this.executor, ipAddress, opWrap, ts,
				msgHandler);
	}
}
