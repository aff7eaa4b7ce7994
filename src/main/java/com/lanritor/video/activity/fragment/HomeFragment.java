/*
 * Builds the home screen: a banner carousel fed by fetched adverts, buttons that open video and
 * image tools, and a two-column grid of recommended templates. initView wires the views and the
 * grid, initData starts the advert and template requests, and initEvent attaches click handlers.
 * The network callbacks hand their data to showAdvertModel, and to the adapter through the shared
 * recommendTemplateList field. Image tools go through RxImagePicker and, depending on
 * VideoUtils.isNow, an interstitial advert before the editor opens. The fragment also serves as
 * the banner library's callback for launching WeChat mini programs, and holds a camera and
 * microphone permission flow that leads into the camera puzzle mode of VideoChooseActivity.
 */
package com.lanritor.video.activity.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.utils.SPUtils;

import cn.sqcat.h5lib.util.BannerInnerPageCallBack;
import cn.sqcat.h5lib.util.BannerUtils;

import com.bumptech.glide.Glide;
import com.lanritor.video.R;
import com.lanritor.video.activity.ImageFilterActivity;
import com.lanritor.video.activity.ImageWaterMarkAddActivity;
import com.lanritor.video.activity.TemplateActivity;
import com.lanritor.video.activity.TemplateDetailActivity;
import com.lanritor.video.activity.VIPCenterActivity;
import com.lanritor.video.activity.VideoChooseActivity;
import com.lanritor.video.advert.BannerImageInfo;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.VideoModelVo;
import com.lanritor.video.lib.RoundedCornersTransformation;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.lanritor.video.utils.VideoUtils;
import com.green.mainlibrary.app.BaseFragment;
import com.green.mainlibrary.info.PackageUtil;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.LocalImageInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.thl.thl_advertlibrary.helper.CommonAdvertLoadHelper;
import com.thl.thl_advertlibrary.helper.NewInterstitialAdvertHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.thl_advertlibrary.utils.Fhad_PackageUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Implements BannerInnerPageCallBack so that banner clicks handled by BannerUtils can call back
 * into goInnerPage and toSmallProgram on this fragment.
 */
public class HomeFragment extends BaseFragment implements BannerInnerPageCallBack {

    private TextView videoSpeedLinearLayout;
    private TextView videoClipTextView;
    private NestedScrollView containerScrollView;

    private XBanner homeBanner;

    private TextView moreTextView;

    private TextView imageMarkAdd;
    private TextView ivPicFilter;
    private RecyclerView recommendTemplateRecycleView;
    private TextView templateStateTextView;
    /**
     * Created once per fragment instance in initView. It reads recommendTemplateList directly, so
     * replacing that list must be followed by notifyDataSetChanged.
     */
    private TemplateAdapter recommendTemplateAdapter;
    /**
     * Declared as LinearLayoutManager but holds the GridLayoutManager built in initView, which is
     * a subclass of it.
     */
    private LinearLayoutManager recommendTemplateLinearLayoutManager;
    /**
     * Null until the first non-empty hot-template response, so getItemCount reports 0 until then.
     */
    private List<VideoModelVo.VideoBean> recommendTemplateList;
    /**
     * Only read in the shown code, so every template request asks for page 0.
     */
    private int recommendTemplatePageIndex=0;

    /**
     * One request fetches at most this many templates, and no further pages are requested.
     */
    private final int KRecommendTemplatePageSize=100;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View rootView) {
        containerScrollView=rootView.findViewById(R.id.sv_container);
        homeBanner=rootView.findViewById(R.id.home_banner);
        videoSpeedLinearLayout=rootView.findViewById(R.id.ll_video_speed);
        videoClipTextView=rootView.findViewById(R.id.iv_video_clip);
        moreTextView=rootView.findViewById(R.id.tv_more);
        imageMarkAdd=rootView.findViewById(R.id.image_mark_add);
        ivPicFilter=rootView.findViewById(R.id.iv_pic_filter);

        recommendTemplateRecycleView=rootView.findViewById(R.id.rcv_template_recommend);
        templateStateTextView=rootView.findViewById(R.id.tv_state);

        // Uses the same KItemSpace as the cell width formula in onBindViewHolder; changing one
        // without the other stops the cells fitting across the list.
        recommendTemplateRecycleView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        recommendTemplateRecycleView.setHasFixedSize(true);
        recommendTemplateRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recommendTemplateRecycleView.setVerticalScrollBarEnabled(true);
        // Scrolling is left to the enclosing NestedScrollView, which moves the grid together with
        // the rest of the page.
        recommendTemplateRecycleView.setNestedScrollingEnabled(false);


        // Reused if this fragment instance already has one, so a recreated view keeps showing the
        // list already loaded.
        if (recommendTemplateAdapter==null){
            recommendTemplateAdapter =new TemplateAdapter();
        }
        recommendTemplateLinearLayoutManager =new GridLayoutManager(getContext(), KColumnCount){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Any exception thrown while laying out children is printed and swallowed instead
                // of propagating out of the layout pass.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Parcelable onSaveInstanceState() {
                // Returning null means no scroll state is saved for the grid, so nothing is
                // restored after the view is recreated.
                return null;
            }
        };
        // With prefetch and the off-screen view cache both off, every cell entering view is bound
        // again through onBindViewHolder, which also recomputes its size.
        recommendTemplateLinearLayoutManager.setInitialPrefetchItemCount(0);
        recommendTemplateLinearLayoutManager.setItemPrefetchEnabled(false);
        recommendTemplateRecycleView.setLayoutManager(recommendTemplateLinearLayoutManager);
        recommendTemplateRecycleView.setAdapter(recommendTemplateAdapter);
        recommendTemplateRecycleView.setItemViewCacheSize(0);
    }


    @Override
    protected void initData() {
        // Adverts are requested only when the stored is_agree flag is true; otherwise the banner
        // keeps only the local placeholder.
        if ((boolean) SPUtils.get(mContext,"is_agree",false)) {
            //获取广告
            MethodsRequest.updateAdvert(PackageUtil.getPackageName(), PackageUtil.getVersionCode() + "", Fhad_PackageUtil.getChannelName(mContext, "UMENG_CHANNEL"), new BaseObserver<BaseEntity<List<AdvertModel>>>() {
                @Override
                public void onNext(BaseEntity<List<AdvertModel>> baseEntity) {
                    // A missing or empty list leaves both the local database and the banner
                    // unchanged. A non-empty one replaces all stored AdvertModel rows before the
                    // banner is rebuilt with it.
                    if (baseEntity!=null&&baseEntity.getData()!=null&&baseEntity.getData().size()>0) {
                        LitePal.deleteAll(AdvertModel.class);
                        LitePal.saveAll(baseEntity.getData());
                        showAdvertModel(baseEntity.getData());
                    }
                }
            });
        }
        // Runs whether or not consent was given, setting the banner's click and image handlers and
        // the local placeholder image.
        showAdvertModel(null);
        MethodsRequest.getHotTemplateList(recommendTemplatePageIndex, KRecommendTemplatePageSize, new BaseObserver<BaseEntity<VideoModelVo>>() {
            @Override
            public void onNext(BaseEntity<VideoModelVo> baseEntity) {
                // Only a non-empty list hides the state text and replaces the adapter's data. An
                // empty list or an error keeps the state text visible and the previous list in
                // place.
                if (baseEntity!=null&&baseEntity.getData()!=null){
                    List<VideoModelVo.VideoBean> videoList = baseEntity.getData().getData();
                    if (videoList!=null&&videoList.size()>0){
                        templateStateTextView.setVisibility(View.INVISIBLE);
                        recommendTemplateList=videoList;
                        recommendTemplateAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    protected void initEvent() {
        // The speed and clip buttons open the same chooser and differ only in the operation_type
        // extra, which tells VideoChooseActivity which tool follows.
        videoSpeedLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1=new Intent(getContext(), VideoChooseActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("operation_type",VideoChooseActivity.KChooseForVideoChangeSpeed);
                startActivity(intent1);
            }
        });
        videoClipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1=new Intent(getContext(), VideoChooseActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("operation_type",VideoChooseActivity.KChooseForVideoClip);
                startActivity(intent1);
            }
        });
        //水印添加
        imageMarkAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks one image, with a camera option. When VideoUtils.isNow returns false the
                // editor opens only after the interstitial advert closes or fails, and type 1
                // selects the watermark editor.
                RxImagePicker.with().single(true).showCamera(true).start((AppCompatActivity) getActivity()).subscribe(new com.green.mainlibrary.retrofit.base.BaseObserver<List<Image>>() {
                    @Override
                    public void onNext(List<Image> images) {
                        if (images != null && images.size() != 0) {
                            if (!VideoUtils.isNow(mContext)) {
                                showActiveDialog(images,1);
                            } else {
                                ImageWaterMarkAddActivity.actionStart(getActivity(), images.get(0).path);
                            }
                        }
                    }
                });
            }
        });
        //图片滤镜
        ivPicFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the watermark button but passes type 2, which showActiveDialog maps
                // to the filter editor.
                RxImagePicker.with().single(true).showCamera(true).start((AppCompatActivity) getActivity()).subscribe(new com.green.mainlibrary.retrofit.base.BaseObserver<List<Image>>() {
                    @Override
                    public void onNext(List<Image> images) {
                        if (images != null && images.size() != 0) {
                            if (!VideoUtils.isNow(mContext)) {
                                showActiveDialog(images,2);
                            } else {
                                ImageFilterActivity.actionStart(getActivity(), images.get(0).path);
                            }
                        }
                    }
                });
            }
        });


        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(TemplateActivity.class);
            }
        });

    }

    //先展示插屏广告，关闭或失败后进入图片编辑
    private void showActiveDialog(List<Image> images,int type) {
        // Both onDismiss and onError open the editor, so the chosen image reaches it whether the
        // advert shows or not. Type 1 opens the watermark editor and any other value opens the
        // filter editor. images must be non-empty, which both callers check before calling.
        CommonAdvertLoadHelper.shoNewExpressAdv(((AppCompatActivity) mContext), new NewInterstitialAdvertHelper.OnAdvertCallback() {
            @Override
            public void onDismiss() {
                if (type==1) {
                    ImageWaterMarkAddActivity.actionStart(getActivity(), images.get(0).path);
                }else {
                    ImageFilterActivity.actionStart(getActivity(), images.get(0).path);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (type==1) {
                    ImageWaterMarkAddActivity.actionStart(getActivity(), images.get(0).path);
                }else {
                    ImageFilterActivity.actionStart(getActivity(), images.get(0).path);
                }
            }
        }, "newinsert");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {//切换页面会调用
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers calls that arrive before initView has found the scroll view;
        // otherwise returning to this page scrolls it back to the top.
        if (isVisibleToUser) {
            //切换到这个页面时执行
            if (containerScrollView!=null){
                containerScrollView.smoothScrollTo(0,0);
            }
        }
    }


    // 显示广告
    private void showAdvertModel(List<AdvertModel> advertModels) {
        // 1.点击事件监听
        homeBanner.setOnItemClickListener((banner, model, view, position) -> {
            // Advert pages pass their AdvertModel type and three parameters, the user id and this
            // fragment as callback to BannerUtils. The local placeholder page opens the VIP center
            // instead.
            if (model instanceof BannerImageInfo) {
                AdvertModel advertModel = (AdvertModel) ((BannerImageInfo) model).getXBannerUrl();
                BannerUtils.get().clickBanner(homeBanner, getActivity(), advertModel.getAdvert_type(),
                        MyUtils.getUserId(mContext), advertModel.getAdvert_param_1(), advertModel.getAdvert_param_2()
                        , advertModel.getAdvert_param_3(), "getUserInfoFromAndroid", this);
            } else if (model instanceof LocalImageInfo) {
                startActivity(new Intent(getContext(), VIPCenterActivity.class));
            }
        });

        // 2.Banner数据加载
        final List<AdvertModel> advertModelAdd = new ArrayList<>();
        // advertModelAdd is new for each showAdvertModel call and records adverts already passed
        // to AdvertUtils.showAdvert. Each advert is therefore reported once per call even if the
        // banner loads the same page more than once. The check relies on AdvertModel equality
        // through contains.
        homeBanner.loadImage((banner, model, view, position) -> {
            ImageView imageView = (ImageView) view;

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (model instanceof BannerImageInfo) {
                AdvertModel advertModel = (AdvertModel) ((BannerImageInfo) model).getXBannerUrl();

                Glide.with(view.getContext()).load(advertModel.getAdvert_param_0()).into(imageView);
                if (!advertModelAdd.contains(advertModel)) {
                    advertModelAdd.add(advertModel);
                    AdvertUtils.showAdvert((AppCompatActivity) mContext, advertModel, imageView);
                }

            } else if (model instanceof LocalImageInfo) {
                // Placeholder pages carry a drawable resource id rather than a URL, hence the int
                // cast.
                int url = (int) ((LocalImageInfo) model).getXBannerUrl();
                Glide.with(view.getContext()).load(url).into(imageView);
            }
        });
        // Only adverts whose location is banner are shown. For example, three adverts with one
        // marked banner give a one-page carousel. None marked banner falls back to the local
        // image, as does a null or empty list.
        if (advertModels != null && advertModels.size() > 0) {
            List<BannerImageInfo> bannerImageInfoList = new ArrayList<>();
            for (AdvertModel bean : advertModels) {
                if (bean.getAdvert_location() != null && bean.getAdvert_location().equals("banner")) {
                    bannerImageInfoList.add(new BannerImageInfo(bean));
                }
            }
            if (bannerImageInfoList.size() > 0) {
                homeBanner.setBannerData(bannerImageInfoList);
            } else {
                List<LocalImageInfo> localImageInfoList = new ArrayList<>();
                localImageInfoList.add(new LocalImageInfo(R.mipmap.image_home_banner));
                homeBanner.setBannerData(localImageInfoList);
            }
        } else {
            List<LocalImageInfo> localImageInfoList = new ArrayList<>();
            localImageInfoList.add(new LocalImageInfo(R.mipmap.image_home_banner));
            homeBanner.setBannerData(localImageInfoList);
        }

        // Auto play starts on every call, including the second call made once adverts arrive.
        homeBanner.startAutoPlay();
    }

    @Override
    public void goInnerPage(String url) {

    }

    /**
     * Binds recommendTemplateList into fixed-size cells and keeps no copy of the data itself.
     */
    private class TemplateAdapter extends RecyclerView.Adapter{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template,parent,false);
            return new PreviewThumbItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder holder1 = (PreviewThumbItemViewHolder) holder;
            ViewGroup.LayoutParams lp=holder1.itemView.getLayoutParams();
            // Width leaves a gap of KItemSpace on both sides of each cell and height keeps a
            // 160:125 ratio. For example, a 1080 px list gives (1080 - 4*20) / 2 = 500 wide and
            // 500*160/125 = 640 high. The formula needs the list to be laid out.
            int cellWidth=(recommendTemplateRecycleView.getWidth()-(2*KColumnCount*KItemSpace))/KColumnCount;
            int cellHeight=(cellWidth*160)/125;
            // An item inflated against its parent already carries layout params, which are resized
            // in place; only a missing one gets fresh params.
            if (lp==null) {
                lp = new ViewGroup.LayoutParams(cellWidth, cellHeight);
                holder1.itemView.setLayoutParams(lp);
            }else {
                lp.width=cellWidth;
                lp.height=cellHeight;
            }

            // If position falls outside the current list, the bounds check leaves the cell with
            // its previous title, image and data.
            if(recommendTemplateList!=null && position>=0 && position <recommendTemplateList.size()) {
                VideoModelVo.VideoBean vo = recommendTemplateList.get(position);
                holder1.data=vo;

                holder1.titleTextView.setText(vo.getTemplateName());
                Glide.with(getContext()).load(vo.getTemplatePic()).
                        transform(new RoundedCornersTransformation(5, 0)).into(holder1.thumbnailImageView);
            }


        }

        @Override
        public int getItemCount() {
            if (recommendTemplateList==null){
                return 0;
            }
            return recommendTemplateList.size();
        }

        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder{

            private ImageView thumbnailImageView;
            private TextView titleTextView;

            /**
             * Set in onBindViewHolder. The click listener reads it, so a reused holder opens the
             * template it currently shows.
             */
            private VideoModelVo.VideoBean data;
            public PreviewThumbItemViewHolder(View itemView) {
                super(itemView);
                thumbnailImageView=itemView.findViewById(R.id.iv_template_thumbnail);
                titleTextView=itemView.findViewById(R.id.tv_template_title);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A holder never bound at a valid position has no data, so its clicks do
                        // nothing.
                        if(data==null) return ;
                        TemplateDetailActivity.actionStart(getActivity(),data);
                    }
                });
            }
        }
    }
    /**
     * KColumnCount sets both the grid span and the cell width formula. KItemSpace is both the
     * decoration's spacing and the gap in that formula.
     */
    public static final int KColumnCount=2;
    public static final int KItemSpace=20;
    /**
     * Adds the same inset on all four sides of each cell. Neighbouring cells end up 2*space apart
     * while outer cells sit space from the list edge, for example 20 px at each edge and 40 px
     * between the two columns.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration{

        private int space;

        public SpacesItemDecoration(int space){
            this.space=space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.left=space;
            outRect.top=space;
            outRect.right=space;
            outRect.bottom=space;
        }
    }

    //权限
    private static final int REQUEST_CODE_PERMISSION = 4900;
    /**************************************< 动态权限获取 >******************************************/
    private void checkPermissionAndJumpToCameraPuzzleActivity() {
        // Only the permissions not yet granted are requested. When camera and audio are both
        // granted, the camera puzzle chooser opens at once without a request.
        String[] needPermissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        List<String> needApplyPermissionList=new ArrayList<>();
        for(int i=0;i<needPermissions.length;i++) {
            String permission=needPermissions[i];
            if (ContextCompat.checkSelfPermission(getActivity(), permission)!= PackageManager.PERMISSION_GRANTED){
                needApplyPermissionList.add(permission);
            }
        }

        if (!needApplyPermissionList.isEmpty()){
            // Fragment.requestPermissions delivers the answer to this fragment's
            // onRequestPermissionsResult, tagged with REQUEST_CODE_PERMISSION.
            requestPermissions(needApplyPermissionList.toArray(new String[needApplyPermissionList.size()]),REQUEST_CODE_PERMISSION);
        }else {
            Intent intent=new Intent(getContext(),VideoChooseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoCameraPuzzle);
            startActivity(intent);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to requestPermissionResult, which handles only REQUEST_CODE_PERMISSION and
        // ignores other codes.
        requestPermissionResult(requestCode,permissions,grantResults);
    }



    protected void requestPermissionResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case REQUEST_CODE_PERMISSION:{
                // An empty grantResults array, as when the request is interrupted, does nothing.
                // grantResults and permissions are read by the same index.
                if (grantResults.length>0){
                    List<String> showRationaleList=new ArrayList<>();
                    for (int i=0;i<grantResults.length;++i){
                        int result=grantResults[i];
                        String permission=permissions[i];
                        if (result!=PackageManager.PERMISSION_GRANTED){
                            showRationaleList.add(permission);
                        }
                    }
                    // All granted opens the camera puzzle chooser, the same as when no request was
                    // needed. Any denial shows a dialog that back and outside touches cannot
                    // cancel; its positive button leads to the app's settings page and its
                    // negative button only closes it.
                    if (showRationaleList.isEmpty()){
                        Intent intent=new Intent(getContext(),VideoChooseActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoCameraPuzzle);
                        startActivity(intent);
                    }else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

                        dialog.setMessage("请授予媒体库读取权限，否则功能将无法正常使用！\n是否前往授予应用授予权限？");
                        dialog.setPositiveButton("是", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //跳到应用设置页面
                                Intent intent = new Intent();
                                // NEW_TASK is added for the settings activity. From API 9 the app
                                // details screen opens for this package through a package URI; the
                                // other branch targets the settings app's InstalledAppDetails
                                // component, with the package name as an extra.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (Build.VERSION.SDK_INT >= 9) {
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                                } else if (Build.VERSION.SDK_INT <= 8) {
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                    intent.putExtra("com.android.settings.ApplicationPkgName", getContext().getPackageName());
                                }
                                getActivity().startActivity(intent);
                            }
                        });
                        dialog.setNegativeButton("否",null);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                break;
            }
        }
    }



    @Override
    public void toSmallProgram(Context context, String appId, String userName, String path) {
// 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        // Without WeChat installed, a long toast is shown and no request is sent.
        if (!api.isWXAppInstalled()){
            Toast.makeText(context, "请安装手机微信", Toast.LENGTH_LONG).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        // sendReq asks WeChat to open the release build of the mini program named by userName, at
        // path.
        api.sendReq(req);
    }

}
