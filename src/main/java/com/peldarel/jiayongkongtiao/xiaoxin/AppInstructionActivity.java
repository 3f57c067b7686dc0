/*
 * Shows the usage instructions screen. The text comes from the layout, so the code only applies
 * the chosen theme, fills the toolbar title and turns the toolbar's navigation icon into a back
 * action.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

/**
 * 使用说明界面
 */
public class AppInstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever theme it applies is in place when the layout
        // is inflated.
        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_app_instruction);
        initView();
    }

    /**
     * view初始化（说明文字在布局中）
     */
    private void initView() {
        // 添加ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The empty toolbar title leaves the custom title view as the only visible title.
        toolbar.setTitle("");
        CustomTextView title = (CustomTextView) findViewById(R.id.toolbar_title_text);
        title.setText(getString(R.string.app_instruction_toolbar_title));
        toolbar.setNavigationIcon(R.drawable.back_icon);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation icon reports android.R.id.home, so it acts like the back key. Every item
        // returns true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
