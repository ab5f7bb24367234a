// Stand-in for the Kaer ID-card reader SDK's com.kaer.sdk.IDCardItem (not served): one read's result
// code and, when the read succeeded (retCode CardCode.READ_SUCCESS), the card's fields.
package com.kaer.sdk;

import android.graphics.Bitmap;

public class IDCardItem {
    public int retCode;
    public String idCardType;
    public String partyName;
    public String englishName;
    public String gender;
    public String nation;
    public String bornDay;
    public String certAddress;
    public String certNumber;
    public String certOrg;
    public String effDate;
    public String expDate;
    public Bitmap picBitmap;

    public IDCardItem(int retCode) {
        this.retCode = retCode;
    }
}
