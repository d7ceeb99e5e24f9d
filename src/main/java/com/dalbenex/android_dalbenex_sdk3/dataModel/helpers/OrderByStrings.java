/*
 * ORDER BY clause texts for queries: alphabetical by name, or newest time_stamp first.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.helpers;

public final class OrderByStrings {

    public final static String NAME = "name";
    public final static String TIME_STAMP_DESC = "time_stamp desc";

}
