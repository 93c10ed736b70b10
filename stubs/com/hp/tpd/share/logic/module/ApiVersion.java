/*
 * Stand-in for the server platform's REST API versions.
 */
package com.hp.tpd.share.logic.module;

public enum ApiVersion {
    V1
}
