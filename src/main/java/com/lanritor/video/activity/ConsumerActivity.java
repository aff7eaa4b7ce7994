/*
 * Shows the customer service QQ number and opens a QQ chat with it. initData first shows the
 * number cached in SPUtils, or a built-in default when none is stored, then asks the server
 * through MethodsRequest.getServerQQ and on success replaces the field, the label and the cache
 * with the first returned entry. The e-mail address is fetched and cached the same way but never
 * displayed.
 */
package com.lanritor.video.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.video.R;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.ConfigCsdSerVo;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.green.mainlibrary.utils.CheckAppInstall;
import com.green.mainlibrary.utils.SPUtils;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.List;
import java.util.Objects;

public class ConsumerActivity extends BaseActivity {

    /**
     * 标题返回按钮
     */
    private FrameLayout titleBackFrameLayout;

    /**
     * 客服QQ号
     */
    private TextView serviceQQTextView;

    /**
     * 联系客服Button
     */
    private Button contactServiceButton;

    /**
     * Read by the contact button at click time, so a number that arrives from the server after the
     * screen opens is the one used for the chat.
     */
    private String cosumer_QQ;

    private String cosumer_Mail;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_consumer;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        serviceQQTextView = findViewById(R.id.tv_qq);
        contactServiceButton = findViewById(R.id.ac_btn_submit);
    }

    @Override
    protected void initData() {
        cosumer_QQ = (String) SPUtils.get(mContext, "consumer_qq", "123456789");
        cosumer_Mail = (String) SPUtils.get(mContext, "consumer_mail", "");
        serviceQQTextView.setText("QQ：" + cosumer_QQ);
        initOptions();
    }

    @Override
    protected void initEvent() {
        titleBackFrameLayout.setOnClickListener(v -> finish());
        contactServiceButton.setOnClickListener(v -> {
            // When QQ is not installed a toast is shown instead of launching the mqqwpa URL.
            if (CheckAppInstall.isQQClientAvailable(Objects.requireNonNull(mContext))) {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + cosumer_QQ;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                Toast.makeText(mContext, "请先安装QQ", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void initOptions() {
        MethodsRequest.getServerQQ(new BaseObserver<BaseEntity<List<ConfigCsdSerVo>>>() {
            @Override
            public void onNext(BaseEntity<List<ConfigCsdSerVo>> response) {
                // A failed response or an empty list leaves the cached or default number on
                // screen; only the first entry is ever used.
                if (MyUtils.isResponseSuccess(response)) {
                    List<ConfigCsdSerVo> data = response.getData();
                    if (data.size() > 0) {
                        cosumer_QQ = data.get(0).getQq();
                        // Cached so the next visit shows this number before the server request
                        // returns.
                        SPUtils.put(mContext, "consumer_qq", cosumer_QQ);
                        serviceQQTextView.setText("QQ：" + cosumer_QQ);

                        cosumer_Mail = data.get(0).getEmail();
                        SPUtils.put(mContext, "consumer_mail", cosumer_Mail);
                    }
                }
            }
        });
    }
}
