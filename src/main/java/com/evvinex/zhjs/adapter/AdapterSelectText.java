/*
 * Shows a list of area objects as single text rows in a RecyclerView and reports row taps through
 * the framework's AdapterView item-click callback. Each holder installs its own click handler when
 * it is created. That handler looks up the current listener and the row position at tap time.
 */
package com.evvinex.zhjs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.lxb.R;
import com.evvinex.model.AreaObj;

import java.util.List;

public class AdapterSelectText extends RecyclerView.Adapter<AdapterSelectText.MyViewHolder> {
    private List<AreaObj> list;
    private LayoutInflater inflater;
    /**
     * This is read when a row is tapped, not when it is bound, so it can be set or replaced after
     * the list is on screen.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public AdapterSelectText(Activity activity, List<AreaObj> list) {
        super();
        this.list = list;
        inflater = LayoutInflater.from(activity);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(inflater.inflate(R.layout.adapter_select_text, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        AreaObj obj = list.get(position);
        holder.textView.setText(obj.getArea_name());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.adapter_select_text_title_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener!=null){
                        // No AdapterView exists here, so parent is null and id is always 0. The
                        // position comes from getAdapterPosition() at tap time, which RecyclerView
                        // reports as NO_POSITION (-1) while the row's layout is pending.
                        onItemClickListener.onItemClick(null,itemView,getAdapterPosition(),0);
                    }
                }
            });
        }
    }

}
