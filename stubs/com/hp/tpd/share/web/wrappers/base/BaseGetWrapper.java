/*
 * Stand-in for the server platform's base wrapper: comparable, with named links.
 */
package com.hp.tpd.share.web.wrappers.base;

import com.hp.tpd.share.web.model.base.BaseGet;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseGetWrapper<T> implements BaseGet, Comparable<T> {

    private final Map<String, String> links = new LinkedHashMap<>();

    public void addLink(String relation, String href) {
        links.put(relation, href);
    }

    @Override
    public Map<String, String> getLinks() {
        return links;
    }
}
