/*
 * Feedback form: the user enters a message and an optional contact, and submitting sends both to
 * the server and closes the screen on success. initData first shows the customer-service QQ cached
 * in shared preferences, then asks the server for the current value. If the server returns any
 * entries, the first one is shown and cached for the next visit.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.video.R;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.request.SuggestRequestBean;
import com.lanritor.video.bean.response.ConfigCsdSerVo;
import com.lanritor.video.bean.response.SuggestVo;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.green.mainlibrary.utils.SPUtils;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.List;

/**
 * @describe :我要反馈
 */
public class SuggestionActivity extends BaseActivity {
	private FrameLayout titleBackFrameLayout;

	private EditText asEtSuggestion;
	private EditText asEtContact;
	private TextView serviceQQTextView;
	private Button summitButton;

	/**
	 * Holds the QQ currently shown, first the cached or default value, then the server's value
	 * once it arrives.
	 */
	private String cosumer_QQ;  //客服QQ

	public static void actionStart(Activity activity) {
		Intent intent = new Intent(activity, SuggestionActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_suggesttion;
	}

	@Override
	protected void initView() {
		StatusBarUtils.setFullView(this).setTextBlack(false);

		titleBackFrameLayout = findViewById(R.id.fl_title_back);

		asEtSuggestion = findViewById(R.id.as_et_suggestion);
		asEtContact = findViewById(R.id.as_et_contact);
		serviceQQTextView = findViewById(R.id.tv_qq);
		summitButton = findViewById(R.id.btn_submit);
	}

	@Override
	protected void initData() {
		// The default is used only when nothing has been cached yet.
		cosumer_QQ = (String) SPUtils.get(mContext, "consumer_qq", "123456789");
		serviceQQTextView.setText(cosumer_QQ);

		MethodsRequest.getServerQQ(new BaseObserver<BaseEntity<List<ConfigCsdSerVo>>>() {
			@Override
			public void onNext(BaseEntity<List<ConfigCsdSerVo>> listBaseEntity) {
				if (MyUtils.isResponseSuccess(listBaseEntity)) {
					List<ConfigCsdSerVo> configCsdSerVo = listBaseEntity.getData();

					// Only the first entry is used; an empty list leaves the cached value on
					// screen.
					if (configCsdSerVo.size() > 0) {
						cosumer_QQ = configCsdSerVo.get(0).getQq();
						SPUtils.put(mContext, "consumer_qq", cosumer_QQ);
						serviceQQTextView.setText(cosumer_QQ);
					}
				}
			}
		});
	}

	@Override
	protected void initEvent() {
		titleBackFrameLayout.setOnClickListener(v -> finish());

		summitButton.setOnClickListener(v -> {
			String suggestString = asEtSuggestion.getText().toString();
			String contactString = asEtContact.getText().toString();

			// Only the message is required; the contact field may be left empty and is still sent.
			if (TextUtils.isEmpty(suggestString)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			SuggestRequestBean suggestRequestBean = new SuggestRequestBean();
			suggestRequestBean.setMessage(suggestString);
			// Whatever the user typed as contact goes into the mobile field unchanged.
			suggestRequestBean.setMobile(contactString);

			MethodsRequest.suggestion(suggestRequestBean, new BaseObserver<BaseEntity<SuggestVo>>(this) {
				@Override
				public void onNext(BaseEntity<SuggestVo> suggestVoBaseEntity) {
					if (MyUtils.isResponseSuccess(suggestVoBaseEntity)) {
						// The application context is used for the toast because finish() is called
						// right after.
						Toast.makeText(getApplicationContext(), "反馈成功，感谢您的反馈!", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "反馈失败!", Toast.LENGTH_SHORT).show();
					}
				}


			});

		});


	}


}
