/*
 * Records TestNG test outcomes during a suite run and reports them to a dashboard service through
 * ApiUtil. onStart resolves the suite, environment and cobrand names from suite parameters or
 * system properties. It registers a build, which yields the execution plan id and token, and
 * copies all suite parameters into runEnvDetail. Each pass, failure or reported skip goes through
 * rdUtil into reportSet, with a screenshot for non-passing app-suite tests. onFinish writes the
 * set as XML under ResultsXML, uploads it, then uploads the screenshot and video folders; hosts
 * whose name contains "IN-" skip both suite hooks.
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
import java.util.Map.Entry;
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

public class ReportDashboardPlugin extends TestListenerAdapter implements ISuiteListener {

	/**
	 * Results folder under the working directory; onFinish creates it with a single mkdir if it is
	 * missing.
	 */
	String resultDir = System.getProperty("user.dir") + File.separator + "ResultsXML";
	/**
	 * Fixed when the listener is constructed, so every onFinish call of one instance writes to the
	 * same timestamped file.
	 */
	final String resultLoc = resultDir + "/TestResult" + System.currentTimeMillis() + ".xml";
	/**
	 * Ends with a separator; for app suites onStart appends the execution plan id, e.g.
	 * .../ReportingDashboard/42.
	 */
	String sShotDir = System.getProperty("user.dir") + File.separator + "ReportingDashboard" + File.separator;
	/**
	 * Holds one bean per test result; HashSet equality decides which results count as the same
	 * test (see addToResultSet).
	 */
	HashSet<ReportBean> reportSet = new HashSet<ReportBean>();
	/**
	 * Copy of every suite parameter, written by onFinish as child elements named after each
	 * parameter key.
	 */
	HashMap<String, String> runEnvDetail = new HashMap<String, String>();
	/**
	 * Stays 0 when the build API returns null; it is then still used in screenshot names, folder
	 * paths and uploads.
	 */
	private int executionPlanId;
	/**
	 * Null unless the build API answered; onFinish writes it into the TOKEN_KEY element.
	 */
	private String token_key;
	private String errorMsg;
	private boolean isAppSuite;
	/**
	 * Compared against ITestResult.SUCCESS; on that status the file at videofileName is removed
	 * after the recorder stops.
	 */
	UtilScreenRecorder screenRecorder;
	private String videofileName;

	@Override
	public void onTestFailure(ITestResult tr) {
		rdUtil(tr);
	}
	
	private void stoprecoding(int status) {
		if (isAppSuite) {
			try {
				if (screenRecorder != null) {
					screenRecorder.stopCapture();
				}
				// A passed test's video file is also deleted.
				if (status == ITestResult.SUCCESS) {
					File f = new File(videofileName);
					f.delete();
				}
			} catch (Exception e) {
				System.out.println("Stop recording problem-" + e);
			}
		}
	}


	@Override
	public void onTestSuccess(ITestResult tr) {
		rdUtil(tr);
	}
	

	/**
	 * TestNG skip messages are matched case-insensitively, e.g. a SkipException with message
	 * "Hence skipping" yields "skipexception:hence skipping" and returns before anything is
	 * recorded.
	 */
	public void onTestSkipped(ITestResult tr) {
		// skips caused by deliberate skip messages are not reported
		String skipMessage = getErrorLogs(tr);
		if (skipMessage != null) {
			skipMessage = skipMessage.toLowerCase();
			if (skipMessage.contains("skipping test")) {
				return;
			}
			if (skipMessage.contains("testing skip")) {
				return;
			}
			if (skipMessage.contains("hence skipping")) {
				return;
			}
			if(skipMessage.contains("is not requested")) {
				return;
			}
		} 
		rdUtil(tr);
	}

	/**
	 * Formats a duration as hours:minutes:seconds with the lower units taken modulo the higher
	 * ones, e.g. 3723000 ms gives 1 h, 62-60=2 min and 3723-3720=3 s, so "01:02:03"; hours are not
	 * capped at 24.
	 */
	public String getTestDurtion(long milliSeconds) {
		return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliSeconds),
				TimeUnit.MILLISECONDS.toMinutes(milliSeconds)
						- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
				TimeUnit.MILLISECONDS.toSeconds(milliSeconds)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));

	}

	/**
	 * Synchronized on the listener, the same monitor rdUtil holds, so results from parallel test
	 * threads go into the non-thread-safe HashSet one at a time.
	 */
	public synchronized void addToResultSet(String automationId, String testCaseName, String result, String remark,
			String time, String testGroup, String screenShotName, String videoName) {
		ReportBean r = new ReportBean(automationId, testCaseName, result, remark, time, testGroup, screenShotName,
				videoName, null, null, null, null);
		System.out.println(
				"=============================================================================================================================");
		System.out.println("COMPLETED RUNNING TEST:::" + r);
		System.out.println(
				"=============================================================================================================================");
		// HashSet.add returns false when an equal bean is already stored, and it keeps the old
		// element, so the old one is removed and the new one added to let the latest attempt
		// replace it.
		if (!reportSet.add(r)) {
			System.out.println(
					"=========================================================================================================================");
			System.out.println("Duplicate test found. Probably retrying ?" + r.getTestCaseName()
					+ " Removing the previous result and storing the new");
			System.out.println(
					"=========================================================================================================================");
			reportSet.remove(r);
			reportSet.add(r);
		}

	}

	// Runs once at the start of the suite
	@Override
	public void onStart(ISuite suite) {
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			// Hosts whose name contains "IN-" return here, leaving executionPlanId, token and
			// isAppSuite unset; onFinish returns early on the same check.
			if (hostName.contains("IN-")) {
				System.out.println("Local execution, results will not be stored in report dashboard.");
				return;
			} 
			
				XmlSuite xmlSuite = suite.getXmlSuite();
				String suiteName = getName(xmlSuite, "suiteName");
				String envName = getName(xmlSuite, "envName"); 
				String cobrand = getName(xmlSuite, "cobrand");
				// getName returns the label itself as a "not found" marker, so a result equal to
				// "cobrand" or empty falls back to a fixed default.
				if (cobrand.equals("cobrand") || cobrand.length() == 0) {
					System.out.println(
							"#####No cobrand parameter in TestNg file or in -Ddashboardrun maven parameter, defaulting to YCOM####");
					cobrand = "YCOM";

				}
				// Needs both suiteName and envName resolved; if either is still its marker label,
				// no build is created and runEnvDetail stays empty.
				if (!(suiteName.equals("suiteName") || envName.equals("envName"))) {
					String epidAndToken = ApiUtil.createBuildAPI(suiteName, envName,cobrand);
					if (epidAndToken != null) {
						// The build API answer is expected as "id,token", e.g. "42,abc" gives plan
						// id 42 and token "abc"; a non-numeric id throws and is caught below.
						String[] val = epidAndToken.split(",");
						executionPlanId = Integer.parseInt(val[0]);
						token_key = val[1];
					}
					isAppSuite = ApiUtil.isAppSuite(suiteName);
					if (isAppSuite) {
						// Must run before makefolders, which creates the id-specific screenshot
						// folder from this path.
						sShotDir = sShotDir + executionPlanId;
						makefolders();

					}
					Map<String, String> listParam = xmlSuite.getAllParameters();
					Set<Entry<String, String>> entryS = listParam.entrySet();
					for (Entry<String, String> entry : entryS) {
						runEnvDetail.put(entry.getKey(), entry.getValue());
					}
				} else {
					System.out.println("Reporting Dashboard Message ==>" + xmlSuite.getFileName()
							+ " doesn't have suiteName or envName parameter."
							+ "Reproting Dashboard will not have any entry for this suite Run.");
				}
			
		} catch (Exception e) {
			System.out.println("Error in setting up Reporting Dashboard run: " + e);
		}
	}

	/**
	 * Deletes the whole ReportingDashboard folder, including earlier runs, then recreates the
	 * screenshot folder and a sibling video folder named by appending "vid", e.g. .../42 and
	 * .../42vid.
	 */
	private void makefolders() {
		File f = new File(System.getProperty("user.dir") + File.separator + "ReportingDashboard");
		if (f.exists()) {
			if (f.isDirectory()) {
				try {
					FileUtils.deleteDirectory(f);
				} catch (IOException e) {
					System.err.println(e.getMessage());
				}
			}

		}

		File fDir = new File(sShotDir);
		if (!fDir.exists()) {
			fDir.mkdirs();
		}

		File fDir2 = new File(sShotDir+"vid");
		if (!fDir2.exists()) {
			fDir2.mkdirs();
		}
		
	}

	/**
	 * Resolves one of three labels from suite parameters by case-insensitive key substring,
	 * returning the first match in map iteration order. Missing keys fall back to system
	 * properties through checkMavenParams, which returns the label itself when nothing is found.
	 */
	private String getName(XmlSuite xmlSuite, String label) {
		Set<Entry<String, String>> entrySet = xmlSuite.getAllParameters().entrySet();
		for (Entry<String, String> entry : entrySet) {
			String paramName = entry.getKey();
			String paramValue = entry.getValue();
			if (label.equals("suiteName")) {
				if (paramName.toLowerCase().contains("suitename")) {
					return paramValue;
				}
			} else if (label.equals("envName")) {
				if (paramName.toLowerCase().contains("envname")) {
					// Lowercases the value and strips every "env", e.g. "QAEnv" becomes "qa".
					paramValue = paramValue.toLowerCase().replace("env", "");
				}
				else if (paramName.toLowerCase().contains("environment")) {
					paramValue = paramValue.toLowerCase().replace("env", "");
				} else {
					continue;
				}
				// An environment value that is really a cobrand name is discarded in favour of the
				// system-property lookup.
				if (ApiUtil.isCobName(paramValue)) {
					return checkMavenParams(label);
				}

				return paramValue;
			} else if (label.equals("cobrand")) {
				if (paramName.toLowerCase().contains("cobrand") || paramName.toLowerCase().contains("cobname")) {
					// Keeps only the part before the first underscore, e.g. "brand_mobile" becomes
					// "brand"; a value ApiUtil does not accept as a cobrand yields the marker
					// label.
					paramValue = paramValue.split("_").length > 1 ? paramValue.split("_")[0] : paramValue;
					return ApiUtil.isCobName(paramValue) ? paramValue : label;
				}
			}

		}

		return checkMavenParams(label);
	}

	/**
	 * Uses the first system property whose key contains "dashboard". When that property is absent
	 * or blank, it parses the config_file property instead, returning the label when neither
	 * exists.
	 */
	private String checkMavenParams(String label) {
		String mavenKey = detectSystemPror();
		String mvnprop = mavenKey == null? null: System.getProperty(mavenKey);
		if (mvnprop==null || mvnprop.trim().length()<=0) {
			 mvnprop = System.getProperty("config_file");
			if (mvnprop == null) {
				return label;
			} 
			
			String file = mvnprop.toLowerCase();
			file = file.replace(".properties", "");
			// Splits the lowercased file name without ".properties" on underscores and hyphens,
			// e.g. "app_qa_brand.properties" gives ["app","qa","brand"], so envName is "qa" and
			// cobrand is "brand" if ApiUtil accepts it.
			String[] arr = file.split("[\\_-]");
			if (label.equals("envName")) {
				return arr.length >= 2 ? arr[1] : label;
			} else if (label.equals("cobrand")) {
				if (arr.length <= 2) {
					return label;
				} else {
					return ApiUtil.isCobName(arr[2]) ? arr[2] : label;
				}

			}
			return label;
		}else {
			
			return mavenRdflagParam(mvnprop,label,mavenKey);
		}
		
		

		
	}

	private String detectSystemPror() {
		Set<Object> keySet = System.getProperties().keySet();
		for (Object k : keySet) {
			if (k instanceof String) {
				 String keyName = (String)k;
				 if(keyName.toLowerCase().contains("dashboard")) {
					 return keyName;
				 }
			}
		}
		return null;
	}

	/**
	 * For any key other than "coBrand" the value is read as environment then cobrand, e.g.
	 * "qa-brand" gives envName "qa" and cobrand "brand"; a single token such as "qa" gives the
	 * cobrand marker label.
	 */
	private String mavenRdflagParam(String mvnprop, String label,String mavenKey) {
		String[] arr = mvnprop.toLowerCase().trim().split("[\\_-]");
		if(label.equals("envName")) {
			return mavenKey.equals("coBrand")?arr[1]:arr[0] ;
		}else if(label.equals("cobrand")) {
			if(mavenKey.equals("coBrand")) {return arr[0];}else {
			return arr.length==1?label:arr[1];	  
			}
		}
		return label;
	}
	
	
	
	// Runs once the suite is finished; writes the result XML and uploads it
	// together with screenshots and videos to the dashboard.
	public void onFinish(ISuite suite) {
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			if (hostName.contains("IN-")) {
				return;
			} else {
				Element root = new Element("TEST_RUN_DETAIL");
				Element key_node = new Element("TOKEN_KEY");
				// Writes the token from onStart even when the build API returned nothing.
				key_node.addContent(token_key);
				root.addContent(key_node);
				Element envDetail = new Element("RUN_ENVIRONMENT_DETAIL");
				Set<Entry<String, String>> set = runEnvDetail.entrySet();
				for (Entry<String, String> entry : set) {
					// JDOM rejects element names that are not valid XML names; such a parameter
					// key throws, and the outer catch ends onFinish with only a printed message.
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
					File file = new File(resultLoc);
					File fDir = new File(file.getParent());
					if (!fDir.exists()) {
						new File(file.getParent()).mkdir();
					}
					// try-with-resources closes the writer, so the XML is flushed before
					// updateResultAPI reads the file.
					try (FileWriter writer = new FileWriter(new File(resultLoc))) {
						outter.output(doc, writer);
					}
				} catch (IOException e) {
					System.out.println(e.getLocalizedMessage());
				}

				try {
					ApiUtil.updateResultAPI(executionPlanId, resultLoc);
					if (isAppSuite) {
						// isEmptyDir treats a missing folder as empty; videos are uploaded only
						// when the screenshot folder also has files.
						if (!isEmptyDir(sShotDir)) {
							ApiUtil.uploadImages(executionPlanId, sShotDir);
							if(!isEmptyDir(sShotDir+"vid")) {
								ApiUtil.uploadVideo(executionPlanId, sShotDir+"vid");
							}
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

	public String getTestCaseName(ITestResult tr) {
		return tr.getMethod().getTestClass().getName() + "." + tr.getName();
	}

	/**
	 * Builds "SimpleClassName:message" from the throwable, e.g. "AssertionError:expected true",
	 * and the message part may be "null". Without a throwable the text depends only on status, so
	 * a result that is neither failed nor skipped also reads "TEST SKIPPED".
	 */
	private String getErrorLogs(ITestResult tr) {
		try {
			Throwable throwable = tr.getThrowable();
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

		if (tr.getStatus() == ITestResult.FAILURE) {
			return "TEST FAILED";
		} else {
			return "TEST SKIPPED";
		}
	}

	/**
	 * Turns one result into a report entry: status text, optional screenshot, duration, automation
	 * id, name with parameters and error text. Any exception is printed and that test gets no
	 * entry.
	 */
	public synchronized void rdUtil(ITestResult tr) {
		String screenShotName = null,videoName=null;
		try {
			String status = tr.getStatus() == ITestResult.SUCCESS ? "PASSED"
					: tr.getStatus() == ITestResult.FAILURE ? "FAILED" : "SKIPPED";
			if (isAppSuite) {
				if (!status.equalsIgnoreCase("PASSED")) {
					screenShotName = caputureScreenshot(tr);
				}
			}
			// The test group is the name of the TestNG test context (the <test> tag), not a TestNG
			// group.
			String testgroup = tr.getTestContext().getName();
			long time = tr.getEndMillis() - tr.getStartMillis();
			String automationId = getAutomationId(tr);
			String testCaseName = getTestCaseName(tr);
			if (tr.getStatus() == ITestResult.FAILURE || tr.getStatus() == ITestResult.SKIP) {
				// errorMsg is an instance field shared by all threads; it is safe here only
				// because this method is synchronized.
				errorMsg = getErrorLogs(tr);
			} else {
				errorMsg = "TEST PASSED";
			}

			String methodParametes = getMethodParametes(tr);
			if (methodParametes != null && methodParametes.length() > 0) {
				// Parameterised runs get distinct names, e.g. "pkg.Cls.login--Params==b,a", so
				// each data row is stored as a separate entry.
				testCaseName = testCaseName + "--Params==" + methodParametes;
			}
			addToResultSet(automationId, testCaseName, status, errorMsg, getTestDurtion(time), testgroup,
					screenShotName, videoName);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	private String getVideoName() {
		if (videofileName == null) {
			return null;
		} else {
			File f = new File(videofileName);
			return f.getName();
		}
	}

	/**
	 * Writes a PNG named plan id plus current millis into the screenshot folder and returns just
	 * the file name. It uses the WebDriver stored as the context's "driver" attribute, or a
	 * full-screen Robot capture when there is none; any failure returns null.
	 */
	private synchronized String caputureScreenshot(ITestResult tr) {
		try {
			String format = "png";
			String fileName = sShotDir + File.separator + executionPlanId + System.currentTimeMillis() + "." + format;
			File file = new File(fileName);

			WebDriver webdriver = null;
			Object obj = tr.getTestContext().getAttribute("driver");
			if (obj != null) {
				try {
					// When the context has no "driver" attribute, the whole screen is captured.
					webdriver = (WebDriver) obj;
				} catch (ClassCastException c) {
					webdriver = null;
					System.out.println("Exception in screen shot::::" + c.getMessage());
				}
			} else {
				System.out.println("Is there a problem?:::" + (obj == null));
			}

			// A failed cast also leaves webdriver null, so that case takes the full-screen path
			// too.
			if (webdriver != null) {
				TakesScreenshot scrShot = ((TakesScreenshot) webdriver);
				File SrcFile = scrShot.getScreenshotAs(OutputType.FILE);
				FileUtils.copyFile(SrcFile, file);

			} else {
				// no driver available, capture the whole screen instead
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

	/**
	 * The automation id is the text before the first colon of the test description, e.g. "TC101:
	 * login" gives "TC101"; a description without a colon, or none at all, gives "Not Found".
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

	/**
	 * Each parameter is prepended with a comma, so the order is reversed and the trailing comma is
	 * cut, e.g. [a, b] builds "a," then "b,a," and returns "b,a"; no parameters gives "".
	 */
	public String getMethodParametes(ITestResult tr) {
		String param = new String();
		try {
			Object[] parameters = tr.getParameters();
			if (parameters != null && parameters.length > 0) {

				for (Object parameter : parameters) {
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

	/**
	 * Returns true both for an empty directory and for a path that is not a directory at all.
	 */
	public boolean isEmptyDir(String sShotDir) {
		File file = new File(sShotDir);
		if (file.isDirectory()) {

			return (file.list().length == 0);
		}

		return true;

	}


	public void onTestStart(ITestResult tr) {
		System.out.println(
				"============================================================================================================================");
		System.out.println("STARTED RUNNING - " + tr.getTestClass().getName() + "##" + tr.getName()
				+ "By Thread with name as ##" + Thread.currentThread().getName());
		System.out.println(
				"============================================================================================================================");
	}

	/**
	 * SimpleDateFormat formats the number as epoch millis in the default time zone, so this gives
	 * a clock time rather than a duration, e.g. 0 in a UTC zone gives "00:00:00".
	 */
	public String getTestTime(long milliSeconds) {
		return new SimpleDateFormat("HH:mm:ss").format(milliSeconds);
	}

}
