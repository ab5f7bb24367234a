/*
 * A ListView adapter for project rows, each a map read by the keys "project_name" and
 * "long_attend". It shows whether remote clock-in is enabled and highlights the one row whose
 * index equals choose. setChooseItem moves the highlight by asking the list to redraw. A tap on a
 * row's background calls ClickItem with the row index and view. Row views are reused, with their
 * child views cached in a holder stored as the view's tag.
 */
package com.evvinex.zhjs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;

import java.util.List;
import java.util.Map;

public class AdapterCompany extends BaseAdapter {
    private Context context;

    /**
     * -1 matches no row, because positions start at 0, so nothing is highlighted at first.
     */
    private int choose = -1;

    private List<Map<String, String>> list;
    private ClickItem click;

    public AdapterCompany(Context context, List<Map<String, String>> list, ClickItem item) {
        this.context = context;
        this.list = list;
        this.click = item;
    }

    public void setChooseItem(int choose) {
        this.choose = choose;
        // Makes the ListView call getView again for visible rows, so the old highlight is cleared
        // and the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it is not stable if the list changes.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            MyViewHolder holder;
            // A null convertView means a fresh row: it is inflated and its children are cached.
            // Otherwise the cached holder is taken from the tag.
            if (view == null) {
                holder = new MyViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.adapter_settings, null);
                holder.bgbgbg = view.findViewById(R.id.bgbgbg);
                holder.name = view.findViewById(R.id.project_name);
                holder.tv111 = view.findViewById(R.id.tv111);
                holder.tv222 = view.findViewById(R.id.tv222);
                holder.img = view.findViewById(R.id.img);
                view.setTag(holder);
            } else {
                holder = (MyViewHolder) view.getTag();
            }
            try {
                String nj = list.get(i).get("project_name");
                String is_remote = list.get(i).get("long_attend");
                // Only the exact string "1" counts as enabled; null, "0" or any other value counts
                // as disabled.
                boolean isRemote = "1".equals(is_remote);

                // Every colour, text and visibility is reset to the unselected look first, because
                // a reused view may still carry the highlight from another row.
                holder.name.setText(nj);
                holder.name.setTextColor(Color.parseColor("#818181"));
                holder.tv111.setTextColor(Color.parseColor("#818181"));
                holder.tv111.setText("请选择项目");
                holder.tv222.setTextColor(Color.parseColor("#818181"));
                if (isRemote) {
                    holder.tv222.setText("已开启远程打卡");
                    holder.tv222.setTextColor(Color.parseColor("#f3833f"));
                } else {
                    holder.tv222.setText("未开启远程打卡");
                    holder.tv222.setTextColor(Color.parseColor("#ababab"));
                }
                holder.img.setVisibility(View.INVISIBLE);
                // The selected row turns name and texts blue and shows the check image. The remote
                // text keeps its wording and only its colour changes.
                if (choose == i) {
                    holder.img.setVisibility(View.VISIBLE);
                    holder.name.setTextColor(Color.parseColor("#3fa0f3"));
                    holder.tv111.setTextColor(Color.parseColor("#3fa0f3"));
                    holder.tv111.setText("已选择");
                    holder.tv222.setTextColor(Color.parseColor("#3fa0f3"));
                    if (isRemote) {
                        holder.tv222.setText("已开启远程打卡");
                    } else {
                        holder.tv222.setText("未开启远程打卡");
                    }
                }
                // Reassigned on each call so the captured index matches the row this view now
                // shows.
                holder.bgbgbg.setOnClickListener((View v) -> {
                    click.click(i, v);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If binding throws, the trace is printed and the possibly half-filled view is still
        // returned.
        return view;
    }

    class MyViewHolder {
        LinearLayout bgbgbg;
        TextView name, tv111, tv222;
        ImageView img;
    }

    public interface ClickItem {
        void click(int i, View view);
    }
}
