/*
 * Copies one invoice row out of a JSON object with optInt and optString. A missing key gives 0 for
 * id and type and an empty string for the text fields, rather than an exception.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_kaifapiao;

import org.json.JSONObject;

/**
 * One paid order that can be invoiced (GetCompanyInvoiceList reply "data[]"): its id (sent back in
 * "ids"), order number, title, amount, date, what was bought (type) and the paying company's name.
 */
public class InvoiceModel {
    public int id;
    public String order_no;
    public String title;
    public String pay;
    public String date;
    public int type;
    public String company_name;

    public InvoiceModel(JSONObject json) {
        this.id = json.optInt("id");
        this.order_no = json.optString("order_no");
        this.title = json.optString("title");
        this.pay = json.optString("pay");
        this.date = json.optString("date");
        this.type = json.optInt("type");
        this.company_name = json.optString("company_name");
    }
}
