/*
 * Binds a list of JSON records, one per job posting, to the rows of a list view. Each row shows
 * the job title, a text about how many workers match, a check button and up to ten worker avatars.
 * The constructor or updateData supplies the list, and getView reads each record's "work_info"
 * object and "worker_info" array through a row holder kept in the view tag. Button taps go back
 * through the AdapterClickItem callback with the row position and job id. Each avatar either loads
 * from a URL through ImageLoader, with a disk path built from the URL's MD5, or falls back to a
 * default picture chosen by gender.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The row count follows dataList. Each record is expected to hold a "work_info" object and a
 * "worker_info" array; a record lacking them stops getView partway through its try block.
 */
public class RecommentWorkerListAdapter extends BaseAdapter {
    /**
     * Backing records. The constructor and updateData replace this by reference, so the adapter
     * reads the caller's own list and later getView calls see changes made to it.
     */
    private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
    /**
     * Built once from the activity and reused to inflate every new row.
     */
    private LayoutInflater inflater = null;
    /**
     * Supplies the resources for the default avatars and the context for the labels built in
     * addWorkType.
     */
    private Activity activity;
    /**
     * Receives the row position and job id when a row's check button is tapped.
     */
    private mInterFace.AdapterClickItem click_item;

    /**
     * Stores the caller's list and callback without copying them, and takes the inflater from the
     * same activity so rows are inflated with that activity's context.
     */
    public RecommentWorkerListAdapter(Activity activity,
            ArrayList<JSONObject> datalist,
            mInterFace.AdapterClickItem click_item) {
        this.activity = activity;
        this.dataList = datalist;
        this.inflater = LayoutInflater.from(activity);
        this.click_item = click_item;
    }

    /**
     * Swaps in a new record list and asks the list view to rebind. The argument becomes the
     * adapter's list as is, so passing null makes the next getCount throw a NullPointerException.
     */
    public void updateData(ArrayList<JSONObject> datalist) {
        dataList = new ArrayList<JSONObject>();
        dataList = datalist;
        // Makes the list view call getCount and getView again, so rows now read the new records.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row per record; an empty list gives an empty list view.
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the record, so a caller needing the JSON must
        // index dataList with this value.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they shift whenever records are inserted or removed before a
        // row.
        return i;
    }

    /**
     * Fills one row for dataList[position]. A new row is inflated and its children cached in an
     * addview holder, while a recycled row gets its holder back from the tag. All avatar slots are
     * then hidden, the texts and click listener are set, and one slot is shown per worker, up to
     * ten.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Holder of the row's child views, taken from the tag on reuse or created below.
        addview addview;
        try {

            // A null view means the list has no recycled row to offer, so only this branch
            // inflates and runs the findViewById lookups.
            if (view == null) {
                addview = new addview();

                // Inflated with a null root, so the layout params on the XML root are not resolved
                // against the list at this point.
                view = inflater.inflate(R.layout.item_recomment_worker_list,
                        null);

                addview.work_title = (TextView) view
                        .findViewById(R.id.work_title);
                addview.match_count = (TextView) view
                        .findViewById(R.id.match_count);
                addview.btn_check = (Button) view.findViewById(R.id.btn_check);

                addview.user_avatar_lay1 = (RelativeLayout) view
                        .findViewById(R.id.user_avatar_lay1);

                addview.user_avatar_lay2 = (RelativeLayout) view
                        .findViewById(R.id.user_avatar_lay2);
                addview.user_avatar_lay3 = (RelativeLayout) view
                        .findViewById(R.id.user_avatar_lay3);
                addview.user_avatar_lay4 = (RelativeLayout) view
                        .findViewById(R.id.user_avatar_lay4);
                addview.user_avatar_lay5 = (RelativeLayout) view
                        .findViewById(R.id.user_avatar_lay5);
                addview.user_avatar_lay6 = (RelativeLayout) view
                        .findViewById(R.id.user_avatar_lay6);
                addview.user_avatar_lay7 = (RelativeLayout) view
                        .findViewById(R.id.user_avatar_lay7);
                addview.user_avatar_lay8 = (RelativeLayout) view
                        .findViewById(R.id.user_avatar_lay8);
                addview.user_avatar_lay9 = (RelativeLayout) view
                        .findViewById(R.id.user_avatar_lay9);
                addview.user_avatar_lay10 = (RelativeLayout) view
                        .findViewById(R.id.user_avatar_lay10);
                addview.user_avatar_lay = (LinearLayout) view
                        .findViewById(R.id.user_avatar_lay);
                addview.user_avatar1 = (ImageView) view
                        .findViewById(R.id.user_avatar1);
                addview.user_avatar2 = (ImageView) view
                        .findViewById(R.id.user_avatar2);
                addview.user_avatar3 = (ImageView) view
                        .findViewById(R.id.user_avatar3);
                addview.user_avatar4 = (ImageView) view
                        .findViewById(R.id.user_avatar4);
                addview.user_avatar5 = (ImageView) view
                        .findViewById(R.id.user_avatar5);
                addview.user_avatar6 = (ImageView) view
                        .findViewById(R.id.user_avatar6);
                addview.user_avatar7 = (ImageView) view
                        .findViewById(R.id.user_avatar7);
                addview.user_avatar8 = (ImageView) view
                        .findViewById(R.id.user_avatar8);
                addview.user_avatar9 = (ImageView) view
                        .findViewById(R.id.user_avatar9);
                addview.user_avatar10 = (ImageView) view
                        .findViewById(R.id.user_avatar10);

                // Storing the holder in the tag lets later calls with this recycled view skip
                // every findViewById lookup.
                view.setTag(addview);
            } else {
                // The tag is an addview here because the branch above sets one on each row it
                // inflates.
                addview = (RecommentWorkerListAdapter.addview) view.getTag();
            }
            // Hide the strip and all ten slots first, because a recycled row still shows its
            // previous record's avatars and the loop below only turns slots on. For example, a row
            // that showed 7 workers, reused for a record with 2, ends with only slots 1 and 2
            // visible.
            addview.user_avatar_lay.setVisibility(View.GONE);
            addview.user_avatar_lay1.setVisibility(View.GONE);
            addview.user_avatar_lay2.setVisibility(View.GONE);
            addview.user_avatar_lay3.setVisibility(View.GONE);
            addview.user_avatar_lay4.setVisibility(View.GONE);
            addview.user_avatar_lay5.setVisibility(View.GONE);
            addview.user_avatar_lay6.setVisibility(View.GONE);
            addview.user_avatar_lay7.setVisibility(View.GONE);
            addview.user_avatar_lay8.setVisibility(View.GONE);
            addview.user_avatar_lay9.setVisibility(View.GONE);
            addview.user_avatar_lay10.setVisibility(View.GONE);

            // optJSONObject gives null when "work_info" is missing, so optString then throws and
            // the catch below leaves the row as far as it got.
            final String title = dataList.get(position)
                    .optJSONObject("work_info").optString("title");

            // Text for a non-empty worker array. More than 9 workers gives a fixed text saying
            // many people fit the job; otherwise the count is followed by a suffix, e.g. 4 workers
            // gives "4人适合此工作".
            final String CountText = dataList.get(position)
                    .optJSONArray("worker_info").length() > 9 ? "有多人适合此工作"
                    : dataList.get(position).optJSONArray("worker_info")
                            .length()
                            + "人适合此工作";
            // An empty array overrides CountText with the not-found message. So 0 workers gives
            // the not-found text, 1 to 9 give the count text, and 10 or more give the fixed
            // many-people text.
            final String MatchCount = dataList.get(position)
                    .optJSONArray("worker_info").length() == 0 ? "暂时没有查询到适合的人才！"
                    : CountText;
            // optInt yields 0 when "id" is missing or not numeric, and the callback then receives
            // "0".
            final int workId = dataList.get(position)
                    .optJSONObject("work_info").optInt("id");

            addview.work_title.setText(title + "");
            addview.match_count.setText(MatchCount + "");

            // A new listener is attached on every bind, so a recycled row reports the position and
            // id of its current record, not those of the record it was inflated for.
            addview.btn_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position and workId are final locals captured per bind; the id reaches the
                    // callback as a decimal string.
                    click_item.onclick(position, workId + "");
                }
            });

            // 显示头像
            for (int i = 0; i < dataList.get(position)
                    .optJSONArray("worker_info").length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, and the
                // outer catch then stops avatar setup for the rest of the row. Cases exist only
                // for indices 0 to 9, so from the eleventh worker on the loop shows nothing.
                JSONObject worker_item = dataList.get(position)
                        .optJSONArray("worker_info").getJSONObject(i);

                // Worker index i maps to slot i+1. Each case shows that slot's container, then
                // either loads the remote avatar or sets a default picture into that slot's
                // ImageView.
                switch (i) {
                case 0:
                    // Only the first worker turns on the outer strip, so a record with no workers
                    // keeps the whole strip hidden after the reset above.
                    addview.user_avatar_lay.setVisibility(View.VISIBLE);
                    addview.user_avatar_lay1.setVisibility(View.VISIBLE);
                    // An "avatra" value of five characters or fewer, including a missing key,
                    // counts as no picture and leads to the default image.
                    if (worker_item.optString("avatra").length() > 5) {
                        String imgurl = worker_item.optString("avatra");
                        // A value not starting with "http" is treated as a server path and gets
                        // the fixed base prefix; a value that already starts with "http" is used
                        // unchanged.
                        if (!imgurl.startsWith("http")) {
                            imgurl = "http://app-server.example" + imgurl;
                        }
                        // The cache file is named by the MD5 of the full URL under the app's image
                        // directory, so the same URL maps to the same file in every row. A new
                        // SmartMemoryCache is passed on each call.
                        ImageLoader.setRoundImageView(imgurl,
                                addview.user_avatar1, LTYApplication.savePathImg
                                        + DataDispose.getStringMD5(imgurl),
                                new SmartMemoryCache());
                    } else {
                        // optInt gives 0 when "gender" is absent, so a worker without a gender
                        // gets the gender-0 picture; any other value gets the other default.
                        if (worker_item.optInt("gender") == 0) {
                            // The mipmap drawable is cast to BitmapDrawable to take its bitmap,
                            // which requires the resource to be a bitmap image.
                            addview.user_avatar1
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_man)).getBitmap());
                        } else {
                            addview.user_avatar1
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_woman))
                                            .getBitmap());
                        }
                    }
                    // Each case ends here, so one worker fills exactly one slot.
                    break;
                case 1:
                    // Slots 2 to 10 follow the same pattern as case 0 but leave the outer strip
                    // alone, since case 0 has already shown it for this row.
                    addview.user_avatar_lay2.setVisibility(View.VISIBLE);
                    if (worker_item.optString("avatra").length() > 5) {
                        String imgurl = worker_item.optString("avatra");
                        if (!imgurl.startsWith("http")) {
                            imgurl = "http://app-server.example" + imgurl;
                        }
                        // Same loading path as slot 1, but drawn into the second ImageView, so
                        // each worker's picture lands in its own slot.
                        ImageLoader.setRoundImageView(imgurl,
                                addview.user_avatar2, LTYApplication.savePathImg
                                        + DataDispose.getStringMD5(imgurl),
                                new SmartMemoryCache());
                    } else {
                        // Same gender rule as slot 1: 0 or missing picks the first default,
                        // anything else the second.
                        if (worker_item.optInt("gender") == 0) {
                            addview.user_avatar2
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_man)).getBitmap());
                        } else {
                        	addview.user_avatar2
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_woman))
                                            .getBitmap());
                        }
                    }
                    break;
                case 2:
                    // Third worker; reached only when the array holds at least three entries,
                    // since the loop bound is the array length.
                    addview.user_avatar_lay3.setVisibility(View.VISIBLE);
                    if (worker_item.optString("avatra").length() > 5) {
                        String imgurl = worker_item.optString("avatra");
                        if (!imgurl.startsWith("http")) {
                            imgurl = "http://app-server.example" + imgurl;
                        }
                        // The file path is rebuilt from this worker's own URL, so workers sharing
                        // a URL also share one cached file.
                        ImageLoader.setRoundImageView(imgurl,
                                addview.user_avatar3, LTYApplication.savePathImg
                                        + DataDispose.getStringMD5(imgurl),
                                new SmartMemoryCache());
                    } else {
                        if (worker_item.optInt("gender") == 0) {
                        	addview.user_avatar3
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_man)).getBitmap());
                        } else {
                        	addview.user_avatar3
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_woman))
                                            .getBitmap());
                        }
                    }
                    break;
                case 3:
                    // Fourth worker, into slot 4.
                    addview.user_avatar_lay4.setVisibility(View.VISIBLE);
                    if (worker_item.optString("avatra").length() > 5) {
                        String imgurl = worker_item.optString("avatra");
                        if (!imgurl.startsWith("http")) {
                            imgurl = "http://app-server.example" + imgurl;
                        }
                        ImageLoader.setRoundImageView(imgurl,
                                addview.user_avatar4, LTYApplication.savePathImg
                                        + DataDispose.getStringMD5(imgurl),
                                new SmartMemoryCache());
                    } else {
                        if (worker_item.optInt("gender") == 0) {
                        	addview.user_avatar4
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_man)).getBitmap());
                        } else {
                        	addview.user_avatar4
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_woman))
                                            .getBitmap());
                        }
                    }
                    break;
                case 4:
                    // Fifth worker, into slot 5.
                    addview.user_avatar_lay5.setVisibility(View.VISIBLE);
                    if (worker_item.optString("avatra").length() > 5) {
                        String imgurl = worker_item.optString("avatra");
                        if (!imgurl.startsWith("http")) {
                            imgurl = "http://app-server.example" + imgurl;
                        }
                        ImageLoader.setRoundImageView(imgurl,
                                addview.user_avatar5, LTYApplication.savePathImg
                                        + DataDispose.getStringMD5(imgurl),
                                new SmartMemoryCache());
                    } else {
                        if (worker_item.optInt("gender") == 0) {
                        	addview.user_avatar5
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_man)).getBitmap());
                        } else {
                        	addview.user_avatar5
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_woman))
                                            .getBitmap());
                        }
                    }
                    break;
                case 5:
                    // Sixth worker, into slot 6.
                    addview.user_avatar_lay6.setVisibility(View.VISIBLE);
                    if (worker_item.optString("avatra").length() > 5) {
                        String imgurl = worker_item.optString("avatra");
                        if (!imgurl.startsWith("http")) {
                            imgurl = "http://app-server.example" + imgurl;
                        }
                        ImageLoader.setRoundImageView(imgurl,
                                addview.user_avatar6, LTYApplication.savePathImg
                                        + DataDispose.getStringMD5(imgurl),
                                new SmartMemoryCache());
                    } else {
                        if (worker_item.optInt("gender") == 0) {
                        	addview.user_avatar6
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_man)).getBitmap());
                        } else {
                        	addview.user_avatar6
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_woman))
                                            .getBitmap());
                        }
                    }
                    break;
                case 6:
                    // Seventh worker, into slot 7.
                    addview.user_avatar_lay7.setVisibility(View.VISIBLE);
                    if (worker_item.optString("avatra").length() > 5) {
                        String imgurl = worker_item.optString("avatra");
                        if (!imgurl.startsWith("http")) {
                            imgurl = "http://app-server.example" + imgurl;
                        }
                        ImageLoader.setRoundImageView(imgurl,
                                addview.user_avatar7, LTYApplication.savePathImg
                                        + DataDispose.getStringMD5(imgurl),
                                new SmartMemoryCache());
                    } else {
                        if (worker_item.optInt("gender") == 0) {
                        	addview.user_avatar7
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_man)).getBitmap());
                        } else {
                        	addview.user_avatar7
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_woman))
                                            .getBitmap());
                        }
                    }
                    break;
                case 7:
                    // Eighth worker, into slot 8.
                    addview.user_avatar_lay8.setVisibility(View.VISIBLE);
                    if (worker_item.optString("avatra").length() > 5) {
                        String imgurl = worker_item.optString("avatra");
                        if (!imgurl.startsWith("http")) {
                            imgurl = "http://app-server.example" + imgurl;
                        }
                        ImageLoader.setRoundImageView(imgurl,
                                addview.user_avatar8, LTYApplication.savePathImg
                                        + DataDispose.getStringMD5(imgurl),
                                new SmartMemoryCache());
                    } else {
                        if (worker_item.optInt("gender") == 0) {
                        	addview.user_avatar8
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_man)).getBitmap());
                        } else {
                        	addview.user_avatar8
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_woman))
                                            .getBitmap());
                        }
                    }
                    break;
                case 8:
                    // Ninth worker, into slot 9; a record with exactly 9 workers still gets the
                    // count text, not the many-people text.
                    addview.user_avatar_lay9.setVisibility(View.VISIBLE);
                    if (worker_item.optString("avatra").length() > 5) {
                        String imgurl = worker_item.optString("avatra");
                        if (!imgurl.startsWith("http")) {
                            imgurl = "http://app-server.example" + imgurl;
                        }
                        ImageLoader.setRoundImageView(imgurl,
                                addview.user_avatar9, LTYApplication.savePathImg
                                        + DataDispose.getStringMD5(imgurl),
                                new SmartMemoryCache());
                    } else {
                        if (worker_item.optInt("gender") == 0) {
                        	addview.user_avatar9
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_man)).getBitmap());
                        } else {
                        	addview.user_avatar9
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_woman))
                                            .getBitmap());
                        }
                    }
                    break;
                case 9:
                    // Index 9 is the tenth worker and the last slot the row has. The count text
                    // switches to the fixed many-people text from this worker on.
                    addview.user_avatar_lay10.setVisibility(View.VISIBLE);
                    if (worker_item.optString("avatra").length() > 5) {
                        String imgurl = worker_item.optString("avatra");
                        if (!imgurl.startsWith("http")) {
                            imgurl = "http://app-server.example" + imgurl;
                        }
                        ImageLoader.setRoundImageView(imgurl,
                                addview.user_avatar10,
                                LTYApplication.savePathImg
                                        + DataDispose.getStringMD5(imgurl),
                                new SmartMemoryCache());
                    } else {
                        if (worker_item.optInt("gender") == 0) {
                        	addview.user_avatar10
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_man)).getBitmap());
                        } else {
                        	addview.user_avatar10
                                    .setImageBitmap(((BitmapDrawable) activity
                                            .getResources().getDrawable(
                                                    R.mipmap.default_worker_woman))
                                            .getBitmap());
                        }
                    }
                    break;
                }
            }

        } catch (Exception e) {
            // Any exception while binding, such as a missing "work_info" or "worker_info", is only
            // logged. The row keeps whatever was set before the failure.
            e.printStackTrace();
        }
        // Returns the row bound above, or the recycled one, so the list can place it.
        return view;
    }

    /**
     * Builds a label for a work type from the YoyoDictDispose name plus the years with a "年"
     * suffix, or just the name when workytime is "0". For example, workytime "3" shows the name
     * followed by "3年". workytime must not be null, because equals is called on it.
     */
    private TextView addWorkType(String worktype, String workytime) {
        TextView textView = new TextView(activity);
        textView.setText(YoyoDictDispose.getWorktypeName(worktype)
                + (workytime.equals("0") ? "" : (workytime + "年")));
        // Fixed text and background colors; setTextSize with a bare number uses scaled pixels, so
        // 10 is 10 sp.
        textView.setTextColor(Color.parseColor("#3985ff"));
        textView.setTextSize(10);
        textView.setBackgroundColor(Color.parseColor("#d4e8ff"));
        // 6 dp left and right and 4 dp top and bottom, converted to pixels for the device density
        // by dip2px.
        textView.setPadding(DeviceInfoHelp.dip2px(activity, 6),
                DeviceInfoHelp.dip2px(activity, 4),
                DeviceInfoHelp.dip2px(activity, 6),
                DeviceInfoHelp.dip2px(activity, 4));

        // Wrap-content params typed for a LinearLayout parent. The 6 dp right margin separates
        // this label from whatever follows it there.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * View holder for one row. getView fills it once when the row is inflated and reads it back
     * from the view tag when the row is reused.
     */
    class addview {
        /**
         * Title and match-count texts, rewritten on every bind.
         */
        TextView match_count, work_title;
        /**
         * Its click listener is replaced on every bind.
         */
        Button btn_check;
        /**
         * Containers for the ten avatar slots, in worker order. Slot n holds user_avatarn and is
         * shown only when worker n-1 exists.
         */
        RelativeLayout user_avatar_lay1, user_avatar_lay2, user_avatar_lay3,
                user_avatar_lay4, user_avatar_lay5, user_avatar_lay6,
                user_avatar_lay7, user_avatar_lay8, user_avatar_lay9,
                user_avatar_lay10;
        /**
         * Image views that receive either the loaded avatar or a default picture.
         */
        ImageView user_avatar1, user_avatar2, user_avatar3, user_avatar4,
                user_avatar5, user_avatar6, user_avatar7, user_avatar8,
                user_avatar9, user_avatar10;
        /**
         * Outer strip holding all the slots; shown only when the record has at least one worker.
         */
        LinearLayout user_avatar_lay;
    }
}
