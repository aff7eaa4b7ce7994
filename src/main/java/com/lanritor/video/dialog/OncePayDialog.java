/*
 * Dialog offering three ways to remove a watermark: become a VIP, pay once, or watch a video.
 * setOncePayVisible and setOnPayOptionStateListener configure it. initView shows or hides the
 * pay-once option. initData decides from locally stored adverts whether the watch-video option
 * appears, then asks the server for VIP goods to price the pay-once option. Each option closes the
 * dialog first, then reports the choice to the listener if one is set.
 */
package com.lanritor.video.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.video.R;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.GoodsInfoCliVo;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.green.mainlibrary.app.BaseDialog;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import java.util.List;
import java.util.Objects;

import org.litepal.LitePal;

/**
 * 去水印支付方式选择弹窗
 */
public class OncePayDialog extends BaseDialog {

    private TextView payToVipTextView;
    private TextView onceUsePayTextView;
    private TextView watchVideoToSaveTextView;
    /**
     * 对话框点击状态的回调接口
     */
    private OnPayOptionStateListener mOnPayOptionStateListener;
    /**
     * Read only in initView, so it must be set before the views are initialised. It defaults to
     * false, which hides the pay-once option.
     */
    private boolean isOncePayVisible;


    public OncePayDialog(Context context) {
        super(context);
    }

    /**
     * 设置 OnPayOptionStateListener
     *
     * @param onPayOptionStateListener
     */
    public void setOnPayOptionStateListener(OnPayOptionStateListener onPayOptionStateListener){
        mOnPayOptionStateListener = onPayOptionStateListener;
    }

    /**
     * 设置是否显示单次支付按钮
     * @param isOncePayVisible
     */
    public void setOncePayVisible(boolean isOncePayVisible){
        this.isOncePayVisible = isOncePayVisible;
    }

    @Override
    protected void initView() {
        payToVipTextView = findViewById(R.id.tv_vip);
        onceUsePayTextView = findViewById(R.id.tv_once_pay);
        watchVideoToSaveTextView  = findViewById(R.id.tv_watch_video);
        if(isOncePayVisible){
            onceUsePayTextView .setVisibility(View.VISIBLE);
        } else{
            onceUsePayTextView .setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(R.color.alpha_black_99);
        // Reads every AdvertModel row saved with LitePal, and the watch-video option depends on
        // this local data.
        List<AdvertModel> advertModels = LitePal.findAll(AdvertModel.class);;
        boolean isLockLocationVisible = false;
        // The first advert whose location equals "Lock" stops the search. With none, or with no
        // rows at all, the option is hidden.
        if(advertModels != null && advertModels.size() > 0){
            for (AdvertModel advertModel : advertModels){
                if(advertModel.getAdvert_location() != null && advertModel.getAdvert_location().equals("Lock")){
                    isLockLocationVisible = true;
                    break;
                }
            }
        }
        if(isLockLocationVisible){
            watchVideoToSaveTextView.setVisibility(View.VISIBLE);
        } else{
            watchVideoToSaveTextView.setVisibility(View.GONE);
        }
        // Asynchronous request. The pay-once label is filled in later, when the response arrives,
        // possibly after the dialog is already shown.
        MethodsRequest.getVipInfo(new BaseObserver<BaseEntity<List<GoodsInfoCliVo>>>() {
            @Override
            public void onNext(BaseEntity<List<GoodsInfoCliVo>> goodsInfoCliVoBaseEntity) {
                if(MyUtils.isResponseSuccess(goodsInfoCliVoBaseEntity)){
                    List<GoodsInfoCliVo> list = goodsInfoCliVoBaseEntity.getData();
                    // Takes the first goods item whose type is 6 and returns at once. For example,
                    // an item of type 6 whose price prints as 9.9 sets the label to "9.9元解锁本次去水印".
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            GoodsInfoCliVo goodsInfoCliVo = list.get(i);
                            if(goodsInfoCliVo.getGoodsType() == 6){
                                onceUsePayTextView.setText(goodsInfoCliVo.getDisPrice()+"元解锁本次去水印");
                                return;
                            }
                        }
                    } else {
                        Toast.makeText(OncePayDialog.this.getContext(), "获取会员信息失败！", Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(OncePayDialog.this.getContext(), "获取会员信息失败！", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    @Override
    protected void initEvent() {
       // In all three handlers the dismiss happens before the callback, so the listener runs after
       // the dialog has closed.
       payToVipTextView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               OncePayDialog.this.dismiss();
               if(mOnPayOptionStateListener != null){
                   mOnPayOptionStateListener.onChoosePayToVip();
               }
           }
       });

        onceUsePayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OncePayDialog.this.dismiss();
                if(mOnPayOptionStateListener != null){
                    mOnPayOptionStateListener.onChooseOncePay();
                }
            }
        });

        watchVideoToSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OncePayDialog.this.dismiss();
                if(mOnPayOptionStateListener != null){
                    mOnPayOptionStateListener.onChooseWatchVideo();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_once_pay;
    }


    /**
     * 支付方式选择状态的监听接口
     */
    public interface OnPayOptionStateListener {
        void onChoosePayToVip();
        void onChooseOncePay();
        void onChooseWatchVideo();
    }
}
