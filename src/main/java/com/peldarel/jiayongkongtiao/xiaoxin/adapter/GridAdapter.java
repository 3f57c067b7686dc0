/*
 * Shows a grid of theme icons, one per entry of the given array, each tile a square a third of the
 * screen width wide. Binding frames the one tile matched to the stored selected theme through a
 * fixed theme-to-position table. Tapping a tile passes its position to Utils.saveSelectedTheme and
 * starts DeviceControlActivity with CLEAR_TOP and an extra naming the linked-list screen.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldarel.jiayongkongtiao.xiaoxin.DeviceControlActivity;
import com.peldarel.jiayongkongtiao.xiaoxin.R;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

public class GridAdapter extends RecyclerView.Adapter {
    private Context context;
    private int[] icons;

    public GridAdapter(int[] icons, Context context) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 创建Item的View
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.surface_color_item_layout, null);
        return new BodyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // getView also resizes the tile, so every bind re-applies the screen-based size.
        ImageView ll = ((BodyViewHolder) viewHolder).getView();
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                Utils.saveSelectedTheme(context, position);
                Intent intent = new Intent();
                intent.setClass(context, DeviceControlActivity.class);
                intent.putExtra("ACTIVITY_NAME", "ACTIVITY_LINKEDLIST");
                // CLEAR_TOP finishes any activities above an existing DeviceControlActivity in the
                // task, so this screen closes on return there.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        ll.setImageResource(icons[position]);

        // Clears a highlight a recycled tile may still carry before the stored theme picks which
        // tile gets it.
        ll.setBackground(null);
        String selectedTheme = Utils.getSelectedTheme(context);
        // Stored theme maps to tile position: "0" to 1, "1" to 3, "2" to 4, "3" to 0, "4" to 2;
        // with theme "1" only the tile at position 3 is framed, and any other value frames none.
        switch (selectedTheme) {
            case "0":
                if (position == 1) {
                    ll.setBackgroundResource(R.drawable.skin_color_selected);
                }
                break;
            case "1":
                if (position == 3) {
                    ll.setBackgroundResource(R.drawable.skin_color_selected);
                }
                break;
            case "2":
                if (position == 4) {
                    ll.setBackgroundResource(R.drawable.skin_color_selected);
                }
                break;
            case "3":
                if (position == 0) {
                    ll.setBackgroundResource(R.drawable.skin_color_selected);
                }
                break;
            case "4":
                if (position == 2) {
                    ll.setBackgroundResource(R.drawable.skin_color_selected);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    @Override
    public int getItemViewType(int position) {
        // All tiles share one view type, so any holder can be reused for any position.
        return 0;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout surfaceColorItemLL;
        private ImageView colorItem;

        public BodyViewHolder(View itemView) {
            super(itemView);
            colorItem = (ImageView) itemView.findViewById(R.id.surface_color_item);
            surfaceColorItemLL = (LinearLayout) itemView.findViewById(R.id.surface_color_item_ll);
        }

        public View getLL() {
            return surfaceColorItemLL;
        }

        public ImageView getView() {
            // 按屏幕宽度三等分设置item的宽高和内边距
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Raw pixel width of the default display, read again on every bind.
            int width = wm.getDefaultDisplay().getWidth();
            int margin = (int) context.getResources().getDimension(R.dimen.surface_color_margin);
            // Example: a 1080 px wide display with a 30 px margin gives (1080-60)/3 = 340 px
            // squares, and the padding below becomes (340-40)/12 = 25 px on each side, using
            // integer division.
            int viewWidth = (width - margin * 2) / 3;
            surfaceColorItemLL.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewWidth));
            colorItem.setPadding((viewWidth-40)/12, (viewWidth-40)/12, (viewWidth-40)/12, (viewWidth-40)/12);
            return colorItem;
        }
    }
}
