// Replacement for apache.rio.kluas_update (update library): the newest version of the app, as the
// update service answers it.
package apache.rio.kluas_update.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class AppBean implements Serializable {
    private int versionCode;
    private String version;
    private String versionTime;
    private String description;
    private String appUrl;
    /** "1" 强制更新，"2" 去应用市场更新 */
    private String isUpdate;
    /** "1" 不提示更新 */
    private String isOut;
    /** 应用市场包名，逗号分隔 */
    private String marketPackages;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionTime() {
        return versionTime;
    }

    public String getDescription() {
        return description;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getIsOut() {
        return isOut;
    }

    public String getMarketPackages() {
        return marketPackages;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
