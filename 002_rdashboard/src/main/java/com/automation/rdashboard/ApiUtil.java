/*
 * Posts test-run data to a reporting dashboard and to a second service over HTTP, building every
 * URL from one of two static base URIs; system properties set these when the class loads, and the
 * setters can replace them. createBuildAPI posts the build details and returns the raw response
 * body. Most later posts carry an execution plan id, and the methods that check that id skip the
 * request when it is 0. isCobName and isAppSuite send GET lookups and read a boolean "status" from
 * the reply. Each call opens and closes its own client or connection, so calls share nothing but
 * the base URIs.
 */
package com.automation.rdashboard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Static helpers that call the reporting dashboard and TAAS over HTTP. Each call builds its own
 * client and closes it, and almost every failure is printed rather than thrown.
 */
public class ApiUtil {

	/**
	 * Endpoints are formed by plain concatenation (base + "createBuild"), so this value must end
	 * with "/". setBASEREPORTURI changes the target for every later call.
	 */
	private static String BASEREPORTURI = System.getProperty("BASEREPORTURI", "http://192.168.56.169:8085/ReportView/");
	/**
	 * Same scheme as the dashboard URI; only insertLog uses this base.
	 */
	private static String TAAS_BASEURI = System.getProperty("TAAS_BASEURI", "http://192.168.56.59:8080/TaasAPI/api/");

	/**
	 * Creates a build in the reporting dashboard.
	 * 
	 * @return the response body, or null on failure
	 */
	public static String createBuildAPI(String suiteName, String envName, String envCategory, String jobName,
			String productVersion, String suitePriority, boolean isTaasExec, String portfolio, String userName,
			HashMap<String, List<String>> cobFeature, String cobrand) {
		System.out.println("getbasereporturi: " + getBASEREPORTURI());
		System.out.println("basereporturi: " + BASEREPORTURI);
		String url = BASEREPORTURI + "createBuild";
		System.out.println("Inside createBuild API call for execution plan id: ");
		// disableContentCompression stops the client from asking for or decoding compressed
		// responses. Try-with-resources closes the client even when the post fails.
		try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
			JSONObject instance = new JSONObject();
			instance.put("suiteName", suiteName);
			instance.put("envName", envName);
			instance.put("envCategory", envCategory);
			instance.put("jobName", jobName);
			instance.put("productVersion", productVersion);
			instance.put("suitePriority", suitePriority);
			instance.put("isTaasExec", isTaasExec);
			// portfolio is the one key skipped on purpose when null; org.json's put also drops any
			// other key whose value is null.
			if (portfolio != null) {
				instance.put("portfolio", portfolio);
			}
			instance.put("userName", userName);
			// org.json turns the map into a nested object of arrays, e.g. {"login":["f1","f2"]}.
			instance.put("cobFeature", cobFeature);
			instance.put("cobrand", cobrand);

			HttpPost httppost = new HttpPost(url);

			StringEntity params = new StringEntity(instance.toString(), "UTF-8");
			System.out.println(instance.toString());
			httppost.addHeader("content-type", "application/json");
			httppost.setEntity(params);
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("create build response code: " + response.getStatusLine());
			// The body is returned whatever the status code, so a 500 reply still returns its
			// text; only an exception gives null.
			String content = EntityUtils.toString(response.getEntity());
			System.out.println("content: " + content);
			return content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Failures inside the request are caught and only their message is printed, despite the throws
	 * clause.
	 */
	public static void updateResultAPI(int executionPlanId, String fileName) throws Exception {
		System.out.println("Inside Update Execution Result Table API Call for execution plan id: " + executionPlanId
				+ " and file to be uploaded is: " + fileName);
		// An id of 0 means no build to attach to, so nothing is sent.
		if (executionPlanId != 0) {
			try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
				String url = BASEREPORTURI + "fileupload?executionPlanId=" + executionPlanId;
				HttpPost httppost = new HttpPost(url);
				MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
				// The file is read only when the request executes, so a missing file fails there
				// and is caught below.
				reqEntity.addBinaryBody("file", new File(fileName));
				httppost.setEntity(reqEntity.build());
				HttpResponse response = httpclient.execute(httppost);
				System.out.println("Update Execution Result Table: " + response.getStatusLine());
				String content = EntityUtils.toString(response.getEntity());
				System.out.println("Update Execution Result Table: " + content);

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else {
			System.out.println("Results not uploaded in Reporting dashboard, execution plan id is 0");
		}
	}

	public static void updateResultApiJson(int executionPlanId, HashSet<ReportBean> reportSet, String tokenKey,
			boolean isCompleted, HashMap<String, String> runEnvDetail, HashMap<String, Integer> execResCountMap,
			HashMap<String, String> metaInfo) {
		System.out.println("Inside Update Execution Result Table API Call for execution plan id: " + executionPlanId);

		if (executionPlanId != 0) {
			try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
				String url = BASEREPORTURI + "updateExecResultJson?executionPlanId=" + executionPlanId;
				JSONObject instance = new JSONObject();
				instance.put("execId", executionPlanId);
				// org.json writes the set as a JSON array, building each element from the bean's
				// getters.
				instance.put("report", reportSet);
				// When isCompleted is false, no "status" key is sent at all.
				if (isCompleted) {
					instance.put("status", "COMPLETED");
				}
				instance.put("tokenKey", tokenKey);
				if (runEnvDetail != null) {
					instance.put("runEnvDetails", runEnvDetail);
				}
				// Sent as is; a null map simply drops the key.
				instance.put("execResCountMap", execResCountMap);
				if (metaInfo != null) {
					instance.put("metaInfo", metaInfo);
				}

				HttpPost httppost = new HttpPost(url);

				StringEntity params = new StringEntity(instance.toString(), "UTF-8");
				httppost.addHeader("content-type", "application/json");
				httppost.setEntity(params);
				HttpResponse response = httpclient.execute(httppost);
				System.out.println("updateResultApiJson response code: " + response.getStatusLine());
				String content = EntityUtils.toString(response.getEntity());
				System.out.println("updateResultApiJson response body: " + content);

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else {
			System.out.println("Results not uploaded in Reporting dashboard, execution plan id is 0");
		}
	}

	/**
	 * Unlike its neighbours, this method has no catch, so a connection or I/O error reaches the
	 * caller. The id is a String here.
	 */
	public static void updateJobName(String executionPlanId, String jobName) throws Exception {

		String url = BASEREPORTURI + "updateJobName";
		System.out.println("Inside updateJobName API call for execution plan id: " + executionPlanId
				+ " and jobName: " + jobName);
		JSONObject instance = new JSONObject();
		instance.put("execId", executionPlanId);
		instance.put("jobName", jobName);
		try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
			HttpPost httppost = new HttpPost(url);
			StringEntity params = new StringEntity(instance.toString(), "UTF-8");
			httppost.addHeader("content-type", "application/json");
			httppost.setEntity(params);
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("UpdateJobName response code: " + response.getStatusLine());
			String content = EntityUtils.toString(response.getEntity());
			System.out.println("UpdateJobName response body: " + content);
		}
	}

	/**
	 * The "\\A" delimiter makes the whole stream one token. An empty or missing stream gives "".
	 */
	static String convertStreamToString(InputStream is) {
		if (is == null) {
			return "";
		}
		@SuppressWarnings("resource")
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	public static boolean isCobName(String paramValue) {
		boolean iscobname = false;
		HttpURLConnection conn = null;

		try {
			// The value is URL-encoded for the query, so "My Bank" becomes "My+Bank".
			URL url = new URL(BASEREPORTURI + "iscobrand?cobName=" + URLEncoder.encode(paramValue, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			// A non-200 reply becomes an exception carrying the error body. The catch below
			// swallows it, so the result stays false.
			if (conn.getResponseCode() != 200) {
				String responseMessage = "Reporting dashboard Error-->" + conn.getResponseMessage() + " "
						+ convertStreamToString(conn.getErrorStream());
				throw new RuntimeException(responseMessage);
			}

			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

			// Only the first line of the body is parsed; stray CR/LF is stripped before parsing,
			// e.g. {"status":true}.
			String output = br.readLine();
			output = output.replaceAll("\n|\r", "");
			JSONObject jso = new JSONObject(output);
			// The cast needs a JSON boolean; a string "true" throws ClassCastException and leaves
			// the result false.
			iscobname = (boolean) jso.get("status");

		} catch (Exception e) {

			// Every failure is printed and yields false, so a false result cannot tell "not a
			// cobrand" apart from an unreachable dashboard.
			System.out.println(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// The warning is printed only for a positive match.
		if (iscobname) {
			System.out.println(paramValue
					+ " is a cobrand name and not an environment, please check your XML/Maven parameters");
		}

		return iscobname;

	}

	/**
	 * Same GET-and-parse flow as isCobName against the isAppSuite endpoint, with the same
	 * false-on-any-failure result and no warning.
	 */
	public static boolean isAppSuite(String paramValue) {
		boolean isAppSuite = false;
		HttpURLConnection conn = null;

		try {
			URL url = new URL(BASEREPORTURI + "isAppSuite?suiteName=" + URLEncoder.encode(paramValue, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			if (conn.getResponseCode() != 200) {
				String responseMessage = "Reporting dashboard Error-->" + conn.getResponseMessage() + " "
						+ convertStreamToString(conn.getErrorStream());
				throw new RuntimeException(responseMessage);
			}

			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

			String output = br.readLine();
			output = output.replaceAll("\n|\r", "");
			JSONObject jso = new JSONObject(output);
			isAppSuite = (boolean) jso.get("status");

		} catch (Exception e) {

			System.out.println(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return isAppSuite;
	}

	/**
	 * This method uploads jpg,png type of files from dir to the reporting dashboard
	 * 
	 * @param executionPlanId
	 * @param dir
	 * @throws Exception
	 */
	public static void uploadImages(int executionPlanId, String dir) throws Exception {
		if (executionPlanId != 0) {
			try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
				String url = BASEREPORTURI + "uploadfailedimage?executionPlanId=" + executionPlanId;
				HttpPost httppost = new HttpPost(url);
				MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
				File f = new File(dir);
				// The extension check is case-insensitive: "Shot.PNG" is kept, while "a.jpeg" or
				// "a.gif" is skipped.
				String[] list = f.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".png"));
					}
				});
				for (int i = 0; i < list.length; i++) {
					// Every image goes into one multipart request under the repeated part name
					// "file".
					reqEntity.addPart("file", new FileBody(new File(dir + File.separator + list[i])));
				}
				httppost.setEntity(reqEntity.build());
				// The response is neither read nor logged, so the server's verdict is not visible
				// here.
				httpclient.execute(httppost);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else {
			System.out.println("Results not uploaded in Reporting dashboard, execution plan id is 0");
		}
	}

	/**
	 * This method uploads mp4 type of files from dir to the reporting dashboard
	 * 
	 * @param executionPlanId
	 * @param dir
	 */
	public static void uploadVideo(int executionPlanId, String dir) {
		if (executionPlanId != 0) {
			try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
				String url = BASEREPORTURI + "uploadVideo?executionPlanId=" + executionPlanId;
				HttpPost httppost = new HttpPost(url);
				MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
				File f = new File(dir);
				// Only .mp4 names are kept, in any letter case.
				String[] list = f.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.toLowerCase().endsWith(".mp4");
					}
				});
				for (int i = 0; i < list.length; i++) {
					reqEntity.addPart("file", new FileBody(new File(dir + File.separator + list[i])));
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

	/**
	 * @return the bASEREPORTURI
	 */
	public static String getBASEREPORTURI() {
		return BASEREPORTURI;
	}

	/**
	 * @param bASEREPORTURI
	 *            the bASEREPORTURI to set
	 */
	public static void setBASEREPORTURI(String bASEREPORTURI) {
		BASEREPORTURI = bASEREPORTURI;
	}

	/**
	 * @return the tAAS_BASEURI
	 */
	public static String getTAAS_BASEURI() {
		return TAAS_BASEURI;
	}

	/**
	 * @param tAAS_BASEURI
	 *            the tAAS_BASEURI to set
	 */
	public static void setTAAS_BASEURI(String tAAS_BASEURI) {
		TAAS_BASEURI = tAAS_BASEURI;
	}

	/**
	 * No id-0 check here; the post goes out with whatever id is given.
	 */
	public static void populateCobFeatureDetails(int executionPlanId, HashMap<String, List<String>> cobFeature) {
		try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
			String url = BASEREPORTURI + "populateCobFeatureDetails";
			JSONObject instance = new JSONObject();
			instance.put("execId", executionPlanId);
			instance.put("cobFeature", cobFeature);
			HttpPost httppost = new HttpPost(url);
			StringEntity params = new StringEntity(instance.toString(), "UTF-8");
			httppost.addHeader("content-type", "application/json");
			httppost.setEntity(params);
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("UpdateJobName response code: " + response.getStatusLine());
			String content = EntityUtils.toString(response.getEntity());
			System.out.println("UpdateJobName response body: " + content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the given zip file to TAAS for the job.
	 * 
	 * @param jobName
	 * @param zipFileName
	 */
	public static void insertLog(String jobName, String zipFileName) {

		// A null job name skips the upload.
		if (jobName != null) {
			try (CloseableHttpClient httpclient = HttpClientBuilder.create().disableContentCompression().build()) {
				// jobName is appended without URL encoding, so a name with spaces or "&" changes
				// the query.
				String url = TAAS_BASEURI + "upload?jobName=" + jobName;

				System.out.println("insertLog method url  :" + url);
				HttpPost httppost = new HttpPost(url);
				MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
				// java.io.File drops the trailing separator, so this still names the zip file
				// itself.
				reqEntity.addPart("file", new FileBody(new File(zipFileName + File.separator)));
				httppost.setEntity(reqEntity.build());
				HttpResponse response = httpclient.execute(httppost);
				System.out.println("response code: " + response.getStatusLine());
				String content = EntityUtils.toString(response.getEntity());
				System.out.println("response body: " + content);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else {
			System.out.println("Results not uploaded in Reporting dashboard, execution plan id is 0");
		}
	}
}
