/*
 * Builds the request body for each backend call and starts the call. Most methods follow one path:
 * they create a request bean, fill in device info through MyUtils, and for user-scoped calls add
 * the current user id from MainApplication.userInfo. They then wrap the bean in a
 * ContentRequestBean, whose content is the bean itself when MyUtils.isMyDebug() is true and
 * otherwise MyUtils.encryptString applied to the bean's toString(). Finally they invoke
 * APIFunctions through RetrofitFactory_Buss on the io scheduler, with results delivered on the
 * Android main thread to the caller's BaseObserver. Three public helpers do the wrapping, and
 * several methods repeat the same steps inline. updateAdvert alone skips wrapping and uses
 * RetrofitFactory_Adv.
 */
package com.lanritor.video.net;

import android.content.Context;

import com.lanritor.video.BuildConfig;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.request.AddCollectBean;
import com.lanritor.video.bean.request.BaseRequestBean;
import com.lanritor.video.bean.request.ContentRequestBean;
import com.lanritor.video.bean.request.HotVideoModelBean;
import com.lanritor.video.bean.request.LoginRequestBean;
import com.lanritor.video.bean.request.PackageUpdateRequestBean;
import com.lanritor.video.bean.request.PayRequestBean;
import com.lanritor.video.bean.request.SuggestRequestBean;
import com.lanritor.video.bean.request.UserCancelRequestBean;
import com.lanritor.video.bean.request.UserCollectionlBean;
import com.lanritor.video.bean.request.UserRequestBean;
import com.lanritor.video.bean.request.VideoModelBean;
import com.lanritor.video.bean.request.VideoProcessRequestBean;
import com.lanritor.video.bean.request.VideoProcessResultRequestBean;
import com.lanritor.video.bean.response.ConfigCsdSerVo;
import com.lanritor.video.bean.response.ConfigPackageUpdateVo;
import com.lanritor.video.bean.response.ConfigShareVo;
import com.lanritor.video.bean.response.GoodsInfoCliVo;
import com.lanritor.video.bean.response.OrderVo;
import com.lanritor.video.bean.response.SuggestVo;
import com.lanritor.video.bean.response.UserVo;
import com.lanritor.video.bean.response.VideoModelTypeVo;
import com.lanritor.video.bean.response.VideoModelVo;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.net.retrofit.RetrofitFactory_Adv;
import com.lanritor.video.net.retrofit.RetrofitFactory_Buss;
import com.lanritor.video.utils.MyUtils;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MethodsRequest {
    /**
     * Holds the fully qualified class name from getName(); it is public, static and not final, so
     * it can be reassigned.
     */
    public static String TAG = MethodsRequest.class.getName();

    /**
     * 用户启动
     */
    public static void appStart(BaseObserver<BaseEntity<UserVo>> mBaseObserver) {
        // A fresh UserRequestBean has no fields of its own set here, so the body carries only
        // device info and, when a user is cached, the user id.
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        // Each call builds a new service proxy from the factory instance. subscribeOn(io) keeps
        // the network work off the main thread, and observeOn(mainThread) delivers onNext and
        // onError to mBaseObserver where UI can be touched. subscribe(Observer) returns nothing,
        // so any cancelling has to go through the Disposable the observer receives in onSubscribe.
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).appStart(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }


    /**
     * 获取用户信息
     *
     * @param mBaseObserver
     */
    public static void getUserInfo(BaseObserver<BaseEntity<UserVo>> mBaseObserver) {
        // Sends the same body shape as appStart; only the endpoint differs.
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getUserInfo(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 登录
     *
     * @param loginRequestBean
     * @param mBaseObserver
     */
    public static void login(LoginRequestBean loginRequestBean, BaseObserver<BaseEntity<UserVo>> mBaseObserver) {
        // login wraps inline instead of calling getContentUserRequestBean, so no user id from
        // MainApplication.userInfo is added. Device info is written into the caller's own bean,
        // which is therefore changed by this call.
        MyUtils.setDeviceInfoToBaseRequestBean(loginRequestBean);
        ContentRequestBean contentRequestBean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            contentRequestBean.setContent(loginRequestBean);
        } else {
            // The encrypted form is taken from toString(), so device info must be set before this
            // line or it would be missing from the sent string. When the debug flag is on, the
            // bean object goes in raw and the converter serializes its fields instead.
            contentRequestBean.setContent(MyUtils.encryptString(loginRequestBean.toString()));
        }
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).login(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 绑定登录
     *
     * @param loginRequestBean
     * @param mBaseObserver
     */
    public static void bandLogin(LoginRequestBean loginRequestBean, BaseObserver<BaseEntity<Object>> mBaseObserver) {
        // Uses the same inline wrapping as login; the result is typed as Object, so the observer
        // must interpret the data itself.
        MyUtils.setDeviceInfoToBaseRequestBean(loginRequestBean);
        ContentRequestBean contentRequestBean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            contentRequestBean.setContent(loginRequestBean);
        } else {
            contentRequestBean.setContent(MyUtils.encryptString(loginRequestBean.toString()));
        }
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).bandLogin(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }


    /**
     * 退出登录
     *
     * @param mBaseObserver
     */
    public static void quitLogin(BaseObserver<BaseEntity<UserVo>> mBaseObserver) {
        // Sends the same body as appStart. MainApplication.userInfo is not touched here, so any
        // local logout state must be changed by the observer.
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).quitLogin(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 注销
     *
     * @param mBaseObserver
     */
    public static void cancelAccount(BaseObserver<BaseEntity<UserVo>> mBaseObserver) {
        // getContentUserCancelRequestBean is used instead of the user helper, so the id travels as
        // a one-element ids array rather than as userId.
        UserCancelRequestBean requestBean = new UserCancelRequestBean();
        ContentRequestBean contentRequestBean = getContentUserCancelRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).cancelAccount(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }


    /**
     * 获取分享信息
     */
    public static void getShare(BaseObserver<BaseEntity<ConfigShareVo>> mBaseObserver) {
        // Share settings are requested with a user-scoped body, so the user id is included when a
        // user is cached.
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getShare(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 获取app版本更新状态
     *
     * @param mBaseObserver
     */
    public static void getPackageUpdateStatus(BaseObserver<BaseEntity<ConfigPackageUpdateVo>> mBaseObserver) {
        PackageUpdateRequestBean requestBean = new PackageUpdateRequestBean();
        // The installed build's version code is sent so the server can compare it;
        // getContentRequestBean adds device info only, with no user id.
        requestBean.setCode(BuildConfig.VERSION_CODE);
        ContentRequestBean contentRequestBean = getContentRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getPackageUpdateStatus(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 获取vipInfo
     *
     * @param mBaseObserver
     */
    public static void getVipInfo(BaseObserver<BaseEntity<List<GoodsInfoCliVo>>> mBaseObserver) {
        // The price list request is user-scoped and carries the cached user id when one exists.
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getVipInfo(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 获取客服QQ
     *
     * @param mBaseObserver
     */
    public static void getServerQQ(BaseObserver<BaseEntity<List<ConfigCsdSerVo>>> mBaseObserver) {
        // A plain BaseRequestBean goes through getContentRequestBean, so only device info is sent.
        BaseRequestBean requestBean = new BaseRequestBean();
        ContentRequestBean contentRequestBean = getContentRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getServerQQ(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }


    /**
     * 建议
     *
     * @param suggestRequestBean
     */
    public static void suggestion(SuggestRequestBean suggestRequestBean, BaseObserver<BaseEntity<SuggestVo>> mBaseObserver) {
        // The caller's bean goes straight to getContentUserRequestBean, which overwrites its
        // userId whenever a user is cached. Because that helper takes a UserRequestBean,
        // SuggestRequestBean must be one of its subtypes.
        ContentRequestBean contentRequestBean = getContentUserRequestBean(suggestRequestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).suggestion(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 微信支付
     *
     * @param wechatPayRequestBean
     * @param mBaseObserver
     */
    public static void payForVipWithWX(PayRequestBean wechatPayRequestBean, BaseObserver<BaseEntity<OrderVo>> mBaseObserver) {
        // The caller's PayRequestBean gets device info and the cached user id written into it
        // before wrapping; the server answers with an OrderVo.
        ContentRequestBean contentRequestBean = getContentUserRequestBean(wechatPayRequestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).payForVipWithWX(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 支付宝支付
     *
     * @param aliPayRequestBean
     * @param mBaseObserver
     */
    public static void payForVipWithAli(PayRequestBean aliPayRequestBean, BaseObserver<BaseEntity<Object>> mBaseObserver) {
        // Hits the same createOrder endpoint as payForVipWithWX with the same wrapping; only the
        // untyped Object result differs.
        ContentRequestBean contentRequestBean = getContentUserRequestBean(aliPayRequestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).payForVipWithAli(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }


    /**
     * 通用设备参数包装
     *
     * @param mRequestBaseBean
     */
    public static ContentRequestBean getContentRequestBean(BaseRequestBean mRequestBaseBean) {
        MyUtils.setDeviceInfoToBaseRequestBean(mRequestBaseBean);
        ContentRequestBean contentRequestBean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            contentRequestBean.setContent(mRequestBaseBean);
        } else {
            contentRequestBean.setContent(MyUtils.encryptString(mRequestBaseBean.toString()));
        }
        return contentRequestBean;
    }


    /**
     * 用户类通用包装
     *
     * @param mUserRequestBean
     */
    public static ContentRequestBean getContentUserRequestBean(UserRequestBean mUserRequestBean) {
        // Device info and then the user id are written into the bean before the content is fixed,
        // so both appear in the encrypted string.
        MyUtils.setDeviceInfoToBaseRequestBean(mUserRequestBean);
        // With no cached user, userId keeps whatever the bean already held; for a new
        // UserRequestBean that is its default.
        if (MainApplication.userInfo != null) {
            // As in the other helpers, the logged-in id is tested: an id of -1 is sent as 0, and
            // any other id is sent as it is. Example: userInfo id 12 sends 12, and -1 sends 0.
            if (MainApplication.userInfo.getId() == -1) {
                mUserRequestBean.setUserId(0L);
            } else {
                mUserRequestBean.setUserId(MainApplication.userInfo.getId());
            }
        }
        ContentRequestBean contentRequestBean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            contentRequestBean.setContent(mUserRequestBean);
        } else {
            contentRequestBean.setContent(MyUtils.encryptString(mUserRequestBean.toString()));
        }
        return contentRequestBean;
    }

    /**
     * 用户注销通用参数
     *
     * @param mUserCancelRequestBean
     */
    public static ContentRequestBean getContentUserCancelRequestBean(UserCancelRequestBean mUserCancelRequestBean) {
        // Same order as the user helper: device info and ids are set before the toString()
        // snapshot.
        MyUtils.setDeviceInfoToBaseRequestBean(mUserCancelRequestBean);
        if (MainApplication.userInfo != null) {
            if (MainApplication.userInfo.getId() == -1) {
                // The id is sent inside a new one-element array. For example, userInfo id 12 gives
                // {12} and id -1 gives {0}. With no cached user, setIds is never called.
                mUserCancelRequestBean.setIds(new long[]{0});
            } else {
                mUserCancelRequestBean.setIds(new long[]{MainApplication.userInfo.getId()});
            }
        }
        ContentRequestBean contentRequestBean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            contentRequestBean.setContent(mUserCancelRequestBean);
        } else {
            contentRequestBean.setContent(MyUtils.encryptString(mUserCancelRequestBean.toString()));
        }
        return contentRequestBean;
    }


    /**
     * 判断视频解析并且消除水印的视频可否继续：即是否又过量
     */
    public static void isProcessVideoLink(BaseObserver<BaseEntity<Object>> mBaseObserver) {
        // Repeats getContentRequestBean inline, so the body holds device info only and no user id.
        BaseRequestBean requestBean = new BaseRequestBean();
        MyUtils.setDeviceInfoToBaseRequestBean(requestBean);
        ContentRequestBean requestContent = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            requestContent.setContent(requestBean);
        } else {
            requestContent.setContent(MyUtils.encryptString(requestBean.toString()));
        }
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).isProcessVideoLink(requestContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 上传视频的解析点信息到服务器，并请求生成传回结果
     *
     * @param videoUrl
     */
    public static void processVideoLink(Context context, String videoUrl, BaseObserver<BaseEntity<Object>> mBaseObserver) {
        VideoProcessRequestBean requestBean = new VideoProcessRequestBean();
        // The URL is set before device info and before the toString() snapshot, so it is part of
        // the encrypted content.
        requestBean.setUrl(videoUrl);
        MyUtils.setDeviceInfoToBaseRequestBean(requestBean);
        ContentRequestBean requestContent = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            requestContent.setContent(requestBean);
        } else {
            requestContent.setContent(MyUtils.encryptString(requestBean.toString()));
        }
        // packageName is set on the outer wrapper after the content is fixed, so it travels beside
        // the content rather than inside the encrypted string. Only this method and
        // getVideoLinkProcessResult set it, and context is used for nothing else.
        requestContent.setPackageName(context.getPackageName());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).processVideoLink(requestContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 获取解析视频的结果
     *
     * @param orderId
     */
    public static void getVideoLinkProcessResult(Context context, String orderId, BaseObserver<BaseEntity<Object>> mBaseObserver) {
        VideoProcessResultRequestBean requestBean = new VideoProcessResultRequestBean();
        // orderId is the only field set besides device info; the wrapping and the packageName step
        // match processVideoLink.
        requestBean.setOrderId(orderId);
        MyUtils.setDeviceInfoToBaseRequestBean(requestBean);
        ContentRequestBean requestContent = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            requestContent.setContent(requestBean);
        } else {
            requestContent.setContent(MyUtils.encryptString(requestBean.toString()));
        }
        requestContent.setPackageName(context.getPackageName());
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getVideoLinkProcessResult(requestContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }


    /**
     * 广告更新
     */
    public static void updateAdvert(String appName, String versionCode, String channel, BaseObserver<BaseEntity<List<AdvertModel>>> mBaseObserver) {
        // The advert request has no ContentRequestBean, device info or encryption. Its three
        // strings go out as plain query parameters through RetrofitFactory_Adv's createAdv rather
        // than the business factory.
        RetrofitFactory_Adv.getAdvInstance().createAdv(APIFunctions.class).updateAdvert(appName, versionCode, channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 获取模板类别列表
     */
    public static void getTemplateTypeList(BaseObserver<BaseEntity<List<VideoModelTypeVo>>> mBaseObserver) {
        // The type list takes no paging arguments; the body is the same user-scoped shape as
        // appStart.
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getTemplateTypeList(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }


    /**
     * 获取模热门模板列表
     */
    public static void getHotTemplateList(int pageNum, int pageSize, BaseObserver<BaseEntity<VideoModelVo>> mBaseObserver) {
        HotVideoModelBean requestBean = new HotVideoModelBean();
        // pageNum and pageSize are passed through unchecked, so any range rules, such as whether
        // the first page is 0 or 1, are left to the server.
        requestBean.setPageNum(pageNum);
        requestBean.setPageSize(pageSize);
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getHotTemplateList(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 获取模板列表
     */
    public static void getTemplateList(int pageNum, int pageSize, int templateTypeId, BaseObserver<BaseEntity<VideoModelVo>> mBaseObserver) {
        VideoModelBean requestBean = new VideoModelBean();
        requestBean.setPageNum(pageNum);
        requestBean.setPageSize(pageSize);
        // templateTypeId filters the page to one category. For example, (1, 20, 3) asks for page 1
        // of 20 items in type 3, and the cached user id is added by the helper.
        requestBean.setTemplateTypeId(templateTypeId);
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getTemplateList(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 获取收藏模板列表
     */
    public static void getUserCollections(int pageNum, int pageSize, BaseObserver<BaseEntity<VideoModelVo>> mBaseObserver) {
        UserCollectionlBean requestBean = new UserCollectionlBean();
        requestBean.setPageNum(pageNum);
        requestBean.setPageSize(pageSize);
        // No user id field is set by hand; the helper adds the cached user id, so with no cached
        // user the request names no user.
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getUserCollections(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }


    /**
     * 添加收藏记录
     */
    public static void addCollection(long templateId, BaseObserver<BaseEntity<Boolean>> mBaseObserver) {
        AddCollectBean requestBean = new AddCollectBean();
        // AddCollectBean is built inline with the same -1-to-0 user id mapping as
        // getContentUserRequestBean. For example, templateId 7 with userInfo id 12 sends
        // templateId 7 and userId 12.
        requestBean.setTemplateId(templateId);
        if (MainApplication.userInfo != null) {
            if (MainApplication.userInfo.getId() == -1) {
                requestBean.setUserId(0L);
            } else {
                requestBean.setUserId(MainApplication.userInfo.getId());
            }
        }
        // Device info is added after the ids but still before the toString() snapshot, so all
        // three go into the content.
        MyUtils.setDeviceInfoToBaseRequestBean(requestBean);
        ContentRequestBean contentRequestBean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            contentRequestBean.setContent(requestBean);
        } else {
            contentRequestBean.setContent(MyUtils.encryptString(requestBean.toString()));
        }
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).addCollection(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }

    /**
     * 删除收藏记录
     */
    public static void deleteCollection(long templateId, BaseObserver<BaseEntity<Boolean>> mBaseObserver) {
        // Builds the same AddCollectBean body as addCollection, with the same templateId and user
        // id pair; only the endpoint differs.
        AddCollectBean requestBean = new AddCollectBean();
        requestBean.setTemplateId(templateId);
        if (MainApplication.userInfo != null) {
            if (MainApplication.userInfo.getId() == -1) {
                requestBean.setUserId(0L);
            } else {
                requestBean.setUserId(MainApplication.userInfo.getId());
            }
        }
        MyUtils.setDeviceInfoToBaseRequestBean(requestBean);
        ContentRequestBean contentRequestBean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            contentRequestBean.setContent(requestBean);
        } else {
            contentRequestBean.setContent(MyUtils.encryptString(requestBean.toString()));
        }
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).deleteCollection(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mBaseObserver);
    }
}
