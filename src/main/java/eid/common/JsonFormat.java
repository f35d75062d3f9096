/*
 * Turns a JSON object string into a canonical key=value&key=value string. Top-level keys are
 * sorted, string values are used as they are, nested objects are flattened recursively, and arrays
 * of objects become their sorted key=value entries joined with &. Keys whose flattened value is
 * empty are dropped, and any other value type aborts with IllegalArgumentException.
 */
package eid.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormat {  
	public static final String EQUAL = "=";
	public static final String AND = "&"; 
	
	/**
	 * 将JSON字符串按key排序后拼接成 key=value&key=value 形式
	 * @param jsonString
	 * @return
	 */
	public static String buildKV(String jsonString) { 
		  
		StringBuilder jsonSB = new StringBuilder();
		StringBuilder tmp = new StringBuilder();
		
		if (jsonString == null || jsonString.length()<=0) {
			return "";
		}	
	
		try {  
			JSONObject root = new JSONObject(jsonString);  
			Iterator<String> iterator = root.keys();
			//将所有的key存入List  
			List<String> keyList = new ArrayList<String>();  
			while (iterator.hasNext()) { 
				keyList.add(iterator.next());  
			}   

			Collections.sort(keyList); //key list排序   			 
			String value = "";
			String strValue = "";
			List<String> jsonArraykeyList  = new ArrayList<String>();  
			// j counts the pairs already appended, so & is written only between entries and never
			// before the first one.
			for (int i = 0, j=0; i < keyList.size(); i++) { 
				value = "";
				strValue = "";
				String key = keyList.get(i);
				Object obj = root.get(key);
				if(obj != null){
					if (obj instanceof JSONArray) {//处理JSONArray		
						jsonArraykeyList.clear();  
						tmp.delete(0, tmp.length());
						JSONArray jsonArray = (JSONArray)obj;
						int len = jsonArray.length();
						for(int m=0;m<len;m++) {
							// An array element that is not an object makes getJSONObject throw
							// JSONException, which is rethrown below as IllegalArgumentException.
							JSONObject arrayItem = jsonArray.getJSONObject(m);
							Iterator<String> arrayItemItr = arrayItem.keys();
							while(arrayItemItr.hasNext()){//多个无序的key放入list排序
								String itemKey = arrayItemItr.next();
								String itemVal = arrayItem.getString(itemKey);
								
								// Pairs with an empty key or value are skipped. Entries from all
								// elements share one list, so after sorting they interleave rather
								// than staying grouped by element.
								if(!TextUtils.isEmpty(itemKey) && !TextUtils.isEmpty(itemVal)){
									jsonArraykeyList.add(itemKey + EQUAL + itemVal);  //jsonarray中的子key
								}
							}
						}
						
						//对JSONArray中的所有的子key进行排序
						Collections.sort(jsonArraykeyList);  
						for (int k = 0; k < jsonArraykeyList.size(); k++) {
							if (k == jsonArraykeyList.size()-1) {
								tmp.append(jsonArraykeyList.get(k));
							}else{
								tmp.append(jsonArraykeyList.get(k)).append(AND);
							}
						}
						strValue = tmp.toString();		
						
					}else  if (obj instanceof JSONObject) {//处理JSONObject
						value = obj.toString();
						//递归处理嵌套的JSON对象
						strValue = buildKV(value);
						
					}else if (obj instanceof String) {
						strValue = (String)obj;
						
					}else{
						// Numbers, booleans and JSON null (JSONObject.NULL) all land here and
						// reject the whole input.
						throw new IllegalArgumentException( "unsupported param type");
					}

					if(!strValue.equals(""))
					{
						if (j != 0) {
							jsonSB.append(AND);
						}
						jsonSB.append(key).append(EQUAL).append(strValue);
						j++;
					}
				}
			}  
		} catch (JSONException e) {  
			// Parse errors, including text that is not a JSON object, leave as an unchecked
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);  
		}  
		return jsonSB.toString();  
	} 
	
	
	/**
	 * 测试代码
	 * 
	 * @param args
	 */
	public static void main(String[] args) {  
		// Keys sort to frog, namelist, zoo, and namelist flattens to name=jack&name=lucy, so the
		// output is frog=青蛙&namelist=name=jack&name=lucy&zoo=上海动物园.
		String jsonString = "{\"zoo\":\"上海动物园\",\"frog\":\"青蛙\",\"namelist\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";    
		String res = buildKV(jsonString);
		System.out.println("格式化后的KV序列数据："+res);
	}

	
	/**
	 * Expects a name array of objects that each have a name field, prints each of them, then
	 * concatenates every top-level value read through getString.
	 */
	private void testJSON(String jsonString){
		try{
			String aa2 = "", bb2;

			System.out.println("jsonString -- "+ jsonString);
	    	JSONObject result = new JSONObject(jsonString);

	    	//处理数组
	    	JSONArray nameList = result.getJSONArray("name");
	    	int length = nameList.length();

	    	String aa = "";
		    for (int i = 0; i < length; i++){
		    	JSONObject oj = nameList.getJSONObject(i);

		    	aa += oj.getString("name") + " | ";
		    	System.out.println(Integer.toString(i) + "  aa-- "+ aa);
		    }

		    Iterator<?> it = result.keys();

	    	while(it.hasNext()){
	    		bb2 = it.next().toString();
	    		System.out.println("bb2 = " + bb2);

	    		aa2 += result.getString(bb2);

	    		System.out.println(bb2 + " -- "+ aa2);
	    	}
	    	System.out.println("aa2 = " + aa2);

		} catch (JSONException e) {
	 		throw new RuntimeException(e);
		}
	}
}
