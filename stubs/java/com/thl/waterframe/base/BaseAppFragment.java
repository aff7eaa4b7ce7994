// Replacement for com.thl.waterframe (watermark frame library): the base of the waterframe pages,
// the fragment twin of BaseAppActivity. Page set-up (rootView, thisLayoutResourceId,
// initializeView, initData, onEnter, getSumContext, initPubTitleBar) comes from
// com.thl.framework's BaseFragment; clicks come to onClick.
package com.thl.waterframe.base;

import android.view.View;

import com.thl.framework.base.BaseFragment;

public abstract class BaseAppFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
}
