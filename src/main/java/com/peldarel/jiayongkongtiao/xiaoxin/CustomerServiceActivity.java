/*
 * Shows the customer-service hotline, read from a string resource, and dials it when tapped. Each
 * tap checks the CALL_PHONE permission first. Without it, the tap only asks for the permission
 * under REQUEST_CALL_PHONE and nothing is dialled, so the user taps again once it is granted. With
 * it, the tap starts an activity carrying a tel: URI. The toolbar's back icon behaves like the
 * back key.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

/**
 * 客服热线界面，点击号码拨打电话
 */
public class CustomerServiceActivity extends AppCompatActivity {

    /**
     * Request code handed to requestPermissions. It only identifies this request when the
     * permission answer comes back.
     */
    private static final int REQUEST_CALL_PHONE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the applied theme is in place when the layout is
        // inflated.
        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_customer_service);
        initView();
    }

    /**
     * view初始化
     */
    private void initView() {
        // 添加ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // An empty toolbar title leaves the custom title view as the only visible title.
        toolbar.setTitle("");
        CustomTextView title = (CustomTextView) findViewById(R.id.toolbar_title_text);
        title.setText(getString(R.string.customer_service_toolbar_title));
        toolbar.setNavigationIcon(R.drawable.back_icon);
        setSupportActionBar(toolbar);

        // Final so the click listener can read it. The same string is both displayed and dialled.
        final String number = getString(R.string.customer_service_phone_number);
        CustomTextView phoneText = (CustomTextView) findViewById(R.id.customer_service_phone_text);
        phoneText.setText(number);
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有拨号权限时先申请，授权后再次点击拨打
                if (ActivityCompat.checkSelfPermission(CustomerServiceActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The permission request is asynchronous. This tap ends here without dialling,
                    // even if the user grants the permission at once.
                    ActivityCompat.requestPermissions(CustomerServiceActivity.this,
                            new String[] { Manifest.permission.CALL_PHONE }, REQUEST_CALL_PHONE);
                } else {
                    // The number is appended to the tel: scheme; for a number string N the URI is
                    // tel:N. The action comes from Constants.
                    Intent intent = new Intent(Constants.START_PHONE_INTENT_ACTION, Uri.parse("tel:" + number));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation icon reports android.R.id.home. It returns true for every item, handled
        // or not.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
