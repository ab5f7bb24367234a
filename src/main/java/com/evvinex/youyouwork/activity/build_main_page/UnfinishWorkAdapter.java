/*
 * ListView adapter for unfinished work items, with one row per model. Rows are recycled through
 * the addview holder stored as the view tag, so lookups happen only when a row is first inflated.
 * Each bind sets the avatar, name, title and current step. It also rebinds the button so a click
 * reports the row position and that item's apply_id, as a string, to the callback. updateData
 * swaps in a new list and asks the list view to redraw.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;

public class UnfinishWorkAdapter extends BaseAdapter {

    ArrayList<UnfinishWorkModel> dataList = new ArrayList<>();

    private Activity activity;
    private LayoutInflater infl = null;
    private mInterFace.AdapterClickItem click_item;

    public UnfinishWorkAdapter(Activity activity, ArrayList<UnfinishWorkModel> dataList, mInterFace.AdapterClickItem click_item) {
        this.activity = activity;
        this.dataList = dataList;
        infl = LayoutInflater.from(activity);
        this.click_item = click_item;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it appear after
     * the next notify.
     */
    public void updateData(ArrayList<UnfinishWorkModel> dataList) {
        this.dataList = new ArrayList<>();
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position as an Integer, not the model; code that needs the model indexes
        // dataList directly.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        try {
            addview av;
            // A null view means no row is free to reuse, so inflate one and cache its child views
            // in a holder; otherwise reuse the holder from the tag.
            if (view == null) {
                av = new addview();
                view = infl.inflate(R.layout.item_unfinish_work, null);

                av.bg = view.findViewById(R.id.bg);
                av.user_avatar = view.findViewById(R.id.user_avatar);
                av.real_name = view.findViewById(R.id.real_name);
                av.title = view.findViewById(R.id.title);
                av.goto_dispose = view.findViewById(R.id.goto_dispose);
                av.now_state = view.findViewById(R.id.now_state);
                view.setTag(av);
            } else {
                av = (addview) view.getTag();
            }

            try {
                String name = dataList.get(position).name;
                String show_avatar = dataList.get(position).show_avatar;
                String now_state = dataList.get(position).state;
                String title = dataList.get(position).title;
                // The default avatar is set on every bind so a recycled row never keeps the
                // previous item's picture while a new image loads, or when the item has none.
                av.user_avatar.setImageBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.mipmap.default_worker_woman)).getBitmap());
                // Paths of one character or fewer keep the default. A path without an http scheme
                // is treated as relative and gets the server base prepared.
                if (show_avatar.length() > 1) {
                    if (!show_avatar.startsWith("http"))
                        show_avatar = "http://server.example" + show_avatar;
                    // The cache file name is the MD5 of the full URL, so rows with the same URL
                    // share one cached file.
                    ImageLoader.setRoundImageView(show_avatar, av.user_avatar, LTYApplication.savePathImg + DataDispose.getStringMD5(show_avatar), new SmartMemoryCache());
                }
                av.real_name.setText(name);
                av.title.setText(title);
                av.now_state.setText("当前步骤：" + now_state);
                // The listener is replaced on every bind so a recycled button reports its current
                // position, not the one it was first bound to.
                av.goto_dispose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        click_item.onclick(position, dataList.get(position).apply_id + "");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * View holder kept in the row's tag so recycled rows skip findViewById.
     */
    class addview {
        RelativeLayout bg;
        ImageView user_avatar;
        TextView real_name;
        TextView title;
        TextView now_state;
        Button goto_dispose;
    }
}
