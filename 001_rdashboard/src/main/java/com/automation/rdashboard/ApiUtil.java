/*
 * Wraps HTTP calls to a reporting dashboard service. It can create a build record for a suite,
 * environment and cobrand, check whether a name is a cobrand or an app suite, upload a result
 * file, screenshots and videos, and link a job id and build number to an execution plan. Each call
 * opens its own connection or client and closes it before returning. The id part of
 * createBuildAPI's result is what the upload methods and updateJobID take, and the upload methods
 * skip the request when that id is 0. Most methods catch failures and only print them; updateJobID
 * lets them propagate.
 */
package com.automation.rdashboard;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiUtil {
	/**
	 * Both base URIs can be overridden by a system property of the same name. BASEURI has no
	 * trailing slash, so the paths appended to it start with "/", while BASEMONGOURI ends with "/"
	 * and its paths do not.
	 */
	private static final String BASEURI = System.getProperty("BASEURI", "http://192.168.56.169:8085/ReportingDashboard/rest");
	private static final String BASEMONGOURI = System.getProperty("BASEMONGOURI", "http://192.168.56.169:8085/ReportView/");

	// Returns "executionPlanId,token_key", or null if the call fails
	public static String createBuildAPI(String suiteName, String envName, String cobName) {
		HttpURLConnection conn = null;
		try {
			// Each query value is URL-encoded as UTF-8, so spaces or "&" in a name don't break the
			// query string. A null argument makes encode throw, which the catch turns into a null
			// result.
			URL url = new URL(BASEURI + "/ReportDashboard/createBuild?suiteName=" + URLEncoder.encode(suiteName, "UTF-8")
					+ "&envName=" + URLEncoder.encode(envName, "UTF-8") + "&cobName=" + URLEncoder.encode(cobName, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Any status other than 200 becomes an exception carrying the server message and error
			// body, so the caller gets null rather than partial data.
			if (conn.getResponseCode() != 200) {
				String responseMessage = "Reporting dashboard Error-->" + conn.getResponseMessage() + " "
						+ convertStreamToString(conn.getErrorStream());
				throw new RuntimeException(responseMessage);
			}
			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			String output = "";
			String out = "";
			// Only the last line read is kept in out and parsed, so the JSON array must sit on the
			// final line; every line is still echoed to stdout.
			while ((output = br.readLine()) != null) {
				if (output != null) {
					out = output;
				}
				System.out.println("Create Build API response: " + output.replaceAll("\n|\r", ""));
			}
			JSONArray obj = new JSONArray(out);
			System.out.println("Create Build API response JSON: " + obj.toString());
			// Only the first array element is used. The int cast fails unless executionPlanId
			// parses as an Integer, which ends in the catch and null. For example, 42 and "abc"
			// give "42,abc".
			JSONObject jso = obj.getJSONObject(0);
			int exeplanid = (int) jso.get("executionPlanId");
			String token_key = (String) jso.get("token_key");
			return exeplanid + "," + token_key;
		} catch (Exception e) {
			System.out.println("Reporting dashboard Error=>" + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

	
	}

	public static void updateResultAPI(int executionPlanId, String fileName) throws Exception {
		// An id of 0 means no build was created, so nothing is uploaded.
		if (executionPlanId != 0) {
			// Content compression is turned off on the client; the response is never read, and any
			// failure is only printed.
			try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
				String url = BASEURI + "/fileupload?executionPlanId=" + executionPlanId;
				HttpPost httppost = new HttpPost(url);
				MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
				// The whole file goes as one multipart part named "file".
				reqEntity.addBinaryBody("file", new File(fileName));
				httppost.setEntity(reqEntity.build());
				httpclient.execute(httppost);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else {
			System.out.println("Results not uploaded in Reporting dashboard, execution plan id is 0");
		}
	}
	
	public static void updateJobID(String executionPlanId, String jobID, String buildNumber) throws Exception{
		
		String url = BASEMONGOURI + "addTaasToRdVel";
		System.out.println("Inside updateJobID Reporting Dashboard API call");
		JSONObject instance = new JSONObject();
		JSONObject exePlan = new JSONObject();
		// Both ids must be decimal integer strings, or Integer.valueOf throws
		// NumberFormatException before any request is sent; nothing in this method is caught.
		exePlan.put("executionPlanId", Integer.valueOf(executionPlanId));
		instance.put("jobId", Integer.valueOf(jobID));
		// Payload shape: {"jobId":n, "executionPlan":{"executionPlanId":n}, "buildNumber":"..."},
		// with buildNumber kept as a string.
		instance.put("executionPlan", exePlan);
		instance.put("buildNumber", buildNumber);
		System.out.println("UpdateJobId Payload: "+new Gson().toJson(instance));
		try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
			HttpPost httppost = new HttpPost(url);
			StringEntity params =new StringEntity(instance.toString()); 
			httppost.addHeader("content-type", "application/json");
			httppost.setEntity(params);
			// The status and body are only logged; a non-2xx status does not raise an exception.
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("UpdateJobId response code: "+ response.getStatusLine());
			String content = EntityUtils.toString(response.getEntity());
			System.out.println("UpdateJobId response body: "+ content);
		}
	}
	
	static String convertStreamToString(java.io.InputStream is) {

		// The "\A" delimiter matches only at the start of input, so next() returns the whole
		// stream, and an empty or missing stream gives "".
		if (is == null) {
			return "";
		}
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	public static boolean isCobName(String paramValue) {
		boolean iscobname =false;
		HttpURLConnection conn = null;
		try{
		URL url = new URL(BASEURI + "/iscobrand" + "?cobName=" + URLEncoder.encode(paramValue, "UTF-8"));
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != 200) {
			String responseMessage = "Reporting dashboard Error-->" + conn.getResponseMessage() + " " + convertStreamToString(conn.getErrorStream());
			throw new RuntimeException(
					responseMessage);
		}
		BufferedReader br = new BufferedReader(	new InputStreamReader((conn.getInputStream())));
		// Only the first response line is read. An empty body makes readLine return null, and the
		// resulting exception is caught, so the method returns false.
		String output = br.readLine();
		output = output.replaceAll("\n|\r", "");
		JSONObject jso = new JSONObject(output);
		iscobname = (boolean) jso.get("status");
		} catch(Exception e){
			// Any failure, including a non-200 status or a missing or non-boolean "status", is
			// printed and leaves the result false. An unreachable service therefore looks the same
			// as "not a cobrand".
			System.out.println(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if(iscobname){
			System.out.println(paramValue + " is a cobrand name and not an environment, please check your XML/Maven parameters");
		}
		return iscobname;
	}

	/**
	 * Same request and parsing as isCobName against /isAppSuite. It defaults to false on any
	 * failure but prints no warning.
	 */
	public static boolean isAppSuite(String paramValue) {
		boolean isAppSuite =false;
		HttpURLConnection conn = null;
		try{
		URL url = new URL(BASEURI + "/isAppSuite" + "?suiteName=" + URLEncoder.encode(paramValue, "UTF-8"));
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != 200) {
			String responseMessage = "Reporting dashboard Error-->" + conn.getResponseMessage() + " " + convertStreamToString(conn.getErrorStream());
			throw new RuntimeException(responseMessage);
		}
		BufferedReader br = new BufferedReader(	new InputStreamReader((conn.getInputStream())));
		String output = br.readLine();
		output = output.replaceAll("\n|\r", "");
		JSONObject jso = new JSONObject(output);
		isAppSuite = (boolean) jso.get("status");
		} catch(Exception e){
			System.out.println(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return isAppSuite;
	}
	
	public static void uploadImages(int executionPlanId, String dir) throws Exception {
		if (executionPlanId != 0) {
			try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
				String url = BASEURI + "/uploadfailedimage?executionPlanId=" + executionPlanId;
				HttpPost httppost = new HttpPost(url);
				MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
				File f = new File(dir);
				// Only .jpg and .png names match, case-insensitively. If dir is not a directory,
				// list returns null, the loop throws, and the catch prints it, so nothing is
				// posted.
				String[] list = f.list((File f1, String name) -> (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".png")));
				for(int i=0;i < list.length; i++)
				{
					// Each image becomes its own part under the same name "file", so one request
					// carries every matching screenshot.
					reqEntity.addPart("file", new FileBody(new File(dir+File.separator+list[i])));
				}
				httppost.setEntity(reqEntity.build());
				httpclient.execute(httppost);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else {
			System.out.println("Results not uploaded in Reporting dashboard, execution plan id is 0");
		}
	}
	
	public static void uploadVideo(int executionPlanId, String dir) {
		if (executionPlanId != 0) {
			try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
				// Videos go to the BASEMONGOURI service, not BASEURI. Only .mp4 files are picked,
				// with the same per-file parts and failure handling as uploadImages.
				String url = BASEMONGOURI + "uploadVideo?executionPlanId=" + executionPlanId;
				HttpPost httppost = new HttpPost(url);
				MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
				File f = new File(dir);
				String[] list = f.list((File f1, String name) -> (name.toLowerCase().endsWith(".mp4")));
				for(int i=0;i < list.length; i++)
				{
					reqEntity.addPart("file", new FileBody(new File(dir+File.separator+list[i])));
				}
				httppost.setEntity(reqEntity.build());
				httpclient.execute(httppost);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else {
			System.out.println("Video not uploaded in Reporting dashboard, execution plan id is 0");
		}
	}
}
