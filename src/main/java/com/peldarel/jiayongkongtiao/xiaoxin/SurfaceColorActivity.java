/*
 * Lets the user pick an interface colour from a three-column grid of swatches. The drawable ids in
 * icons go straight to GridAdapter, so a grid position equals an array index. This activity only
 * builds the toolbar and the grid; the effect of a tap is decided inside GridAdapter.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.peldarel.jiayongkongtiao.xiaoxin.adapter.GridAdapter;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

/**
 * 界面颜色选择界面
 */
public class SurfaceColorActivity extends AppCompatActivity {

    /**
     * 颜色块，顺序即GridAdapter中的位置（位置0对应默认主题）
     */
    private int[] icons = {R.drawable.surface_color_0, R.drawable.surface_color_1, R.drawable.surface_color_2,
            R.drawable.surface_color_3, R.drawable.surface_color_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the applied theme is in place when the layout is
        // inflated, the same order as the other screens.
        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_surface_color);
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
        title.setText(getString(R.string.surface_color_toolbar_title));
        toolbar.setNavigationIcon(R.drawable.back_icon);
        setSupportActionBar(toolbar);

        // 三列显示颜色块，点击后由GridAdapter保存主题并重新打开控制界面
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.surface_color_recycler_view);
        // Three columns, so the five swatches form a row of three and a row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets this activity along with the icon array.
        recyclerView.setAdapter(new GridAdapter(icons, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar navigation icon reports android.R.id.home and acts like the back key. Every
        // item returns true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
