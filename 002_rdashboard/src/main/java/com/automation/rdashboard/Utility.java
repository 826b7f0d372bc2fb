package com.automation.rdashboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
	/**
	 * This method will give Properties object from Property file
	 * 
	 * @param expectedtextFile
	 * @return
	 */
	public static Properties getPropObject(String expectedtextFile) {
		Properties props = new Properties();
		System.out.println("Inside read property file: " + expectedtextFile);
		try (FileInputStream in = new FileInputStream(new File(expectedtextFile))) {
			props.load(in);
		} catch (IOException e) {
			System.out.println("=====Property File doesn't exist:Request is not trigerred from TAAS======");
			System.out.println(e);
			return null;
		}
		return props;
	}

	/**
	 * This method will give JSON object
	 * 
	 * @param expectedtextFile
	 * @return
	 */
	public static JSONObject getJSONObject(String expectedtextFile) {
		try {
			File file = new File(expectedtextFile);
			// The file is read as UTF-8. A read error or malformed JSON gives null.
			String content = FileUtils.readFileToString(file, "utf-8");
			return new JSONObject(content);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This method will return value for specific key from jsonObject
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public static String getValFromJSONFile(JSONObject jsonObject, String key) {
		String value = null; // if value is null that means json object
								// doesn't contain key
		if (key != null) {
			try {
				value = jsonObject.getString(key);
			} catch (JSONException e) {
				System.out.println(key + " not found in json!");
			}
		}
		return value;

	}

	/**
	 * This method is to get value for a particular key from Properties file
	 * 
	 * @param props
	 * @param key
	 * @return
	 */
	public static String getValFromPropFile(Properties props, String key) {
		String value = "";
		if (key != null) {
			try {
				value = props.getProperty(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
}
