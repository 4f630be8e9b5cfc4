/*
 * Holds the version answer as parsed: there are no setters, so each field keeps what the parser
 * filled in, and getData is null when the answer has no data object.
 */
package bean;

/**
 * The app server's version answer, read by Gson: {"data":{"appVersion":..., "patchUrl":...}}.
 */
public class GetAppVersionBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * A key missing from the answer leaves its int field at 0 and its String field null.
     */
    public static class DataBean {
        private int appVersion;
        private int forcedUpdating;
        private String content;
        private String marketUrl;
        private int patchVersion;
        private String patchUrl;

        public int getAppVersion() {
            return appVersion;
        }

        public int getForcedUpdating() {
            return forcedUpdating;
        }

        public String getContent() {
            return content;
        }

        public String getMarketUrl() {
            return marketUrl;
        }

        public int getPatchVersion() {
            return patchVersion;
        }

        public String getPatchUrl() {
            return patchUrl;
        }
    }
}
