package com.automation.rdashboard;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetAddress;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.JSONObject;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.testng.ISuite;
import org.testng.ISuiteListener;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

public class ReportDashboardPlugin extends TestListenerAdapter implements ISuiteListener{
	String resultDir = System.getProperty("user.dir") + File.separator + "ResultsXML";
	String resultLoc = "";
	String jobName = "";
	String sShotDir = System.getProperty("user.dir") + File.separator + "ReportingDashboard" + File.separator;
	// Using hashset to keep the result informations; a bean that is already
	// present is replaced by the newer one
	HashSet<ReportBean> reportSet = new HashSet<>();
	HashMap<String,List<String>> cobFeature = new HashMap<String,List<String>>();
	HashMap<String, String> runEnvDetail = new HashMap<String, String>();
	private static LinkedHashMap<String,HashMap<String,String>> pMap; //key is automationId
	private static String featureFileName;
	private int executionPlanId;
	private String token_key;
	private String errorMsg;
	private boolean isAppSuite;
	private ThreadLocal<String> videofileName = new ThreadLocal<String>();
	private boolean isDashboardrun = true;
	// Total count of test methods expected to be executed
	public static int totalTCaseCount = 5;
	Element root = null;
	private String suiteLevelCobrand = null;
	String fileName = "";
	String application_log = null;
	String producttype = null;
	//Index of the "enabled" parameter per class and method
	private HashMap<String,HashMap<String,Integer>> enabledIndexMap = new HashMap<String,HashMap<String,Integer>>();
	
	//test level cobrand and params, keyed by test name
	private HashMap<String,HashMap<String,String>> testLevelDetails = new HashMap<String,HashMap<String,String>>();
	
	//storing co-brand set for taas
	private SortedSet<String> cobSet = new TreeSet<String>();
	
	private Integer configSkip = 0 ;
	private Integer passCount = 0 ;
	private Integer failCount = 0;
	private Integer skipCount = 0;
	
	private HashMap<String,Integer> execResCountMap = new HashMap<String,Integer>();
	
	//If any taas exec
	private boolean isTaasExec = false;
	
	@Override
	public void onTestFailure(ITestResult tr) {
		if(!isDashboardrun){
			return;
		}
		System.out.println("============================================================================================================================");
		System.out.println("FAILURE REASON");
		System.out.println(tr.getThrowable());
		System.out.println("============================================================================================================================");
		rdUtil(tr, false);
	}

	//capturing video part -->stop recording
	private void stoprecoding(int status) {
		if (isAppSuite) {
			// Only the video of a passed testcase is deleted
			if (status == ITestResult.SUCCESS) {
				try {
					File f = new File(videofileName.get());
					f.delete();
				} catch (Exception e) {
					System.out.println("Stop recording problem-" + e);
				}
			}
		}
	}
	
	@Override
	public void onTestSuccess(ITestResult tr) {
		if(!isDashboardrun){
			return;
		}
		// Capture the informations of the test case
		rdUtil(tr, false);	
	}

	@Override
	public void onTestSkipped(ITestResult tr) {
		if(!isDashboardrun){
			return;
		}
		System.out.println("============================================================================================================================");
		System.out.println("SKIPPED REASON");
		System.out.println(tr.getThrowable());
		System.out.println("============================================================================================================================");
		String skipMessage = getErrorLogs(tr);
		if(skipMessage!=null){
			skipMessage = skipMessage.toLowerCase();
			// Skips whose message contains these phrases are left out of the report entirely.
			// Configuration skips are recorded with the "CONFIG SKIPPED" status.
			if(skipMessage.contains("skipping test") || skipMessage.contains("testing skip")) return;
			if(skipMessage.contains("hence skipping") || skipMessage.contains("is not requested")) return;
			if(String.valueOf(tr.getThrowable()).toLowerCase().contains("config skip") || skipMessage.contains("skipped due to configuration")) {
				rdUtil(tr, true);
			}else {
				rdUtil(tr, false);
			}
		}else {
			rdUtil(tr, false);
		}
	}
	
	/* Convert milliseconds to time value HH:MM:SS
	 * 
	 * @return time in HH:MM:SS
	 */
	public String getTestDurtion(long milliSeconds) {
		// Hours are not capped at 24: 3,725,000 ms gives 01:02:05 and 90,000,000 ms gives
		// 25:00:00.
		return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliSeconds), 
				TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - 
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)), 
				TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)) );
	}
	
	
	public synchronized void addToResultSet(String automationId, String testCaseName, String result, String remark,
			String time, String testGroup, String screenShotName, String videoName, String priority, String cobrandName, String tag, String testLevelParams) {
		// Collect the informations about the test case and make it a report bean
		ReportBean r = new ReportBean(automationId, testCaseName, result, remark, time, testGroup, screenShotName,
				videoName,priority, cobrandName, tag, testLevelParams);
		System.out.println("=============================================================================================================================");
		System.out.println("COMPLETED RUNNING TEST:::"+r);
		System.out.println("=============================================================================================================================");
		if (!reportSet.add(r)) {
			System.out.println("=========================================================================================================================");
			System.out.println("Duplicate test found. Probably retrying ?" + r.getTestCaseName()
					+ " Removing the previous result and storing the new");
			System.out.println("=========================================================================================================================");	
			//decrement the previous result's count for the result report data push to report/execution dashboard
			String previous = reportSet.stream().filter(r::equals).findFirst().get().getResult();
			if(previous=="PASSED") {
				this.passCount -= 1;
			}else if(previous=="FAILED") {
				this.failCount -= 1;
			}else if(previous=="SKIPPED") {
				this.skipCount -= 1;
			}else {
				this.configSkip -=1;
			}
			//Test case is a duplicate. remove the old result and add the new.
			reportSet.remove(r);
			//store it again
			reportSet.add(r);
		}
	}

	/*
	 * Create a result XML from the collected test results
	 */
	public void createResultXML(HashSet<ReportBean> reportSet, boolean isCompleted, HashMap<String, String> metaInfo) {
		// The millisecond timestamp keeps each written result file distinct.
		resultLoc = resultDir +"/"+"TestResult"+System.currentTimeMillis()+".xml";
		root = new Element("TEST_RUN_DETAIL");

		String job_status = "";
		if (isCompleted) {
			job_status = "COMPLETED";
		} else {
			job_status = "RUNNING";
		}
		// Make all elements in the xml
		Element key_node = new Element("TOKEN_KEY");
		key_node.addContent(token_key);

		Element status_node = new Element("JOB_STATUS");
		status_node.addContent(job_status);

		root.addContent(key_node);
		root.addContent(status_node);
		// If its end of the execution put the run details
		if (isCompleted) {
			Element envDetail = new Element("RUN_ENVIRONMENT_DETAIL");
			Set<Entry<String, String>> set = runEnvDetail.entrySet();
			for (Entry<String, String> entry : set) {
				// Parameter keys become element names. JDOM rejects names that are not valid XML
				// with an unchecked exception, which the IOException catch below does not handle.
				Element e = new Element(entry.getKey());
				e.addContent(entry.getValue());
				envDetail.addContent(e);
			}

			Element metaDetail = new Element("META_INFO");
			Set<Entry<String,String>> metaInfoSet = metaInfo.entrySet();
			for (Entry<String,String> entry : metaInfoSet) {
				Element e = new Element(entry.getKey());
				e.addContent(entry.getValue());
				metaDetail.addContent(e);
			}

			root.addContent(envDetail);
			root.addContent(metaDetail);
		}
		// Create root for the test case details
		Iterator<ReportBean> itr = reportSet.iterator();
		while (itr.hasNext()) {
			ReportBean bean = itr.next();
			Element rootInner = new Element("TEST_CASE_DETAIL");
			Element child = new Element("AUTOMATION_ID");
			child.addContent(bean.getAutomationId());

			Element child1 = new Element("TEST_CASE_NAME");
			child1.addContent(bean.getTestCaseName());

			Element child2 = new Element("TEST_RESULT");
			child2.addContent(bean.getResult());

			Element child3 = new Element("REMARKS");
			child3.addContent(bean.getRemark());

			Element child4 = new Element("TIME");
			child4.addContent(bean.getTime());

			Element child5 = new Element("TEST_GROUP");
			child5.addContent(bean.getTestGroup());
			
			Element child6 = new Element("SCREENSHOTNAME");
			child6.addContent(bean.getScreenShotName());
			
			Element child7 = new Element("VIDEONAME");
			child7.addContent(bean.getVideoName());
			
			Element child8 = new Element("PRIORITY");
			child8.addContent(bean.getPriority());
			
			Element child9 = new Element("COBRAND");
			child9.addContent(bean.getCobrand());
			
			Element child10 = new Element("TAG");
			child10.addContent(bean.getTag());

			
			Element child11 = new Element("PARAMS");
			child11.addContent(bean.getTestLevelParams());

			System.out.println("Priority of testcase: "+ bean.getTestCaseName() + " is: "+ bean.getPriority());

			
			rootInner.addContent(child);
			rootInner.addContent(child1);
			rootInner.addContent(child2);
			rootInner.addContent(child3);
			rootInner.addContent(child4);
			rootInner.addContent(child5);
			rootInner.addContent(child6);
			rootInner.addContent(child7);
			rootInner.addContent(child8);
			rootInner.addContent(child9);
			rootInner.addContent(child10);
			rootInner.addContent(child11);

			root.addContent(rootInner);
		}
		// Make the elements into a xml
		Document doc = new Document();
		doc.setRootElement(root);
		XMLOutputter outter = new XMLOutputter();
		outter.setFormat(Format.getPrettyFormat());
		try {
			System.out.println("File Location: "+resultLoc);
			File file = new File(resultLoc);
			File fDir = new File(file.getParent());
			// mkdir creates only the last directory level, so the parent of ResultsXML must
			// already exist.
			if (!fDir.exists()) {
				new File(file.getParent()).mkdir();
			}
			
			try (FileWriter writer = new FileWriter(new File(resultLoc))) {
				outter.output(doc, writer);
			}
			// Clear the set once made into a file
			reportSet.clear();
		} catch (IOException e) {
			System.out.println(e.getLocalizedMessage());
		}
	}

	@Override
	public void onStart(ISuite suite) {
		String isdashboardrunEnabled = System.getProperty("dashboardrun");
		System.out.println("================dashboardrun: "+ isdashboardrunEnabled+"===============");
		// Without a dashboardrun system property every listener callback returns immediately for
		// the rest of the run.
		if (isdashboardrunEnabled == null) {
			isDashboardrun = false;
			return;
		}
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			System.out.println("Suite triggered from: "+hostName);

			//check if Job is triggered from remote or local
			if(!hostName.contains("IN-")) {
				System.out.println("Starting collecting test execution information in RD listener: ");
				XmlSuite xmlSuite = suite.getXmlSuite();

				//Getting some configuration details from testng xml
				Set<Entry<String,String>> entrySet = xmlSuite.getParameters().entrySet();
				String suiteName = getName(entrySet, "suiteName");
				String envName = getName(entrySet, "envName");
				String epidAndToken = getName(entrySet,"epidAndToken");
				epidAndToken = epidAndToken.equalsIgnoreCase("epidAndToken") ?"":epidAndToken;

				//Check if suite and env name are present or not
				if(!suiteName.equals("suiteName") && !envName.equals("envName")){

					//getting cobrandname from testng xml
					suiteLevelCobrand = getName(entrySet, "cobrand");
					jobName = getName(entrySet,"jobName");


					//declaring some variables essential for rest call
					String envCategory = null, rdUrl = null, suitePriority = null, taasUrl = null,portfolio =null,userName=null,feature=null,productVersion=null;

					if(!jobName.toLowerCase().contains("_json")) {
						//get all configuration details from featurefile
						featureFileName = "C:\\taas\\"+jobName+".properties";
						Properties prop = Utility.getPropObject(featureFileName);
						if(prop !=null) {
							isTaasExec = true;
							envCategory = prop.getProperty("envCategory");
							rdUrl = prop.getProperty("reporting_dashboard_URI");
							taasUrl = prop.getProperty("taas_URI");
							producttype = prop.getProperty("producttype");
							suitePriority = prop.getProperty("priority");
							portfolio = prop.getProperty("portfolio");
							feature = prop.getProperty("feature");
							productVersion = prop.getProperty("product_version");
							userName = prop.getProperty("username");
							if (feature != null && feature.length() > 0) {
								String[] features = feature.split(",");
								populatePriorityMap(prop,features,"properties");
								System.out.println("Test Case:Priority Map-->" + pMap);
							}


							application_log = prop.getProperty("application_log");
							System.out.println("fileName1 :" + fileName + "application_log1 :" + application_log
									+ "producttype1 :" + producttype);
						}
					}else {
						featureFileName = "C:\\taas\\"+jobName+".json";
						JSONObject jsonObject = Utility.getJSONObject(featureFileName);
						if(jsonObject != null) {
							isTaasExec = true;
							envCategory = Utility.getValFromJSONFile(jsonObject, "envCategory");
							rdUrl = Utility.getValFromJSONFile(jsonObject, "reporting_dashboard_URI");
							taasUrl = Utility.getValFromJSONFile(jsonObject, "taas_URI");
							producttype = Utility.getValFromJSONFile(jsonObject, "producttype");
							suitePriority = Utility.getValFromJSONFile(jsonObject, "priority");
							portfolio = Utility.getValFromJSONFile(jsonObject, "portfolio");
							feature = Utility.getValFromJSONFile(jsonObject, "feature");
							productVersion = Utility.getValFromJSONFile(jsonObject, "product_version");
							userName = Utility.getValFromJSONFile(jsonObject,"username");
							if (feature != null && feature.length() > 0) {
								String[] features = feature.split(",");
								populatePriorityMap(jsonObject,features,"json");
								System.out.println("Test Case:Priority Map-->" + pMap);
							}


							application_log = Utility.getValFromJSONFile(jsonObject, "application_log");
							System.out.println("fileName :" + fileName + "application_log :" + application_log
									+ "producttype :" + producttype);
						}
					}

					if(rdUrl !=null && !rdUrl.isEmpty()) {
						ApiUtil.setBASEREPORTURI(rdUrl);
					}

					if(taasUrl !=null && !taasUrl.isEmpty()) {
						ApiUtil.setTAAS_BASEURI(taasUrl);
					}

					// Default 
					if(envCategory == null || envCategory.isEmpty()) {
						// QA is used when neither the feature file nor its JSON form gives a
						// category.
						envCategory = "QA";
					}

					System.out.println("Test Execution Details recieved by RD:::");
					System.out.println("Suite name: "+ suiteName + " Environment name: "
							+ envName +" Cobrand name: "+suiteLevelCobrand + " JobName: "+jobName);
					
					// This must run before the cobrand string is built below, because it fills
					// cobSet from the test-level parameters.
					setTestLevelDetails(xmlSuite);

					//send epid token to api if not null else create exec plan id and token
					if(epidAndToken == null || epidAndToken.isEmpty()) {

						if(portfolio == null || portfolio.isEmpty()) {
							portfolio = getName(entrySet, "portfolio");
							System.out.println("Portfolio: "+portfolio);
						}

						String cobName =  setToString(cobSet);
						System.out.println("cobrand: "+ cobName);

						// setToString already returns "YCOM" for an empty set, so this only
						// applies if the string is null or empty.
						cobName = ((cobName == null || cobName.isEmpty()) ? "YCOM" : cobName);
						epidAndToken = ApiUtil.createBuildAPI(suiteName, envName,envCategory,jobName,productVersion,
								suitePriority,isTaasExec,portfolio,userName,cobFeature,cobName);
					}
					// The value must be "executionPlanId,token", e.g. "4711,abc" gives plan 4711
					// and token "abc". A malformed value throws into the catch at the end of
					// onStart, which reports it and skips all remaining setup.
					if(epidAndToken!=null) {
						String[]val = epidAndToken.split(",");
						executionPlanId = Integer.parseInt(val[0]);
						token_key = val[1];
						System.out.println("executionPlanId: "+executionPlanId);
					}

					//checking if producttype is app, else ask ApiUtil
					if(producttype !=null && !producttype.isEmpty()) {
						isAppSuite = producttype.equalsIgnoreCase("app");
					}else {
						isAppSuite = ApiUtil.isAppSuite(suiteName);
					}

					if (isAppSuite) {
						// The plan id is appended only after it is known, so the screenshot folder
						// becomes e.g. ReportingDashboard/4711 with videos in
						// ReportingDashboard/4711vid.
						sShotDir = sShotDir + executionPlanId;
						makefolders();
					}

					//declaring global variable runEnvDetail to pass while createresultXml() is called
					for (Entry<String, String> entry : entrySet) {
						runEnvDetail.put(entry.getKey(), entry.getValue());
					}


				}else{
					System.out.println("suiteName: "+suiteName +": envName: "+envName);
					System.out.println("Reporting Dashboard Message ==>" + xmlSuite.getFileName()
							+ " doesn't have suiteName or envName parameter."
							+ "Reproting Dashboard will not have any entry for this suite Run.");
				}

			}
			else {
				System.out.println("Local execution, results will not be stored in report dashboard.");
			}
		} catch (Exception e) {
			System.out.println("Error in setting up Reporting Dashboard run: " + e);
		}
	}

	//get the set ready
	private String setToString(Set<String> set) {
		// The TreeSet keeps the names sorted, so {"B", "A"} joins to "A,B".
		if(!set.isEmpty()) return String.join(",", set);
		return "YCOM";
	}


	//set up all test level details for parallel execution scenario
	private void setTestLevelDetails(XmlSuite suite){
		//Check if suite level cobrand is null
		if(suiteLevelCobrand == null || suiteLevelCobrand == "cobrand" || suiteLevelCobrand.isEmpty()) {
			suiteLevelCobrand = "YCOM";
		}
		List<XmlTest> tests = suite.getTests();
		for(XmlTest test:tests) {
			boolean hasCobrand = false;
			Map<String,String> param = test.getLocalParameters();
			//getting cobrand parameter from local parameters
			HashMap<String,String> innerHm = new HashMap<String,String>();
			String details ="";
			for(String s : param.keySet()){
				// The first key containing cobrand or cobname wins. cobSet gets the upper-cased
				// value, while the test-level map keeps the value as written.
				if(!hasCobrand && (s.toLowerCase().contains("cobrand") || s.toLowerCase().contains("cobname"))) {
					//add a map to map cobrandname and param name
					String val = param.get(s);
					innerHm.put("cobrand", val);
					cobSet.add(val.toUpperCase());
					hasCobrand = true;
				}
				// Params are flattened as "key=value-!-" pairs, e.g.
				// "browser=chrome-!-cobrand=abc-!-".
				details += s+ "=" + param.get(s)+"-!-";
			}
			if(!hasCobrand) {
				innerHm.put("cobrand", suiteLevelCobrand);
			}

			innerHm.put("params", details);

			//now innerhashmap ready to be added in outer map
			//key is testname
			testLevelDetails.put(test.getName(), innerHm);
		}

	}

	/**
	 * Set up folder for screen shot if the suite is app suite
	 */
	private void makefolders() {
		// The whole ReportingDashboard directory is deleted first, so screenshots and videos from
		// an earlier run are not uploaded again.
		File f = new File(System.getProperty("user.dir") + File.separator + "ReportingDashboard");
		if (f.exists() && f.isDirectory()) {
			try {
				FileUtils.deleteDirectory(f);
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
		}
		File fDir = new File(sShotDir);
		if (!fDir.exists()) {
			fDir.mkdirs();
		}
		File fDir2 = new File(sShotDir + "vid");
		if (!fDir2.exists()) {
			fDir2.mkdirs();
		}

	}

	/*
	 * Get the Name value of a parameter from the framework
	 * 
	 * @param Set: Set of objects created from the parameters of testng
	 * 
	 * @return String: value for the parameter
	 */
	private String getName(Set<Map.Entry<String, String>> entrySet, String label) {
		// Keys are matched by case-insensitive substring for suiteName, envName and cobrand, and
		// by exact name for the rest. The first matching entry in the map's iteration order wins.
		for (Map.Entry<String, String> entry : entrySet) {
			String paramName = entry.getKey();
			String paramValue = entry.getValue();
			if (label.equals("suiteName")) {
				if (paramName.toLowerCase().contains("suitename")) {
					return paramValue;
				}
			} else if (label.equals("envName")) {
				if (paramName.toLowerCase().contains("envname") || paramName.toLowerCase().contains("environment")) {
					return paramValue;
				}
			} else if (label.equals("cobrand")) {
				if (paramName.toLowerCase().contains("cobrand") || paramName.toLowerCase().contains("cobname")) {
					//get the cobrand with name 
					System.out.println("cobName: "+paramValue.toUpperCase());
					return paramValue;
				}
			}else if(label.equals("jobName")) {
				if(paramName.equalsIgnoreCase("jobname")) return paramValue;
			} else if(label.equals("epidAndToken")) {
				if(paramName.equalsIgnoreCase("epidAndToken")) return paramValue;
			} else if(label.equals("portfolio")){
				if(paramName.equalsIgnoreCase("portfolio")) return paramValue;
			}
		}
		// Check if these information are provided via maven prop
		return checkMavenParams(label);
	}

	/*
	 * Get the values of params from the maven variables
	 * 
	 * @param String: Label i.e. name of the parameter
	 * 
	 * @return String: Value of the parameter
	 */
	private String checkMavenParams(String label) {
		// For portfolio this returns the system property directly, which is null when it is unset.
		if(label.equalsIgnoreCase("portfolio")) {
			return System.getProperty("portfolio");
		}
		// retrieve parameter name from system property
		String mvnprop = null;
		// This section is for getting the dashboardrun value from Maven Properties
		String mavenKey = detectSystemPror();
		// Any system property whose key contains "dashboardrun" is used, and its trimmed value
		// becomes the envName.
		mvnprop = mavenKey == null ? null : System.getProperty(mavenKey);

		if (mvnprop != null && mvnprop.trim().length() > 0) {
			return mavenRdflagParam(mvnprop, label, mavenKey);
		}
		
		// This section is for getting the env name from Maven Properties
		mvnprop = System.getProperty("config_file");
		System.out.println("Maven Config File: "+mvnprop);
		if (mvnprop == null) {
			return label;
		}
		// From config_file, e.g. "Stage.properties" becomes envName "stage".
		String file = mvnprop.toLowerCase();
		file = file.replace(".properties", "");
		System.out.println("File name is: " + file);
		if (label.equals("envName")) {
			return file.isEmpty()? label:file;
		}

		return label;
	}

	/*
	 * Detect the Keyname from the system property
	 * @return String : Key name of the requested property
	 */
	@SuppressWarnings("rawtypes")
	private String detectSystemPror() {

		Set keySet = System.getProperties().keySet();
		System.out.println("keySet size: "+keySet.size());

		for (Object k : keySet) {
			if (k instanceof String) {
				String keyName = (String) k;
				if (keyName.toLowerCase().contains("dashboardrun")) {
					return keyName;
				}
			}
		}
		return null;
	}
	
	/*
	 * Get the envname based on given maven property key parameter
	 * 
	 * @param String : mvnprop
	 * @param String : label
	 * @param String : mavenKey
	 * @return String : dashboardrun value for envName, otherwise the label
	 */
	private String mavenRdflagParam(String mvnprop, String label, String mavenKey) {
		if (label.equals("envName")) {
			return mvnprop.trim();
		}
		return label;
	}

	@Override
	public void onFinish(ISuite suite) {
		System.out.println("On finish: ");
		if (!isDashboardrun) {
			System.out.println("no dashboardrun param");
			return;
		}
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			if(!hostName.contains("IN-")) {
				try {
					XmlSuite xmlSuite = suite.getXmlSuite();
	
					//Get Listeners
					List<String> listener = xmlSuite.getListeners();
	
					//coverting to single string
					String listenerInfo = String.join(",", listener);
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("listeners", listenerInfo);
	
					System.out.println("OnFinish Method is about to complete");
					execResCountMap.put("pass", passCount);
					execResCountMap.put("fail", failCount);
					execResCountMap.put("skip", skipCount);
					execResCountMap.put("configSkip", configSkip);
					
					System.out.println("===no intermittent updation for now!! updating results at end===");
					createResultXML(reportSet, true, map);
					// The XML must be written first, because resultLoc is set inside
					// createResultXML.
					ApiUtil.updateResultAPI(executionPlanId, resultLoc);
	
					// Push all the screenshots if app suite
					if (isAppSuite && !isEmptyDir(sShotDir)) {
						ApiUtil.uploadImages(executionPlanId, sShotDir);
						if (!isEmptyDir(sShotDir + "vid")) {
							ApiUtil.uploadVideo(executionPlanId, sShotDir + "vid");
						}
					}
					try {
						if (application_log !=null && !application_log.isEmpty()) {
							String zipFile = createZipFile(jobName, application_log, producttype);
							System.out.println("zipFile  value :" + zipFile);
							ApiUtil.insertLog(jobName, zipFile);
							System.out.println("insertLog method completed  :");
						}
					} catch (Exception e) {
						System.out.println(e.getLocalizedMessage());
					}
					// End the run
	
					//if it is jenkins exit the JVM
					if(jobName!=null && !jobName.isEmpty() && !jobName.equalsIgnoreCase("jobName")) {
						System.out.println("===========Terminating JVM ==========");
						try {
							System.exit(0);
						} catch (Exception e) {
							System.out.println("Exception in terminating JVM");
						}
					}else {
						System.out.println("========Jenkins job ended===========");
					}		
				} catch (Exception e) {
					System.out.println("Error in updating Execution Result Table: "+e.getLocalizedMessage());
				}
			}
		}catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/*
	 * Get the name of the test case
	 */
	public String getTestCaseName(ITestResult tr) {
		return tr.getMethod().getTestClass().getName() + "." + tr.getName();
	}

	/**
	 * Get exception name and message field for failed cases
	 * @param tr
	 * @return String
	 */
	private String getErrorLogs(ITestResult tr) {
		try {
			Throwable throwable = tr.getThrowable();
			if (throwable != null) {
				String execptionName = throwable.getClass().getSimpleName();
				if (execptionName != null) {
					String message = throwable.getMessage();
					// A null message makes contains throw; the catch then falls back to the status
					// text below.
					if(message.contains("config skip") || message.contains("skipped due to configuration")){
						message = message.replaceAll("config skip", "");
					}
					return (execptionName + ":" + message);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// Every status other than failure reports as skipped.
		if (tr.getStatus() == ITestResult.FAILURE) {
			return "TEST FAILED";
		} else {
			return "TEST SKIPPED";
		}
	}

	
	/**
	 * Checks if a test case can be included into dashboard report
	 * @param tr
	 * @return
	 */
	public boolean canIncludeInReport(ITestResult tr) {
		String methodName = tr.getMethod().getMethodName();
		String className = tr.getTestClass().getName();
		System.out.println("Method name: "+ methodName + " & class: "+ className);
		String desc = tr.getMethod().getDescription();
		boolean isEnabled = true;
		try {
			// Only data-provider tests without a description are checked. The position of an
			// "enabled" parameter is cached per class and method, and -1 means the method has
			// none, so it is always included.
			if ((desc == null || desc.isEmpty()) && (tr.getParameters() != null && tr.getParameters().length > 0)) {
				//check if its values have enabled
				HashMap<String,Integer> hm = new HashMap<String,Integer>();
				if(enabledIndexMap.containsKey(className)) {
					hm = enabledIndexMap.get(className);
					//check if method is present here
					if(hm.containsKey(methodName)) {
						//get the method index
						int index = hm.get(methodName);
						if(index == -1)
							return true;
						System.out.println("index: "+index);
						String enabledValue = tr.getParameters()[index].toString();
						System.out.println("enabled value:  "+enabledValue);
						
						return Boolean.parseBoolean(enabledValue);
					}
				}else {
					// The first sighting of a class registers an empty map. The reflection scan
					// below then records the method's index, so later results for it are answered
					// from the cache.
					enabledIndexMap.put(className, hm);
				}

				@SuppressWarnings("rawtypes")
				Class clz = Class.forName(className);
				for (Method m : clz.getMethods()) {
					if (m.getName().equalsIgnoreCase(methodName)) {
						int i = 0;
						// Parameter names come from reflection. Without the -parameters compiler
						// flag they read as arg0, arg1 and so on, so no "enabled" parameter is
						// found and the method is cached as -1.
						for (Parameter p : m.getParameters()) {
							if (p.getName().equalsIgnoreCase("enabled")) {
								
								hm = enabledIndexMap.get(className);
								System.out.println("Enabled index: " + i);
								isEnabled =  Boolean.parseBoolean(tr.getParameters()[i].toString());
								hm.put(methodName, i);
								return isEnabled;
							}
							i++;
						}
						// This is stored after every same-named overload that lacks "enabled"; an
						// overload that has it returns earlier with its own index.
						hm.put(methodName, -1);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			System.out.println("Exception caught for method: "+methodName);
			e.printStackTrace();
			isEnabled = false;
		}
		return isEnabled;
	}
	
	
	/**
	 * Common method for all test results grabbing
	 * @param tr
	 * @param isConfigSkip
	 */
	public synchronized void rdUtil(ITestResult tr, boolean isConfigSkip) {

		if(!canIncludeInReport(tr)) {
			return;
		}
		String screenShotName = null;
		String videoName = null;
		try {
			// Some required information go here
			String status = "SKIPPED";

			if (isConfigSkip) {
				status = "CONFIG SKIPPED";
			} else {
				if (tr.getStatus() == ITestResult.SUCCESS) {
					status = "PASSED";
				} else if (tr.getStatus() == ITestResult.FAILURE) {
					status = "FAILED";
				} else {
					status = "SKIPPED";
				}
			}

			// Stop the recording and take screen shot if needed
			if (isAppSuite) {
				// Screenshots are taken only for failed and plain skipped results, never for
				// passes or configuration skips.
				if(!status.equalsIgnoreCase("PASSED") && !status.equalsIgnoreCase("CONFIG SKIPPED")) {
					//capture screen shots
					screenShotName = caputureScreenshot(tr);
				}
				stoprecoding(tr.getStatus());
				videoName = getVideoName();
				
			}
			String testgroup = tr.getTestContext().getName();
			long time = tr.getEndMillis() - tr.getStartMillis();
			// Get the automationid
			String automationId = getAutomationId(tr);
			// Get the testcase name
			String testCaseName = getTestCaseName(tr);

			if (tr.getStatus() == ITestResult.FAILURE || tr.getStatus() == ITestResult.SKIP) {
				errorMsg = getErrorLogs(tr);
			} else {
				errorMsg = "TEST PASSED";
			}

			String methodParametes = getMethodParametes(tr);
			if (methodParametes != null && methodParametes.length() > 0) {
				testCaseName = testCaseName + "--Params==" + methodParametes;
			}
			
			//Get the testname
			String testName = tr.getTestContext().getCurrentXmlTest().getName();
			//get testlevellevel cobrand name and params
			String cobrandName = testLevelDetails.get(testName).get("cobrand"); 
			String testLevelParams = testLevelDetails.get(testName).get("params");
			
			//increment count
			if(status=="PASSED") {
				System.out.println("Passed : TcID: " + automationId + " & testName : "+testName);
				passCount++;
			}else if(status=="FAILED") {
				System.out.println("Failed : TcID: " + automationId + " & testName : "+testName);
				failCount++;
			}else if(status=="SKIPPED") {
				System.out.println("Skipped : TcID: " + automationId + " & testName : "+testName);
				skipCount++;
			}else {
				System.out.println("config skipped : TcID: " + automationId + " & testName : "+testName);
				configSkip++;
			}
			
					// Add the test case details to the report set
			addToResultSet(automationId, testCaseName, status, errorMsg, getTestDurtion(time), testgroup,
					screenShotName, videoName, getAppPriority(automationId), cobrandName, getTag(automationId),testLevelParams);
		} catch (Exception e) {
			System.out.println("Caught rdUtil exception!!");
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Update the result dashboard when the report set reaches the given size
	 * @param totalTestCaseCount
	 */
	private void updateResult(int totalTestCaseCount) {
		// Results are pushed only when the set size exactly equals the threshold; the set is then
		// emptied even if the push fails.
		if (reportSet.size() == totalTestCaseCount) {

			try {
				System.out.println("to go to update Result API with execID: " + executionPlanId + " and resultLoc: " + resultLoc);
				execResCountMap.put("pass", passCount);
				execResCountMap.put("fail", failCount);
				execResCountMap.put("skip", skipCount);
				execResCountMap.put("configSkip", configSkip);
				ApiUtil.updateResultApiJson(executionPlanId, reportSet, token_key, false,null,execResCountMap,null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.reportSet.clear();
			}
		}
	}


	/**
	 * Get the video file name from path
	 */
	private String getVideoName() {
		if(videofileName.get() == null) return null;
		File f = new File(videofileName.get());
		return f.getName();
	}
	/*
	 * Capture the screen shot and return its file name
	 */
	private synchronized String caputureScreenshot(ITestResult tr) {
		try {

			String format = "png";
			// The name is built from the plan id followed by the current millis, e.g. plan 4711
			// gives "4711<millis>.png".
			String fileName = sShotDir + File.separator + executionPlanId + System.currentTimeMillis() + "." + format;
			File file = new File(fileName);
			
			//get the driver from teststep
			WebDriver webdriver = null;
			Object obj = tr.getTestContext().getAttribute("driver");
			
			if (obj != null) {
				try {
					webdriver = (WebDriver) obj;
				} catch (ClassCastException c) {
					webdriver = null;
					System.out.println("Exception in screen shot::::" + c.getMessage());
				}
			}else {
				System.out.println("Is there a problem?:::" + (obj == null));
			}

			//Normal testcase without driver
			if (webdriver != null) {
				TakesScreenshot scrShot = ((TakesScreenshot) webdriver);
				File SrcFile = scrShot.getScreenshotAs(OutputType.FILE);
				FileUtils.copyFile(SrcFile, file);
			} else {

				// With no driver the whole primary screen is captured, which needs a display and
				// fails in a headless JVM.
				Robot robot = new Robot();
				Rectangle screenRect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
				BufferedImage screenFullImage = robot.createScreenCapture(screenRect);
				ImageIO.write(screenFullImage, format, file);
			}
			return file.getName();
		} catch (Exception ex) {
			System.out.println(ex);
			return null;
		}

	}

	/*
	 * Get the automationid of the test method from the description
	 */
	public String getAutomationId(ITestResult testNGTestresult) {
		String autoId = "Not Found";
		System.out.println(testNGTestresult.getParameters());
		String desc = testNGTestresult.getMethod().getDescription();
		if (desc != null && desc.length() > 0) {
			// A description like "TC101: login works" yields "TC101". Without a description the
			// first test parameter, if any, must be a String id.
			autoId = desc.split(":")[0];
		}else if (testNGTestresult.getParameters().length > 0) {

			autoId = (String) testNGTestresult.getParameters()[0];
			System.out.println("AutoId for csv: "+autoId);

		}
		return autoId;
	}

	/*
	 * Get the parameters used by a test method
	 */
	public String getMethodParametes(ITestResult tr) {
		String param = new String();
		try {
			Object[] parameters = tr.getParameters();
			if (parameters != null && parameters.length > 0) {
				for (Object parameter : parameters) {
					// Each value is prepended, so the order is reversed: [a, b, c] builds "c,b,a,"
					// and the trailing comma is cut to give "c,b,a".
					param = parameter + "," + param;
				}
				param = param.substring(0, param.length() - 1);
			}
		} catch (Exception e) {
			System.out.println("getMethodParametes(ITestResult tr) Listener--> " + e.getMessage());
		}
		if (param == null || param.length() == 0) {
			param = "";
		}
		return param;
	}

	/*
	 * Check whether given directory is empty or not to find out if there was any
	 * screen shot taken or not.
	 */
	public boolean isEmptyDir(String sShotDir) {
		File file = new File(sShotDir);
		if (file.isDirectory()) {
			// A missing path counts as empty, so the upload is skipped when the folder was never
			// created.
			return (file.list().length == 0);
		}
		return true;
	}

	/*
	 * Test listner function. Used here for logging information about the running
	 * test.
	 */
	public void onTestStart(ITestResult tr) {
		if(!isDashboardrun) {
			return;
		}
		System.out.println("============================================================================================================================");
		System.out.println("STARTED RUNNING - "+ tr.getTestClass().getName()+"##"+tr.getName() + "By Thread with name as ##" + Thread.currentThread().getName());
		System.out.println("============================================================================================================================");
		if (isAppSuite) {
			try {
				// The name is based on the current millis and is kept per thread, so a test's
				// result reports the video of the test that its thread started.
				videofileName.set(sShotDir + "vid" + File.separator + "vid"+System.currentTimeMillis()+ ".mp4");
			} catch (Exception e) {
				System.out.println("Video Capture Problem" + e);
			}
		}
	}

	/**
	 * Convert millisec to time
	 * @param milliSeconds
	 * @return
	 */
	public String getTestTime(long milliSeconds) {
		// This formats the value as a clock time in the default time zone, not as an elapsed
		// duration; getTestDurtion gives durations.
		return new SimpleDateFormat("HH:mm:ss").format(milliSeconds);
	}
	
	/**
	 * Populate mapping between tcIds and priority retrieved from feature file
	 * @param String
	 */
	public <T> void populatePriorityMap(T prop,String[] features, String type) {
		Set<String> featureSet = new HashSet<>();
		// populating co-branding and feature map simultaneously
		LinkedHashMap<String, HashMap<String,String>> automationIdsMap = new LinkedHashMap<>(); //getting priority map at tc level
		
		for (int i = 0; i < features.length; i++) {
			// Each feature entry is "COBRAND:feat1;feat2". Splitting "COB1:home;cart,COB2:cart" on
			// the comma gives cobFeature {COB1=[home, cart], COB2=[cart]} and featureSet {home,
			// cart}.
			String[] cobrandsFeature = features[i].split(":");
			String cobrandName = cobrandsFeature[0];
			List<String> featureList = Arrays.asList(cobrandsFeature[1].split(";"));
			cobFeature.put(cobrandName, featureList);
			featureSet.addAll(featureList); // including features from all cobrands here
		}

		// Preparing TC priority map
		String autoIds=  null;
		for (String featureName : featureSet){
			if(type.equalsIgnoreCase("properties")) {
				autoIds = ((Properties) prop).getProperty(featureName.toUpperCase()); // feature name retrieve from properties file
			}else {
				autoIds =  Utility.getValFromJSONFile((JSONObject)prop,featureName.toUpperCase());  // feature name retrieve from JSON file
			}

			if(autoIds !=null && autoIds.length() > 0) {
				// The upper-cased feature key holds "P1=TC1,TC2;P2=TC3", which yields TC1 and TC2
				// with priority P1 and TC3 with P2, all tagged with the feature. A TC id listed
				// under several features keeps the last one written.
				String[] priorityIds = autoIds.split(";");
				String priority = null;
				for(String str : priorityIds) {
					String[]priorityIdArray = str.split("=");
					priority = priorityIdArray[0];
					String[] arr = priorityIdArray[1].split(",");
					for (int index = 0; index < arr.length; index++) {
						HashMap<String,String> inner = new HashMap<String,String>();
						inner.put("priority", priority);
						inner.put("tag", featureName);
						automationIdsMap.put(arr[index].trim(), inner); // homepg : test001, test002, test 003, test004
					}
				}
			}
		}

		// The static map is replaced as a whole, so a later suite's onStart drops earlier
		// priorities.
		pMap = automationIdsMap;
	}

	/*
	 * Get the priority of the automation id from the priority map if available else return "Not Assigned"
	 * @param automationId
	 * @return priority
	 */
	public String getAppPriority(String automationId) {
		
		// Only the first id of a comma-separated automation id is looked up here, while getTag
		// collects tags for every id.
		if(automationId!=null && automationId.contains(",")) {
			automationId = automationId.split(",")[0];
		}
		
		if(pMap !=null && pMap.containsKey(automationId)){
			return pMap.get(automationId).get("priority");
		}
		System.out.println("Job hasn't been triggered from TAAS,hence setting priority to Not Assigned");
		return "Not Assigned";
	}

	/**
	 * Get tag of a automation ID
	 * @param automationId
	 * @return
	 */
	public String getTag(String automationId) {
		String feature = null;
		if(automationId == null) return null;
		if(pMap == null) return null;
		List<String> automationIdList = Arrays.asList(automationId.split(","));
		Set<String> featureSet = new HashSet<String>();
		for(String autoId:automationIdList) {
			if(pMap.containsKey(autoId)){
				//re-check tag for a tc id 
				featureSet.add(pMap.get(autoId).get("tag"));
			}
		}
		if(!featureSet.isEmpty()) {
			feature = String.join(",", featureSet);
		}
		return feature;
	}
	

	/**
	 * For creating ZIP for application files 
	 * @param jobName
	 * @param application_log
	 * @param producttype
	 * @return
	 */
	public String createZipFile(String jobName, String application_log, String producttype) {

		String zipFile = "C:\\taas\\\\" + jobName + ".zip";
		System.out.println("creating zipFile   : " + zipFile);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(Paths.get(zipFile).toFile()))) {
			// producttype and application_log are concatenated with no separator, so
			// application_log must start with one, e.g. "\\logs".
			final String absolutePath = "C:\\taas\\\\" + jobName + "\\" + producttype + application_log;
			System.out.println("creating absolutePath   : " + absolutePath);
			Files.walkFileTree(Paths.get(absolutePath), new SimpleFileVisitor<Path>() {

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					// Entry names are relative to the log folder, so the archive does not contain
					// the C:\taas prefix.
					zos.putNextEntry(new ZipEntry(Paths.get(absolutePath).relativize(file).toString()));
					Files.copy(file, zos);
					zos.closeEntry();
					return FileVisitResult.CONTINUE;
				}

			});
		} catch (IOException ioe) {
			System.out.println("Error creating zip file: " + ioe);
			return null;
		}

		System.out.println("creating zipFile  completed : " + zipFile);
		return zipFile;
	}



}
