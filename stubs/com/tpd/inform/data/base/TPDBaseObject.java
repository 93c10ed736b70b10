/*
 * Stand-in for the array client's base object: anything read from an array, known by its UID.
 */
package com.tpd.inform.data.base;

public abstract class TPDBaseObject {

    public abstract String getUID();
}
