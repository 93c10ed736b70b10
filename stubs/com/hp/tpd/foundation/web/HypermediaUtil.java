/*
 * Stand-in for the server platform's hypermedia helper: it builds a link to another service.
 */
package com.hp.tpd.foundation.web;

import java.net.URI;

public class HypermediaUtil {

    public static String getLinkRelation(String module, String service, String relation, String query,
            URI reqBaseURI, String... ids) {
        StringBuilder link = new StringBuilder(String.valueOf(reqBaseURI)).append(module).append("/REST/")
                .append(service).append('/').append(relation);
        for (String id : ids) {
            link.append('/').append(id);
        }
        if (query != null && !query.isEmpty()) {
            link.append('?').append(query);
        }
        return link.toString();
    }
}
