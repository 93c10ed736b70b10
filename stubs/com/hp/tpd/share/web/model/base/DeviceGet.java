/*
 * Stand-in for the server platform's REST model of an object read from a device.
 */
package com.hp.tpd.share.web.model.base;

public interface DeviceGet extends BaseGet {
}
