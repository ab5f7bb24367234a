// Stand-in for the Kaer ID-card reader SDK's com.kaer.sdk.utils.CardCode (not served): the result
// codes of the stand-in reader client and their descriptions.
package com.kaer.sdk.utils;

public class CardCode {
    /** connectServer: the decoding service is connected. */
    public static final int SERVER_CONNECTED = 0;
    /** readCert: the card was read. */
    public static final int READ_SUCCESS = 1;
    public static final int BT_NOT_CONNECTED = -1;
    public static final int SERVER_NOT_CONNECTED = -2;
    /** No card on the reader (no card file set, or the file is missing). */
    public static final int NO_CARD = -3;
    /** The card's data could not be read (the card file is not a JSON object). */
    public static final int CARD_DATA_ERROR = -4;
    public static final int INVALID_PARAM = -5;

    public static String errorCodeDescription(int code) {
        switch (code) {
            case SERVER_CONNECTED:
                return "服务连接成功";
            case READ_SUCCESS:
                return "读卡成功";
            case BT_NOT_CONNECTED:
                return "读卡器未连接";
            case SERVER_NOT_CONNECTED:
                return "服务未连接";
            case NO_CARD:
                return "未放置证件";
            case CARD_DATA_ERROR:
                return "证件数据读取失败";
            case INVALID_PARAM:
                return "参数错误";
            default:
                return "未知错误(" + code + ")";
        }
    }
}
