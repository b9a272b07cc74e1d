package com.huawei.hms.networkkit.embedded;

/**
 * HMS Network Kit 资源类
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int spec_ip_0 = 2131953071;
        public static int spec_ip_1 = 2131953072;
        public static int spec_ip_2 = 2131953073;
        public static int networkkit_httpdns_domain = 2131952872;
    }

    public static final class array {
        private array() {
        }

        public static int huawei_module_network_services = 2130903043;
    }
}
