/*
 * Fragment showing a banner carousel and eight tool buttons, each opening VideoChooseActivity with
 * its own operation_type extra. initView() binds the views, initData() fills the banner, and
 * initEvent() attaches the click handlers, which rely on the views bound earlier. The banner is
 * first filled synchronously with a local fallback image. If the is_agree preference is true, an
 * advert request also runs, and a non-empty response replaces the locally stored adverts and
 * rebuilds the banner. As the BannerInnerPageCallBack passed to banner clicks, the fragment can
 * also launch a WeChat mini program.
 */
package com.lanritor.video.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import apache.rio.kluas_base.utils.SPUtils;

import cn.sqcat.h5lib.util.BannerInnerPageCallBack;
import cn.sqcat.h5lib.util.BannerUtils;

import com.bumptech.glide.Glide;
import com.lanritor.video.R;
import com.lanritor.video.activity.VIPCenterActivity;
import com.lanritor.video.activity.VideoChooseActivity;
import com.lanritor.video.advert.BannerImageInfo;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.green.mainlibrary.app.BaseFragment;
import com.green.mainlibrary.info.PackageUtil;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.LocalImageInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.thl_advertlibrary.utils.Fhad_PackageUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class EffectsFragment extends BaseFragment implements BannerInnerPageCallBack {

    /**
     * Carousel filled by showAdvertModel() with either server adverts or one local image.
     */
    private XBanner homeBanner;
    private TextView videoConcatTv,videoClipTv,videoReverseTv;
    private TextView videoSpeedTv,videoReplaceAudioTv;
    private TextView videoMarkEraseTv,videoMarkAddTv,videoVoiceChangeTv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_effect;
    }

    @Override
    protected void initView(View view) {
        homeBanner=view.findViewById(R.id.home_banner);

        videoConcatTv=view.findViewById(R.id.tv_videp_concat);
        videoClipTv=view.findViewById(R.id.tv_video_clip);
        videoReverseTv=view.findViewById(R.id.tv_videp_reverse);

        videoSpeedTv=view.findViewById(R.id.tv_video_speed);
        videoVoiceChangeTv=view.findViewById(R.id.cl_video_voice_change);

        videoReplaceAudioTv=view.findViewById(R.id.cl_video_replace_audio);

        videoMarkAddTv=view.findViewById(R.id.cl_video_mark_add);
        videoMarkEraseTv=view.findViewById(R.id.cl_video_mark_erase);

    }

    @Override
    protected void initData() {
        // SPUtils returns an Object, cast here; the default false means no request is made until
        // the is_agree flag has been stored as true.
        if((boolean)SPUtils.get(mContext,"is_agree",false)){
            // Sends the package name, the version code as a string and the channel name. The
            // result arrives asynchronously in onNext, after the fallback banner below is already
            // shown.
            MethodsRequest.updateAdvert(PackageUtil.getPackageName(), PackageUtil.getVersionCode() + "", Fhad_PackageUtil.getChannelName(mContext, "UMENG_CHANNEL"), new BaseObserver<BaseEntity<List<AdvertModel>>>() {
                @Override
                public void onNext(BaseEntity<List<AdvertModel>> listBaseEntity) {
                    // A null body, null data or empty list leaves the stored adverts and the
                    // current banner untouched.
                    if (listBaseEntity != null && listBaseEntity.getData() != null && listBaseEntity.getData().size() > 0) {
                        // Deleting before saving replaces the whole AdvertModel table instead of
                        // adding to rows from earlier downloads.
                        LitePal.deleteAll(AdvertModel.class);
                        LitePal.saveAll(listBaseEntity.getData());
                        showAdvertModel(listBaseEntity.getData());
                    }
                }
            });
        }

        // Called unconditionally and before any response, so the banner shows the local image at
        // first. A successful response calls showAdvertModel() again with real data.
        showAdvertModel(null);

    }

    @Override
    protected void initEvent() {
        // Every handler below differs only in the operation_type constant it sends to
        // VideoChooseActivity.
        videoConcatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),VideoChooseActivity.class);
                // If VideoChooseActivity is already in the task, the activities above it are
                // closed first.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoConcat);
                startActivity(intent);
            }
        });

        videoClipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoClip);
                startActivity(intent);
            }
        });

        videoReverseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoReverse);
                startActivity(intent);
            }
        });

        videoSpeedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoChangeSpeed);
                startActivity(intent);
            }
        });

        videoReplaceAudioTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoReplaceAudio);
                startActivity(intent);
            }
        });

        videoMarkEraseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoWaterMarkErase);
                startActivity(intent);
            }
        });

        videoMarkAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoWaterMarkAdd);
                startActivity(intent);
            }
        });

        videoVoiceChangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoVoiceChange);
                startActivity(intent);
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }




    private void showAdvertModel(List<AdvertModel> advertModels) {
        // The listener is reattached on each call. Remote adverts are handed to BannerUtils with
        // their type, three parameters, the user id and this fragment as callback. The local
        // fallback image opens VIPCenterActivity.
        homeBanner.setOnItemClickListener((banner, model, view, position) -> {
            if (model instanceof BannerImageInfo) {
                // The cast expects getXBannerUrl() to hold an AdvertModel, as supplied when each
                // BannerImageInfo is built below.
                AdvertModel banMadel = (AdvertModel) ((BannerImageInfo) model).getXBannerUrl();
                BannerUtils.get().clickBanner(homeBanner,getActivity(),banMadel.getAdvert_type(),MyUtils.getUserId(mContext),banMadel.getAdvert_param_1(),
                        banMadel.getAdvert_param_2(),banMadel.getAdvert_param_3(),"getUserInfoFromAndroid",this);
            } else if (model instanceof LocalImageInfo) {
                startActivity(new Intent(getContext(), VIPCenterActivity.class));
            }
        });

        // Local to this call and captured by the loader, this list records which adverts were
        // already reported. As a result, showAdvert runs once per advert per showAdvertModel()
        // call, even if the loader runs again for the same item.
        List<AdvertModel> banners = new ArrayList<>();
        homeBanner.loadImage((banner, model, view, position) -> {
            ImageView imageView = (ImageView) view;
            // FIT_CENTER keeps the whole image visible, scaled to fit inside the view without
            // cropping.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (model instanceof BannerImageInfo) {
                AdvertModel banMadel = (AdvertModel) ((BannerImageInfo) model).getXBannerUrl();
                // advert_param_0 is the image source; the other parameters go to the click
                // handler.
                Glide.with(view.getContext()).load(banMadel.getAdvert_param_0()).into(imageView);
                if (!banners.contains(banMadel)) {
                    banners.add(banMadel);
                    //展示
                    AdvertUtils.showAdvert((AppCompatActivity) mContext, banMadel, imageView);
                }
            } else if (model instanceof LocalImageInfo) {
                // Local items hold a drawable resource id, which Glide loads directly.
                int id = (int) ((LocalImageInfo) model).getXBannerUrl();
                Glide.with(view.getContext()).load(id).into(imageView);
            }
        });

        if (advertModels != null && advertModels.size() > 0) {
            List<BannerImageInfo> bannerImageInfos = new ArrayList<>();
            for (AdvertModel advertModel : advertModels) {
                // Only adverts located at "banner" are shown; the null check avoids calling equals
                // on a missing location.
                if (advertModel.getAdvert_location() != null && advertModel.getAdvert_location().equals("banner")) {
                    bannerImageInfos.add(new BannerImageInfo(advertModel));
                }
            }
            if (bannerImageInfos.size() > 0) {
                homeBanner.setBannerData(bannerImageInfos);
            } else {
                // Data with no banner adverts, for example two adverts for other locations, falls
                // back to the single local image, just like a null or empty list.
                List<LocalImageInfo> localImageInfos = new ArrayList<>();
                localImageInfos.add(new LocalImageInfo(R.mipmap.image_jianjigongju_banner));
                homeBanner.setBannerData(localImageInfos);
            }
        } else {
            List<LocalImageInfo> localImageInfos = new ArrayList<>();
            localImageInfos.add(new LocalImageInfo(R.mipmap.image_jianjigongju_banner));
            homeBanner.setBannerData(localImageInfos);
        }
        // Autoplay is started after every data set, including the fallback.
        homeBanner.startAutoPlay();
    }

    /**
     * Requests to open an inner page are ignored.
     */
    @Override
    public void goInnerPage(String url) {

    }

    @Override
    public void toSmallProgram(Context context, String app_id, String mp_id, String mp_url) {
        // Creates the WeChat API for the app_id argument. If WeChat is not installed, nothing is
        // sent and only a long toast asking the user to install it is shown.
        IWXAPI api = WXAPIFactory.createWXAPI(context, app_id);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请安装手机微信", Toast.LENGTH_LONG).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
// 填小程序原始id
        req.userName = mp_id;
        //拉起小程序页面的可带参路径,不填默认拉起小程序首页
        req.path = mp_url;
        // Always targets the released mini program, not a development or trial build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // sendReq hands the request to the WeChat app; its result is not checked here.
        api.sendReq(req);
    }
}
