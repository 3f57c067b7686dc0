/*
 * Feeds a RecyclerView one of two lists, chosen once by the type passed to a constructor:
 * Bluetooth devices found by a scan, or saved linked devices held as string maps. Scan results
 * pass through removeLinkedDevice, which drops any address already in the stored linked-device
 * info, and a tap on a scanned name hands its device to onItemClickListener. In linked mode an add
 * tile follows the saved entries unless the list is full, and a long press shows a delete icon
 * whose tap opens a confirm dialog that removes the entry, stores the list and redraws. The shared
 * cancelDel flag and notifyDataSetChanged calls tie taps, long presses and rebinds together.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldarel.jiayongkongtiao.xiaoxin.R;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.CustomDialog;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BluetoothDevice> mLeDevices;
    private List<Map<String, String>> linkedDevices;
    private onItemClickListener mListener;
    private onLinkedItemClickListener mLinkedListener;
    /**
     * Compared with Constants.DEVICE_TYPE_SCANNED and DEVICE_TYPE_LINKED in getItemCount and
     * getItemViewType; a value matching neither gives zero items.
     */
    private int deviceType;//0为device，1为linkeddevice
    LayoutInflater mInflater;
    Context mContext;
    /**
     * Set when a tile tap opens an entry or a long press shows a delete icon; while set, the next
     * tile tap only redraws. Rebinding a linked row and tapping the card root clear it.
     */
    public boolean cancelDel;

    /**
     * The builder is made on the first delete and reused; dialog holds the one open confirm dialog
     * so a rebind or a new request can dismiss it first.
     */
    private CustomDialog.Builder dialogBuilder = null;
    private CustomDialog dialog = null;
    /**
     * When false, scanned names are drawn in the switch-off color and their text is not rewritten
     * on bind.
     */
    private boolean bleEnable = true;

    /**
     * Scanned-list constructor: both lists start empty, so nothing shows until addDevice supplies
     * results.
     */
    public DeviceListAdapter(Context context, onItemClickListener mListener, int type) {
        mLeDevices = new ArrayList<BluetoothDevice>();
        linkedDevices = new ArrayList<Map<String, String>>();
        mContext = context;
        this.mListener = mListener;
        this.deviceType = type;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * Linked-list constructor: the field ends up holding the caller's list reference, so removals
     * made by the delete dialog act on that same list.
     */
    public DeviceListAdapter(Context context, onLinkedItemClickListener mListener, List<Map<String, String>> datas, int type) {
        mLeDevices = new ArrayList<BluetoothDevice>();
        linkedDevices = new ArrayList<Map<String, String>>();
        mContext = context;
        this.mLinkedListener = mListener;
        this.deviceType = type;
        linkedDevices = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        // The view type always equals deviceType, so one adapter builds only one kind of holder;
        // any other type returns null.
        if(viewType == Constants.DEVICE_TYPE_SCANNED){
            view = mInflater.inflate(R.layout.device_list_card_view, parent, false);
            viewHolder =  new ItemViewHolder(view);
        }else if(viewType == Constants.DEVICE_TYPE_LINKED){
            view = mInflater.inflate(R.layout.device_list_linked_card_view, parent, false);
            // A tap on the card outside its inner layout leaves delete mode: every row is rebound,
            // which hides its delete icon.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyDataSetChanged();
                    cancelDel = false;
                }
            });
            viewHolder = new LinkedItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof  ItemViewHolder){
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            ColorStateList csl = mContext.getResources().getColorStateList(R.color.text_click_selector);
            // Guards against binding while no scan results are held.
            if (mLeDevices.size() > 0) {
                if(!bleEnable){
                    itemViewHolder.deviceName.setTextColor(mContext.getResources().getColor(R.color.switch_off_track_color));
                }else{
                    itemViewHolder.deviceName.setTextColor(csl);
                }
                // With Bluetooth off the earlier name text stays and only its color changes.
                if (bleEnable) {
                    // A null or empty device name gets the placeholder label.
                    if (TextUtils.isEmpty(mLeDevices.get(position).getName()))
                        itemViewHolder.deviceName.setText("未命名");
                    else
                        itemViewHolder.deviceName.setText(mLeDevices.get(position).getName());
                }
                itemViewHolder.setDevice(mLeDevices.get(position));
            }
        }else if (holder instanceof  LinkedItemViewHolder){
            // Each rebind resets delete mode: cancelDel is cleared, an open confirm dialog closed
            // and the delete icon hidden; the redraw calls elsewhere rely on this.
            cancelDel = false;
            if(null != dialog && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            final LinkedItemViewHolder linkedItemViewHolder = (LinkedItemViewHolder) holder;
            linkedItemViewHolder.delDevice.setVisibility(View.INVISIBLE);
            // The position one past the saved entries is the add tile, which getItemCount adds
            // only below MAX_LINKED_DEVICES; with 2 saved entries there are 3 rows and the add
            // tile sits at 2.
            if (position == linkedDevices.size()) {
                linkedItemViewHolder.deviceLinkedLay.setBackground(mContext.getResources().getDrawable(R.drawable.device_add_icon));
                linkedItemViewHolder.deviceName.setVisibility(View.GONE);
                linkedItemViewHolder.deviceLinkedLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mLinkedListener.onAddItemClick();
                    }
                });
                // Disables long press so a recycled holder's earlier delete listener cannot fire
                // on the add tile.
                linkedItemViewHolder.deviceLinkedLay.setLongClickable(false);
            } else {
                linkedItemViewHolder.deviceLinkedLay.setBackground(mContext.getResources().getDrawable(R.drawable.device_bg_icon));
                linkedItemViewHolder.deviceName.setVisibility(View.VISIBLE);
                linkedItemViewHolder.deviceName.setText(String.valueOf(linkedDevices.get(position).get("DEVICE_NAME")));
                linkedItemViewHolder.deviceLinkedLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap with no delete icon visible and cancelDel clear opens the entry
                        // and sets cancelDel, so a further tap before any rebind only redraws; a
                        // tap in delete mode also just redraws to leave it.
                        if(linkedItemViewHolder.delDevice.getVisibility() == View.INVISIBLE && !cancelDel) {
                            mLinkedListener.onLinkedItemClick(position);
                            cancelDel = true;
                        }else{
                            notifyDataSetChanged();
                        }
                    }
                });
                // Returning true consumes the long press, so no click follows it.
                linkedItemViewHolder.deviceLinkedLay.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        linkedItemViewHolder.delDevice.setVisibility(View.VISIBLE);
                        cancelDel = true;
                        linkedItemViewHolder.delDevice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // position is the one captured when this row was bound; the
                                // confirm button removes that index. onDelItemClick runs as the
                                // dialog opens, before the user chooses.
                                showDelConfirmDialog(position);
                                mLinkedListener.onDelItemClick();
                            }
                        });
                        return true;
                    }
                });
            }
        }
    }
    /**
     * The click listener sits on the name text, not the whole card, and reads device at click
     * time, so a recycled holder reports the device it was last bound to.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private BluetoothDevice device;
        private TextView deviceName;
        public ItemViewHolder(View itemView) {
            super(itemView);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            addListener(deviceName);
        }

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

        private void addListener(View itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClick(device);
                }
            });
        }
    }
    public class LinkedItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout deviceLinkedLay;
        private TextView deviceName;
        private ImageView delDevice;
        public LinkedItemViewHolder(View itemView) {
            super(itemView);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            deviceLinkedLay = (LinearLayout)itemView.findViewById(R.id.commodity_exchange);
            delDevice = (ImageView)itemView.findViewById(R.id.device_del);
        }
    }

    public interface onItemClickListener{
        void onItemClick(BluetoothDevice device);
    }
    /**
     * Callbacks for linked mode: add-tile tap, tile tap with its index, and delete-icon tap.
     */
    public interface onLinkedItemClickListener{
        void onAddItemClick();
        void onLinkedItemClick(int i);
        void onDelItemClick();
    }
    @Override
    public int getItemCount() {
        int count = 0;
        if (deviceType == Constants.DEVICE_TYPE_SCANNED){
            count = mLeDevices.size();
        }else if (deviceType == Constants.DEVICE_TYPE_LINKED){
            if (linkedDevices.size() == Constants.MAX_LINKED_DEVICES) {
                count = linkedDevices.size();
            } else {
                count = linkedDevices.size() + 1;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return deviceType == Constants.DEVICE_TYPE_LINKED ? Constants.DEVICE_TYPE_LINKED : Constants.DEVICE_TYPE_SCANNED;
    }

    /**
     * Rebinds every row so the bleEnable color and name rules apply at once.
     */
    public void setBleEnable(boolean enable) {
        bleEnable = enable;
        notifyDataSetChanged();
    }

    public void showEmptyToast() {
        if (mLeDevices.size() == 0) {
            Utils.showToast(mContext, R.string.toast_not_find_ble);
        }
    }

    /**
     * Null or empty results show the toast and keep the current list; otherwise the list is
     * replaced, not merged, by the filtered results.
     */
    public void addDevice(List<BluetoothDevice> device) {
        if(null==device || device.size() == 0){
            Utils.showToast(mContext,R.string.toast_not_find_ble);
        }else{
            mLeDevices = new ArrayList<BluetoothDevice>();
            mLeDevices = removeLinkedDevice(device);
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the stored linked-device info under key "linkedDevices" on each call and keeps, in
     * scan order, each scanned device whose address Utils.isContainDevice does not find in it.
     */
    private List<BluetoothDevice> removeLinkedDevice(List<BluetoothDevice> device){
        List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        List<Map<String, String>> listLinked = Utils.getLinkedDeviceInfo(mContext, "linkedDevices");
        for (int i = 0; i < device.size(); i++) {
            String address = device.get(i).getAddress();
            if (!Utils.isContainDevice(listLinked, address)) {
                list.add(device.get(i));
            }
        }
        return list;
    }
    private void showDelConfirmDialog(final int position) {
        if( null == dialogBuilder ) {
            dialogBuilder = new CustomDialog.Builder(mContext, 1);
        }

        // Closes an earlier dialog so only one is open at a time.
        if(null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = dialogBuilder.setMessage(mContext.getResources().getString(R.string.dialog_message_del_device), true)
                .setPositiveButton(mContext.getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        // Removal by index shifts later entries down one; the whole list is then
                        // saved and every row rebound, which also leaves delete mode.
                        linkedDevices.remove(position);
                        Utils.updateLinkedDeviceInfo(mContext,linkedDevices);
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Cancel keeps the list and redraws to hide the delete icon.
                        notifyDataSetChanged();
                    }
                }).create();
        dialog.show();

    }
}
