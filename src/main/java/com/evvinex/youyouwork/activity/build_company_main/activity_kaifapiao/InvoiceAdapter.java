/*
 * Backs a ListView of invoice rows built from InvoiceModel entries and tracks which row positions
 * are chosen. The chosen set is a list of row indexes kept in chooseList. getView paints each
 * row's checkmark from that list, and a tap on the row background edits it before calling back
 * through click_item. In multi-select mode, switched by setChooseMore, taps toggle rows in and
 * out; otherwise a tap replaces the choice with that one row. Callers read the result with
 * getChoose.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_kaifapiao;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

public class InvoiceAdapter extends BaseAdapter {

    /**
     * The constructor and updateData store the given list itself rather than a copy, so the
     * caller's later changes show up on the next redraw.
     */
    ArrayList<InvoiceModel> dataList = new ArrayList<>();
    /**
     * Holds positions, which are indexes into dataList, in the order they were tapped, not sorted.
     */
    ArrayList<Integer> chooseList = new ArrayList<>();


    private LayoutInflater infl = null;
    private Activity activity;

    private mInterFace.AdapterClickItem click_item;

    /**
     * When true, each row shows its check icon and taps toggle several rows. When false, a tap
     * picks one row only.
     */
    private boolean chooseMore = false;

    public InvoiceAdapter(Activity activity, ArrayList<InvoiceModel> dataList, mInterFace.AdapterClickItem click_item) {
        this.activity = activity;
        this.dataList = dataList;
        this.infl = LayoutInflater.from(activity);
        this.click_item = click_item;
    }

    public void setChooseList(ArrayList<Integer> chooseList) {
        this.chooseList = chooseList;
        notifyDataSetChanged();
    }

    /**
     * Works as a toggle. If the number of chosen positions equals the row count, the selection is
     * cleared; otherwise every index from 0 to size-1 is chosen. For example, with 5 rows and 2
     * chosen, the list becomes [0,1,2,3,4], and calling it again empties the list.
     */
    public void setChooseAll() {
        if (chooseList.size() == dataList.size()) {
            chooseList = new ArrayList<>();
        } else {
            chooseList = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                chooseList.add(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike the other setters, this does not call notifyDataSetChanged, so visible checkmarks
     * stay until the next redraw.
     */
    public void clearChoose() {
        chooseList = new ArrayList<>();
    }

    /**
     * Returns the live list, so a caller that edits it changes the adapter's selection.
     */
    public ArrayList<Integer> getChoose() {
        return chooseList;
    }

    public void setChooseMore(boolean chooseMore) {
        this.chooseMore = chooseMore;
        notifyDataSetChanged();
    }

    /**
     * Only the rows are swapped. Chosen positions are kept and now point at the same indexes in
     * the new data.
     */
    public void updateData(ArrayList<InvoiceModel> dataList) {
        this.dataList = new ArrayList<>();
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // A recycled row keeps its child views in its tag, so findViewById runs only when a row is
        // first inflated.
        addview holder = null;
        try {
            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.item_invoice_view, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.order_no = (TextView) convertView.findViewById(R.id.order_no);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.vip_tag = (ImageView) convertView.findViewById(R.id.vip_tag);
                holder.check_btn = (ImageView) convertView.findViewById(R.id.check_btn);
                holder.bg = (LinearLayout) convertView.findViewById(R.id.bg);
                convertView.setTag(holder);
            } else {
                holder = (addview) convertView.getTag();
            } // 设置资源
            try {
                holder.title.setText("" + dataList.get(position).title);
                holder.money.setText(dataList.get(position).pay + "元");

                holder.order_no.setText("" + dataList.get(position).order_no);

                // A date longer than ten characters is cut to its first ten; shorter values are
                // shown whole.
                String last_login_str = dataList.get(position).date;
                if (last_login_str.length() > 10) {
                    last_login_str = last_login_str.substring(0, 10);
                }

                holder.date.setText("" + last_login_str);
                // Visibility is reset on every bind, because a recycled view may still carry
                // another row's state.
                holder.check_btn.setVisibility(View.GONE);
                if (chooseMore) {
                    holder.check_btn.setVisibility(View.VISIBLE);
                }

                // Picks the tag image by numeric type, and types 7 and 11 share one image. A type
                // outside 2 to 11 leaves whatever image the recycled view last had.
                switch (dataList.get(position).type) {
                    case 2:
                        holder.vip_tag.setBackgroundResource(R.mipmap.buy_vip_copper_tag);
                        break;
                    case 3:
                        holder.vip_tag.setBackgroundResource(R.mipmap.buy_vip_silver_tag);
                        break;
                    case 4:
                        holder.vip_tag.setBackgroundResource(R.mipmap.buy_vip_gold_tag);
                        break;
                    case 5:
                        holder.vip_tag.setBackgroundResource(R.mipmap.premisssion_browse_history);
                        break;
                    case 6:
                        holder.vip_tag.setBackgroundResource(R.mipmap.premisssion_check_worker);
                        break;
                    case 7:
                        holder.vip_tag.setBackgroundResource(R.mipmap.premisssion_contact_minute);
                        break;
                    case 8:
                        holder.vip_tag.setBackgroundResource(R.mipmap.push_ing_img);
                        break;
                    case 9:
                        holder.vip_tag.setBackgroundResource(R.mipmap.set_top_img_title);
                        break;
                    case 10:
                        holder.vip_tag.setBackgroundResource(R.mipmap.broadcast_img);
                        break;
                    case 11:
                        holder.vip_tag.setBackgroundResource(R.mipmap.premisssion_contact_minute);
                        break;
                }
                // Starts from the unchecked image and switches to the pressed image if this
                // position appears anywhere in chooseList.
                holder.check_btn.setBackgroundResource(R.mipmap.choose_check_normal);
                for (int i = 0; i < chooseList.size(); i++) {
                    if (chooseList.get(i) == position) {
                        holder.check_btn.setBackgroundResource(R.mipmap.choose_check_press);
                    }
                }
                holder.bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In multi-select mode, a tap on a chosen row removes it by its index i,
                        // not by value, and returns early, so click_item is not called for a
                        // deselection. A tap on an unchosen row appends it. For example, with
                        // [3,7], tapping row 7 gives [3], and tapping row 1 then gives [3,1] and
                        // calls back with 1.
                        if (chooseMore) {
                            for (int i = 0; i < chooseList.size(); i++) {
                                if (chooseList.get(i) == position) {
                                    chooseList.remove(i);
                                    notifyDataSetChanged();
                                    return;
                                }
                            }
                            chooseList.add(position);
                        }else{
                            // In single-select mode, a fresh list holds only the tapped row, so
                            // the previous choice is dropped.
                            chooseList = new ArrayList<>();
                            chooseList.add(position);
                        }
                        // The second argument is always empty here, so receivers get only the
                        // position.
                        click_item.onclick(position, "");
                        notifyDataSetChanged();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class addview {

        TextView title;
        TextView money;
        TextView order_no;
        TextView date;
        ImageView vip_tag;
        ImageView check_btn;
        LinearLayout bg;
    }

}
