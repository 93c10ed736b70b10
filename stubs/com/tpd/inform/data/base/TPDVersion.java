/*
 * Stand-in for the array client's OS version: base (3.3.1), build (215), release label (MU1) and
 * the patches installed on top of it.
 */
package com.tpd.inform.data.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TPDVersion implements Comparable<TPDVersion> {

    private final String base;
    private final String build;
    private final String release;
    private final List<String> patches;

    /**
     * Builds a version part by part.
     */
    public static class Builder {
        private String base;
        private String build;
        private String release;
        private List<String> patches = Collections.emptyList();

        public Builder setBase(String base) {
            this.base = base;
            return this;
        }

        public Builder setBuild(String build) {
            this.build = build;
            return this;
        }

        public Builder setRelease(String release) {
            this.release = release;
            return this;
        }

        public Builder setPatches(List<String> patches) {
            this.patches = new ArrayList<>(patches);
            return this;
        }

        public TPDVersion build() {
            return new TPDVersion(this);
        }
    }

    protected TPDVersion(Builder builder) {
        this.base = builder.base;
        this.build = builder.build;
        this.release = builder.release;
        this.patches = builder.patches;
    }

    public String getBase() {
        return base;
    }

    public String getBuild() {
        return build;
    }

    public boolean isTpd() {
        return base != null && base.matches("\\d+(\\.\\d+)*");
    }

    public boolean lessThan(TPDVersion other) {
        return compareTo(other) < 0;
    }

    /**
     * TPD versions compare their base part by part as numbers, then their builds where both have
     * one; patches do not count. Other versions compare as text.
     */
    @Override
    public int compareTo(TPDVersion other) {
        if (!isTpd() || !other.isTpd()) {
            return String.valueOf(base).compareTo(String.valueOf(other.base));
        }
        String[] mine = base.split("\\.");
        String[] theirs = other.base.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
            int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        if (build != null && other.build != null && build.matches("\\d+") && other.build.matches("\\d+")) {
            return Long.compare(Long.parseLong(build), Long.parseLong(other.build));
        }
        return 0;
    }

    public String toStringWithBuild(boolean withRelease) {
        StringBuilder text = new StringBuilder(base);
        if (build != null) {
            text.append('.').append(build);
        }
        if (withRelease && release != null) {
            text.append(" (").append(release).append(')');
        }
        return text.toString();
    }

    /**
     * Each patch shows as the last part of its package name, for example "+P30".
     */
    public String toStringWithBuildAndPatch(boolean withRelease) {
        StringBuilder text = new StringBuilder(toStringWithBuild(withRelease));
        for (String patch : patches) {
            text.append(" +").append(patch.substring(patch.lastIndexOf('-') + 1));
        }
        return text.toString();
    }
}
