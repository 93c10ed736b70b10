/*
 * Stand-in for the server platform's base REST model: every model object carries its links.
 */
package com.hp.tpd.share.web.model.base;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public interface BaseGet {

    @JsonProperty("links")
    Map<String, String> getLinks();
}
