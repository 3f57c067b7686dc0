/*
 * Builds app-styled dialogs from a chosen layout and background. The caller makes a Builder with a
 * Context and a type, sets a message or a content view and up to two buttons, then calls create.
 * create inflates the layout, shows or hides the button rows, applies the font and background,
 * fills in the body and sizes the window to 90% of the screen width. The resulting dialog cannot
 * be closed by touch or by the Back key, and the buttons do not dismiss it on their own, so their
 * listeners must.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peldarel.jiayongkongtiao.xiaoxin.BaseApplication;
import com.peldarel.jiayongkongtiao.xiaoxin.DeviceLinkedListActivity;
import com.peldarel.jiayongkongtiao.xiaoxin.R;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

/**
 * Adds nothing to Dialog beyond its constructors. All layout and styling happen in Builder.create.
 */
public class CustomDialog extends Dialog {

    /**
     * theme is a style resource id. create passes R.style.Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;
        private boolean isOnlyPositive = false;
        private boolean isOnlyNegative = false;
        private boolean isCenter = false;
        // 记录是哪种类型的Dialog type是一个flag，0表示LicenceDialog，1表示一般的Dialog
        private int type;
        /**
         * Holds the licence shape and the normal shape, resolved against the Context's theme.
         * create picks one of them by type.
         */
        private TypedArray typedArray = null;
        

        public Builder(Context context, int type) {
            this.context = context;
            this.type = type;
            typedArray = context.obtainStyledAttributes(new int[] { R.attr.custom_license_dialog_shape,
                    R.attr.custom_normal_dialog_shape });
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message, boolean isCenter) {
            this.message = message;
            // The resource overload below leaves isCenter unchanged, so only this overload can
            // center the message.
            this.isCenter = isCenter;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public
        Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public
        Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog. If a message is set, the
         * contentView is not added to the Dialog...
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            // Set true here. create reads this flag together with isOnlyNegative to decide which
            // button rows are visible.
            this.isOnlyPositive = true;
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.isOnlyNegative = true;
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            // The font comes from the application singleton and is applied to both buttons.
            Typeface font = BaseApplication.getInstance().font;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout;
            
            // Type 0 uses the licence layout. Every other value, including 2, uses the normal
            // layout.
            if (type == 0) {
                layout = inflater.inflate(R.layout.dialog_licence_layout, null);
            } else {
                layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            }
            Button pButton = (Button) layout.findViewById(R.id.positiveButton);
            Button nButton = (Button) layout.findViewById(R.id.negativeButton);
            LinearLayout pButtonLay = (LinearLayout) layout.findViewById(R.id.positiveButtonLay);
            LinearLayout nButtonLay = (LinearLayout) layout.findViewById(R.id.negativeButtonLay);
            // Only negative set shows the negative row alone, only positive set shows the positive
            // row alone, and both set shows both. With neither set, the rows keep the visibility
            // given in the layout XML.
            if (isOnlyNegative && !isOnlyPositive) {
                nButtonLay.setVisibility(View.VISIBLE);
                pButtonLay.setVisibility(View.GONE);
            }
            if (isOnlyPositive && !isOnlyNegative) {
                nButtonLay.setVisibility(View.GONE);
                pButtonLay.setVisibility(View.VISIBLE);
            }
            if (isOnlyPositive && isOnlyNegative) {
                nButtonLay.setVisibility(View.VISIBLE);
                pButtonLay.setVisibility(View.VISIBLE);
            }
            
            // 设置字体和背景
            pButton.setTypeface(font);
            nButton.setTypeface(font);
            
            if (type == 0) {
                // getIndex(i) returns the attribute position of the i-th attribute that has a
                // value. So 0 maps to the licence shape and 1 to the normal shape only when the
                // theme defines both. Type 2 puts the licence shape on the normal layout. Any
                // other type keeps the layout's own background.
                layout.findViewById(R.id.custom_dialog).setBackground(typedArray.getDrawable(typedArray.getIndex(0)));
            } else if (type == 1) {
                layout.findViewById(R.id.custom_dialog).setBackground(typedArray.getDrawable(typedArray.getIndex(1)));
            } else if (type == 2) {
                layout.findViewById(R.id.custom_dialog).setBackground(typedArray.getDrawable(typedArray.getIndex(0)));
            }
            
            
            // Together with the key listener below, this means the dialog cannot be closed by
            // tapping outside or by Back.
            dialog.setCancelable(false);
            
            dialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming Back keeps the dialog open. Only for type 2 shown from
                    // DeviceLinkedListActivity does Back end the whole process.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (type == 2 && context instanceof DeviceLinkedListActivity) {
                            // 如果是免责声明Dialog，这个时候点击返回键直接关闭程序
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Added before the texts are set. The views are already referenced, so the changes
            // made after this still appear.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // set the confirm button
            if (positiveButtonText != null) {
                // A button is hidden when its text is null, even if its row is visible. A null
                // listener leaves the button visible but doing nothing when tapped.
                pButton.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    pButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                nButton.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    nButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);

                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                // The message takes precedence: when both a message and a content view are set,
                // the content view is ignored.
                CustomTextView messageTextView = ((CustomTextView) layout.findViewById(R.id.message));
                messageTextView.setTextColor(context.getResources().getColor(R.color.white));
                if (isCenter) {
                    messageTextView.setGravity(Gravity.CENTER);
                }
                
                if (type == 0) {
                    messageTextView.setBackgroundColor(context.getResources().getColor(R.color.dialogTextBackground));
                } else if (type == 1) {
                    // setTextSize(float) uses scaled pixels, so this is 20sp. Types 1 and 2 also
                    // clear the message background, while type 0 gives it a tinted background.
                    messageTextView.setTextSize(20);
                    messageTextView.setBackground(null);
                } else if (type == 2) {
                    messageTextView.setTextSize(20);
                    messageTextView.setBackground(null);
                }
                messageTextView.setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                // The layout's own content children are removed so the caller's view replaces
                // them. Margins are in pixels: 20 on each side, widened to 40 left and right for
                // type 0.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(20, 20, 20, 20);
                if (type == 0) {
                    // 免责声明特殊处理
                    lp.setMargins(40, 20, 40, 20);
                    contentView.setBackgroundColor(context.getResources().getColor(R.color.white_40));
                }
                contentView.setLayoutParams(lp);
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, lp);
            }

            // get the display size, set dialog width
                WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用  
                //显示的宽度设定  
                WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值  
                p.height = WindowManager.LayoutParams.WRAP_CONTENT;  
                // The width is 90% of the display width in pixels, truncated, so a 1080-pixel-wide
                // screen gives 972. The height wraps the content.
                p.width = (int) (d.getWidth() * 0.9);   // 宽度设置为屏幕的0.9  
                dialogWindow.setAttributes(p);
            return dialog;
        }
    }
}
