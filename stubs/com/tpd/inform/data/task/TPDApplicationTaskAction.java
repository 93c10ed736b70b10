/*
 * Stand-in for the array client's task action: a named link a client can follow.
 */
package com.tpd.inform.data.task;

public class TPDApplicationTaskAction {

    private final String name;
    private final String uri;
    private final String view;

    public TPDApplicationTaskAction(String name, String uri, String view) {
        this.name = name;
        this.uri = uri;
        this.view = view;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getView() {
        return view;
    }
}
