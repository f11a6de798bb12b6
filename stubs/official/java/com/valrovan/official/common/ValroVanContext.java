/*
 * Stand-in for the official ValroVan sign-in/billing SDK (com.valrovan.official), which is not part
 * of this repository. The state Api.valroVanInit fills.
 */
package com.valrovan.official.common;

import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;

public class ValroVanContext {

    public static AppInfo appInfo;

    public static InitResultBean initResultBean;

    public static CertResult certResult;

    public static class InitResultBean {
        public boolean isAntiAddiction;
        public String access_token;
    }
}
