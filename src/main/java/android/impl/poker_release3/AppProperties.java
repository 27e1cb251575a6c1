/*
 * Reads "name: value" lines from the app's raw resource named "manifest" into a hash table once,
 * at construction, then answers lookups by name and lists the names loaded.
 */
package android.impl.poker_release3;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Set;

public class AppProperties {
	Hashtable<String, String> data;
	
	public AppProperties(Context context) {
		data = new Hashtable<String, String>();
		try {
			// If the resource is missing, the id is 0 and opening it throws; the catch then leaves
			// data empty, or holding whatever lines were read before a failure.
			int fileID = context.getResources().getIdentifier("manifest", "raw", "android.impl.poker_release3");
			InputStream fileStream = context.getResources().openRawResource(fileID);
	    	if (fileStream != null && fileStream.available() > 0) {
	    		BufferedReader bufferedStream = new BufferedReader(new InputStreamReader(fileStream));
	    		String strLine = bufferedStream.readLine(); 
	    		// each line is "name: value"; lines without a colon are skipped
	    		while (strLine != null) {
	    			int DIV = strLine.indexOf(":");
	    			if (DIV != -1) {
	    				String name = strLine.substring(0, DIV).trim();
	    				// Only the first colon splits, so "a: b:c" gives name "a" and value "b:c".
	    				String value = strLine.substring(DIV + 1, strLine.length()).trim();
	    				// A repeated name keeps the value from its last line.
	    				data.put(name, value);
	    			}
	    			strLine = bufferedStream.readLine(); 
	    		}
	    	}
		} 
		catch (Throwable thr) 
		{
	    	
	    }
	}

	/**
	 * Returns null for a name not loaded.
	 */
	public String getAppProperty(String name) {
		if (data != null)
			return (String)data.get(name);
		return null;
	}
	
	public String[] getPropertiesList() {
		// Names come out in hash table order, not file order.
		Set<String> list = (Set<String>)data.keySet();
		String[] result = new String[list.size()];
		Object[] keys = list.toArray();
		for (int i=0; i<keys.length; i++)
			result[i] = (String)keys[i];
		return result;
	}
}
