package com.hp.tpd.upgrade.web.v1.model.upgrade;

import com.hp.tpd.share.web.model.base.BaseGet;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An OS package staged on the array, or a revert entry, with its properties and what installing
 * it would mean for the installed version. Package names read prefix-version-release, such as
 * OS-3.3.1.215-MU1; the release part gives the type.
 */
public interface PackageV1 extends BaseGet {

    @JsonProperty("name")
    String getName();

    @JsonProperty("hyperlinkName")
    String getHyperlinkName();

    @JsonProperty("minSpVersion")
    String getMinSpVersion();

    @JsonProperty("propertyVersion")
    String getPropertyVersion();

    @JsonProperty("description")
    String getDescription();

    @JsonProperty("releaseNotesUrl")
    String getReleaseNoteUrl();

    @JsonProperty("patchBases")
    String[] getPatchBases();

    @JsonProperty("supportsRevert")
    String getSupportsRevert();

    @JsonProperty("packageType")
    String getPackageType();

    @JsonProperty("updateMethods")
    String[] getUpdateMethods();

    @JsonProperty("updateType")
    String getUpdateType();

    @JsonProperty("compatible")
    String getCompatible();

    @JsonProperty("warningMessage")
    String getWarningMessage();

    /**
     * Release parts starting with P or U are patches (U marks a U-type patch), FW firmware; any
     * other release, such as MU3, is an upgrade.
     */
    enum PackageType {
        UPGRADE("upgrade"), PATCH("patch"), FIRMWARE("firmware");

        private final String value;

        PackageType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The types named in a delimited list such as "upgrade,patch", ignoring case.
         */
        public static List<PackageType> getMatchingTypes(String types, String delimiter) {
            List<PackageType> matching = new ArrayList<>();
            if (types != null) {
                for (String name : types.split(delimiter)) {
                    for (PackageType type : values()) {
                        if (type.value.equalsIgnoreCase(name.trim()) && !matching.contains(type)) {
                            matching.add(type);
                        }
                    }
                }
            }
            return matching;
        }

        /**
         * The type given by the release part of a package name; a name without one throws.
         */
        public static PackageType getTypeFromName(String name) {
            String release = name.split("-")[2].toUpperCase();
            if (release.startsWith("P") || release.startsWith("U")) {
                return PATCH;
            }
            return release.startsWith("FW") ? FIRMWARE : UPGRADE;
        }

        public static boolean isUTypePatch(String name) {
            String[] parts = name.split("-");
            return parts.length > 2 && parts[2].toUpperCase().startsWith("U");
        }
    }

    enum Compatible {
        YES("yes"), NO("no");

        private final String value;

        Compatible(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    enum UpdateType {
        NA("na"), PATCH("patch"), REVERT_TO_VERSION("revert_to_version"), REVERT_PATCH("revert_patch"),
        DOWNGRADE("downgrade"), UPGRADE("upgrade"), REINSTALL("reinstall");

        private final String value;

        UpdateType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    enum UpdateMethods {
        ONLINE("online"), OFFLINE("offline"), ADVANCED("advanced");

        private final String value;

        UpdateMethods(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
