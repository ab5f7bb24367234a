/*
 * Shows a list of PositionObj entries in a RecyclerView, one row per entry, each reading its
 * 1-based position followed by a shape label chosen from the entry's type. The adapter keeps the
 * list it is given and reads it on every bind and count, so changes to that list show only after
 * the caller notifies the adapter. Row taps and delete-button taps are passed to a single
 * OnItemClickListener as adapter positions.
 */
package com.evvinex.lxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.lxb.R;
import com.evvinex.model.PositionObj;

import java.util.List;

public class LXBAdapterAttendance extends RecyclerView.Adapter<LXBAdapterAttendance.MyViewHolder>{
    private LayoutInflater inflater;
    private List<PositionObj> list;
    private LXBAdapterAttendance.OnItemClickListener listener;

    /**
     * Set the listener before rows are bound, because onBindViewHolder wires the delete button
     * only when a listener exists, while row taps look the listener up at tap time.
     */
    public void setListener(LXBAdapterAttendance.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onClick(int position);
        void onDelete(int position);
    }

    public LXBAdapterAttendance(Activity context, List<PositionObj> list){
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public LXBAdapterAttendance.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new LXBAdapterAttendance.MyViewHolder(inflater.inflate(R.layout.adapter_attendance, parent, false));
    }

    @Override
    public void onBindViewHolder(LXBAdapterAttendance.MyViewHolder holder, int i) {
        PositionObj obj=list.get(i);
        int index=i+1;
        // Type 1 gets the first label and any other type gets the second, so the entry at index 0
        // shows as "1" followed by two spaces and its label.
        holder.textView.setText(1==obj.getType()?index+"  圆形":index+"  矩形");
        if(listener!=null){
            holder.btnDelete.setOnClickListener(v->{
                int pos=holder.getAdapterPosition();
                if(pos!=RecyclerView.NO_POSITION){
                    listener.onDelete(pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView textView;
        private Button btnDelete;

        MyViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.adapter_item_layout);
            textView=view.findViewById(R.id.adapter_attend_tv);
            btnDelete=view.findViewById(R.id.adapter_delete_btn);
            layout.setOnClickListener(v -> {
                if(listener!=null){
                    listener.onClick(getAdapterPosition());
                }
            });
        }
    }
}
