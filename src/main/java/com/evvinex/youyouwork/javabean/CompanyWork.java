/*
 * A company's posted job, parsed exactly as WorkInfo parses it; it only adds the attribute-list
 * name that the company list reads.
 */
package com.evvinex.youyouwork.javabean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One job a company has posted (CompanyPublishHistory reply "data[]"): the same record as a
 * WorkInfo, whose "attribute" array the company list reads as its attribute list.
 */
public class CompanyWork extends WorkInfo {

     public CompanyWork(JSONObject json) {
          super(json);
     }

     /**
      * Returns WorkInfo's "attribute" array under the name the list uses.
      */
     public JSONArray getAttribute_list() {
          return getAttribute();
     }
}
