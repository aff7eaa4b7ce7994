/*
 * Shows a two-column grid of jigsaw templates loaded from the server and turns a tap on one into a
 * collage session. initData builds the grid and adapter and starts the list request. initEvent
 * then wires the adapter's callbacks, so initData has to run first or jigsawAdapter is still null.
 * A template tap downloads that template's file into the disk cache, opens the picker for exactly
 * the template's image count, and passes the picked images and the file path to JigsawActivity.
 */
package com.lanritor.video.activity.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.activity.JigsawActivity;
import com.lanritor.video.activity.VIPCenterActivity;
import com.lanritor.video.app.MainApplication;
import com.lanritor.video.dialog.VipDialog;
import com.green.mainlibrary.app.BaseFragment;
import com.green.mainlibrary.retrofit.base.BaseObserver;
import com.green.mainlibrary.retrofit.http.bean.BaseModel;
import com.green.mainlibrary.retrofit.http.download.DownloadListener;
import com.newwatermarker.camera.adapter.JigsawAdapter;
import com.newwatermarker.camera.bean.WaterModel;
import com.newwatermarker.camera.network.WaterMarkMethod;
import com.newwatermarker.camera.utils.FileUtil;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JigsawShopFragment extends BaseFragment {

    private RecyclerView ajsRvImage;
    private JigsawAdapter jigsawAdapter;
    /**
     * Starts as the empty list handed to the adapter and is replaced by the server's list once the
     * request succeeds.
     */
    private List<WaterModel> jigsawList;

    //图片间距
    public static final int KItemSpace = 20;

    @Override
    protected void initView(View rootView) {
        ajsRvImage = rootView.findViewById(R.id.ajs_rv_image);
    }

    @Override
    protected void initData() {
        jigsawList = new ArrayList<>();
        // The cast holds only because the list was just created as an ArrayList.
        jigsawAdapter = new JigsawAdapter((ArrayList<WaterModel>) jigsawList);
        ajsRvImage.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Every item gets 20 px on all four sides, so two neighbouring cells sit 40 px apart while
        // the grid edges keep 20 px.
        ajsRvImage.addItemDecoration(new SpacesItemDecorationHorizontal(KItemSpace));
        ajsRvImage.setAdapter(jigsawAdapter);
        // The adapter reads the grid's current width through this callback; before the
        // RecyclerView has been laid out, getWidth() returns 0.
        jigsawAdapter.setOnGetContainerViewOrientSizeListener(new JigsawAdapter.OnGetContainerViewOrientSizeListener() {
            @Override
            public int onGetContainerViewOrientSize() {
                return ajsRvImage.getWidth();
            }
        });

        // A response that is not a success leaves the grid as it was; a transport error only shows
        // a toast.
        WaterMarkMethod.GetPintuDetailList(new BaseObserver<BaseModel<List<WaterModel>>>() {
            @Override
            public void onNext(BaseModel<List<WaterModel>> listBaseModel) {
                if (listBaseModel.isSuccess()){
                    jigsawList = listBaseModel.getData();
                    jigsawAdapter.setWaterModelList(jigsawList);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

        });




    }

    @Override
    protected void initEvent() {
        jigsawAdapter.setOnItemClickListener(new JigsawAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(WaterModel waterModel) {

                doClickWaterModel(waterModel);

            }

            @Override
            public void onClickVip() {
                new VipDialog(mContext, () -> startActivity(new Intent(mContext, VIPCenterActivity.class))).show();
            }

            @Override
            public boolean isVipUser() {
                // A user counts as VIP only when user info exists and its vip value is above zero;
                // with no user info every row is handled as for a non-VIP.
                return MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0;
            }
        });
    }

    /**
     * 点击拼图模板
     */
    private void doClickWaterModel(final WaterModel waterModel) {
        String f_markFileUrl = waterModel.getF_MarkFileUrl();
        // The file name is the URL's last path segment, e.g. a URL ending in "/tpl/heart.svg" is
        // saved as <cache dir>/heart.svg; a URL without a slash gives lastIndexOf -1, so
        // substring(0) keeps the whole string.
        String path = FileUtil.getDiskCachePath(mContext)+ File.separator + f_markFileUrl.substring(f_markFileUrl.lastIndexOf("/") + 1);
        WaterMarkMethod.downloadWaterMark(waterModel.getF_MarkFileUrl(), path, new DownloadListener() {
            @Override
            public void onStartDownload() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinishDownload(final File file) {
                // F_IsDefault is used as the image count: with a value of 4, minAndMax(4, 4) lets
                // the user confirm only after picking exactly four images.
                int defaultCount = waterModel.getF_IsDefault();
                //选择图片
                RxImagePicker.with().single(false).minAndMax(defaultCount,defaultCount).showCamera(true).start(JigsawShopFragment.this)
                        .subscribe(new BaseObserver<List<Image>>(){
                            @Override
                            public void onNext(List<Image> oList) {
                                // A cancelled or empty pick leaves the user on this screen.
                                if (oList != null && oList.size() != 0){
                                    Bundle bundle = new Bundle();
                                    // The keys imageList and svgPath are what the receiving
                                    // activity has to look up.
                                    bundle.putSerializable("imageList", (Serializable) oList);
                                    bundle.putString("svgPath",file.getAbsolutePath());
                                    readyGo(JigsawActivity.class,bundle);
                                }
                            }
                        });
            }

            @Override
            public void onFail(Throwable throwable) {
                // Every download failure shows the same network hint, whatever the throwable says.
                Toast.makeText(mContext, "出现异常，请检查网络", Toast.LENGTH_SHORT).show();
            }


        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_jigsaw_shop;
    }


    /**
     * Despite its name it pads all four sides equally by the given space, in pixels.
     */
    public class SpacesItemDecorationHorizontal extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecorationHorizontal(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

}
