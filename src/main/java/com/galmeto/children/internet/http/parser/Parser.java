/*
 * Abstract base for reply parsers. Subclasses implement parse to load the shared JSONObject jo
 * from a reply string and return a code, and release to drop their data. The protected helpers
 * read fields from jo, or from a given object, using org.json's opt defaults instead of throwing.
 * A lazily created map holds extra objects by key. rc and type are plain holders, and isSuccess
 * tests rc, not the value parse returns.
 */
package com.galmeto.children.internet.http.parser;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class Parser {
	
	/**
	 * Created on the first put; until then get returns null for every key.
	 */
	private HashMap<String, Object> extra;

	/**
	 * 存储自定义对象
	 * 
	 * @param key
	 * @param obg
	 */
	public void put(String key, Object obg) {
		if (extra == null) {
			extra = new HashMap<String, Object>();
		}
		extra.put(key, obg);
	}

	/**
	 * 获取外部无法访问的对象
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		return extra != null ? extra.get(key) : null;
	}

	protected static final String RESPONSE_KEY = "TagCode";

    protected JSONObject jo;

    /**
     * Starting with an empty object lets the helpers run before parse without a null check.
     * Missing fields give 0, false, an empty string or NaN.
     */
    protected Parser() {
        jo = new JSONObject();
    }

    protected int getInt(String str) {
        return jo.optInt(str);
    }

    protected int optInt(String str, int defaultInt) {
        return jo.optInt(str, defaultInt);
    }

    protected String getString(String str) {
        return jo.optString(str);
    }

    protected boolean getBoolean(String str) {
        return jo.optBoolean(str);
    }

    protected long getLong(String str) {
        return jo.optLong(str);
    }

    protected double getDouble(String str) {
        return jo.optDouble(str);
    }

    protected int getIntByJSONObject(JSONObject jo, String str) {
        return jo.optInt(str);
    }

    protected boolean getBooleanByJSONObject(JSONObject jo, String str) {
        return jo.optBoolean(str);
    }

    protected String getStringByJSONObject(JSONObject jo, String str) {
        return jo.optString(str);
    }

    protected long getLongByJSONObject(JSONObject jo, String str) {
        return jo.optLong(str);
    }

    protected double getDoubleByJSONObject(JSONObject jo, String str) {
        return jo.optDouble(str);
    }

    private int rc;
    
    private int type;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSuccess(){
        return getRc() == 0;
    }

    public abstract int parse(String objStr);

    public abstract void release();

}
