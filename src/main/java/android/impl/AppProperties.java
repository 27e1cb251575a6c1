/*
 * Loads a string table from the raw resource named "manifest" in the android.impl package and
 * answers lookups from it. The constructor fills the table once, and getAppProperty and
 * getPropertiesList only read it afterward. If anything thrown while reading is caught, the table
 * keeps just the lines parsed before that point.
 */
package android.impl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Set;

public class AppProperties {
	
	Hashtable<String, String> data = new Hashtable<String, String>();
	
	// Reads "key: value" lines from the raw "manifest" resource.
	public AppProperties(Context context){
		try {		
			int id = context.getResources().getIdentifier("manifest", "raw", "android.impl");
			
		    InputStream inputStream = context.getResources().openRawResource(id);
		    
		    if (inputStream != null && inputStream.available() > 0){
		    	 BufferedReader myReader = new BufferedReader( new InputStreamReader(inputStream));
		    	 String str = myReader.readLine();
		    	 while (str != null){
		    		 // Splits at the first colon only, so "Title: A: B" gives key "Title" and
		    		 // value "A: B". Lines without a colon are skipped, and a repeated key keeps
		    		 // the later value.
		    		 int i = str.indexOf(":");
		    		 if (i != -1) {
		    			 String left = str.substring(0, i).trim();
		    			 String right = str.substring(i + 1, str.length()).trim();
		    			 data.put(left, right);
		    		 }
		    		 str = myReader.readLine();
		    	 }    
		    }
		    
		} catch (Throwable e) {
			
		}
	}
	
	public String getAppProperty(String key){
		return data != null ? data.get(key) : null;		
	}
	
	public String[] getPropertiesList(){
		Set<String> keys = data.keySet();
		String[] result = new String[keys.size()];
		keys.toArray(result);
		return result;
	}

}
