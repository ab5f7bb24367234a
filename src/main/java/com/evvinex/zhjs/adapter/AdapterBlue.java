/*
 * An adapter that shows one row per BlueDevice with its name, MAC address, bond state and a coarse
 * signal grade. The button label follows the bond state: pairing, connect or pair. A tap only
 * forwards the button and the device to the listener set through setOnItemClickListener, and the
 * caller decides what to do.
 */
package com.evvinex.zhjs.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.lxb.R;
import com.evvinex.model.BlueDevice;

import java.util.List;

public class AdapterBlue extends RecyclerView.Adapter<AdapterBlue.MyViewHolder> {

    private Activity activity;
    private List<BlueDevice> list;

    public AdapterBlue(Activity activity, List<BlueDevice> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_blue, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "MissingPermission"})
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        BlueDevice data = list.get(position);
        holder.deviceInfo.setText("名称：" + data.getDeviceName() + "\n地址：" + data.getDeviceMac());
        short rssi = data.getEXTRA_RSSI();
        // Signal buckets: -50 to 0 is strong, -70 to -51 is medium, and anything else is weak. For
        // example, -65 gives 中, -80 gives 弱, and a positive 5 also gives 弱.
        String rssiStr = -50 <= rssi && rssi <= 0 ? "强" : (-70 <= rssi && rssi < -50 ? "中" : "弱");
        String conStr = "";
        int bondState = data.getBondState();
        // Compared against the BluetoothDevice bond constants. BOND_NONE and any unknown value
        // fall into the last branch as unpaired.
        if (BluetoothDevice.BOND_BONDING == bondState) {
            conStr = "配对中";
            holder.btnConnect.setText("配对中");
        } else if (BluetoothDevice.BOND_BONDED == bondState) {
            conStr = "已配对";
            holder.btnConnect.setText("连    接");
        } else {
            conStr = "未配对";
            holder.btnConnect.setText("配    对");
        }
        holder.deviceRSSI.setText(conStr + "\n信号" + rssiStr);
        // Reassigned on every bind so that a recycled holder reports the device it now shows, not
        // the one it showed before.
        holder.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.btnConnect, data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView deviceInfo;
        private TextView deviceRSSI;
        private Button btnConnect;

        MyViewHolder(View itemView) {
            super(itemView);
            deviceInfo = itemView.findViewById(R.id.adapter_blue_info);
            deviceRSSI = itemView.findViewById(R.id.adapter_blue_rssi);
            btnConnect = itemView.findViewById(R.id.adapter_blue_connect);
        }
    }

    /**
     * Set through setOnItemClickListener; it must be set before any connect button is tapped.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Button bnt, BlueDevice blueDevice);
    }


}
