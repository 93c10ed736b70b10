/*
 * JSON description of an action as three strings: name, uri and view.
 */
package com.hp.tpd.upgrade.web.v1.model.upgrade;

import org.codehaus.jackson.annotate.JsonProperty;

public interface UpdateTaskActionV1 {

    @JsonProperty("name")
    String getName();

    @JsonProperty("uri")
    String getUri();

    @JsonProperty("view")
    String getView();

}
