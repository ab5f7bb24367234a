/*
 * Binds a list of gate JSON objects to RecyclerView rows, each showing the object's "gate_desc"
 * text, an open button and a divider line. Each holder inflates the row layout once. Every bind
 * then wires that row's button to the listener with the row's position and object.
 */
package com.evvinex.zhjs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.lxb.R;

import java.util.List;

import org.json.JSONObject;

public class AdapterGateway extends RecyclerView.Adapter<AdapterGateway.MyViewHolder> {
    private List<JSONObject> list;
    private LayoutInflater inflater;
    /**
     * This is read only when a row is bound, so setListener must run before rows are bound for
     * their buttons to report clicks.
     */
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener){
        this.listener=listener;
    }

    public AdapterGateway(Activity context, List<JSONObject> list) {
        super();
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(inflater.inflate(R.layout.adapter_gateway, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        JSONObject obj=list.get(position);
        holder.textView.setText(obj.optString("gate_desc"));
        if(listener!=null) holder.btnOpen.setOnClickListener((view)-> listener.onClick(position,obj));

        // Only the last row hides its divider. With three items, position 2 is set INVISIBLE,
        // which keeps its space, and positions 0 and 1 are set back to VISIBLE because holders are
        // reused between rows.
        if(position==list.size()-1) holder.line.setVisibility(View.INVISIBLE);
        else holder.line.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private Button btnOpen;
        private View line;

        MyViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.adapter_gateway_name);
            btnOpen = (Button) view.findViewById(R.id.adapter_gateway_btn_open);
            line=view.findViewById(R.id.adapter_gateway_line);
        }
    }

    public interface OnItemClickListener{
        void onClick(int position,JSONObject obj);
    }

}
