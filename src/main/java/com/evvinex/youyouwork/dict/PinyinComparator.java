/*
 * Orders string maps by the first character of their "pinyin" value, putting "@" first and "#"
 * last and comparing any other characters in String order.
 */
package com.evvinex.youyouwork.dict;

import java.util.Comparator;
import java.util.HashMap;

public class PinyinComparator implements Comparator<HashMap<String, String>>  {  
	  
    @Override  
    public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {  
        // 按拼音首字母排序，"@"排最前，"#"排最后  
        String str1 = ((String)o1.get("pinyin")).subSequence(0, 1).toString() ;  
        String str2 = ((String)o2.get("pinyin")).subSequence(0, 1).toString() ;  
        if( str1.equals(str2) ) {  
            return 0 ;  
        } else if( str1.equals("@")  ||  str2.equals("#") ) {  
            return -1 ;  
        } else if( str1.equals("#")  ||  str2.equals("@") ) {  
            return 1 ;  
        } else {  
            return str1.compareTo(str2) ;  
        }  
    }  
}
