/*
 * A parser that parses nothing: parse always returns 0 and release does nothing. It only holds
 * results that callers set, either under string keys in a map or in one typed slot each for int,
 * boolean, String, Object and long.
 */
package com.galmeto.children.internet.http.parser;

import java.util.HashMap;

public class AppMsgParser extends Parser{
	HashMap<String, Object> mHashResult;
	
	public void putResult(String key,Object obj){
		// The map is created on the first putResult, so getResult before any put returns null
		// rather than failing.
		if(mHashResult == null){
			mHashResult = new HashMap<String, Object>();
		}
		
		mHashResult.put(key, obj);
	}
	
	public Object getResult(String key){
		if(mHashResult != null){
			return mHashResult.get(key);
		}else{
			return null;
		}
	}
	

	private int intResult;
	private boolean boolResult;
	private String strResult;
	private Object objResult;
	private long longResult;
		
	public int getIntResult() {
		return intResult;
	}
	public void setIntResult(int intResult) {
		this.intResult = intResult;
	}
	public String getStrResult() {
		return strResult;
	}
	public void setStrResult(String strResult) {
		this.strResult = strResult;
	}
	public boolean isBoolResult() {
		return boolResult;
	}
	public void setBoolResult(boolean mBoolResult) {
		this.boolResult = mBoolResult;
	}
	@Override
	public int parse(String jsonStr) {
		return 0;
	}

	@Override
	public void release() {
		
	}
	public Object getObjResult() {
		return objResult;
	}
	public void setObjResult(Object result) {
		this.objResult = result;
	}
	public long getLongResult() {
		return longResult;
	}
	public void setLongResult(long longResult) {
		this.longResult = longResult;
	}

}
