/*
 * Data holder with getters only. Nothing here sets the fields, so they are filled from outside by
 * field assignment, and any part missing from the JSON stays null. A Server names its country as a
 * string rather than pointing to a CountryItem.
 */
package com.obmevio.luxuryvpn.models.app;

import java.util.List;

/**
 * The settings JSON that the backend serves: the ad ids, the countries and the servers.
 */
public class AppModel {
    private AppSettings appSettings;
    private List<CountryItem> countries;
    private List<Server> servers;

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public List<CountryItem> getCountries() {
        return countries;
    }

    public List<Server> getServers() {
        return servers;
    }

    public static class AppSettings {
        private String admobAppId;
        private String admobFullId;
        private String admobNativeId;
        private String admobBannerId;

        public String getAdmobAppId() {
            return admobAppId;
        }

        public String getAdmobFullId() {
            return admobFullId;
        }

        public String getAdmobNativeId() {
            return admobNativeId;
        }

        public String getAdmobBannerId() {
            return admobBannerId;
        }
    }

    public static class Server {
        /**
         * Stored as text; nothing here parses or checks it.
         */
        private String ip;
        private String country;
        private String openvpnConfig;

        public String getIp() {
            return ip;
        }

        public String getCountry() {
            return country;
        }

        public String getOpenvpnConfig() {
            return openvpnConfig;
        }
    }
}
