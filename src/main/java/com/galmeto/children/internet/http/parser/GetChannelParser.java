/*
 * Turns a channel-list JSON reply into a SparseArray that maps each entry's integer cataId to its
 * cataName, and returns the reply code read from the TagCode field. parse fills the array and
 * getChannelList reads it. After release, getChannelList returns null.
 */
package com.galmeto.children.internet.http.parser;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetChannelParser extends Parser {

	private static final String KEY_CATAID = "cataId";
	private static final String KEY_CATALIST = "cataList";
	private static final String KEY_CATANAME = "cataName";
	
	private SparseArray channelArray = new SparseArray();

	@Override
	public int parse(String jsonStr) {
		int ret = -1;
        try {
            jo = new JSONObject(jsonStr);
            if (jo.has(RESPONSE_KEY)) {
                String rc = jo.optString(RESPONSE_KEY);
                if (rc != null) {
                    ret = Integer.parseInt(rc);
                }
                
                // Entries are read only when the code is 0. The cataList value is fetched as text
                // and parsed again as an array. A missing cataId maps to 0 through optInt, and a
                // repeated id overwrites the earlier name.
                if(ret == 0){
                	String listString =  jo.getString(KEY_CATALIST);
                	JSONArray listJsonArray = new JSONArray(listString);
                	if(listJsonArray != null){
                		for(int i = 0; i < listJsonArray.length(); ++i){
                			JSONObject channelJson = (JSONObject)listJsonArray.get(i);
                			channelArray.put(channelJson.optInt(KEY_CATAID), channelJson.optString(KEY_CATANAME));
                			
                		}
                	}
                }

            }
        } catch (Exception e) {
        	// Any failure, including a non-numeric code, is only printed, so ret keeps its last
        	// value: -1 if the code was never parsed, or 0 if the list failed after a good code.
        	e.printStackTrace();
        }

        return ret;
	}

	@Override
	public void release() {
		channelArray = null;
	}

	public SparseArray getChannelList(){
		return channelArray;
	}
	
}
