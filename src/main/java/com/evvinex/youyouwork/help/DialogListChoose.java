/*
 * Shows a list of strings in a title-less dialog and reports the tapped row's position to a
 * DialogChoose callback. The list given to the constructor backs the inner adapter, which inflates
 * one row layout per item and reuses rows through a holder kept in each view's tag. The dialog
 * stays open after a tap, so closing it is left to the caller.
 */
package com.evvinex.youyouwork.help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.lxb.R;

import java.util.ArrayList;

public class DialogListChoose extends Dialog {

    private DialogChoose dialog_inter;
    private Context context;
    private ArrayList<String> listdate;

    private ListView dialog_choose_listview;

    public interface DialogChoose {
        /**
         * number is the zero-based row position, matching the index in the list passed to the
         * constructor.
         */
        void Click(int number);
    }


    public DialogListChoose(Context context, ArrayList<String> listdate,DialogChoose dialogChoose) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
        this.dialog_inter = dialogChoose;
        this.listdate = new ArrayList<>();
        // The field refers to the caller's own list and replaces the empty one from the line
        // above, so the row count follows that list's current size.
        this.listdate = listdate;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_list_choose);
        findID();
    }




    public void findID(){
        dialog_choose_listview = (ListView) findViewById(R.id.dialog_choose_listview);
        // The adapter is created only once the dialog's layout has been set in onCreate.
        adapter = new chooseAdapter();
        dialog_choose_listview.setAdapter(adapter);
        dialog_choose_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                dialog_inter.Click(position);
            }
        });
    }



    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCancelable(cancel);
        super.setCanceledOnTouchOutside(cancel);
    }


    chooseAdapter adapter;

    private class chooseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listdate.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the string, because getView reads the text
            // from listdate directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {


            try {
               final LayoutInflater mInflater = LayoutInflater.from(context);
                addview addview = new addview();
                // A new row is inflated and its holder filled, while a recycled row already
                // carries its holder in the tag.
                if (convertView == null) {
                    // Inflated without a parent, so the list view supplies the layout params when
                    // it attaches the row.
                    convertView = mInflater.inflate(R.layout.adapter_choose_dialog, null);
                    addview.choose_list_tv = (TextView) convertView.findViewById(R.id.choose_list_tv);

                } else {
                    addview = (addview) convertView.getTag();
                }

                addview.choose_list_tv.setText(listdate.get(position));

                // Storing the holder lets the next reuse of this row skip findViewById.
                convertView.setTag(addview);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return convertView;
        }

        class addview {
            TextView choose_list_tv;

        }


    }
}
