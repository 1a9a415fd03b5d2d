/*
 * Holds preference key names and builds per-company and per-user keys by adding fixed suffixes.
 */
package com.common.uiservice.zenvador;

public final class ZenvaDorStartUpInfoKey {
    public static final String PRE_USER_KEY = "PreLoginUserName";
    public static final String PRE_USER_COMPANY_ID_KEY = "preCompanyId";
    public static final String PRE_USER_COMPANY_KEY = "preUserCompanyName";
    public static final String COMPANY_RELATE_INFO = "RelateInfo";

    /**
     * String.valueOf turns a null id into "null". For example, "7" gives "7-LocalPicture".
     */
    public static final String getCompanyLocalPicturePathKey(String companyID) {
        return new StringBuilder(String.valueOf(companyID)).append("-LocalPicture").toString();
    }

    /**
     * For example, "u1" gives "u1-RelateInfo".
     */
    public static String getRelateInfoKey(String userName) {
        return new StringBuilder(String.valueOf(userName)).append("-").append(COMPANY_RELATE_INFO).toString();
    }
}
