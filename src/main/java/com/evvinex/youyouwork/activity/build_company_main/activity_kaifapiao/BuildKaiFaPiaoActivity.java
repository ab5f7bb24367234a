/*
 * Screen for requesting invoices on the currently chosen company's records, in a
 * view/presenter/model split. At startup the presenter fetches the record list into
 * `invoiceModels`, which `InvoiceAdapter` shows on the list page. Picking one row, or several in
 * multi-select mode and then pressing next, moves to the form page through `nextDispose`. That
 * method totals the chosen `pay` values and collects their ids into `ids`. The submit button
 * checks the form and passes the ids and fields to the presenter, whose callbacks come back
 * through `onGetCompanyInvoiceList` and `onRequestCompanyInvoice`.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_kaifapiao;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.mInterFace;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_build_kaifapiao)
public class BuildKaiFaPiaoActivity extends BaseActivity implements BuildKaiFaPiaoContract.View {
    private BuildKaiFaPiaoContract.Presenter presenter;
    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;

    @ViewInject(R.id.company_name)
    private EditText company_name;

    @ViewInject(R.id.choose_type_person)
    private LinearLayout choose_type_person;
    @ViewInject(R.id.choose_type_company)
    private LinearLayout choose_type_company;
    @ViewInject(R.id.type_1_img)
    private ImageView type_1_img;
    @ViewInject(R.id.type_2_img)
    private ImageView type_2_img;
    @ViewInject(R.id.email_address)
    private EditText email_address;
    @ViewInject(R.id.tax_no_lay)
    private LinearLayout tax_no_lay;
    @ViewInject(R.id.tax_no_edit)
    private EditText tax_no_edit;
    @ViewInject(R.id.bank_name)
    private EditText bank_name;
    @ViewInject(R.id.address)
    private EditText address;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.btn_invoice_lay)
    private RelativeLayout btn_invoice_lay;
    @ViewInject(R.id.btn_invoice)
    private Button btn_invoice;
    @ViewInject(R.id.bank_no)
    private EditText bank_no;
    @ViewInject(R.id.choose_lay)
    private LinearLayout choose_lay;
    @ViewInject(R.id.choose_all_btn)
    private TextView choose_all_btn;
    @ViewInject(R.id
            .invoice_list)
    private ListView invoice_list;
    private InvoiceAdapter adapter;
    /**
     * Backing list for the adapter, replaced wholesale on each successful load; selection
     * positions from the adapter index into it.
     */
    private ArrayList<InvoiceModel> invoiceModels=new ArrayList<>();
    @ViewInject(R.id.swipe_refresh_view)
    private AtSwipeRefreshLayout swipe_refresh_view;
    @ViewInject(R.id.choose_more)
    private TextView choose_more;
    @ViewInject(R.id.next_btn)
    private Button next_btn;
    @ViewInject(R.id.invoice_list_page)
    private LinearLayout invoice_list_page;
    @ViewInject(R.id.invoice_info_page)
    private LinearLayout invoice_info_page;
    @ViewInject(R.id.remark_edit)
    private EditText remark_edit;
    @ViewInject(R.id.money_tv)
    private TextView money_tv;
    /**
     * Positions into `invoiceModels` returned by `adapter.getChoose()`, refreshed each time the
     * form page is opened.
     */
    ArrayList<Integer> chooseList=new ArrayList<>();
    /**
     * True for a personal title (sent as type 1, tax row hidden), false for a company title (sent
     * as type 2, tax number required).
     */
    private boolean choose_person=true;
    /**
     * Ids of the chosen records, rebuilt by `nextDispose` and sent unchanged on submit.
     */
    private JSONArray ids=new JSONArray();
    @Override
    protected void initView() {
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new BuildKaiFaPiaoPresenter(this);
        presenter.initData(this.activity,savedInstanceState);

        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // A row click only acts while the toggle label reads "多选", that is, in single-select mode,
        // where it jumps straight to the form with that row's selection; in multi-select mode the
        // click does nothing here.
        adapter=new InvoiceAdapter(activity, invoiceModels, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String message) {
                if(choose_more.getText().toString().trim().equals("多选")){
                    nextDispose();
                }
            }
        });
        invoice_list.setAdapter(adapter);
        presenter.GetCompanyInvoiceList();
        // Start on the list page alone: the select-all/next bar, the form and the submit bar stay
        // hidden until the user picks records.
        choose_lay.setVisibility(View.GONE);
        invoice_info_page.setVisibility(View.GONE);
        btn_invoice_lay.setVisibility(View.GONE);
        // The personal title type is preselected, matching `choose_person=true`, so the tax number
        // row starts hidden.
        type_1_img.setBackgroundResource(R.mipmap.choose_check_press);
        type_2_img.setBackgroundResource(R.mipmap.choose_check_normal);
        choose_person=true;
        if(choose_person){
            tax_no_lay.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(BuildKaiFaPiaoContract.Presenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void update_page(String page_name) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String sign) {

    }

    @Override
    protected void setListener() {
        choose_type_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two type rows act as a radio pair: each swaps the check images, sets
                // `choose_person` and shows or hides the tax number row to match.
                type_1_img.setBackgroundResource(R.mipmap.choose_check_press);
                type_2_img.setBackgroundResource(R.mipmap.choose_check_normal);
                choose_person=true;
                if(choose_person){
                    tax_no_lay.setVisibility(View.GONE);
                }else{
                    tax_no_lay.setVisibility(View.VISIBLE);
                }
            }
        });
        choose_type_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_2_img.setBackgroundResource(R.mipmap.choose_check_press);
                type_1_img.setBackgroundResource(R.mipmap.choose_check_normal);
                choose_person=false;
                if(choose_person){
                    tax_no_lay.setVisibility(View.GONE);
                }else{
                    tax_no_lay.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and email are always required; a failed check shows a toast and sends
                // nothing.
                if(company_name.getText().toString().trim().length()<1){
                    showToast("请输入发票抬头名称");
                    return;
                }
                if(email_address.getText().toString().trim().length()<1){
                    showToast("请输入电子邮件地址");
                    return;
                }
                // the tax number is only required for company invoices
                if(!choose_person && tax_no_edit.getText().toString().trim().length()<1){
                    showToast("请输入税号");
                    return;
                }
                // `ids` holds whatever the last `nextDispose` collected; the type is encoded as 1
                // for personal and 2 for company.
                presenter.RequestCompanyInvoice(company_name.getText().toString().trim(),ids,
                        email_address.getText().toString().trim(),choose_person?1:2,
                        tax_no_edit.getText().toString().trim(),bank_name.getText().toString().trim(),bank_no.getText().toString().trim(),
                        address.getText().toString().trim(),phone.getText().toString().trim(),
                        remark_edit.getText().toString().trim());
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        choose_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setChooseAll();
            }
        });
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the list; the spinner is stopped in
                // `onGetCompanyInvoiceList`.
                presenter.GetCompanyInvoiceList();
            }
        });
        choose_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label itself stores the mode. Entering multi-select clears any earlier
                // selection and shows `choose_lay`; leaving it hides `choose_lay` without
                // clearing.
                if(choose_more.getText().toString().trim().equals("多选")){
                    choose_more.setText("单选");
                    adapter.clearChoose();
                    adapter.setChooseMore(true);
                    choose_lay.setVisibility(View.VISIBLE);
                }else{
                    choose_more.setText("多选");
                    adapter.setChooseMore(false);
                    choose_lay.setVisibility(View.GONE);
                }
            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseList = adapter.getChoose();
                // In multi-select mode at least one row must be chosen before moving on.
                if(chooseList.size()<1){
                    showToast("请先选择需要开发票的记录");
                    return;
                }
                nextDispose();
            }
        });
    }

    /**
     * Switches from the list page to the form page and hides the mode toggle, so this screen
     * offers no way back to the list. It also sums the chosen records' `pay` into `money_tv`.
     */
    private void nextDispose() {
        chooseList = adapter.getChoose();
        invoice_list_page.setVisibility(View.GONE);
        choose_more.setVisibility(View.GONE);
        invoice_info_page.setVisibility(View.VISIBLE);
        btn_invoice_lay.setVisibility(View.VISIBLE);
        Double mon=0.0 ;
        // Reset so that opening the form again does not append ids from an earlier selection.
        ids=new JSONArray();
        for (int i=0;i<chooseList.size();i++){
            mon+=Double.valueOf(invoiceModels.get(chooseList.get(i)).pay);
            ids.put(invoiceModels.get(chooseList.get(i)).id);
        }
        // "##.##" keeps at most two decimals and drops trailing zeros. For example, pays 12.5 and
        // 3.456 sum to 15.956 and show "15.96", while 20.0 shows "20".
        DecimalFormat df = new DecimalFormat("##.##");
        String x = df.format(mon);
        money_tv.setText(x);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void OveryWatchData(JSONObject watchData) {

    }

    @Override
    public void onGetCompanyInvoiceList(final boolean isSuccess, final String message, final JSONObject result) {
        // Results are posted to the UI thread before views are touched, since the callback's
        // thread is not assumed to be the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner stops on both success and failure.
                swipe_refresh_view.setRefreshing(false);
                if(isSuccess){
                    invoiceModels=new ArrayList<>();
                    JSONArray dataArr=result.optJSONArray("data");
                    for (int i=0;i<dataArr.length();i++){
                        try {
                            // A row that fails to parse is skipped, and the rest are still loaded.
                            InvoiceModel model=new InvoiceModel(dataArr.getJSONObject(i));
                            invoiceModels.add(model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(invoiceModels.size()>0)
                    company_name.setText(invoiceModels.get(0).company_name+"");
                    // The adapter receives the same list object now held in `invoiceModels`, so
                    // its selection positions match `nextDispose`'s lookups.
                    adapter.updateData(invoiceModels);
                }else{
                    showToast(message);
                }
            }
        });
    }

    @Override
    public void onRequestCompanyInvoice(final boolean isSuccess, final
    String message, final JSONObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isSuccess){
                    // On success the screen closes after the toast; on failure it stays open with
                    // the form intact so the user can retry.
                    showToast("申请成功，请耐心等待。");
                    finish();
                }else{
                    showToast(message);
                }
            }
        });
    }
}
