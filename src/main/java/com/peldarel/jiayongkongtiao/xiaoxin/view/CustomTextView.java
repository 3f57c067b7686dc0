package com.peldarel.jiayongkongtiao.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.BaseApplication;

/**
 * TextView drawn in the app font that BaseApplication loads in its onCreate, which runs before any
 * screen inflates a layout.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        setTypeface(BaseApplication.getInstance().font);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(BaseApplication.getInstance().font);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(BaseApplication.getInstance().font);
    }
}
