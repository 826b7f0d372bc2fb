/*
 * Collects TestNG results for one suite run and reports them to a dashboard service through
 * ApiUtil. onStart reads suite parameters or system properties, registers the run, and records the
 * plan id and token. When ApiUtil marks the suite as an app suite, it also prepares the screenshot
 * and video folders. Each test outcome passes through rdUtil into the shared reportSet, together
 * with a screenshot name and a per-thread video name when the suite is an app suite. onFinish then
 * writes every collected result as pretty-printed XML and uploads that file, the screenshots and
 * the videos.
 */
package com.automation.rdashboard;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.testng.ISuite;
import org.testng.ISuiteListener;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.xml.XmlSuite;

public class ReportDashboardPlugin extends TestListenerAdapter implements
		ISuiteListener {

	/**
	 * Base folder for the XML result file, under the working directory.
	 */
	String resultDir = System.getProperty("user.dir")+File.separator + "ResultsXML";

	/**
	 * Fixed when the listener is constructed, so one listener instance writes exactly one file,
	 * named with the construction time in milliseconds.
	 */
	final String resultLoc = resultDir + "/TestResult"+ System.currentTimeMillis() + ".xml";
	/**
	 * Starts as the ReportingDashboard folder. onStart appends the plan id for app suites, so
	 * later paths become e.g. ReportingDashboard/12 with videos in the sibling
	 * ReportingDashboard/12vid.
	 */
	String sShotDir = System.getProperty("user.dir")+File.separator + "ReportingDashboard"+File.separator;

	/**
	 * Results keyed by ReportBean equality. It is guarded only by the synchronized addToResultSet
	 * and rdUtil, and read without locking in onFinish.
	 */
	HashSet<ReportBean> reportSet = new HashSet<ReportBean>();
	/**
	 * Copy of every suite parameter, written as child elements of RUN_ENVIRONMENT_DETAIL in
	 * onFinish.
	 */
	HashMap<String, String> runEnvDetail = new HashMap<String, String>();

	/**
	 * Stays 0 when registration returns null or fails. Folder and screenshot names then use 0.
	 */
	private int executionPlanId;
	private String token_key;
	/**
	 * Shared by all threads. It is only read and written inside the synchronized rdUtil.
	 */
	private String errorMsg;
	private boolean isAppSuite;
	/**
	 * Holds the current test's video path per thread. It is set in onTestStart and read back in
	 * rdUtil on the same thread.
	 */
	private ThreadLocal<String> videofileName = new ThreadLocal<String>();

	@Override
	public void onTestFailure(ITestResult tr) {
		rdUtil(tr);
	}
	
	private void stoprecoding(int status) {
		// Only a passing test's video file is deleted. Failed and skipped videos are kept for upload.
		if(isAppSuite && status==ITestResult.SUCCESS){
			try {
				// A thread that never ran onTestStart leaves this null. new File(null) then throws
				// NullPointerException, which the catch only prints.
				File f=new File(videofileName.get());
				f.delete();
			} catch (Exception e) {
				System.out.println("Stop recording problem-"+e);
			}
		}
	}

	@Override
	public void onTestSuccess(ITestResult tr) {
		rdUtil(tr);
	}

	/**
	 * Skips whose message contains one of the listed phrases are not recorded at all. Every other
	 * skip goes through rdUtil as SKIPPED.
	 */
	public void onTestSkipped(ITestResult tr) {
        String skipMessage=getErrorLogs(tr);
        if(skipMessage!=null){
            skipMessage=skipMessage.toLowerCase();
            if(skipMessage.contains("skipping test") || skipMessage.contains("testing skip") || skipMessage.contains("hence skipping") || skipMessage.contains("is not requested"))
                return;
            else
                rdUtil(tr);
        }else{
            rdUtil(tr);
        }
	}
	 /**
	  * Formats a duration as hours, minutes and seconds, each reduced by the larger units already
	  * counted. For example, 3725000 ms gives 1 hour, then 62 - 60 = 2 minutes, then 3725 - 3720 =
	  * 5 seconds, so "01:02:05".
	  */
	 public String getTestDurtion(long milliSeconds){
		
		 return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliSeconds),
		            TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - 
		            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
		            TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - 
		            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds))
		    );
		 
	 }
	/**
	 * Synchronized because reportSet is a plain HashSet that may be filled from parallel test
	 * threads.
	 */
	public synchronized void addToResultSet(String automationId, String testCaseName,
			                                String result, String remark, String time,
			                                String testGroup,String screenShotName,String videoName) {
		ReportBean r = new ReportBean(automationId, testCaseName, result, remark,
				                      time, testGroup,screenShotName,videoName, null, null, null, null);
		System.out.println("=============================================================================================================================");
		System.out.println("COMPLETED RUNNING TEST:::" + r);
		System.out.println("=============================================================================================================================");
		// HashSet.add does not replace an equal element, so a retry's result is stored by removing
		// the old bean and adding the new one. The latest attempt wins.
		if (!reportSet.add(r)) {
			System.out.println("=========================================================================================================================");
			System.out.println("Duplicate test found. Probably retrying ?"
					+ r.getTestCaseName()
					+ " Removing the previous result and storing the new");
			System.out.println("=========================================================================================================================");
			reportSet.remove(r);
			reportSet.add(r);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onStart(ISuite suite) {
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			// Hosts whose name contains "IN-" are treated as local machines
			if (!(hostName.contains("IN-"))) {
				// The helpers below return the label itself when nothing is found. The equals
				// checks that follow compare against those labels to detect missing values.
				XmlSuite xmlSuite = suite.getXmlSuite();
				String suiteName = getName(xmlSuite, "suiteName");
				String envName = getName(xmlSuite, "envName");
				String cobrand = getName(xmlSuite, "cobrand");
				String jobId = getName(xmlSuite, "jobID");
				String buildNumber=getName(xmlSuite,"buildNumber");
				System.out.println("Test Execution Details recieved by RD:::");
				System.out.println("Suite name: " + suiteName+ " Environment name: " + envName
						         + " Cobrand name: " + cobrand+" Job id: "+jobId+" Build number: "+buildNumber);
				if(cobrand.equals("cobrand") || cobrand.length()==0){
					System.out.println("#####No cobrand parameter in TestNg file or in -Ddashboardrun maven parameter, defaulting to YCOM####");
					cobrand="YCOM";
				}
				if (!(suiteName.equals("suiteName")) && !(envName.equals("envName"))) {
					// Registration happens only when both the suite name and the environment name
					// were found.
					String epidAndToken = ApiUtil.createBuildAPI(suiteName, envName, cobrand);
					if (epidAndToken != null) {
						// createBuildAPI is expected to return "planId,token". Any exception in
						// onStart lands in the catch below, which reports it and skips the rest of
						// setup.
						String[] val = epidAndToken.split(",");
						// A value without a comma makes val[1] throw. That exception reaches the
						// outer catch and skips the rest of setup, including isAppSuite and
						// runEnvDetail.
						executionPlanId = Integer.parseInt(val[0]);
						token_key = val[1];
						if(!jobId.equals("jobID") && !buildNumber.equals("buildNumber")){
							ApiUtil.updateJobID(String.valueOf(executionPlanId),jobId,buildNumber);
						}
					}
					// Checked even when registration returned null, so an app suite can still get
					// folders named with plan id 0.
					isAppSuite=ApiUtil.isAppSuite(suiteName);
					if(isAppSuite){
					sShotDir=sShotDir+executionPlanId;
					makefolders();
					}
					Map<String, String> listParam = xmlSuite.getAllParameters();
					Set<Map.Entry<String, String>> entryS = listParam.entrySet();
					for (Map.Entry<String, String> entry : entryS) {
						runEnvDetail.put(entry.getKey(), entry.getValue());
					}
				} else {
					System.out.println("Reporting Dashboard Message ==>"
							+ xmlSuite.getFileName()
							+ " doesn't have suiteName or envName parameter."
							+ "Reproting Dashboard will not have any entry for this suite Run.");
				}
			}else{
				System.out.println("Local execution, results will not be stored in report dashboard.");
			}
		} catch (Exception e) {
			System.out.println("Error in setting up Reporting Dashboard run: " + e);
		}
	}

	/**
	 * Deletes the whole ReportingDashboard tree from earlier runs before creating the plan folder
	 * and its vid sibling. It must run after sShotDir has the plan id appended.
	 */
	private void makefolders() {
		File f=new File(System.getProperty("user.dir") + File.separator + "ReportingDashboard");
		if(f.exists() && f.isDirectory()) {
		    try {
				FileUtils.deleteDirectory(f);
			} catch (IOException e) {
			    System.err.println(e.getMessage());
			}
		}
		
		File fDir=new File(sShotDir);
		if(!fDir.exists()){
			fDir.mkdirs();
		}
		File fDir2=new File(sShotDir+"vid");
		if(!fDir2.exists()){
			fDir2.mkdirs();
		}
		
	}

	// Helper method to get label value from list of parameter map present in
		// the top of the test ng xml file.
		private String getName(XmlSuite xmlSuite, String label) {
			// getAllParameters iteration order decides which parameter matches first when several
			// names contain the key.
			Set<Map.Entry<String, String>> entrySet = xmlSuite.getAllParameters()
					.entrySet();
			// The first parameter whose lowercased name contains the key wins. Spaces in a job id
			// or build number become '+'. If no parameter matches, system properties are checked.
			for (Map.Entry<String, String> entry : entrySet) {
				String paramName = entry.getKey();
				String paramValue = entry.getValue();
				if (label.equals("suiteName")) {
					if (paramName.toLowerCase().contains("suitename")) {
						return paramValue;
					} else {
						continue;
					}
				} else if (label.equals("envName")) {
					if (paramName.toLowerCase().contains("envname")
							|| paramName.toLowerCase()
									.contains("environment")) {
						// Strips every "env" from the lowercased value, e.g. "QAEnv" becomes "qa".
						// If ApiUtil.isCobName accepts the result, it is treated as a cobrand and
						// the system properties are consulted instead.
						paramValue = paramValue.toLowerCase().replace("env", "");
						return ApiUtil.isCobName(paramValue) ? checkMavenParams(label)
								: paramValue;
					} else {
						continue;
					}
				} else if (label.equals("cobrand")) {
					if (paramName.toLowerCase().contains("cobrand")
							|| paramName.toLowerCase().contains("cobname")) {
						// Keeps only the text before the first underscore, e.g. "ABC_mobile" gives
						// "ABC". A value that ApiUtil.isCobName rejects is reported as not found.
						paramValue = paramValue.split("_").length > 1 ? paramValue
								.split("_")[0] : paramValue;
						return ApiUtil.isCobName(paramValue) ? paramValue : label;
					} else {
						continue;
					}
				}else if(label.equals("jobID")){
					if (paramName.toLowerCase().contains("jobid")) {
						if(paramValue.contains(" ")){
							paramValue=paramValue.replaceAll(" ", "+");
						}
						return paramValue;
					} else {
						continue;
					}
				}else if(label.equals("buildNumber")){
					if (paramName.toLowerCase().contains("buildnumber")) {
						if(paramValue.contains(" ")){
							paramValue=paramValue.replaceAll(" ", "+");
						}
						return paramValue;
					} else {
						continue;
					}
				}
			}

			// Reached when no suite parameter name matches the requested label.
			return checkMavenParams(label);
		}
		
		/**
		 * A non-blank property whose key contains "dashboard" takes priority. Otherwise the
		 * config_file property name is split on '_' or '-', e.g. "app_qa_ycom.properties" gives
		 * env "qa", and cobrand "ycom" when ApiUtil.isCobName accepts it. With neither property,
		 * the label is returned as the not-found marker.
		 */
		private String checkMavenParams(String label) {
			String mavenKey = detectSystemPror();
			String mvnprop = mavenKey == null ? null : System.getProperty(mavenKey);
			if (mvnprop != null && mvnprop.trim().length() > 0) {
				return mavenRdflagParam(mvnprop, label, mavenKey);
			}
			mvnprop = System.getProperty("config_file");
			if (mvnprop == null) {
				return label;
			} else {
				String file = mvnprop.toLowerCase();
				file = file.replace(".properties", "");
				String[] arr = file.split("[\\_-]");
				if (label.equals("envName")) {
					return arr.length >= 2 ? arr[1] : label;
				} else if (label.equals("cobrand")) {
					if (arr.length <= 2) {
						return label;
					} else {
						return ApiUtil.isCobName(arr[2]) ? arr[2] : label;
					}
				} else {
					return label;
				}
			}
		}

		/**
		 * Returns the first matching key in the system properties' iteration order, or null if
		 * none contains "dashboard".
		 */
		private String detectSystemPror() {
			Set<Object> keySet = System.getProperties().keySet();
			for (Object k : keySet) {
				if (k instanceof String) {
					String keyName = (String) k;
					if (keyName.toLowerCase().contains("dashboard")) {
						return keyName;
					}
				}
			}
			return null;
		}
		
		private String mavenRdflagParam(String mvnprop, String label,
				String mavenKey) {
			// The value is read as env then cobrand, e.g. "qa_ycom" gives env "qa" and cobrand
			// "ycom". A single part such as "qa" leaves the cobrand not found.
			String[] arr = mvnprop.toLowerCase().trim().split("[\\_-]");
			if (label.equals("envName")) {
				return mavenKey.equals("coBrand") ? arr[1] : arr[0];
			} else if (label.equals("cobrand")) {
				if (mavenKey.equals("coBrand")) {
					return arr[0];
				} else {
					return arr.length ==1 ? label : arr[1];
				}
			} else {
				return label;
			}
		}

	@Override
	public void onFinish(ISuite suite) {
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			if (!(hostName.contains("IN-"))) {
				Element root = new Element("TEST_RUN_DETAIL");
				Element key_node = new Element("TOKEN_KEY");
				key_node.addContent(token_key);
				root.addContent(key_node);
				Element envDetail = new Element("RUN_ENVIRONMENT_DETAIL");
				Set<Map.Entry<String, String>> set = runEnvDetail.entrySet();
				for (Map.Entry<String, String> entry : set) {
					// JDOM rejects element names that are not legal XML names. Such a parameter
					// key throws here, and the outer catch skips both writing and uploading.
					Element e = new Element(entry.getKey());
					e.addContent(entry.getValue());
					envDetail.addContent(e);
				}
				root.addContent(envDetail);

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
					

					rootInner.addContent(child);
					rootInner.addContent(child1);
					rootInner.addContent(child2);
					rootInner.addContent(child3);
					rootInner.addContent(child4);
					rootInner.addContent(child5);
					rootInner.addContent(child6);
					rootInner.addContent(child7);
					root.addContent(rootInner);
				}
				Document doc = new Document();
				doc.setRootElement(root);
				XMLOutputter outter = new XMLOutputter();
				outter.setFormat(Format.getPrettyFormat());
				try {
					File file=new File(resultLoc);
					File fDir=new File(file.getParent());
					if(!fDir.exists()){
						// mkdir creates only the last folder. The working directory is expected to
						// exist.
						new File(file.getParent()).mkdir();
					}
					try (FileWriter writer = new FileWriter(new File(resultLoc))) {
						outter.output(doc, writer);
					}
				} catch (IOException e) {
					System.out.println(e.getLocalizedMessage());
				}
				try {
					// Uploads the result file even when writing it failed above, since that
					// IOException is only printed.
					ApiUtil.updateResultAPI(executionPlanId, resultLoc);
					// Only the plan folder is checked for content. Videos sit in the sibling vid
					// folder, so they are uploaded only when at least one screenshot exists.
					if(isAppSuite && !isEmptyDir(sShotDir)){
					ApiUtil.uploadImages(executionPlanId, sShotDir);
					if(!isEmptyDir(sShotDir+"vid")){
						ApiUtil.uploadVideo(executionPlanId, sShotDir+"vid");
					}
					}
				} catch (Exception e) {
					System.out.println(e.getLocalizedMessage());
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public String getTestCaseName(ITestResult tCase) {

		return tCase.getMethod().getTestClass().getName() + "."
				+ tCase.getName();

	}

	/**
	 * Produces "SimpleName:message", e.g. "AssertionError:expected true". Without a throwable, it
	 * falls back to a fixed text chosen by status.
	 */
	private String getErrorLogs(ITestResult tCase) {
		try {
			Throwable throwable = tCase.getThrowable();

			if (throwable != null) {
				String execptionName = throwable.getClass().getSimpleName();
				if (execptionName != null) {
					String message = throwable.getMessage();
					return execptionName + ":" + message;
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// Any status other than FAILURE without a throwable is reported as skipped.
		if (tCase.getStatus() == ITestResult.FAILURE) {
			return "TEST FAILED";
		} else {
			return "TEST SKIPPED";
		}

	}
	/**
	 * Turns one TestNG result into a ReportBean. Synchronized because it writes the shared
	 * errorMsg field before passing it to addToResultSet.
	 */
	public  synchronized void rdUtil(ITestResult tCase){
		String screenShotName=null;
		String videoName=null;
		try {
			// Every status other than SUCCESS and FAILURE is reported as SKIPPED.
			String status = tCase.getStatus() == ITestResult.SUCCESS ? "PASSED"
					: (tCase.getStatus() == ITestResult.FAILURE) ? "FAILED" : "SKIPPED";
					
			if(isAppSuite){
				if(!status.equalsIgnoreCase("PASSED")){
					// Screenshots are taken only for failed or skipped tests, and before the video
					// step below.
					screenShotName=caputureScreenshot(tCase);
				}
				stoprecoding(tCase.getStatus());
				videoName=getVideoName();
			}	
			String testgroup = tCase.getTestContext().getName();
			// Elapsed wall time of the test method, later formatted by getTestDurtion.
			long time = tCase.getEndMillis() - tCase.getStartMillis();
			String automationId = getAutomationId(tCase);
			String testCaseName = getTestCaseName(tCase);
			if(tCase.getStatus() == ITestResult.FAILURE||tCase.getStatus() == ITestResult.SKIP){
				errorMsg=getErrorLogs(tCase);
			}else{
		    	errorMsg="TEST PASSED";
			}
			String methodParametes = getMethodParametes(tCase);
			if(methodParametes!=null && methodParametes.length()>0){
				// Data-driven tests get their arguments appended, so each parameter set forms its
				// own entry in reportSet.
				testCaseName=testCaseName+"--Params=="+methodParametes;
			}
			addToResultSet(automationId, testCaseName, status, errorMsg,
					       getTestDurtion(time), testgroup,screenShotName,videoName);
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}
	
	/**
	 * Returns just the file name, the form stored in VIDEONAME.
	 */
	private String getVideoName() {
		if(videofileName.get()==null)
			return null;
		File f=new File(videofileName.get());
		return f.getName();
	}
	private synchronized String caputureScreenshot(ITestResult tcase) {
		try {
			String format ="png";
			// Built from the plan id and current milliseconds, e.g. plan 12 at 1700 ms gives
			// 121700.png inside the plan folder. Only that bare name is returned.
			String fileName=sShotDir+File.separator+executionPlanId+System.currentTimeMillis()+"."+format;
			File file = new File(fileName);
			
			
			// The test must put its driver in the test context under "driver". When it is absent,
			// the whole screen is captured.
			WebDriver webdriver = null;
			Object obj = tcase.getTestContext().getAttribute("driver");
			if(obj!=null) {
				try {
					webdriver = (WebDriver)obj;
				} catch (ClassCastException c) {
					webdriver = null;
					System.out.println("Exception in screen shot::::"+c.getMessage());
				}
			} else
				System.out.println("Is there a problem?:::"+(obj==null));
			if(webdriver!=null) {
				TakesScreenshot scrShot = ((TakesScreenshot) webdriver);
				File SrcFile = scrShot.getScreenshotAs(OutputType.FILE);
				FileUtils.copyFile(SrcFile, file);
			} else {
				// No driver available: capture the whole desktop instead
				Robot robot = new Robot();
				Rectangle screenRect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
				BufferedImage screenFullImage = robot.createScreenCapture(screenRect);
				ImageIO.write(screenFullImage, format, file);
			}
			return file.getName();
		} catch (Exception ex) {
			System.out.println(ex);
		}
		// Any capture failure, including Robot on a headless machine, ends here with a null
		// screenshot name.
		return null;
	}

	/**
	 * Uses the text before the first colon of the test description, e.g. "TC_101:login" gives
	 * "TC_101". A description with no colon, or only a trailing one such as "TC_101:", yields "Not
	 * Found" because split drops trailing empty parts.
	 */
	public String getAutomationId(ITestResult testNGTestresult) {
		String autoId = "Not Found";
		String desc = testNGTestresult.getMethod().getDescription();
		if (desc != null) {
			String[] description = desc.split(":");
			if (description.length > 1) {
				autoId = description[0];
			}
		}
		return autoId;
	}
	
	public String getMethodParametes(ITestResult tr){
		String param=new String();
		try{
		Object[] parameters = tr.getParameters();
		if(parameters!=null && parameters.length>0){
			for(Object parameter: parameters){
				// Prepending reverses the order. Arguments a then b build "a," then "b,a,", and
				// trimming the last comma leaves "b,a".
				param=parameter+","+param;	
			}
			param=param.substring(0,param.length()-1);
		}
		}catch(Exception e){
			System.out.println("getMethodParametes(ITestResult tr) Listener--> "+e.getMessage());
		}
		if(param==null || param.length()==0)
		{
			param="";
		}
		return param;
	}
	
	/**
	 * A missing path or a plain file counts as empty, so no upload is attempted for it.
	 */
	public boolean isEmptyDir(String sShotDir) {
		File file = new File(sShotDir);
		if (file.isDirectory())
		 return (file.list().length == 0);
		return true;
	}
	
	@Override
	public void onTestStart(ITestResult tgr) {
		System.out.println("============================================================================================================================");
		System.out.println("STARTED RUNNING - "+ tgr.getTestClass().getName() + "##"
				+ tgr.getName()+"By Thread with name as ##"+Thread.currentThread().getName());
		System.out.println("============================================================================================================================");
		if(isAppSuite){
			try{
				// One video path per started test, kept for its thread, placed in the vid folder
				// beside the plan folder.
				videofileName.set(sShotDir+"vid"+File.separator+"vid"+System.currentTimeMillis()+".mp4");
			}catch(Exception e){
				System.out.println("Video Capture Problem"+e);
			}
			
		}
	}
	 /**
	  * Treats the value as an epoch instant in the default time zone. That differs from
	  * getTestDurtion, which formats an elapsed duration.
	  */
	 public String getTestTime(long milliSeconds){
		 return new SimpleDateFormat("HH:mm:ss") .format(milliSeconds);
	 }
}
