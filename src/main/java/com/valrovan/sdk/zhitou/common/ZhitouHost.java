/*
 * Maps region keys to server hosts; the static block seeds only the default region, and getDefault
 * looks up that key.
 */
package com.valrovan.sdk.zhitou.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 各地区（channel.properties 的 ln_host）的服务端地址
 */
public class ZhitouHost {

    public static final String DEFAULT_REGION = "cn";

    /**
     * Public and mutable, so any entry put here is shared process-wide, and removing the default
     * key makes getDefault return null.
     */
    public static Map<String, Host> HOSTS = new HashMap<>();

    static {
        HOSTS.put(DEFAULT_REGION, new Host("https://sdk.valrovan.com"));
    }

    public static Host getDefault() {
        return HOSTS.get(DEFAULT_REGION);
    }

    public static class Host {
        public String url;

        public Host(String url) {
            this.url = url;
        }
    }
}
