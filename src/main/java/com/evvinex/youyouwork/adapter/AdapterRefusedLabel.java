/*
 * Shows LabelReason refusal reasons as toggleable labels in a RecyclerView. A tap flips the
 * selected flag on the item inside the caller's list, restyles the label through setSelectedType,
 * and then notifies the optional listener with the position and item. Unlike AdapterLabel, this
 * adapter has no read-only switch and no way to replace the list after construction.
 */
package com.evvinex.youyouwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.base.OnListener;
import com.evvinex.youyouwork.javabean.LabelReason;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AdapterRefusedLabel extends RecyclerView.Adapter<AdapterRefusedLabel.MyViewHolder> {
    private Context context;

    private LayoutInflater inflater;

    private OnListener.OnItemClickListener<LabelReason> onItemClickListener;
    private List<LabelReason> list;

    public void setOnItemClickListener(OnListener.OnItemClickListener<LabelReason> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterRefusedLabel(Context context, List<LabelReason> list) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
        this.list = null == list ? new ArrayList<>() : list;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the adapter_label layout from AdapterLabel; only the colours and shapes chosen in
        // setSelectedType differ.
        return new MyViewHolder(inflater.inflate(R.layout.adapter_label, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        LabelReason data = list.get(position);
        holder.textView.setText(data.getRefused_content());
        // Binds the style from the stored flag so recycled views don't carry over another item's
        // selection.
        setSelectedType(holder.textView, data.isSelected());

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the flag on the shared list entry, found with the position captured at
                // bind time, then mirrors the change in the label's style before the listener
                // runs.
                if (list.get(position).isSelected()) {
                    list.get(position).setSelected(false);
                    setSelectedType(holder.textView, false);
                } else {
                    list.get(position).setSelected(true);
                    setSelectedType(holder.textView, true);
                }

                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(position, list.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Selected reasons use gray02 text on the black shape; unselected ones use hint-colour text on
     * the hint-gray shape.
     */
    private void setSelectedType(TextView textView, boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(context.getResources().getColor(R.color.text_color_gray02));
            textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_label_type_black));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.text_hint_color));
            textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_label_type_hint_gray));
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.adapter_label_text)
        private TextView textView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

}
