/*
 * Stand-in for the array client's array manager: the arrays it knows.
 */
package com.tpd.inform.api;

import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.datastore.immutable.IList;

public interface TPDArrayManagerIfc {

    IList<TPDStorageArray> getAllArrays();
}
