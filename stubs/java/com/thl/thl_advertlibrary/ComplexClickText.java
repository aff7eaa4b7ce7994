// Replacement for com.thl.thl_advertlibrary (ad library): a clickable, coloured link in the
// agreement text that opens its page in Fhad_WebPageActivity.
package com.thl.thl_advertlibrary;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

public class ComplexClickText extends ClickableSpan {
    private final Context mContext;
    private final String mUrl;
    private final String mTitle;
    private final int mColor;

    public ComplexClickText(Context context, String url, String title, int color) {
        mContext = context;
        mUrl = url;
        mTitle = title;
        mColor = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Fhad_WebPageActivity.openActivity(mContext, mUrl, mTitle);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }
}
