/*
 * Shows JobEstimateLabel entries as toggleable text labels in a RecyclerView. Tapping a label
 * flips the selected flag directly on the item in the backing list, restyles it through
 * setSelectedType, and then reports the position and item to the optional listener. setShow(true)
 * turns the labels into a read-only display by ignoring taps. setData swaps the backing list and
 * rebinds all rows.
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
import com.evvinex.youyouwork.javabean.JobEstimateLabel;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AdapterLabel extends RecyclerView.Adapter<AdapterLabel.MyViewHolder> {
    private Context context;

    private LayoutInflater inflater;
    /**
     * Checked when a tap happens rather than at bind time, so changing it takes effect immediately
     * without rebinding; while true, the selection can't change.
     */
    private boolean isShow = false;
    private OnListener.OnItemClickListener<JobEstimateLabel> onItemClickListener;
    private List<JobEstimateLabel> list;

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setOnItemClickListener(OnListener.OnItemClickListener<JobEstimateLabel> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the whole list reference and rebinds, so selection flags come from the new list's
     * items.
     */
    public void setData(List<JobEstimateLabel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public AdapterLabel(Context context, List<JobEstimateLabel> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.adapter_label, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        JobEstimateLabel data = list.get(position);
        holder.textView.setText(data.getEvaluate_content());
        // Styling follows the item's stored flag, so a recycled view shows this item's selection
        // rather than the previous one's.
        setSelectedType(holder.textView, data.isSelected());

        holder.textView.setOnClickListener(v -> {
            if (isShow) {
                return;
            }

            // Mutates the list entry itself, so the owner of the list sees the selection. The
            // entry is looked up at tap time using the position captured when the row was bound.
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
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Selected labels use star_color text on the yellow shape; unselected labels use gray02 text
     * on the black shape.
     */
    private void setSelectedType(TextView textView, boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(context.getResources().getColor(R.color.star_color));
            textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_label_type_yellow));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.text_color_gray02));
            textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_label_type_black));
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
