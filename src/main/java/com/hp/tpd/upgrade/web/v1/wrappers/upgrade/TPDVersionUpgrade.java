/*
 * Extends TPDVersion with an ordering for upgrade packages. For TPD versions, the dotted base is
 * compared numerically and then the numeric build. Other versions fall back to plain string order
 * of the base.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.tpd.inform.data.base.TPDVersion;

import org.apache.commons.lang3.StringUtils;

public class TPDVersionUpgrade extends TPDVersion {

    TPDVersionUpgrade(final Builder builder) {
        super(builder);
    }

    /**
     *
     * @param obj
     *            TPDVersionUpgrade
     * @return 0 if this == obj, a positive value if obj < this, a negative value if this < obj
     */
    public int compareTo(final TPDVersionUpgrade obj) {
        // TPD bases are compared part by part as integers, for example "3.2.10" is older than
        // "3.3.1"; a missing part counts as 0.
        if (this.isTpd()) {
            final String[] thisParts = StringUtils.split(this.getBase(), '.');
            final String[] otherParts = StringUtils.split(obj.getBase(), '.');
            // The loop runs to the longer base, so 3.2 and 3.2.0 tie here and the build decides.
            for (int i = 0; i < Math.max(thisParts.length, otherParts.length); i++) {
                final int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
                final int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
                if (thisPart != otherPart) {
                    return (thisPart - otherPart);
                }
            }
            final long thisBuild = this.getNumericBuild();
            final long otherBuild = obj.getNumericBuild();
            // A build of -1 means none is set; when either side lacks one, or both match, the
            // result is 0.
            if ((thisBuild != -1) && (otherBuild != -1) && (thisBuild != otherBuild)) {
                final long diff = thisBuild - otherBuild;
                // A positive difference above Integer.MAX_VALUE is capped so that it stays
                // positive after narrowing.
                return diff > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) diff;
            }
            return 0;
        } else {
            return this.getBase().compareTo(obj.getBase());
        }
    }

    private long getNumericBuild() {
        if (this.getBuild() == null) {
            return -1;
        }
        String buildNumber = null;
        // Only the digits before the first dash count, so build 123-rc yields 123.
        final int index = this.getBuild().indexOf('-');
        if (index == -1) {
            buildNumber = this.getBuild();
        } else {
            buildNumber = this.getBuild().substring(0, index);
        }

        return Long.parseLong(buildNumber);
    }
}
