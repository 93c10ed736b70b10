/*
 * Serves upgrade requests for a storage array named by its WWN. The array is found in the array
 * manager's list, then the upgrade manager supplies connectors or wraps, and GetApiObjects helpers
 * turn command results into view-model wrappers. Package listing pairs each staged package with
 * its property set and, on synchronous calls, adds revert entries read from the array. Submitting
 * an operation validates the action and type, maps them to a one-character command, checks and
 * rewrites the retry buffer, then hands off to a chain executor. Status and update-view reads
 * merge the array's upgradesys state, the retry buffer kept per array IP address and the
 * executor's task map keyed by WWN.
 */
package com.hp.tpd.upgrade.logic.tpd;

import com.hp.tpd.automation.intercomm.ApplicationTaskResponse;
import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.foundation.util.GetApiObjects;
import com.hp.tpd.logic.util.SystemUtil;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.chrp.errors.ExtendedErrorMessage;
import com.hp.tpd.share.converters.JsonActionParameters;
import com.hp.tpd.share.locale.ViewUtils;
import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.upgrade.logic.interfaces.UpgradeArrayLogic;
import com.hp.tpd.upgrade.logic.tpd.executors.UpgradeStoreServChainExec;
import com.hp.tpd.upgrade.uiview.logic.tpd.GetCheckListApiObjects;
import com.hp.tpd.upgrade.uiview.logic.tpd.GetCheckLogApiObjects;
import com.hp.tpd.upgrade.uiview.logic.tpd.GetStageListApiObjects;
import com.hp.tpd.upgrade.uiview.logic.tpd.GetStagePropertyApiObjects;
import com.hp.tpd.upgrade.uiview.logic.tpd.GetWorkaroundsListApiObjects;
import com.hp.tpd.upgrade.uiview.logic.tpd.StoreServUpgradeV1;
import com.hp.tpd.upgrade.util.MsgCatalogUtils;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckListV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckResultsV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStatusV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStepsV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.PackageV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.StageListV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.StagePropertyV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.SystemUpdateViewV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.UpdateStepV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.CheckStatusWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.CheckStepWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.OsPackageWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.StageListWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.StagePropertyWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.StoreServUpgradeWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.SystemUpdateViewWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.UpdateStepWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.UpgradeStatusWrapperV1;
import com.tpd.inform.api.TPDApi;
import com.tpd.inform.api.TPDArrayManagerIfc;
import com.tpd.inform.api.TPDUpgradeManagerIfc;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.base.TPDVersion;
import com.tpd.inform.data.exception.TPDConnectionException;
import com.tpd.inform.data.exception.TPDException;
import com.tpd.inform.data.task.TPDApplicationTask;
import com.tpd.inform.data.upgrade.adaptor.StoreServUpgradeParms;
import com.tpd.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessage;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeStep;
import com.tpd.inform.data.upgrade.monitor.TPDArrayUpgradeMonitor;
import com.tpd.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdCommon;
import com.tpd.inform.data.upgrade.tpd.TPDCmdListStagedPackages;
import com.tpd.inform.data.upgrade.tpd.TPDCmdPkgProperties;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradesysRevertVersion;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradesysState;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;
import com.tpd.inform.datastore.immutable.IList;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the upgrade logic interface. Apart from the array manager field it keeps no
 * per-request state. Only the submit method is synchronized, so concurrent submits through one
 * instance run one at a time, while reads such as status and package listing can overlap with
 * them.
 */
public class DeviceUpgradeArrayLogicV1 implements UpgradeArrayLogic {

    /**
     * Format for the revert-patch entry's display name; %s receives the patch number from the
     * revert info, or the word "last" when none can be derived, giving "REVERT last patch".
     */
    public static final String REVERT_LAST_PATCH = "REVERT %s patch";
    /**
     * Display-name prefix for the revert-package entry; the revert info's internal version string
     * is appended directly after the trailing space.
     */
    public static final String REVERT_TO = "REVERT to ";
    /**
     * Leading marker that getSystemUpdateView strips from the retry buffer's target version before
     * returning it, unless the command is a patch, revert-patch, admit-hardware or post-check
     * command.
     */
    public static final String OS_PACKAGE_PREFIX = "OS-";

    /**
     * Fetched once per instance from the shared API singleton when the object is built.
     */
    TPDArrayManagerIfc tpdArrayManager = TPDApi.getInstance().getArrayManager();
    private static Logger logger = Logger.getLogger(DeviceUpgradeArrayLogicV1.class);

    /**
     * Scans every array known to the array manager and returns the first whose UID equals
     * systemWWN, ignoring case. If there is no match, including when the list is empty, it returns
     * null. The base URI and session token are not consulted, so no per-session access check
     * happens here; getOSPackages and getOSPackageInfo use SystemUtil.getAccessibleSystem for that
     * instead.
     */
    private TPDStorageArray getArrayByUID(URI reqBaseURI, String sessionToken, String systemWWN) throws BaseException {
        // match the wwn in the uri with the wwn of the arrays to determine which
        // one we care about
        IList<TPDStorageArray> all = TPDApi.getInstance().getArrayManager().getAllArrays();
        for (TPDStorageArray arr : all) {

            String wwn = arr.getUID();

            // Case-insensitive equality, so a UID "ABC" matches a requested WWN "abc"; the
            // returned array keeps its own spelling.
            if (wwn.compareToIgnoreCase(systemWWN) == 0) {

                return arr;
            }

        }

        // Callers read null as "no such array": most of them return null or an empty result, while
        // the submit method turns it into a 400 error with Upgrade.0016.
        return null;
    }

    /**
     * Returns the check log for one pre or post check, identified by checkId. Returns null when
     * the array is not found or checktype is null. Any other checktype than "pre" or "post"
     * (compared ignoring case) gives a 400 with Upgrade.0041. A TPDConnectionException while
     * getting the wrap becomes a BaseException with Upgrade.0030 naming the WWN.
     */
    @Override
    public List<CheckResultsV1> getCheckLogWrappers(URI reqBaseURI, String sessionToken, String systemWWN,
            String checktype, Long checkId) throws BaseException {

        TPDStorageArray array = getArrayByUID(reqBaseURI, sessionToken, systemWWN);
        TPDUpgradeManagerIfc upgradeManager = TPDApi.getInstance().getUpgradeManager();

        TPDArrayUpgradeWrap wrap = null;

        if ((array != null) && (checktype != null)) {
            try {
                if (checktype.equalsIgnoreCase("pre")) {
                    // The pre-check wrap is requested with fixed upgrade-type and package strings,
                    // because this method has no upgrade-type or package parameter to pass on.
                    wrap = upgradeManager.getWrapPreCheck(array, "dummy-upgradetype", "dummy-pkg");
                } else if (checktype.equalsIgnoreCase("post")) {
                    wrap = upgradeManager.getWrapPostCheck(array);
                } else {
                    // throw exception for invalid checktype
                    throw new BaseException("Invalid check type: " + checktype, 400)
                    .setExtendedErrorMessage("Upgrade.0041", new String[] {
                            checktype });
                }

                // The fetcher is bound to the chosen wrap and check id, then converts its results
                // into CheckResultsV1 objects built for the request's base URI, token and WWN.
                return getApiObjectsCheckLog(sessionToken, wrap, checkId).getWrappers(reqBaseURI, sessionToken,
                        systemWWN);
            } catch (TPDConnectionException e) {
                // The WWN is passed as the single message argument, so the localized Upgrade.0030
                // text can name the system that could not be reached.
                throw new BaseException("Failed to connect to system " + systemWWN, e)
                .setExtendedErrorMessage("Upgrade.0030", new String[] {
                        systemWWN });
            }
        }

        return null;
    }

    /**
     * Builds a new check-log fetcher on every call, holding the session token, the wrap and the
     * check id that selects which log to read.
     */
    private GetApiObjects<CheckResultsV1, TPDCmdUpgradeCheckResults> getApiObjectsCheckLog(String sessionToken,
            TPDArrayUpgradeWrap wrap, Long checkId) {
        return new GetCheckLogApiObjects<TPDCmdUpgradeCheckResults>(sessionToken, wrap, checkId);
    }

    /**
     * Interface overload: passes a null isAdvanced, so the resulting info object carries no
     * upgrade parameter object at all.
     */
    @Override
    public List<CheckResultsV1> getCheckListWrappers(URI reqBaseURI, String sessionToken, String systemWWN,
            String checktype, String upgradetype, String pkgname) throws BaseException {

        return getCheckListWrappers(reqBaseURI, sessionToken, systemWWN, checktype, upgradetype, null, pkgname);
    }

    /**
     * Lists the checks that a pre or post check would run. Validation runs in this order: a
     * missing array or a null checktype returns null. For "pre", a null upgradetype gives a 400
     * with Upgrade.0040, then a null pkgname gives a 400 with Upgrade.0046. "post" needs neither
     * value. Any other checktype gives a 400 with Upgrade.0041. The info object's time frame is
     * PRE_CHECK whatever the checktype.
     */
    public List<CheckResultsV1> getCheckListWrappers(URI reqBaseURI, String sessionToken, String systemWWN,
            String checktype, String upgradetype, Boolean isAdvanced, String pkgname) throws BaseException {

        TPDStorageArray array = getArrayByUID(reqBaseURI, sessionToken, systemWWN);
        TPDUpgradeManagerIfc upgradeManager = TPDApi.getInstance().getUpgradeManager();

        TPDArrayUpgradeWrap wrap = null;

        if ((array != null) && (checktype != null)) {

            try {
                if (checktype.equalsIgnoreCase("pre")) {
                    // The message text then reads "Invalid upgrade type: null", and the argument
                    // array holds that null for the localized message.
                    if (upgradetype == null) {
                        // throw exception for upgrade-type is null
                        throw new BaseException("Invalid upgrade type: " + upgradetype,
                                400).setExtendedErrorMessage(
                                        "Upgrade.0040", new String[] {
                                                upgradetype });
                    } else {
                        // Reached only after upgradetype passed, so a request missing both values
                        // reports the upgrade type, not the package.
                        if (pkgname == null) {
                            // throw exception for packagename is null
                            throw new BaseException("Missing package specification.",
                                    400).setExtendedErrorMessage(
                                            "Upgrade.0046", new String[] {
                                                    pkgname });
                        } else {
                            // The chosen upgrade type and package reach both the wrap and, below,
                            // the info object read by the check-list fetcher.
                            wrap = upgradeManager.getWrapPreCheck(array, upgradetype, pkgname);
                        }
                    }
                } else if (checktype.equalsIgnoreCase("post")) {
                    // A post check needs no upgrade type or package; whatever the caller passed is
                    // still copied into the info below unchanged, possibly null.
                    wrap = upgradeManager.getWrapPostCheck(array);
                } else {
                    // throw exception for invalid checktype
                    throw new BaseException("Invalid check type: " + checktype, 400)
                    .setExtendedErrorMessage("Upgrade.0041", new String[] {
                            checktype });
                }
            } catch (TPDConnectionException e) {
                throw new BaseException("Failed to connect to system " + systemWWN, e)
                .setExtendedErrorMessage("Upgrade.0030", new String[] {
                        systemWWN });
            }

            // Describes the check-list request to the fetcher: time frame, upgrade type and target
            // package string.
            TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
            info.setTimeFrame(TPDArrayUpgradeTimeFrame.PRE_CHECK);
            info.setUpgradeType(upgradetype);
            info.setTargetVersionStr(pkgname);

            // Only a non-null isAdvanced attaches a fresh upgrade parameter object with its
            // advanced flag set. getStoreServPreCheckList always passes Boolean.valueOf, so its
            // requests carry the flag even when it is false.
            if (isAdvanced != null) {
                info.setStoreServUpgradeParms(new StoreServUpgradeParms());
                info.getStoreServUpgradeParms().setAdvancedOperation(isAdvanced);
            }
            // The fetcher is given both the info and the wrap; its results come back as
            // CheckResultsV1 wrappers, and the list is what getStoreServPreCheckList turns into
            // check steps.
            return getApiObjectsCheckList(sessionToken, info, wrap).getWrappers(reqBaseURI, sessionToken, systemWWN);
        }
        return null;
    }

    /**
     * Lists the workarounds available for a pre-upgrade to pkgname. It returns null when the array
     * is not found. Both upgradetype and pkgname are checked before any connection is opened, so
     * bad input never reaches the array. The result uses the GET_WORK_AROUNDS time frame on a
     * pre-check wrap.
     */
    @Override
    public List<CheckResultsV1> getWorkaroundsListWrappers(URI reqBaseURI, String sessionToken, String systemWWN,
            String upgradetype, String pkgname) throws BaseException {

        TPDStorageArray array = getArrayByUID(reqBaseURI, sessionToken, systemWWN);
        TPDUpgradeManagerIfc upgradeManager = TPDApi.getInstance().getUpgradeManager();

        TPDArrayUpgradeWrap wrap = null;

        if (array != null) {
            // Same error codes and order as the pre-check branch of getCheckListWrappers: a
            // missing upgrade type is reported first with Upgrade.0040, then a missing package
            // with Upgrade.0046.
            if (upgradetype == null) {
                // throw exception for upgrade-type is null
                throw new BaseException("Invalid upgrade type: " + upgradetype, 400)
                .setExtendedErrorMessage("Upgrade.0040", new String[] {
                        upgradetype });
            } else if (pkgname == null) {
                // throw exception for packagename is null
                throw new BaseException("Missing package specification.",
                        400).setExtendedErrorMessage("Upgrade.0046",
                                new String[] {
                                        pkgname });
            }
            try {

                // The workaround list comes from a pre-check wrap, which is why the same upgrade
                // type and package are required.
                wrap = upgradeManager.getWrapPreCheck(array, upgradetype, pkgname);
            } catch (TPDConnectionException e) {
                throw new BaseException("Failed to connect to system " + systemWWN, e)
                .setExtendedErrorMessage("Upgrade.0030", new String[] {
                        systemWWN });
            }

            // GET_WORK_AROUNDS tells the fetcher that this info asks for workarounds rather than
            // for the check list itself.
            TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
            info.setTimeFrame(TPDArrayUpgradeTimeFrame.GET_WORK_AROUNDS);
            info.setUpgradeType(upgradetype);
            info.setTargetVersionStr(pkgname);
            return getApiObjectsWorkaroundsList(sessionToken, info, wrap).getWrappers(reqBaseURI, sessionToken,
                    systemWWN);
        }
        return null;
    }

    /**
     * Returns the staged packages on the array. In async mode the package cache, keyed by WWN, is
     * tried first. A non-null cache result ends the method, so a cached empty result gives an
     * empty list without contacting the array. Otherwise, and always in sync mode, it opens an
     * upgrade connector and lets GetStageListApiObjects fetch the list, passing the async flag
     * through.
     */
    private List<StageListV1> getStageListWrappers(URI reqBaseURI, String sessionToken, String systemWWN,
            boolean isAsync) throws BaseException {

        List<StageListV1> stageListV1 = new ArrayList<StageListV1>();

        if (isAsync) {

            Iterable<TPDBaseObject> tpdBaseObjects = TPDCliConnectorUpgrades
                    .getUpgradeStagedPackagesFromCache(systemWWN);

            if (tpdBaseObjects != null) {
                for (TPDBaseObject obj : tpdBaseObjects) {
                    // Each cached object is cast to TPDCmdListStagedPackages; a cached object of
                    // another type would raise ClassCastException here.
                    StageListV1 wrapper = new StageListWrapperV1((TPDCmdListStagedPackages) obj);
                    stageListV1.add(wrapper);
                }

                return stageListV1;
            }

        }

        // The array lookup happens only on this fallback path; if the WWN matches nothing, the
        // null array is handed to the upgrade manager unchanged.
        TPDStorageArray array = getArrayByUID(reqBaseURI, sessionToken, systemWWN);
        TPDUpgradeManagerIfc upgradeManager = TPDApi.getInstance().getUpgradeManager();

        TPDCliConnectorUpgrades conn = null;

        try {
            conn = upgradeManager.getTPDCliConnectorUpgrades(array);
        } catch (TPDConnectionException e) {
            throw new BaseException("Failed to connect to system " + systemWWN, e)
            .setExtendedErrorMessage("Upgrade.0030", new String[] {
                    systemWWN });
        }

        // The connector and the async flag go to the fetcher together, which then runs against the
        // live array.
        GetApiObjects<StageListV1, TPDCmdListStagedPackages> getApiObjects = getApiObjectsStageList(
                sessionToken, conn, isAsync);

        if (getApiObjects != null) {
            return getApiObjects.getWrappers(reqBaseURI, sessionToken, systemWWN);
        }

        return stageListV1;
    }

    /**
     * Builds the package list shown to the user. Sync calls first reload the message catalog with
     * the flag set to true. Each staged package's properties are read, passed through
     * updateDerivedData with the installed version, and reduced to a name plus a compatible flag.
     * Packages are filtered by pkgType and sorted in reverse. Async calls stop there. Sync calls
     * also ask the array for its revert versions and append revert-package and revert-patch
     * entries when they apply.
     */
    @Override
    public List<OsPackageWrapperV1> getOSPackages(URI reqBaseURI, String sessionToken, String systemWWN,
            String pkgType, boolean isAsync) throws BaseException {

        if (!isAsync) {
            MsgCatalogUtils.loadCatalog(reqBaseURI, sessionToken, systemWWN, true);
        }

        List<OsPackageWrapperV1> wrappers = new ArrayList<OsPackageWrapperV1>();
        // The accessible-system check goes through SystemUtil and the session, unlike
        // getArrayByUID, so a WWN the session may not reach fails here, before any package is
        // read.
        TPDStorageArray array = SystemUtil.getAccessibleSystem(reqBaseURI, sessionToken, systemWWN);
        // pkgType may name several package types separated by this delimiter, for example two type
        // names joined by a comma; addMatchingPkgWrapper splits it with the same delimiter.
        String delimiter = ",";

        List<StageListV1> lists = getStageListWrappers(reqBaseURI, sessionToken, systemWWN, isAsync);
        // The installed version is read once and reused for every package, so each wrapper's
        // derived data is computed against the same baseline.
        TPDVersion currentVersion = array.getVersion();

        for (StageListV1 list : lists) {
            // Only the stage name and the compatible flag reach the listed wrapper; the other
            // property values read for it are used only to work out compatibility.
            OsPackageWrapperV1 wrapper = new OsPackageWrapperV1();
            wrapper.setName(list.getStageName());

            String stagedPkgName = list.getStageName();
            // One property lookup per staged package. getStagePropertyWrappers tries its cache
            // before opening a connector, so in sync mode uncached packages each cost a call to
            // the array.
            OsPackageWrapperV1 osPkgInfoWrapper = getPackageWrapperFromProps(getPackageProperties(reqBaseURI,
                    sessionToken, systemWWN, stagedPkgName, isAsync), currentVersion);
            // Only a compatible value equal to the YES value marks the package compatible; null or
            // any other value gives false.
            if (osPkgInfoWrapper.getCompatible() != null && osPkgInfoWrapper.getCompatible().equals(PackageV1.Compatible.YES.getValue())){
                wrapper.setCompatible(true);
            }
            else {
                wrapper.setCompatible(false);
            }
            // A package whose type matches none of the requested types is dropped without error.
            addMatchingPkgWrapper(wrapper, wrappers, pkgType, delimiter);
        }

        // Sorted by the reverse of the wrapper's natural ordering. The revert entries added
        // afterwards are not sorted and stay at the end of the list.
        Collections.sort(wrappers, Comparator.reverseOrder());

        // Async callers get staged packages only; revert entries are never included in an async
        // result.
        if (isAsync) {
            return wrappers;
        }

        // add revert packages
        TPDUpgradeManagerIfc upgradeManager = TPDApi.getInstance().getUpgradeManager();
        TPDArrayUpgradeCmdHdr hdr = null;

        // A TPDException is wrapped with its cause. Any other exception, including a failure to
        // get the connector, becomes a 500 without a cause. Both use Upgrade.0015.
        try {
            TPDCliConnectorUpgrades conn = upgradeManager.getTPDCliConnectorUpgrades(array);
            hdr = conn.getUpgradesysRevertVersion();
        } catch (TPDException e) {
            throw new BaseException("Failed to get revert info", e)
            .setExtendedErrorMessage("Upgrade.0015", new String[] {});
        } catch (Exception e) {
            throw new BaseException("Failed to get revert info", 500)
                    .setExtendedErrorMessage("Upgrade.0015", new String[] {});
        }

        TPDCmdUpgradesysRevertVersion revertInfo = null;

        // hdr is set by the try block or the method has already thrown. A header without a data
        // element leaves revertInfo null, and that is reported as a 400.
        if (hdr.getDataElement() != null) {
            revertInfo = (TPDCmdUpgradesysRevertVersion) hdr.getDataElement();
        }

        if (revertInfo == null) {
            throw new BaseException("Failed to get revert info", 400)
            .setExtendedErrorMessage("Upgrade.0015", new String[] {});
        }

        // The MU and patch flags are checked separately, so the array can report both kinds of
        // revert and both entries are offered, each still subject to the pkgType filter.
        if (revertInfo.isMU()) {
            addMatchingPkgWrapper(getRevertPackage(revertInfo), wrappers, pkgType, delimiter);
        }

        if (revertInfo.isPatch()) {
            addMatchingPkgWrapper(getRevertPatch(revertInfo), wrappers, pkgType, delimiter);
        }

        return wrappers;
    }

    /**
     * Adds wrapper to list at most once, on the first type from
     * PackageType.getMatchingTypes(pkgType, delimiter) whose value equals the wrapper's package
     * type, ignoring case. Returns whether it was added; callers here ignore the result. For
     * example, with two types requested and a package of the second type, the loop skips the first
     * and adds on the second.
     */
    private boolean addMatchingPkgWrapper(OsPackageWrapperV1 wrapper, List<OsPackageWrapperV1> list, String pkgType,
            String delimiter) {
        for (PackageV1.PackageType type : PackageV1.PackageType.getMatchingTypes(pkgType, delimiter)) {
            if (type.getValue().equalsIgnoreCase(wrapper.getPackageType())) {
                list.add(wrapper);
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new check-list fetcher bound to the request's info and wrap.
     */
    private GetApiObjects<CheckResultsV1, TPDCmdUpgradeCheckResults> getApiObjectsCheckList(String sessionToken,
            TPDArrayUpgradeInfo info, TPDArrayUpgradeWrap wrap) {
        return new GetCheckListApiObjects<TPDCmdUpgradeCheckResults>(sessionToken, info, wrap);
    }

    /**
     * Creates a new workaround-list fetcher; the info's GET_WORK_AROUNDS time frame is what sets
     * it apart from a check-list request.
     */
    private GetApiObjects<CheckResultsV1, TPDCmdUpgradeCheckResults> getApiObjectsWorkaroundsList(
            String sessionToken, TPDArrayUpgradeInfo info, TPDArrayUpgradeWrap wrap) {
        return new GetWorkaroundsListApiObjects<TPDCmdUpgradeCheckResults>(sessionToken, info,
                wrap);
    }

    /**
     * Creates a new staged-package fetcher; the async flag is passed through to it unchanged.
     */
    private GetApiObjects<StageListV1, TPDCmdListStagedPackages> getApiObjectsStageList(String sessionToken,
            TPDCliConnectorUpgrades conn, boolean isAsync) {
        return new GetStageListApiObjects<TPDCmdListStagedPackages>(sessionToken, conn, isAsync);
    }

    /**
     * Returns the key and value pairs describing one staged package. The property cache is tried
     * first, whatever the async flag is, and a non-null cache result is returned at once.
     * Otherwise a connector is opened and GetStagePropertyApiObjects reads the properties for
     * stagepkg.
     */
    public List<StagePropertyV1> getStagePropertyWrappers(URI reqBaseURI, String sessionToken, String systemWWN,
            String stagepkg, boolean isAsync) throws BaseException {

        List<StagePropertyV1> stagePropertyList = new ArrayList<StagePropertyV1>();

        // The cache lookup is given only the package name, not the WWN.
        Iterable<TPDBaseObject> tpdBaseObjects = TPDCliConnectorUpgrades.getUpgradePkgPropertiesFromCache(stagepkg);
        if (tpdBaseObjects != null) {
            for (TPDBaseObject obj : tpdBaseObjects) {
                // Each cached entry is cast to TPDCmdPkgProperties and wrapped for the view layer.
                StagePropertyV1 wrapper = new StagePropertyWrapperV1(
                        (TPDCmdPkgProperties) obj);
                stagePropertyList.add(wrapper);
            }

            return stagePropertyList;
        }

        // Reached only on a cache miss; connection failures are reported with Upgrade.0030, as in
        // the other readers.
        TPDStorageArray array = getArrayByUID(reqBaseURI, sessionToken, systemWWN);
        TPDUpgradeManagerIfc upgradeManager = TPDApi.getInstance().getUpgradeManager();
        TPDCliConnectorUpgrades conn = null;

        try {
            conn = upgradeManager.getTPDCliConnectorUpgrades(array);
        } catch (TPDConnectionException e) {
            throw new BaseException("Failed to connect to system " + systemWWN, e)
            .setExtendedErrorMessage("Upgrade.0030", new String[] {
                    systemWWN });
        }

        GetApiObjects<StagePropertyV1, TPDCmdPkgProperties> getApiObjects = getApiObjectsStageProperty(
                sessionToken, conn, stagepkg, isAsync);

        if (getApiObjects != null) {
            return getApiObjects.getWrappers(reqBaseURI, sessionToken, systemWWN);
        }

        return null;

    }

    /**
     * Creates a new package-property fetcher for one package name on the given connector.
     */
    private GetApiObjects<StagePropertyV1, TPDCmdPkgProperties> getApiObjectsStageProperty(String sessionToken,
            TPDCliConnectorUpgrades conn, String stagepkg, boolean isAsync) {
        return new GetStagePropertyApiObjects<TPDCmdPkgProperties>(sessionToken, conn,
                stagepkg, isAsync);
    }

    /**
     * Builds the revert-package entry offered when the revert info reports an MU. Its name is
     * "REVERT to " followed by the internal version. It uses the identifier string
     * "revert-package", which getPackageProperties recognises and answers without reading the
     * array. It is typed UPGRADE and marked compatible and revertible.
     */
    private OsPackageWrapperV1 getRevertPackage(TPDCmdUpgradesysRevertVersion revertInfo) throws BaseException {
        OsPackageWrapperV1 revert = new OsPackageWrapperV1();
        revert.setName(REVERT_TO + revertInfo.getVersionInternal(), "revert-package", null,
                PackageV1.PackageType.UPGRADE);
        revert.setSupportsRevert(PackageV1.Compatible.YES.getValue());
        revert.setCompatible(true);
        logger.debug(REVERT_TO + revertInfo.getVersionInternal());
        return revert;
    }

    /**
     * Builds the revert-patch entry. The patch number comes from the revert info's release string
     * through TPDArrayUpgradeUtils. If that number is null or empty the name becomes "REVERT last
     * patch". The entry is typed PATCH, so a patch-only filter keeps it and an upgrade-only filter
     * drops it.
     */
    private OsPackageWrapperV1 getRevertPatch(TPDCmdUpgradesysRevertVersion revertInfo) throws BaseException {
        OsPackageWrapperV1 revert = new OsPackageWrapperV1();
        String lastPatchName = TPDArrayUpgradeUtils.getRevertPatchNumber(revertInfo.getVersionRelease());
        if (lastPatchName == null || lastPatchName.isEmpty()) {
            lastPatchName = "last";
        }
        revert.setName(String.format(REVERT_LAST_PATCH, lastPatchName), "revert-patch", null,
                PackageV1.PackageType.PATCH);
        revert.setSupportsRevert(PackageV1.Compatible.YES.getValue());
        revert.setCompatible(true);
        // The internal version is logged, not the patch number used in the name.
        logger.debug("REVERT last patch version: " + revertInfo.getVersionInternal());
        return revert;
    }

    /**
     * Returns the full property-based wrapper for one package, including derived data computed
     * against the installed version. For the two revert identifiers only NAME is set, so the rest
     * of the wrapper's property fields stay null.
     */
    @Override
    public OsPackageWrapperV1 getOSPackageInfo(URI reqBaseURI, String sessionToken, String systemWWN,
            String stagepkg, boolean isAsync) throws BaseException {
        TPDStorageArray array = SystemUtil.getAccessibleSystem(reqBaseURI, sessionToken, systemWWN);
        return getPackageWrapperFromProps(getPackageProperties(reqBaseURI, sessionToken, systemWWN, stagepkg, isAsync),
                array.getVersion());
    }

    /**
     * Collects a package's properties into a Properties object. NAME is preset to stagepkg, and
     * the revert identifiers return with NAME only. Every property with a non-null value is
     * copied, so a later duplicate key overwrites an earlier one. A property named NAME from the
     * array replaces the preset name.
     */
    private Properties getPackageProperties(URI reqBaseURI, String sessionToken, String systemWWN, String stagepkg,
            boolean isAsync) throws BaseException {
        Properties prop = new Properties();
        prop.setProperty("NAME", stagepkg);
        if (stagepkg.equalsIgnoreCase("revert-package")
                || stagepkg.equalsIgnoreCase("revert-patch")) {
            return prop;
        }
        List<StagePropertyV1> wrappers = getStagePropertyWrappers(reqBaseURI, sessionToken, systemWWN,
                stagepkg, isAsync);
        for (StagePropertyV1 wrapper : wrappers) {
            if (wrapper.getStagePkgPropertyVal() != null) {
                // The regex removes one double quote at the start and one at the end, if present:
                // "\"abc\"" becomes abc and "\"abc" becomes abc, while inner quotes stay.
                prop.setProperty(wrapper.getStagePkgPropertyKey(), wrapper.getStagePkgPropertyVal()
                        .replaceAll("^\"|\"$", ""));
            }
        }
        return prop;
    }

    /**
     * Two steps: copy the raw properties, then let updateDerivedData fill in the values that
     * depend on the installed version.
     */
    private OsPackageWrapperV1 getPackageWrapperFromProps(Properties props, TPDVersion installed) {
        OsPackageWrapperV1 wrapper = getPackageWrapperFromProps(props);
        wrapper.updateDerivedData(installed);
        return wrapper;
    }

    /**
     * Copies seven known keys into a new wrapper; a key absent from props gives null for that
     * field, and any other key is ignored.
     */
    private OsPackageWrapperV1 getPackageWrapperFromProps(Properties props) {
        OsPackageWrapperV1 wrapper = new OsPackageWrapperV1();
        wrapper.setName(props.getProperty("NAME"));
        wrapper.setMinSpVersion(props.getProperty("MIN_SP_VERSION"));
        wrapper.setPropertyVersion(props.getProperty("PROPERTY_VERSION"));
        wrapper.setDescription(props.getProperty("DESCRIPTION"));
        wrapper.setReleaseNoteUrl(props.getProperty("RELEASE_NOTE_URL"));
        wrapper.setPatchBases(props.getProperty("PATCH_BASES"));
        wrapper.setSupportsRevert(props.getProperty("SUPPORTS_REVERT"));
        return wrapper;
    }

    /**
     * Starts an upgrade or check operation. The action and type are validated and mapped to a
     * command character, with an admit-hardware flag as the extra character. The array's
     * upgradesys state is synced into the retry buffer, which must then accept the command. For
     * recover types, the command the retry buffer recorded last decides the final command, and the
     * buffer is initialised again. Task steps, wrap and connector then go to the chain executor.
     * If an upgrade's task state is SUCCESS, the message catalog is reloaded.
     */
    @Override
    public synchronized ApplicationTaskResponse submitStoreServOperation(URI baseUri, String sessionToken,
            JsonActionParameters<StoreServUpgradeV1> parameters, String systemWWN, String taskUIDToWait)
                    throws BaseException {
        logger.info("Start submitStoreServOperation on " + systemWWN + "; parameters: " + parameters.toString());
        // Log the upgrade parameters input for the time(start) of the operation in view API.
        logger.info(String
                .format("Log ssupgrade (token, timestamp, systemWWM, user, parameters) \n$$STORESERV_UPG$$, %s, %s, %s, %s",
                        getTimeStamp(), systemWWN, getSessionUser(baseUri, sessionToken), parameters.toString()));
        // The JSON parameters are converted through the wrapper class into the API-level upgrade
        // parameter object that the rest of the method reads.
        StoreServUpgradeParms storeServUpgradeParms = parameters.convert(StoreServUpgradeWrapperV1.class)
                .getApiObject();

        TPDStorageArray array = getArrayByUID(baseUri, sessionToken, systemWWN);
        TPDUpgradeManagerIfc upgradeManager = TPDApi.getInstance().getUpgradeManager();

        // Every accepted action and type branch below assigns cmd and every other branch throws,
        // so UNDEFINED never reaches the retry buffer. cmdx is always replaced by Y or N.
        Character cmd = TPDArrayUpgradeRetryBuffer.UNDEFINED;
        Character cmdx = TPDArrayUpgradeRetryBuffer.UNDEFINED;

        if (array == null) {
            // throw exception
            final String errMsg = "Array not found:" + systemWWN;
            logger.error(errMsg);
            throw new BaseException(errMsg, 400)
            .setExtendedErrorMessage("Upgrade.0016", new String[] {
                    systemWWN });
        }

        // Action is checked before type, and both must be present before any further parsing; each
        // missing value has its own code, Upgrade.0017 and Upgrade.0018.
        if (storeServUpgradeParms.getAction() == null) {
            // throw exception
            final String errMsg = "Action not specified";
            logger.error(errMsg);
            throw new BaseException(errMsg, 400)
            .setExtendedErrorMessage("Upgrade.0017", new String[] {});
        }

        if (storeServUpgradeParms.getType() == null) {
            // throw exception
            final String errMsg = "Upgrade/check type not specified";
            logger.error(errMsg);
            throw new BaseException(errMsg, 400)
            .setExtendedErrorMessage("Upgrade.0018", new String[] {});
        }
        // Validate the workarounds code.
        if (storeServUpgradeParms.getUpgradeWorkarounds().size() != 0) {
            if (storeServUpgradeParms.getAction().trim().equalsIgnoreCase("upgrade")) {
                final String errMsg = "Invalid upgrade workaroundCode %s. WorkaroundCode is a two-character string.";
                for (String workaround : storeServUpgradeParms.getUpgradeWorkarounds()) {
                    if (StringUtils.isBlank(workaround) || workaround.trim().length() != 2) {
                        logger.error(String.format(errMsg, workaround));
                        throw new BaseException(String.format(errMsg, workaround),
                                400).setExtendedErrorMessage(
                                        "Upgrade.0051", new String[] {
                                                workaround });
                    } // end if check workaround code format
                } // end for
            } else {
                final String errMsg = "Upgrade workarounds only applicable for upgrade operation, not applicable for "
                        + storeServUpgradeParms.getAction();
                logger.error(errMsg);
                throw new BaseException(errMsg, 400)
                .setExtendedErrorMessage("Upgrade.0050", new String[] {
                        storeServUpgradeParms.getAction() });
            } // end if check action
        } // end if

        // Load message catalog
        MsgCatalogUtils.loadCatalog(baseUri, sessionToken, systemWWN, false);
        // Collects the command, parameters and target version that the retry buffer and the chain
        // executor read.
        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();

        // The IP address keys the retry buffer, both for init3 here and for the state sync.
        String ipaddress = array.getIpAddress();

        // The admit-hardware flag gives the second command character for every action, not only
        // for the admithw check.
        if (storeServUpgradeParms.isRunAdmithw()) {
            cmdx = 'Y';
        } else {
            cmdx = 'N';
        }
        // Recover types are first mapped to C or T. The flags cause their final command to be
        // chosen later from the previous run recorded in the retry buffer.
        boolean recoverResumeFlag = false;
        boolean recoverRevertFlag = false;
        // Upgrade types map as follows: patch to P, simple to S, offline to O and advanced to A,
        // and these four take the package name as target version. revertmu maps to R, revertpatch
        // to Q, advanced_next to B, recover_revert to C and recover_resume to T, with no target
        // from the request. Comparisons ignore case.
        if (storeServUpgradeParms.getAction().equalsIgnoreCase("upgrade")) { // upgrade operation
            if (storeServUpgradeParms.getType().equalsIgnoreCase("patch")) { // patch upgrade
                cmd = 'P';
                info.setTargetVersionStr(storeServUpgradeParms.getPkgName());
            } else if (storeServUpgradeParms.getType().equalsIgnoreCase("simple")) { // simple upgrade
                cmd = 'S';
                info.setTargetVersionStr(storeServUpgradeParms.getPkgName());
            } else if (storeServUpgradeParms.getType().equalsIgnoreCase("offline")) { // offline upgrade
                cmd = 'O';
                info.setTargetVersionStr(storeServUpgradeParms.getPkgName());
            } else if (storeServUpgradeParms.getType().equalsIgnoreCase("revertmu")) { // revert mu upgrade
                cmd = 'R';
            } else if (storeServUpgradeParms.getType().equalsIgnoreCase("revertpatch")) { // revert patch
                                                                                          // upgrade
                cmd = 'Q';
            } else if (storeServUpgradeParms.getType().equalsIgnoreCase("advanced_next")) { // advanced
                                                                                            // upgrade
                                                                                            // next
                cmd = 'B';
            } else if (storeServUpgradeParms.getType().equalsIgnoreCase("recover_revert")) { // recover
                                                                                             // revert
                cmd = 'C';
                recoverRevertFlag = true;
            } else if (storeServUpgradeParms.getType().equalsIgnoreCase("recover_resume")) { // recover
                                                                                             // resume
                cmd = 'T';
                recoverResumeFlag = true;
            } else if (storeServUpgradeParms.getType().equalsIgnoreCase("advanced")) { // advanced
                                                                                       // upgrade
                cmd = 'A';
                info.setTargetVersionStr(storeServUpgradeParms.getPkgName());
            } else { // invalid command char
                     // throw exception for invalid upgrade type
                final String errMsg = "Invalid upgrade type: " + storeServUpgradeParms.getType();
                logger.error(errMsg);
                throw new BaseException(errMsg, 400)
                .setExtendedErrorMessage("Upgrade.0040", new String[] {
                        storeServUpgradeParms.getType() });
            }
        } else if (storeServUpgradeParms.getAction().equalsIgnoreCase("check")) { /* check operation */
            // Check types map pre to V, with the package as target, admithw to H and post to K;
            // any other type gives a 400 with Upgrade.0041.
            if (storeServUpgradeParms.getType().equalsIgnoreCase("pre")) { // pre upgrade check
                info.setTargetVersionStr(storeServUpgradeParms.getPkgName());
                cmd = 'V';
            } else if (storeServUpgradeParms.getType().equalsIgnoreCase("admithw")) { // admit hw check
                cmd = 'H';
            } else if (storeServUpgradeParms.getType().equalsIgnoreCase("post")) { // post upgrade
                                                                                   // check
                cmd = 'K';
            } else { // invalid command char
                     // throw exception for invalid check type
                final String errMsg = "Invalid check type: " + storeServUpgradeParms.getType();
                logger.error(errMsg);
                throw new BaseException(errMsg, 400)
                .setExtendedErrorMessage("Upgrade.0041", new String[] {
                        storeServUpgradeParms.getType() });
            }
        } else {
            // Only "upgrade" and "check" are accepted, ignoring case, but not trimmed here.
            final String errMsg = "unsupported action: " + storeServUpgradeParms.getAction();
            logger.error(errMsg);
            throw new BaseException(errMsg, 400)
            .setExtendedErrorMessage("Upgrade.0042", new String[] {
                    storeServUpgradeParms.getAction() });
        }

        // Only a pre check needs the separate upgradetype field, which must be online or offline,
        // ignoring case; a missing value gives Upgrade.0043 and any other value Upgrade.0040.
        if (cmd == 'V') { // pre upgrade check
            if (storeServUpgradeParms.getUpgradetype() == null) {
                // throw exception
                final String errMsg = "Upgrade type not specified";
                logger.error(errMsg);
                throw new BaseException(errMsg, 400)
                .setExtendedErrorMessage("Upgrade.0043", new String[] {});
            } else if (storeServUpgradeParms.getUpgradetype().equalsIgnoreCase("online")) { // online
                                                                                            // upgrade
                info.setUpgradeType(storeServUpgradeParms.getUpgradetype());
            } else if (storeServUpgradeParms.getUpgradetype().equalsIgnoreCase("offline")) { // offline
                                                                                             // upgrade
                info.setUpgradeType(storeServUpgradeParms.getUpgradetype());
            } else { // invalid info char
                     // throw exception for invalid upgrade type
                final String errMsg = "Invalid upgrade type: " + storeServUpgradeParms.getUpgradetype();
                logger.error(errMsg);
                throw new BaseException(errMsg, 400)
                .setExtendedErrorMessage("Upgrade.0040", new String[] {
                        storeServUpgradeParms.getUpgradetype() });
            }
        }

        // The info now carries the full parameters and both command characters; later steps only
        // read it, apart from the target version and task steps set below.
        info.setStoreServUpgradeParms(storeServUpgradeParms);
        info.setStateUser(cmd);
        info.setStateUserExt(cmdx);
        // This allows the client state file to reset after each successful upgrade operation
        synchArrayClientInfo(array, upgradeManager);

        // startVersion includes build and patch. init3 gets the command, flag, IP, start version
        // and the target from the request, which is null for revert and recover types. Any
        // exception here is a 500.
        TPDArrayUpgradeRetryBuffer rb = null;
        try {
            String startVersion = array.getVersion().toStringWithBuildAndPatch(true);
            rb = TPDArrayUpgradeRetryBuffer.init3(cmd, cmdx, ipaddress, startVersion,
                    info.getTargetVersionStr());
        } catch (Exception ex) {
            logger.error(ex);
            throw new BaseException(500, ex);
        }

        // A non-zero return code means the retry buffer rejects this command, for example because
        // another operation is recorded. It is returned as a 409 carrying the buffer's own message
        // id and arguments.
        if (rb.getRc() != 0) {
            TPDArrayUpgradeMessage msg = rb.getErrMsg();
            logger.error(msg.getDefaultMessage());
            ExtendedErrorMessage extErrMsg = new ExtendedErrorMessage(msg.getDefaultMessage(), msg.getMessageID(),
                    msg.getMessageArgs());
            throw new BaseException(msg.getDefaultMessage(),
                    409).setExtendedErrorMessage(extErrMsg);
        }

        logger.info("Ok to run cmd: " + cmd + ". cmdx: " + cmdx);

        // For recover revert, we need to update state buffer before processing (i.e. before calling
        // the UpgradeStoreServChainExec)
        if (recoverRevertFlag) {
            // Position 0 of the buffer holds the command of the previous run. Only S, A or O can
            // be recovered by revert, and each keeps C. Any other previous command gives a 501
            // with Upgrade.0047 naming it through getCmdString.
            Character majorCmd = rb.getVal(0);
            if (majorCmd == 'S') { // simple upgrade
                cmd = 'C';
            } else if (majorCmd == 'A') { // advanced upgrade
                cmd = 'C';
            } else if (majorCmd == 'O') {
                cmd = 'C';
            } else {
                final String errMsg = "Revert recovery not supported for command " + TPDArrayUpgradeRetryBuffer.getCmdString(majorCmd);
                logger.error(errMsg);
                throw new BaseException(errMsg, 501)
                .setExtendedErrorMessage("Upgrade.0047", new String[] {
                        TPDArrayUpgradeRetryBuffer.getCmdString(majorCmd) });
            }
        }

        // For recovery resume, we need to update state buffer before processing (i.e. before
        // calling the UpgradeStoreServChainExec)
        if (recoverResumeFlag) {
            // Resume maps the previous command to its continuation: S to T, A to B (the same as
            // advanced_next), O to D and P to E. Any other previous command gives a 501 with
            // Upgrade.0044.
            Character majorCmd = rb.getVal(0);
            if (majorCmd == 'S') {
                cmd = 'T';
            } else if (majorCmd == 'A') {
                cmd = 'B';
            } else if (majorCmd == 'O') {
                cmd = 'D';
            } else if (majorCmd == 'P') {  // cmd = 'P' -> patch uplevel
                cmd = 'E';
            } else {
                final String errMsg = "Resume recovery not supported for command " + TPDArrayUpgradeRetryBuffer.getCmdString(majorCmd);
                logger.error(errMsg);
                throw new BaseException(errMsg, 501)
                .setExtendedErrorMessage("Upgrade.0044", new String[] {
                        TPDArrayUpgradeRetryBuffer.getCmdString(majorCmd) });
            }
        }

        // For both recover scenarios, update rb so that the new cmd is recorded
        // This needs to be done before getTaskSteps gets called during chain execution
        if (recoverResumeFlag || recoverRevertFlag) {
            // This second init3 has no version arguments and records the final command. Its
            // failures are handled exactly like the first call: 500 on exception, 409 on a
            // non-zero return code.
            try {
                rb = TPDArrayUpgradeRetryBuffer.init3(cmd, cmdx, ipaddress);
            } catch (Exception ex) {
                logger.error(ex);
                throw new BaseException(500, ex);
            }
            if (rb.getRc() != 0) {
                TPDArrayUpgradeMessage msg = rb.getErrMsg();
                logger.error(msg.getDefaultMessage());
                ExtendedErrorMessage extErrMsg = new ExtendedErrorMessage(msg.getDefaultMessage(), msg.getMessageID(),
                        msg.getMessageArgs());
                throw new BaseException(msg.getDefaultMessage(),
                        409)
                .setExtendedErrorMessage(extErrMsg);
            }
            logger.info("Ok to run cmd: " + cmd + ". cmdx: " + cmdx);
        }

        // For upgrade actions the target always comes from the buffer, so revert and recover
        // commands also get a target version; check actions keep the package or null set earlier.
        if (storeServUpgradeParms.getAction().equalsIgnoreCase("upgrade")) {
            info.setTargetVersionStr(rb.getTargetVersion());
        }

        // Builds the task steps
        info.setTaskSteps(rb.getTaskSteps(array.getNodesCount()));
        // The step list built from the buffer for the array's node count is logged, so the planned
        // steps of each run can be compared with later status reads.
        logger.info("OS Update steps: " + info.getTaskSteps());

        TPDArrayUpgradeWrap wrap = null;
        TPDCliConnectorUpgrades connUpgrades = null;
        try {
            // The chain wrap and an upgrade connector are both needed by the executor; failing to
            // get either is reported as Upgrade.0030.
            wrap = upgradeManager.getWrapChain(array);
            connUpgrades = upgradeManager.getTPDCliConnectorUpgrades(array);
        } catch (TPDConnectionException e) {
            throw new BaseException("Failed to connect to system " + systemWWN, e)
            .setExtendedErrorMessage("Upgrade.0030", new String[] {
                    systemWWN });
        }

        // The executor receives the array's own UID and name, not the requested WWN string, and
        // taskUIDToWait names a task it waits for before running.
        UpgradeStoreServChainExec exec = new UpgradeStoreServChainExec(baseUri,
                sessionToken, // token
                array.getArrayUID(), // arrayWWN
                array.getArrayName(), // arrayName
                array.getIpAddress(), // ipAddress
                wrap, // wrap
                connUpgrades, // conn
                info, // info, which contains upgrade parameters
                taskUIDToWait); // select taskUID which this task will wait

        // The response's task state is read right after execute returns; the catalog reload below
        // depends on it being SUCCESS.
        ApplicationTaskResponse response = exec.execute();

        // If upgrade started, reload
        if (storeServUpgradeParms.getAction().equalsIgnoreCase("upgrade")
                && response.getApplicationTask().getTaskState().equals(CheckStatusV1.Status.SUCCESS)) {
            // The catalog is reloaded with the flag set to true only when an upgrade's task state
            // is SUCCESS; check actions never reload here.
            MsgCatalogUtils.loadCatalog(baseUri, sessionToken, systemWWN, true);
        }

        logger.debug("End submitStoreServOperation on " + systemWWN);
        return response;
    }

    /**
     * Gets the session user through base URI and session token
     */
    private String getSessionUser(URI baseUri, String sessionToken) throws BaseException {
        // Looks up the session's credentials through the session communicator and returns the user
        // name only, for the start-of-operation log line.
        return SessionCommunicator
                .getSessionCredentials(baseUri, sessionToken).getUserName();
    }

    /**
     * Gets the time stamp for current time
     */
    private String getTimeStamp() {
        // A new SimpleDateFormat on each call keeps the formatter local, since SimpleDateFormat
        // instances are not thread-safe. The pattern gives date, 24-hour time with milliseconds
        // and a numeric zone offset such as +0000.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(new Date());
    }

    /**
     * Runs a pre-check through the PreCheckManager singleton, passing this instance so the manager
     * can call back into this class. A BaseException is rethrown unchanged. Any other Throwable is
     * logged at warn and replaced by the localized internal-error exception, without the original
     * cause. A SUCCESS task state reloads the message catalog.
     */
    @Override
    public ApplicationTaskResponse submitStoreServPreCheck(URI baseUri, String sessionToken, String systemWWN,
            JsonActionParameters<StoreServUpgradeV1> parameters)
            throws BaseException {

        ApplicationTaskResponse response = null;

        try {
            response = PreCheckManager.getInstance().performPreCheck(baseUri, sessionToken, systemWWN, parameters,
                    this);
        } catch (BaseException e) {
            throw e;
        } catch (Throwable t) {
            logger.warn("Internal error occurred", t);
            throw new PreCheckLocalizedException.InternalErrorOccurred();
        }

        // Reload message catalog on pre-check success
        if (response != null && response.getApplicationTask().getTaskState().equals(CheckStatusV1.Status.SUCCESS)) {
            // Checked for null first, so a manager that returns no response skips the reload and
            // the method returns null.
            MsgCatalogUtils.loadCatalog(baseUri, sessionToken, systemWWN, true);
        }

        return response;
    }

    /**
     * Lists the pre-check steps for an upgrade type and package, always with an explicit advanced
     * flag. A null or empty check list gives null rather than an empty status.
     */
    @Override
    public CheckStatusV1 getStoreServPreCheckList(URI baseUri, String sessionToken, String systemWWN,
            String upgradetype, boolean isAdvanced, String pkgname) throws BaseException {

        List<CheckResultsV1> checkList = getCheckListWrappers(baseUri, sessionToken,
                systemWWN, "pre", upgradetype, Boolean.valueOf(isAdvanced), pkgname);

        if (checkList == null || checkList.size() == 0) {
            return null;
        }

        return convertCheckList(checkList);
    }

    @Override
    public CheckStatusV1 getStoreServPreCheckStatus(URI baseUri, String sessionToken, String systemWWN,
            String taskUID) throws BaseException {

        // Status comes only from the PreCheckManager by task UID; the URI, token and WWN are not
        // used.
        return PreCheckManager.getInstance().getCheckStatus(taskUID);
    }

    /**
     * Converts each check result into a step named by its test name, with BLANK status and
     * NOT_CHECKED result, keeping list order. The overall status is BLANK, so the list shows what
     * will run before any check has run.
     */
    private CheckStatusWrapperV1 convertCheckList(List<CheckResultsV1> checkList) {

        CheckStatusWrapperV1 checkStatus = new CheckStatusWrapperV1();
        checkStatus.setStatus(CheckStatusV1.Status.BLANK);
        List<CheckStepsV1> steps = new ArrayList<CheckStepsV1>();

        for (CheckResultsV1 check : checkList) {
            CheckStepWrapperV1 step = new CheckStepWrapperV1();
            step.setCheckName(check.getTestName());
            step.setCheckStatus(CheckStepsV1.Status.BLANK);
            step.setCheckResult(CheckStepsV1.Result.NOT_CHECKED);
            steps.add(step);
        }
        checkStatus.setSteps(steps);

        return checkStatus;
    }

    /**
     * Static helper: each entry becomes a step carrying only the check name, while status and
     * result are left at the step wrapper's defaults. An empty list gives a BLANK status with no
     * steps.
     */
    public static CheckStatusV1 convertToCheckLog(List<CheckListV1> checkList) {

        CheckStatusWrapperV1 lReturn = new CheckStatusWrapperV1();
        lReturn.setStatus(CheckStatusV1.Status.BLANK);
        List<CheckStepsV1> steps = new ArrayList<CheckStepsV1>();

        for (CheckListV1 checks : checkList) {
            CheckStepWrapperV1 step = new CheckStepWrapperV1();
            step.setCheckName(checks.getCheckName());
            steps.add(step);
        }
        lReturn.setSteps(steps);

        return lReturn;
    }

    /**
     * Performs the following steps to get the upgrade status.
     * 
     * 1. Get the retry buffer, which indicates the state of last upgrade attempt 2. Get the Upgradesys state- the
     * current status 3. Check the current retry buffer. If upgrade is currently running or the retry buffer state info
     * indicates another upgrade is recorded, then copies the printed info into an Upgradesys struct and merges this
     * into the current Upgradesys state. The complete state is returned to the user. 4. Get tasks associated with
     * current upgrade and fill out link information
     */
    @Override
    public UpgradeStatusWrapperV1 getUpgradeStatus(URI baseUri, String sessionToken, String systemWWN)
            throws BaseException {
        // Starts as an empty wrapper and is replaced only when the array returns a
        // TPDCmdUpgradesysState data element, so a lost connection still yields a wrapper that
        // later steps can fill.
        UpgradeStatusWrapperV1 usReturn = new UpgradeStatusWrapperV1();
        TPDStorageArray array = getArrayByUID(baseUri, sessionToken, systemWWN);
        // Shared fallback text for Upgrade.0048, used both when the array is unknown and when
        // neither an upgrade state nor a task exists.
        final String upgradeStatusErrorMsg = "Action can not be completed. The SP cannot communicate with the StoreServ. "
                + "Check the state of the StoreServ and connectivity status with the SP and correct any issues. If the "
                + "StoreServ and connectivity are normal retry the action.";

        // If no array is found error out
        if (array != null) {
            // Unlike the submit path, a failure to connect here is only logged and hdr stays null;
            // the rest of the method still runs.
            TPDUpgradeManagerIfc upgradeManager = TPDApi.getInstance().getUpgradeManager();

            TPDArrayUpgradeCmdHdr hdr = null;
            TPDCliConnectorUpgrades conn;
            try {
                conn = upgradeManager.getTPDCliConnectorUpgrades(array);
                TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();

                // A socket timeout of 10, against the 30 used when syncing before a submit, so
                // status polls give up sooner on an unresponsive array.
                info.setSocketTimeout(10);
                // getUpgradesysState turns any exception into a BaseException, so only the
                // connector failure above is tolerated; a failing state read ends the call.
                hdr = getUpgradesysState(conn, info);
            } catch (TPDConnectionException e) {
                logger.info("Could not connect to get upgrade status from array " + systemWWN);
            }

            // Update retry buffer if necessary. This is used to set the
            // upgrade status information and current task step (if a task step
            // is saved).
            TPDArrayUpgradeRetryBuffer rb = injectUpgradesysStateIntoRetryBuffer(array.getIpAddress(), hdr);

            // instanceof is false for a null hdr and for any other data element type, so both
            // cases keep the empty wrapper.
            if (hdr != null && hdr.getDataElement() instanceof TPDCmdUpgradesysState) {
                usReturn = new UpgradeStatusWrapperV1((TPDCmdUpgradesysState) hdr.getDataElement(), rb);
            }
            // The executor's task map is keyed by WWN as requested, so the lookup finds a task
            // only when the same WWN string was used at submit time.
            usReturn.setTaskUID(UpgradeStoreServChainExec.getTaskMap().get(systemWWN));

            // Retrieve task step to see if there is a current upgrade running
            // and get the necessary data out.
            if (rb != null) {
                // The retry buffer's recorded start version becomes the from-version whether or
                // not an upgrade is running.
                usReturn.setFromVersion(rb.getStartVersion());
            }

            // Entries for running commands are found by key content. A chain command gives
            // timestamp, target version and the requested type and action. Any other command gives
            // its command part of the key, and if several match, the last one iterated wins. A
            // monitor entry whose key holds UPGRADE_MONITOR gives the paused flag from its wait
            // flag.
            Map<String, Object> map = TPDArrayUpgradeObjects.getRunningUpgradeCmdNoLock(array.getIpAddress());

            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value instanceof TPDArrayUpgradeThreadCmdCommon) {
                    TPDArrayUpgradeThreadCmdCommon upgCmd = (TPDArrayUpgradeThreadCmdCommon) value;
                    if (key.contains(TPDArrayUpgradeObjects.OpSema.UPGRADE_CHAIN.name())) {

                        usReturn.setTimestamp(upgCmd.getTimestamp());
                        usReturn.setToVersion(upgCmd.getInfo().getTargetVersionStr());

                        // read the upgrade type and action
                        StoreServUpgradeParms upgradeParams = upgCmd.getInfo().getStoreServUpgradeParms();
                        if (upgradeParams != null) {
                            usReturn.setUpgradeParamType(upgradeParams.getType());
                            usReturn.setUpgradeParamAction(upgradeParams.getAction());
                        }
                    } else {
                        usReturn.setUpgradeCmd(TPDArrayUpgradeObjects.getKeyPartCmd(key));
                    }
                } else if (value instanceof TPDArrayUpgradeMonitor) {
                    TPDArrayUpgradeMonitor monitor = (TPDArrayUpgradeMonitor) value;
                    if (key.contains(TPDArrayUpgradeObjects.OpSema.UPGRADE_MONITOR.name())) {
                        usReturn.setUpgradePaused(monitor.isWaitFlag());
                    }
                }
            }
            // Assuming a task has been found add additional links
            if (usReturn.getTaskUID() != null) {
                // baseUri is concatenated directly, so the link is well formed only when baseUri's
                // text ends with a slash.
                usReturn.addLink("getTask", baseUri + "activity/REST/activityviewservice/systems/" + systemWWN
                        + "/tasks/" + usReturn.getTaskUID());
            }

            // If there is no upgrade currently running and there was no upgrade task return error message.
            if (StringUtils.isBlank(usReturn.getCompositeState())
                    && StringUtils.isBlank(usReturn.getTaskUID())) {
                // The error is set only when both the composite state and the task UID are blank,
                // for example when the state read found nothing and no task is recorded for this
                // WWN.
                usReturn.setUpgradeStatusError(ViewUtils.localizedString("Upgrade.0048",
                        upgradeStatusErrorMsg, new String[] {}));
            }
        } else {
            // If no array is found return error message.
            usReturn.setUpgradeStatusError(ViewUtils.localizedString("Upgrade.0048",
                    upgradeStatusErrorMsg, new String[] {}));
        }

        return usReturn;
    }

    /**
     * Make sure the client information for this array is up-to-date.
     */
    private void synchArrayClientInfo(TPDStorageArray array, TPDUpgradeManagerIfc upgradeManager) throws BaseException {
        // Reads the array's upgradesys state and injects it into the retry buffer, discarding the
        // state itself. The submit method calls this before init3, so the buffer reflects the
        // array before a new command is checked against it. Unlike the status read, a connection
        // failure here throws Upgrade.0030.
        TPDCliConnectorUpgrades conn = null;
        try {
            conn = upgradeManager.getTPDCliConnectorUpgrades(array);
        } catch (TPDConnectionException e) {
            throw new BaseException("Failed to connect to system " + array.getArrayUID(), e)
            .setExtendedErrorMessage("Upgrade.0030", new String[] {
                    array.getArrayUID() });
        }

        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();

        // A socket timeout of 30, longer than the status poll, because this read gates whether an
        // operation may start.
        info.setSocketTimeout(30);

        TPDArrayUpgradeCmdHdr hdr = getUpgradesysState(conn, info);

        // We can ignore the state buffer, but updating the retry buffer is important.
        injectUpgradesysStateIntoRetryBuffer(array.getIpAddress(), hdr);
    }

    /**
     * Reads the upgradesys state from the array.
     */
    private TPDArrayUpgradeCmdHdr getUpgradesysState(TPDCliConnectorUpgrades conn, TPDArrayUpgradeInfo info)
            throws BaseException {
        // Any exception from the state command, checked or not, is logged and rethrown as a
        // BaseException wrapping it, so callers see a single exception type.
        TPDArrayUpgradeCmdHdr hdr = null;
        try {
            hdr = conn.getUpgradesysState(info);
        } catch (Exception e) {
            logger.error(e);
            throw new BaseException(e);
        }
        return hdr;
    }

    /**
     * Updates retry buffer with any new or modified information returned from the array
     */
    private TPDArrayUpgradeRetryBuffer injectUpgradesysStateIntoRetryBuffer(String arrayIP,
            TPDArrayUpgradeCmdHdr upgradesysStateHdr) throws BaseException {
        // Merges the state header into the retry buffer kept for arrayIP; the header is passed on
        // as given, even when the status read left it null. An exception gives a 500.
        TPDArrayUpgradeRetryBuffer rb = null;
        try {
            rb = TPDArrayUpgradeRetryBuffer.injectUpgradesysStateIntoRetryBuffer(upgradesysStateHdr,
                    arrayIP);
        } catch (Exception e) {
            logger.error(e);
            throw new BaseException(500, e);
        }

        // A non-zero return code is raised as a 409 with the buffer's message id and arguments,
        // the same handling used for init3 in the submit method.
        if (rb.getRc() != 0) {
            TPDArrayUpgradeMessage errMsg = rb.getErrMsg();
            logger.error(errMsg.getDefaultMessage());
            ExtendedErrorMessage extErrMsg = new ExtendedErrorMessage(errMsg.getDefaultMessage(), errMsg.getMessageID(),
                    errMsg.getMessageArgs());
            throw new BaseException(errMsg.getDefaultMessage(),
                    409).setExtendedErrorMessage(extErrMsg);
        }
        return rb;
    }

    /**
     * Get overall system update status and limited information about update steps.
     * 
     * This function checks the retry buffer to determine if an update is in progress and to check information about the
     * previous or current update. It also checks the active task to determine if an update is currently running.
     */
    @Override
    public SystemUpdateViewV1 getSystemUpdateView(URI baseUri, String sessionToken, String systemWWN)
            throws BaseException {
        // Reads from the task map, retry buffer and task manager, and contacts the array only when
        // a STOPPING step must be written back as STOPPED.
        logger.debug("Start getSystemUpdateView for " + systemWWN);
        // A missing array returns null rather than an error, so callers must treat null as
        // "temporarily unknown".
        TPDStorageArray array = getArrayByUID(baseUri, sessionToken, systemWWN);
        if (array == null) {
            logger.warn("Could not find array during getSystemUpdateView.  " +
                    "Array may be temporarily disconnected due to reboots.");
            return null;
        }
        SystemUpdateViewWrapperV1 updateView = new SystemUpdateViewWrapperV1(array);
        // NOT_RUNNING is the answer when no retry buffer exists; every later branch overwrites it.
        updateView.setProgress(SystemUpdateViewWrapperV1.Progress.NOT_RUNNING);
        String newVersion = null;

        // Determine if an update is currently running by checking the task map.
        String taskUID = UpgradeStoreServChainExec.getTaskMap().get(systemWWN);
        // A task UID present means the chain executor has an active task for this WWN, and that
        // alone makes progress RUNNING below.
        logger.debug("In getSystemUpdateView; taskUID = " + taskUID);

        // Get the retry buffer, which indicates the state of last upgrade run, and other upgrade information
        TPDArrayUpgradeRetryBuffer rb = null;
        boolean actionPostCheckOrAdmitHW = false;
        String arrayIP = null;
        try {
            arrayIP = array.getIpAddress();
            // A null buffer returns the view with only array data and NOT_RUNNING, while any
            // exception returns null with a warning.
            rb = TPDArrayUpgradeRetryBuffer.getUpdateViewRetryBuffer(arrayIP);

            if (rb == null) {
                logger.info("No update information available.");
                return updateView;
            }
        } catch (Exception e) {
            logger.warn("Could not find array during getSystemUpdateView.  " +
                    "Array may be temporarily disconnected due to reboots.", e);
            return null;
        }

        // get array version/target version information from the retry buffer
        // for pre/post, admithw, it is set to null
        if (!StringUtils.isBlank(rb.getStartVersion())) {
            // Blank start or target versions leave the view's fields unset instead of storing
            // empty strings.
            updateView.setPreviousVersion(rb.getStartVersion());
        }

        if (!StringUtils.isBlank(rb.getTargetVersion())) {
            updateView.setNewVersion(rb.getTargetVersion());
        }

        // If upgrade is currently running set progress to Running.
        // If not, see if there are saved/retry buffer steps than can tell us about the previous upgrade state
        if (taskUID != null) {
            // With an active task the buffer's last update result is not consulted at all.
            updateView.setProgress(SystemUpdateViewWrapperV1.Progress.RUNNING);
        } else {
            // if the current step is stopped/failed,
            // update status accordingly
            Character updateResult = rb.getLastUpdateResults();

            // Without a task, the last result maps C to COMPLETED, F to FAILED, A to ABORTED and
            // UNDEFINED to PENDING; any other character means STOPPED.
            if (updateResult == 'C') {
                updateView.setProgress(SystemUpdateViewWrapperV1.Progress.COMPLETED);
            } else if (updateResult == 'F') {
                updateView.setProgress(SystemUpdateViewWrapperV1.Progress.FAILED);
            } else if (updateResult == 'A') {
                updateView.setProgress(SystemUpdateViewWrapperV1.Progress.ABORTED);
            } else if (updateResult == TPDArrayUpgradeRetryBuffer.UNDEFINED) {
                updateView.setProgress(SystemUpdateViewWrapperV1.Progress.PENDING);
            } else {
                updateView.setProgress(SystemUpdateViewWrapperV1.Progress.STOPPED);
            }
        }

        // If there is a task, add a link to to it.
        // Query for saved task information
        TPDApplicationTask task = null;
        if (taskUID != null) {
            // The task object is looked up only when a UID exists; it is later paired with each
            // step and preferred as the source of details.
            task = TPDApi.getInstance().getTaskManager().getObject(taskUID);
            updateView.addLink("getTask", baseUri + "activity/REST/activityviewservice/systems/" + systemWWN
                    + "/tasks/" + taskUID);
        }

        // If there is information in the retry buffer about previous steps, return it
        if (rb.getSteps() != null && rb.getSteps().size() > 0) {
            // Each step can override progress, and a later step overrides an earlier one: steps
            // FAILED then PAUSED end as PAUSED. PAUSED, STOPPED and FAILED apply even while a task
            // runs. RUNNING or STOPPING without a task is reported as STOPPED, and only STOPPING
            // also calls updateRunningOrPausedStep to record STOPPED for the array IP.
            List<UpdateStepV1> updateSteps = new ArrayList<UpdateStepV1>();
            for (TPDArrayUpgradeStep step : rb.getSteps()) {
                if (step.getState() == TPDArrayUpgradeStep.State.PAUSED) {
                    updateView.setProgress(SystemUpdateViewWrapperV1.Progress.PAUSED);
                } else if (step.getState() == TPDArrayUpgradeStep.State.STOPPED) {
                    updateView.setProgress(SystemUpdateViewWrapperV1.Progress.STOPPED);
                } else if (step.getState() == TPDArrayUpgradeStep.State.FAILED) {
                    updateView.setProgress(SystemUpdateViewWrapperV1.Progress.FAILED);
                } else if (step.getState() == TPDArrayUpgradeStep.State.RUNNING && taskUID == null) {
                    // change the step state to STOPPED when upgrade server is not running
                    step.setState(TPDArrayUpgradeStep.State.STOPPED);
                    updateView.setProgress(SystemUpdateViewWrapperV1.Progress.STOPPED);
                } else if (step.getState() == TPDArrayUpgradeStep.State.STOPPING && taskUID == null) {
                    TPDArrayUpgradeRetryBuffer.updateRunningOrPausedStep(TPDArrayUpgradeStep.State.STOPPED,
                            arrayIP);
                    step.setState(TPDArrayUpgradeStep.State.STOPPED);
                    updateView.setProgress(SystemUpdateViewWrapperV1.Progress.STOPPED);
                }
                // Every step is included whatever its state; the task, possibly null, is passed to
                // each step wrapper.
                updateSteps.add(new UpdateStepWrapperV1(step, task));
            }
            updateView.setUpdateSteps(updateSteps);
        }

        // if cmd is P or Q, re-set new version to null
        // if cmd is H or K, re-set previous version and new version to null
        // else, trim OS- prefix
        char cmd = rb.getStateBuffer().charAt(0);
        // The first character of the state buffer is the recorded command: P or Q clears the new
        // version, K or H clears both versions, and every other command has the leading prefix
        // stripped from the target.
        if (cmd == 'P' || cmd == 'Q') {
            updateView.setNewVersion(null);
        } else if (cmd == 'K' || cmd == 'H') {
            updateView.setPreviousVersion(null);
            updateView.setNewVersion(null);
        } else {
            String targetVersion = updateView.getNewVersion();
            if (targetVersion != null && targetVersion.startsWith(OS_PACKAGE_PREFIX)) {
                // replaceFirst takes a regex; anchored with ^, it removes the prefix only at the
                // start, so the prefix appearing later in the string is kept.
                updateView.setNewVersion(targetVersion.replaceFirst("^" + OS_PACKAGE_PREFIX, ""));
            }
        }
        // Get the details from the task, first; if not available, then
        // set them to the contents of the retry buffer
        if (task != null) {
            // Live task details win over the buffer's saved details, which are used only when no
            // task is active.
            updateView.setDetails(task.getDetails());
        } else {
            updateView.setDetails(rb.getTaskDetails());
        }

        logger.debug("End getSystemUpdateView for " + systemWWN + ": Progress = " + updateView.getProgress());
        // The returned view reflects any STOPPED corrections made above, even though only the
        // STOPPING case was written back to the buffer.
        return updateView;
    }

}
