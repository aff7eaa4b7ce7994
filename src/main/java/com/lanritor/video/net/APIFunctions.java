/*
 * Declares the Retrofit service contract for the app's backend, and MethodsRequest supplies its
 * implementations through Retrofit's create on RetrofitFactory_Buss, or through createAdv on
 * RetrofitFactory_Adv for updateAdvert. Every method returns an RxJava Observable of BaseEntity
 * wrapping the typed response, and the HTTP request is only sent when that Observable is
 * subscribed. Each POST method takes one ContentRequestBean as its @Body, so the Retrofit
 * instance's converter serializes whatever content MethodsRequest placed in it, either a plain
 * bean or an encrypted string. The only GET, updateAdvert, sends three query parameters and no
 * body. Its path begins with "/", so Retrofit resolves it from the root of the base URL's host
 * instead of appending it to the base URL's path. All other paths are relative and are appended to
 * the base URL.
 */
package com.lanritor.video.net;

import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.request.ContentRequestBean;
import com.lanritor.video.bean.response.ConfigCsdSerVo;
import com.lanritor.video.bean.response.ConfigPackageUpdateVo;
import com.lanritor.video.bean.response.ConfigShareVo;
import com.lanritor.video.bean.response.GoodsInfoCliVo;
import com.lanritor.video.bean.response.OrderVo;
import com.lanritor.video.bean.response.SuggestVo;
import com.lanritor.video.bean.response.UserVo;
import com.lanritor.video.bean.response.VideoModelTypeVo;
import com.lanritor.video.bean.response.VideoModelVo;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * payForVipWithWX and payForVipWithAli post to the same createOrder path and differ only in the
 * declared result type, OrderVo versus raw Object, so the server can only tell the payment kind
 * apart from the body content. Endpoints typed BaseEntity<Object> leave the data field for the
 * caller to cast or parse. processVideoLink submits a video URL, and getVideoLinkProcessResult
 * sends an order id to fetch the outcome. addCollection and deleteCollection both return a Boolean
 * in the entity.
 */
public interface APIFunctions {
    /**
     * app启动
     */
    @POST("videoedit/common/appStart")
    Observable<BaseEntity<UserVo>> appStart(@Body ContentRequestBean requestBean);

    /**
     * 获取用户信息
     */
    @POST("videoedit/personal/getUserInfo")
    Observable<BaseEntity<UserVo>> getUserInfo(@Body ContentRequestBean requestBean);

    /**
     * 登录
     */
    @POST("videoedit/personal/login")
    Observable<BaseEntity<UserVo>> login(@Body ContentRequestBean login);

    /**
     * 绑定登录
     */
    @POST("videoedit/personal/bind")
    Observable<BaseEntity<Object>> bandLogin(@Body ContentRequestBean login);

    /**
     * 退出登录
     */
    @POST("videoedit/personal/quit")
    Observable<BaseEntity<UserVo>> quitLogin(@Body ContentRequestBean revertLogin);

    /**
     * 注销
     */
    @POST("videoedit/personal/cancel")
    Observable<BaseEntity<UserVo>> cancelAccount(@Body ContentRequestBean login);

    /**
     * 分享设置
     */
    @POST("videoedit/common/getShare")
    Observable<BaseEntity<ConfigShareVo>> getShare(@Body ContentRequestBean share);

    /**
     * 版本更新查询
     */
    @POST("videoedit/common/packageUpdateStatus")
    Observable<BaseEntity<ConfigPackageUpdateVo>> getPackageUpdateStatus(@Body ContentRequestBean packageUpdateStatus);

    /**
     * 获取VIP现价信息
     */
    @POST("videoedit/common/getVipInfo")
    Observable<BaseEntity<List<GoodsInfoCliVo>>> getVipInfo(@Body ContentRequestBean getVipInfo);

    /**
     * 获取客服QQ信息
     */
    @POST("videoedit/common/getCsdInfog")
    Observable<BaseEntity<List<ConfigCsdSerVo>>> getServerQQ(@Body ContentRequestBean getServerQQ);

    /**
     * 意见建议
     */
    @POST("videoedit/leavingMessage/addLeavingMessage")
    Observable<BaseEntity<SuggestVo>> suggestion(@Body ContentRequestBean suggestion);

    /**
     * 纯广告更新
     */
    @GET("/LR_WaterMark/AppData/GetAllAdList")
    Observable<BaseEntity<List<AdvertModel>>> updateAdvert(@Query("appName") String appName,
                                                           @Query("versionCode") String versionCode,
                                                           @Query("channel") String channel);

    /**
     * 微信支付
     */
    @POST("videoedit/personal/createOrder")
    Observable<BaseEntity<OrderVo>> payForVipWithWX(@Body ContentRequestBean wechatPayRequestBean);

    /**
     * 阿里支付
     */
    @POST("videoedit/personal/createOrder")
    Observable<BaseEntity<Object>> payForVipWithAli(@Body ContentRequestBean wechatPayRequestBean);

    /**
     * 判断是否可以解析视频接口
     */
    @POST("videoedit/common/checkRemoveWatermarkAvailable")
    Observable<BaseEntity<Object>> isProcessVideoLink(@Body ContentRequestBean requestBean);

    /**
     * 上传视频的解析点信息到服务器，并请求生成传回结果
     */
    @POST("videoedit/process/filter")
    Observable<BaseEntity<Object>> processVideoLink(@Body ContentRequestBean videoRequestBean);

    /**
     * 获取解析视频的结果
     */
    @POST("videoedit/process/checkfilter")
    Observable<BaseEntity<Object>> getVideoLinkProcessResult(@Body ContentRequestBean videoProcessResultBean);

    /**
     * 获取模板列表
     */
    @POST("videoedit/videoTemplate/templateList")
    Observable<BaseEntity<VideoModelVo>> getTemplateList(@Body ContentRequestBean templateRequestBean);

    /**
     * 获取热门模板列表
     */
    @POST("videoedit/videoTemplate/hotTemplateList")
    Observable<BaseEntity<VideoModelVo>> getHotTemplateList(@Body ContentRequestBean hotTemplateRequestBean);

    /**
     * 获取模板类别列表
     */
    @POST("videoedit/videoTemplate/templateTypeList")
    Observable<BaseEntity<List<VideoModelTypeVo>>> getTemplateTypeList(@Body ContentRequestBean templateTypeRequestBean);

    /**
     * 获取收藏的模板列表
     */
    @POST("videoedit/videoTemplate/userCollections")
    Observable<BaseEntity<VideoModelVo>> getUserCollections(@Body ContentRequestBean userCollections);

    /**
     * 添加收藏记录
     *
     * @param userCollections
     */
    @POST("videoedit/videoTemplate/collect")
    Observable<BaseEntity<Boolean>> addCollection(@Body ContentRequestBean userCollections);

    /**
     * 删除收藏记录
     *
     * @param userCollections
     */
    @POST("videoedit/videoTemplate/collectionDelete")
    Observable<BaseEntity<Boolean>> deleteCollection(@Body ContentRequestBean userCollections);

    /**
     * 成就卡获取背景图
     *
     * @param achievementBean
     */
    @POST("videoedit/achievement/getBackgroundImageType")
    Observable<BaseEntity<List<String>>> getAchievementCardSort(@Body ContentRequestBean achievementBean);

    /**
     * 获取默认的解析服务接口健康与否状态
     *
     * @param requestBean
     */
    @POST("videoedit/common/packageStatus")
    Observable<BaseEntity<Object>> getPackageStatus(@Body ContentRequestBean requestBean);
}
