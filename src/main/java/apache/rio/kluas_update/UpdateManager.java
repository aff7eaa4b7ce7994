/*
 * Checks a server for a newer build of the host app, starts the download screen or an app market
 * when one is due, and uploads an encrypted daily-activity record. checkUpdate stores the server's
 * AppBean in updateBean, and startManualUpdate reads that field later, so a manual update does
 * nothing until a check has delivered a bean. Both network calls report back through
 * UpdateObserver callbacks, and failures are only logged. Dialogs depend on the listener and the
 * isForeground flag given at construction, while downloads are launched through updateApp and
 * readyGo from the held Activity.
 */
package apache.rio.kluas_update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apache.rio.kluas_base.utils.MacUtil;
import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;
import apache.rio.kluas_update.bean.LogBean;
import apache.rio.kluas_update.bean.LogParamsBean;
import apache.rio.kluas_update.listener.UpdateShowListener;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.retrofit.UpdateObserver;
import apache.rio.kluas_update.ui.DownloadActivity;
import apache.rio.kluas_update.utils.ApplicationUtil;
import apache.rio.kluas_update.utils.Lg;

import com.google.gson.Gson;

import java.util.HashMap;

public class UpdateManager {

    /**
     * Activity used for preferences, the MAC lookup and starting the next screen; it must still be
     * alive when a callback reaches readyGo.
     */
    private Activity alive;

    /**
     * When true, a check that finds no newer version still calls the listener with false.
     */
    private boolean isForeground;
    private UpdateShowListener listener;
    private AppBean updateBean;


    public UpdateManager(Activity alive,boolean isForeground,UpdateShowListener listener) {
        this.alive = alive;
        this.isForeground = isForeground;
        this.listener = listener;

    }

    /**
     * With no listener and isForeground false, checkUpdate shows no dialog; only the isUpdate "1"
     * path, which opens the download screen directly, still acts.
     */
    public UpdateManager(Activity alive){
        this(alive,false,null);
    }

    public void setDayLiveData(String code){
        String appname = PackageUtil.getPackageName();
        String version =  "" + PackageUtil.getVersionCode();
        String userid = SPUtils.getUserId();
        String macAddr = MacUtil.getMac(alive);

        // Launch count stored under LAUNCH_NUM, 0 when nothing has been stored; it is sent as a
        // string.
        int num = (int) SPUtils.get(alive,"LAUNCH_NUM",0);

        LogParamsBean bean = new LogParamsBean(appname,code,version,
                 userid, macAddr,num +"");

        Lg.d("bean:" + bean.toString());

        // The record is serialized to JSON and then encrypted, so the server receives only the
        // ciphertext in the stringEntity field.
        String content = new Gson().toJson(bean);

        //指定AES加密密钥
        String password = "PLACEHOLDER_KEY_";
        String enContent = AESEncrypUtil.Encrypt(content, password);

        HashMap<String,String> map = new HashMap<>();
        map.put("code","1");
        map.put("stringEntity",enContent);

        AppHttpReq.uploadDaylive(map, new UpdateObserver<LogBean<Object>>() {
            @Override
            public void onNext(LogBean<Object> bean) {
                if(bean.isSuccess()){
                    Lg.d("upload daylive ok!");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Lg.d("upload daylive error :" + e.getMessage());
            }
        });



    }

    public void checkUpdate(String channel){
        Lg.d("checkUpdate !");
        HashMap<String,String> params = new HashMap<>();
        params.put("appname", PackageUtil.getPackageName());
        params.put("channel",channel);
        AppHttpReq.getUpdateVerison(params, new UpdateObserver<DataModel<AppBean>>() {
            @Override
            public void onNext(DataModel<AppBean> dataModel) {
                if(!dataModel.isSuccess()){
                    return;
                }

                // Kept in the field even when the version is not newer, so startManualUpdate acts
                // on the latest successful response.
                updateBean = dataModel.getData();
                Lg.d("update bean :" + updateBean);
                if(updateBean == null) return;
                int verisonCode = updateBean.getVersionCode();
                int curVersion = PackageUtil.getVersionCode();
                Lg.d("verisonCode :" + verisonCode + ",curVersion : " + curVersion);

                // Only a strictly higher server code counts as newer: with server 654 and
                // installed 653 the update branch runs, while 653 against 653 falls to the
                // current-version branch.
                if(verisonCode > curVersion){
                    //不是最新版本
                    String isupdate = updateBean.getIsUpdate();
                    String isOut = updateBean.getIsOut();
                    Lg.d("isupdate :" + isupdate + ",isOut : " + isOut);
                    // An isOut of "1", compared case-insensitively, suppresses both the download
                    // and the dialog.
                    if("1".equalsIgnoreCase(isOut)) return;
                    if("1".equalsIgnoreCase(isupdate)){
                        //强制更新
                        updateApp(updateBean);
                    }else{
                        if(listener != null){
                            listener.showUpdateDialog(true);
                        }
                    }
                }else {
                    //最新版本
                    if(isForeground){
                        if(listener != null){
                            listener.showUpdateDialog(false);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Lg.e("update e: :" + e.getMessage());
            }
        });
    }

    public void startManualUpdate(){
        // Needs an updateBean from an earlier successful checkUpdate, and returns without action
        // until then. An isUpdate of "2" sends the user to a market with the bean's package list,
        // and any other value opens the download screen.
        if(updateBean == null) return;
        if("2".equalsIgnoreCase(updateBean.getIsUpdate())){
            ApplicationUtil.downloadFromMarket(alive, updateBean.getMarketPackages());
        }else {
            updateApp(updateBean);
        }
    }

    private void updateApp(AppBean bean){
        // Without a download URL nothing is started; otherwise the four values are passed to
        // DownloadActivity as extras under these keys.
        if(TextUtils.isEmpty(bean.getAppUrl())) return;
        Bundle bundle = new Bundle();
        bundle.putString("Version",bean.getVersion());
        bundle.putString("Description",bean.getDescription());
        bundle.putString("AppUrl",bean.getAppUrl());
        bundle.putString("VersionTime",bean.getVersionTime());
        Lg.d("go download");
        readyGo(DownloadActivity.class,bundle);
    }

    private void readyGo(Class<?> tClass, Bundle bundle) {
        // The held Activity both builds and starts the intent; a null bundle launches the screen
        // without extras.
        Intent intent = new Intent(alive, tClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        alive.startActivity(intent);
    }
}
