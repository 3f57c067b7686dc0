package com.peldarel.jiayongkongtiao.xiaoxin.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

/**
 * Toast whose view is a CustomTextView, so the message shows in the app font: white text on a
 * dark background.
 */
public class MyToast {

    private final Toast toast;

    private MyToast(Context context, String text, int duration) {
        CustomTextView textView = new CustomTextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setBackgroundColor(0xDD333333);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setText(text);
        toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(duration);
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static MyToast makeText(Context context, String text, int duration) {
        return new MyToast(context, text, duration);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
