/*
 * Tests DESHelp's ECB encode and decode pair with the two keys LTYApplication exposes. Per the
 * test names, bDes_Key is used for request data and mDes_Key for saved login data. The tests check
 * round trips with non-ASCII text and long input, output free of line breaks, and that only the
 * first eight key bytes matter. They also check that decoding with the other key does not give the
 * plaintext back.
 */
package com.evvinex.yoyolib.lib.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.evvinex.LTYApplication;

import org.json.JSONObject;
import org.junit.Test;

public class DESHelpTest {

    @Test
    public void requestDataRoundTripsWithTheServerKey() throws Exception {
        String json = new JSONObject().put("token", "t-123").put("deviceid", "dev").put("name", "张三").toString();
        String sent = DESHelp.enCodeECB(LTYApplication.bDes_Key, json);
        // The encoded text must not still look like the JSON object it came from.
        assertFalse(sent.startsWith("{"));
        assertEquals(json, DESHelp.deCodeECB(LTYApplication.bDes_Key, sent));
    }

    @Test
    public void savedLoginRoundTripsWithTheLocalKeyWithoutLineBreaks() {
        StringBuilder reply = new StringBuilder("{\"state\":\"true\",\"data\":\"");
        // 200 repetitions make a long input, long enough that line-wrapped output would contain
        // breaks.
        for (int i = 0; i < 200; i++) reply.append("登录数据").append(i);
        reply.append("\"}");
        String saved = DESHelp.enCodeECB(LTYApplication.mDes_Key, reply.toString());
        assertFalse(saved.contains("\n") || saved.contains("\r"));
        assertEquals(reply.toString(), DESHelp.deCodeECB(LTYApplication.mDes_Key, saved));
    }

    @Test
    public void onlyTheFirstEightKeyBytesCount() {
        // Both keys share the first eight bytes "abcdefgh" and differ only after them, so both
        // decode the same way.
        String sent = DESHelp.enCodeECB("abcdefgh-one", "hello");
        assertEquals("hello", DESHelp.deCodeECB("abcdefgh-two", sent));
    }

    @Test
    public void wrongKeyDoesNotDecode() {
        String saved = DESHelp.enCodeECB(LTYApplication.mDes_Key, "{\"token\":\"secret-token\"}");
        String decoded;
        // A wrong key may either throw IllegalStateException, which passes, or return text that is
        // not the plaintext.
        try {
            decoded = DESHelp.deCodeECB(LTYApplication.bDes_Key, saved);
        } catch (IllegalStateException e) {
            return;
        }
        assertNotEquals("{\"token\":\"secret-token\"}", decoded);
    }
}
