/*
 * Stand-in for the server platform's device wrapper: it wraps one object of the array client.
 */
package com.hp.tpd.share.web.wrappers.base;

import com.hp.tpd.share.web.model.base.DeviceGet;
import com.tpd.inform.data.base.TPDBaseObject;

import org.codehaus.jackson.annotate.JsonIgnore;

public class DeviceGetWrapper extends BaseGetWrapper<DeviceGetWrapper> implements DeviceGet {

    private TPDBaseObject apiObject;

    public DeviceGetWrapper() {
    }

    public DeviceGetWrapper(TPDBaseObject apiObject) {
        this.apiObject = apiObject;
    }

    @JsonIgnore
    public TPDBaseObject getApiObject() {
        return apiObject;
    }

    @Override
    public int compareTo(DeviceGetWrapper o) {
        return String.valueOf(apiObject.getUID()).compareTo(String.valueOf(o.apiObject.getUID()));
    }
}
