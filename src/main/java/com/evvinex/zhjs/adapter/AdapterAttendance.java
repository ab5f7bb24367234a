/*
 * A RecyclerView adapter that lists PositionObj entries as numbered rows labelled circle or
 * rectangle, and reports taps to a single OnItemClickListener. Row taps and delete taps both pass
 * the row's adapter position. The list is held by reference, so changes to it need a notify call
 * before they show.
 */
package com.evvinex.zhjs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.lxb.R;
import com.evvinex.model.PositionObj;

import java.util.List;

public class AdapterAttendance extends RecyclerView.Adapter<AdapterAttendance.MyViewHolder> {

    private List<PositionObj> list;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public AdapterAttendance(Activity activity, List<PositionObj> list) {
        this.list = list;
        inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_attendance, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        PositionObj obj = list.get(position);
        // Rows are numbered from 1: position 0 of type 1 shows "1  圆形".
        int number = position + 1;
        // Type 1 is a circle; every other type value is shown as a rectangle.
        holder.textView.setText(1 == obj.getType() ? number + "  圆形" : number + "  矩形");
        // Delete is wired only if a listener was set before binding. Like a row click, it reads
        // the row's position at tap time.
        if (listener != null) {
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // The position is NO_POSITION when the holder is no longer bound to a row, for
                    // example right after its row was removed, and then the tap is ignored.
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onDelete(pos);
                    }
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

        MyViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.adapter_item_layout);
            textView = itemView.findViewById(R.id.adapter_attend_tv);
            btnDelete = itemView.findViewById(R.id.adapter_delete_btn);

            // Set once per holder rather than per bind; reading the position at tap time keeps it
            // correct after rows shift.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(getAdapterPosition());
                }
            });
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onDelete(int position);
    }

}
