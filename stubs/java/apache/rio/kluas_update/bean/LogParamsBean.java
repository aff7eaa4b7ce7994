// Replacement for apache.rio.kluas_update (update library): the daily-active record that is
// uploaded (as encrypted JSON).
package apache.rio.kluas_update.bean;

import com.google.gson.Gson;

public class LogParamsBean {
    private String appname;
    private String code;
    private String version;
    private String userid;
    private String macAddr;
    private String num;

    public LogParamsBean(String appname, String code, String version, String userid, String macAddr, String num) {
        this.appname = appname;
        this.code = code;
        this.version = version;
        this.userid = userid;
        this.macAddr = macAddr;
        this.num = num;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
