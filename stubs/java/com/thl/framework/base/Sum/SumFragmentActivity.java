/*
 * Replacement for the maker's com.thl.framework library: the activity that hosts one
 * BaseFragment page and hands it its data.
 */
package com.thl.framework.base.Sum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.thl.framework.base.BaseFragment;

import java.io.Serializable;

/**
 * Started by startActivity(context, pageClass, data): it makes the page (a BaseFragment with a
 * public no-argument constructor), calls its onEnter(data, Activity.RESULT_OK) and shows it as
 * its whole content. Back closes the activity with the page. After the system recreates the
 * activity, the restored page gets onEnter with the same data again.
 */
public class SumFragmentActivity extends AppCompatActivity {

    private static final String EXTRA_PAGE = "sum_page_class";
    private static final String EXTRA_DATA = "sum_page_data";
    private static final String TAG_PAGE = "sum_page";

    public static void startActivity(Context context, Class<? extends BaseFragment> pageClass, Serializable data) {
        Intent intent = new Intent(context, SumFragmentActivity.class);
        intent.putExtra(EXTRA_PAGE, pageClass.getName());
        intent.putExtra(EXTRA_DATA, data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Object data = intent.getSerializableExtra(EXTRA_DATA);

        Fragment restored = getSupportFragmentManager().findFragmentByTag(TAG_PAGE);
        if (restored instanceof BaseFragment) {
            ((BaseFragment) restored).onEnter(data, Activity.RESULT_OK);
            return;
        }

        BaseFragment page;
        try {
            page = (BaseFragment) Class.forName(intent.getStringExtra(EXTRA_PAGE)).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        page.onEnter(data, Activity.RESULT_OK);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page, TAG_PAGE)
                .commitNow();
    }
}
