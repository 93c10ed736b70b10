package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.share.chrp.errors.MessageRegistryStore;
import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.share.web.wrappers.base.BaseGetWrapper;
import com.hp.tpd.upgrade.util.MsgCatalogUtils;
import com.hp.tpd.upgrade.util.UpgradeUtils;
import com.hp.tpd.upgrade.web.v1.model.upgrade.PackageV1;
import com.tpd.inform.data.base.TPDVersion;
import com.tpd.inform.data.util.TPDCalculateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Wrapper implementation for {@link PackageV1}
 */
public class OsPackageWrapperV1 extends BaseGetWrapper<OsPackageWrapperV1>
        implements PackageV1 {
    private final static Logger logger = Logger.getLogger(OsPackageWrapperV1.class);

    private String name;

    private String hyperlinkName;

    private String minSpVersion;

    private TPDVersion tpdVersion;

    private String propertyVersion;

    private String description;

    private String releaseNotesUrl;

    private String[] patchBases;

    private String supportsRevert;

    private String packageType;

    private String[] updateMethods;

    private String updateType;

    private String compatible;

    private String warningMessage;

    private final static Pattern RELEASE_PATTERN = Pattern.compile("[0-9]+$");

    public OsPackageWrapperV1() {
    }

    /**
     * Set the package name and set the package TPD Version
     *
     * @param name
     *            the package name.
     * @param hyperlinkName
     *            the name of package with hyperlink
     * @param tpdVersion
     *            The TPD Version for the object
     * @param packageType
     *            The package type for object
     */
    public void setName(final String name, final String hyperlinkName,
            final TPDVersionUpgrade tpdVersion, final PackageType packageType) {
        this.name = name;
        this.hyperlinkName = hyperlinkName;
        this.tpdVersion = tpdVersion;
        // packageType must not be null here.
        this.packageType = packageType.getValue();
    }

    /**
     * Sets the Name for the {@link OsPackageWrapperV1}. This method also Sets the Name for the {@link OsPackageWrapperV1} as
     * hyperLinkName.
     *
     * @param name
     *            Name for the package
     */
    public void setName(final String name) {
        this.name = name;
        this.hyperlinkName = name;
        // Revert names carry no version or type in the name, so tpdVersion and packageType keep
        // their earlier values, null on a fresh object.
        if ((!isRevertToVersion()) && (!isRevertPatch())) {
            deriveTPDVersion();
            derivePackageType();
        }
    }

    /**
     * Gets the Name of the package.
     *
     * @return The name {@link String} of the package
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the Name of the package as a hyperlink.
     *
     * @return The name {@link String} of the package
     */
    public String getHyperlinkName() {
        return this.hyperlinkName;
    }

    /**
     * Sets the minimum SP version for the {@link OsPackageWrapperV1}.
     *
     * @param minSpVersion
     *            The minimum SP version of the {@link OsPackageWrapperV1}. min SP version is a {@link String}
     */
    public void setMinSpVersion(final String minSpVersion) {
        this.minSpVersion = minSpVersion;
    }

    /**
     * Gets the minimum SP version for the {@link OsPackageWrapperV1}.
     *
     * @return min SP version of the {@link OsPackageWrapperV1}. min SP version is a {@link String}
     */
    public String getMinSpVersion() {
        return this.minSpVersion;
    }

    /**
     * Gets the TPD Version for the {@link OsPackageWrapperV1}.
     *
     * @return TPD Version of the {@link OsPackageWrapperV1}. TPD Version is a {@link TPDVersion}
     */
    public TPDVersion getTPDVersion() {
        return this.tpdVersion;
    }

    /**
     * Sets the property version for the {@link OsPackageWrapperV1}.
     *
     * @param propertyVersion
     *            The property version of the {@link OsPackageWrapperV1}. property version is a {@link String}
     */
    public void setPropertyVersion(final String propertyVersion) {
        this.propertyVersion = propertyVersion;
    }

    /**
     * Gets the property version for the {@link OsPackageWrapperV1}.
     *
     * @return property version of the {@link OsPackageWrapperV1}. property version is a {@link String}
     */
    public String getPropertyVersion() {
        return this.propertyVersion;
    }

    /**
     * Sets a multiple-line description of changes implemented.
     *
     * @param description
     *            The description of {@link OsPackageWrapperV1}. description is a {@link String}
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Gets a multiple-line description of changes implemented.
     *
     * @return description of the {@link OsPackageWrapperV1}. description is a {@link String}
     */
    public String getDescription() {
        // The stored value is a catalog key or raw text, localized on every read.
        return MsgCatalogUtils.localizeMessage(this.description);
    }

    /**
     * Sets a list of patches which directly pull directly from the current one, and not further.
     *
     * @param patchBases
     *            A comma separated list of patches which directly pull directly from the current Package, and not further.
     */
    public void setPatchBases(final String patchBases) {
        if (patchBases != null) {
            // No trimming is done. An empty string gives one empty element, not an empty array, so
            // it does not count as "no bases" later.
            this.patchBases = patchBases.split(",");
        } else {
            this.patchBases = new String[0];
        }
    }

    /**
     * Gets a list of patches which directly pull directly from the current one, and not further.
     *
     * @return A list of patches which directly pull directly from the current Package, and not further. {link String}.
     */
    public String[] getPatchBases() {
        return this.patchBases;
    }

    /**
     * Sets the Supported Revert Depth for the {@link OsPackageWrapperV1}.
     *
     * @param supportsRevert
     *            Supported Revert Depth of the {@link OsPackageWrapperV1}. Supported Revert Depth is a {@link String}
     */
    public void setSupportsRevert(final String supportsRevert) {
        this.supportsRevert = supportsRevert;
    }

    /**
     * Gets the Supported Revert Depth for the {@link OsPackageWrapperV1}.
     *
     * @return Supported Revert Depth of the {@link OsPackageWrapperV1}. Supported Revert Depth is a {@link String}
     */
    public String getSupportsRevert() {
        return this.supportsRevert;
    }

    /**
     * Sets The URL of the Release Notes related to this package.
     *
     * @param releaseNotesUrl
     *            Release note url for the {@link OsPackageWrapperV1}. Release note url is a {@link String}
     */
    public void setReleaseNoteUrl(final String releaseNotesUrl) {
        this.releaseNotesUrl = releaseNotesUrl;
    }

    /**
     * Gets The URL of the Release Notes related to this package.
     *
     * @return Release note url for the {@link OsPackageWrapperV1}. Release note url is a {@link String}
     */
    public String getReleaseNoteUrl() {
        return this.releaseNotesUrl;
    }

    /**
     * Gets the Package Type.
     *
     * @return The type of the {@link OsPackageWrapperV1}.
     */
    public String getPackageType() {
        return this.packageType;
    }

    /**
     * Gets the methods by which the package can be installed.
     *
     * @return The methods by which the package can be installed, as values of {@link UpdateMethods}.
     */
    public String[] getUpdateMethods() {
        return updateMethods;
    }

    /**
     * Gets the type of the software action on the array.
     *
     * @return The type of the software action on the array.
     */
    public String getUpdateType() {
        return updateType;
    }

    /**
     * Indicates if the package can cause damage if installed on the current array version.
     *
     * @param compatible
     *            <code>true</code> if the package can be installed without causing damage.
     */
    public void setCompatible(final boolean compatible) {
        if (compatible) {
            this.compatible = Compatible.YES.getValue();
        } else {
            this.compatible = Compatible.NO.getValue();
        }
    }

    /**
     * Indicates if the package can cause damage if installed on the current array version.
     *
     * @return The {@link Compatible} value of the package for the current array version.
     */
    public String getCompatible() {
        return this.compatible;
    }

    /**
     * Set the message indicating why a package cannot be installed on the current array version.
     *
     * @param warningMessage
     *            Reason why package is considered incompatible.
     */
    public void setWarningMessage(final String warningMessage) {
        // Repeated calls build one message joined by "; ". updateDerivedData assigns
        // warningMessage directly and replaces anything built up this way.
        if (this.warningMessage == null) {
            this.warningMessage = warningMessage;
        } else {
            this.warningMessage += "; " + warningMessage;
        }
    }

    /**
     * Gets the message indicating why a package cannot be installed on the current array version.
     *
     * @return Reason why package is considered incompatible.
     */
    public String getWarningMessage() {
        // Stored raw and localized on every read, like the description.
        return MsgCatalogUtils.localizeText(this.warningMessage);
    }

    @Override
    public int hashCode() {
        // The patch bases hash by content, as equals compares them.
        return Objects.hash(this.name, this.propertyVersion, this.description, this.releaseNotesUrl,
                Arrays.hashCode(this.patchBases), this.supportsRevert);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj.getClass() != getClass()) {
            return false;
        } else {
            final OsPackageWrapperV1 that = (OsPackageWrapperV1) obj;

            return new EqualsBuilder()
                    .append(this.name, that.name)
                    .append(this.propertyVersion, that.propertyVersion)
                    .append(this.description, that.description)
                    .append(this.releaseNotesUrl, that.releaseNotesUrl)
                    .append(this.patchBases, that.patchBases)
                    .append(this.supportsRevert, that.supportsRevert)
                    .isEquals();
        }
    }

    @Override
    public int compareTo(final OsPackageWrapperV1 o) {
        // Names decide first, but when they differ and both sides have a TPD version, the version
        // order replaces the name order.
        int compResult = getName().compareTo(o.getName());
        if (compResult != 0 && o.getTPDVersion() != null && getTPDVersion() != null) {
            compResult = getTPDVersion().compareTo(o.getTPDVersion());
        }
        if (compResult == 0 && o.getPackageType() != null && getPackageType() != null) {
            if (o.getPackageType().equals(PackageType.UPGRADE.getValue())
                    || getPackageType().equals(PackageType.UPGRADE.getValue())) {
                compResult = getPackageType().compareTo(o.getPackageType());
            } else {
                compResult = 0;
            }
        }
        if (compResult == 0) {
            // Last tie-break is the trailing number of the third dash-separated name part, 0 for a
            // name without one.
            compResult = getRelLevelNumber(getName()) - getRelLevelNumber(o.getName());
        }
        return compResult;
    }

    public void updateDerivedData(final TPDVersion installed) {
        updateDerivedData(installed, false);
    }

    /**
     * Recomputes updateType, compatible and updateMethods from scratch against the installed
     * version. Every path except the early returns ends by replacing updateMethods.
     */
    public void updateDerivedData(final TPDVersion installed, final boolean suppressWarnings) {
        final List<String> methods = new ArrayList<>();
        this.updateType = UpdateType.NA.getValue();
        this.compatible = Compatible.YES.getValue();
        // A patch starts as incompatible and only becomes compatible by matching one of the cases
        // below.
        if (isPatch()) {
            this.compatible = Compatible.NO.getValue();
            // A U-type patch with no bases is treated as an online patch for any installed
            // version.
            if (getPatchBases().length == 0 && PackageType.isUTypePatch(getName())) {
                this.updateType = UpdateType.PATCH.getValue();
                this.compatible = Compatible.YES.getValue();
                methods.add(UpdateMethods.ONLINE.getValue());
            }
            // The first base equal to the installed version makes this an applicable online patch.
            // Bases that fail to parse are logged and skipped, so one bad entry does not block the
            // rest.
            for (final String base : getPatchBases()) {
                try {
                    if (UpgradeUtils.tpdVersionFromString(base).compareTo(installed) == 0) {
                        this.updateType = UpdateType.PATCH.getValue();
                        this.compatible = Compatible.YES.getValue();
                        methods.add(UpdateMethods.ONLINE.getValue());
                        break;
                    }
                } catch (final Exception e) {
                    logger.warn("Failed to parse patch base " + base);
                }
            }
            // Versions older than 3.2.2, or no version, always end incompatible, even after a base
            // matched. The early return leaves updateMethods as it was before this call, null on a
            // fresh object.
            if (isChelseaOrOlder()) {
                final List<String> parameters = new ArrayList<>();
                parameters.add(this.name);
                final String defaultMsg =
                        "Update to this OS package (" + this.name + ") is not supported by SP.";
                // With suppressWarnings set, any earlier warningMessage is kept unchanged.
                if (!suppressWarnings) {
                    this.warningMessage = MessageRegistryStore.INSTANCE.getLocalizedMessage("Upgrade.0052", parameters,
                            defaultMsg);
                }
                this.compatible = Compatible.NO.getValue();
                return;
            } else if (!this.updateType.equals(UpdateType.PATCH.getValue())) {
                final List<String> parameters = new ArrayList<>();
                // installed must be non-null on this path and in the version comparison below.
                final String version = installed.toStringWithBuild(false);
                parameters.add(this.name);
                parameters.add(version);
                final String defaultMsg = "Selected " + this.name + " package is " +
                        "incompatible with OS version:" + version + " installed on StoreServ.";
                if (!suppressWarnings) {
                    this.warningMessage =
                            MessageRegistryStore.INSTANCE.getLocalizedMessage("Upgrade.0014", parameters, defaultMsg);
                }
                this.compatible = Compatible.NO.getValue();
            }
        } else if (isRevertToVersion()) {

            this.updateType = UpdateType.REVERT_TO_VERSION.getValue();
            methods.add(UpdateMethods.OFFLINE.getValue());

        } else if (isRevertPatch()) {

            this.updateType = UpdateType.REVERT_PATCH.getValue();
            methods.add(UpdateMethods.ONLINE.getValue());

        } else {
            if (isChelseaOrOlder()) {
                final List<String> parameters = new ArrayList<>();
                parameters.add(this.name);
                final String defaultMsg =
                        "Update to this OS package (" + this.name + ") is not supported by SP.";
                if (!suppressWarnings) {
                    this.warningMessage = MessageRegistryStore.INSTANCE.getLocalizedMessage("Upgrade.0052", parameters,
                            defaultMsg);
                }
                this.compatible = Compatible.NO.getValue();
                return;
            }
            // tpdVersion is non-null here because the older-or-null check above has already
            // returned.
            final int compare = getTPDVersion().compareTo(installed);
            // Downgrade is offline only. Upgrade and reinstall of the same version allow offline,
            // online and advanced.
            if (compare < 0) {
                this.updateType = UpdateType.DOWNGRADE.getValue();
                methods.add(UpdateMethods.OFFLINE.getValue());
            } else if (compare > 0) {
                this.updateType = UpdateType.UPGRADE.getValue();
                methods.add(UpdateMethods.OFFLINE.getValue());
                methods.add(UpdateMethods.ONLINE.getValue());
                methods.add(UpdateMethods.ADVANCED.getValue());
            } else {
                this.updateType = UpdateType.REINSTALL.getValue();
                methods.add(UpdateMethods.OFFLINE.getValue());
                methods.add(UpdateMethods.ONLINE.getValue());
                methods.add(UpdateMethods.ADVANCED.getValue());
            }
        }
        if (this.updateType == UpdateType.NA.getValue()) {
            this.compatible = Compatible.NO.getValue();
        }
        this.updateMethods = methods.toArray(new String[methods.size()]);
    }

    public boolean isPatch() {
        // Firmware packages follow the same patch rules as patches.
        return packageType != null && (packageType.equals(PackageType.PATCH.getValue())
                || packageType.equals(PackageType.FIRMWARE.getValue()));
    }

    public boolean isRevertToVersion() {
        return (getName().equalsIgnoreCase("revert-package"));
    }

    public boolean isRevertPatch() {
        return (getName().equalsIgnoreCase("revert-patch"));
    }

    public boolean isChelseaOrOlder() {
        // A missing version counts as older, so such packages are always reported unsupported.
        return (this.tpdVersion == null || this.tpdVersion.lessThan(TPDCalculateUtil.makeTpdVersion("3.2.2")));
    }

    private void deriveTPDVersion() {
        this.tpdVersion = UpgradeUtils.tpdVersionFromString(getName());
    }

    private void derivePackageType() {
        try {
            // If the type cannot be read from the name, packageType keeps its previous value.
            this.packageType = PackageType.getTypeFromName(getName()).getValue();
        } catch (final Exception e) {
        }
    }

    /**
     * Reads the trailing number of the third dash-separated part of the package name, or 0 if there is none.
     */
    private Integer getRelLevelNumber(final String pkgName) {
        String relLevel = "";
        // Example: "os-3.2.2-MU3" splits into "os", "3.2.2", "MU3", and the pattern takes "3" from
        // the end of "MU3".
        final String[] parts = pkgName.split("-");
        final Matcher m = RELEASE_PATTERN.matcher(parts.length > 2 ? parts[2] : "");
        if (m.find()) {
            relLevel = m.group();
        }
        try {
            // If the third part has no trailing digits, relLevel stays empty and parseInt throws,
            // so the result is 0. A digit run too big for an int also gives 0.
            return Integer.parseInt(relLevel);
        } catch (final NumberFormatException e) {
            return 0;
        }
    }
}
