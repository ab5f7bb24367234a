/*
 * A RecyclerView adapter listing candidate UserInfo entries with photo, name and sex, group, ID
 * card and similarity percentage. Each row's clock button passes the row position and the UserInfo
 * at that position to the listener set through setListener. The list is held by reference, not
 * copied.
 */
package com.evvinex.zhjs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.model.UserInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class AdapterFaceListClock extends RecyclerView.Adapter<AdapterFaceListClock.MyViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    private List<UserInfo> list;

    private RequestOptions requestOptions;

    public AdapterFaceListClock(Activity activity, List<UserInfo> list) {
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);

        // The avatar may come from the memory cache, shows a placeholder while loading, and is
        // drawn with rounded corners of radius 20.
        requestOptions = new RequestOptions().skipMemoryCache(false).placeholder(activity.getResources()
                .getDrawable(R.mipmap.icon_model)).transform(new RoundedCorners(20));
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_face_list_clock, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        UserInfo info = list.get(position);

        // With no face bytes the image is cleared, so a recycled row does not keep another
        // person's photo.
        if (info.getFace_file_bytes() != null) {
            Glide.with(activity).applyDefaultRequestOptions(requestOptions).load(info.getFace_file_bytes()).into(holder.imgView);
        } else {
            holder.imgView.setImageBitmap(null);
        }

        // Sex "0" shows 男; any other value, including null, shows 女.
        holder.tvName.setText(info.getReal_name() + "    " + ("0".equals(info.getSex()) ? "男" : "女"));
        // An empty group or ID card is shown as "---".
        holder.tvGroupName.setText(Utils.isNotEmpty(info.getGroup_name()) ? info.getGroup_name() : "---");
        holder.tvIdCard.setText(Utils.isNotEmpty(info.getId_card()) ? info.getId_card() : "---");
        // Two decimals of a percent: 0.91236 becomes 9123.6, rounds to 9124, then shows 91.24%.
        float similar = Math.round(info.getSimilarDegree() * 10000.0F) / 100.0F;  //百分比
        holder.tvSimilar.setText("相似度：" + similar + "%");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgView;
        private TextView tvName, tvGroupName, tvIdCard, tvSimilar;

        MyViewHolder(View itemView) {
            super(itemView);
            imgView = itemView.findViewById(R.id.cl_icon);
            tvName = itemView.findViewById(R.id.cl_name);
            tvGroupName = itemView.findViewById(R.id.cl_groupName);
            tvIdCard = itemView.findViewById(R.id.cl_idCard);
            tvSimilar = itemView.findViewById(R.id.cl_similar);

            // Set once per holder; the position and the item are both read at tap time, so they
            // match the row currently shown.
            TextView tv = itemView.findViewById(R.id.cl_btnClock);
            tv.setOnClickListener((View v) -> {
                listener.onClick(getAdapterPosition(), list.get(getAdapterPosition()));
            });
        }
    }

    public interface OnItemClickListener {
        void onClick(int position, UserInfo info);
    }
}
