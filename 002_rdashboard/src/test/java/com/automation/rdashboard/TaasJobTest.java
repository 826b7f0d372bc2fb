/*
 * Runs the App sample with a job file that the listener is expected to find by the suite's
 * jobName. It then checks the build settings, the priority and tag of each test, the screenshot
 * and the zipped logs that reached the server. runJob writes the job file and a log file under
 * names that start with C:\taas\ inside the run folder. It points the report and TAAS address
 * properties at port 1, so the uploads depend on the addresses in the job file.
 */
package com.automation.rdashboard;

import static com.automation.rdashboard.SuiteRun.*;
import static org.testng.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.jdom2.Element;
import org.json.JSONObject;
import org.testng.annotations.Test;
import org.testng.xml.XmlSuite;

/** Runs with a TAAS job file, which end the JVM: the job's settings and the uploaded logs. */
public class TaasJobTest {
	/**
	 * feature maps each cobrand to its features, separated by ;, and each feature line maps
	 * priorities to test ids; HOME=P1=TC1,TC2, for example, gives TC1 priority P1 and tag home.
	 */
	private static final String JOB = "feature=ABC:home;cart,XYZ:cart\nHOME=P1=TC1,TC2;P2=TC4\nCART=P3=TC7\n"
			+ "envCategory=UAT\nproduct_version=2.1\npriority=High\nportfolio=Retail\nusername=tester\n";

	private int runJob(String jobName, String file, String content) throws Exception {
		dir = Files.createTempDirectory("run").toFile();
		// Where backslash is not a path separator, this is a single file directly in dir whose
		// name begins with C:\taas\.
		Files.write(new File(dir, "C:\\taas\\" + jobName + file).toPath(), content.getBytes("UTF-8"));
		File logs = new File(dir, "C:\\taas\\\\" + jobName + "\\app\\logs");
		logs.mkdir();
		Files.write(new File(logs, "app.log").toPath(), "started".getBytes("UTF-8"));
		XmlSuite suite = suite("suiteName", "Web", "envName", "qa", "jobName", jobName);
		test(suite, "group1", TaasSamples.App.class);
		// the job file's addresses take over from the settings
		return run(suite, dir, "dashboardrun=qa", "BASEREPORTURI=http://localhost:1/", "TAAS_BASEURI=http://localhost:1/");
	}

	@Test
	public void takesTheJobFromItsPropertiesFileAndUploadsTheLogs() throws Exception {
		int plan = runJob("job1", ".properties", JOB + "producttype=app\napplication_log=\\\\logs\n"
				+ "reporting_dashboard_URI=" + HOST + "ReportView/\ntaas_URI=" + HOST + "TaasAPI/api/\n");
		assertEquals(exitCode, 0, "the listener ends the JVM before TestNG reports the failure");
		JSONObject build = build(plan).getJSONObject("createBuild");
		assertEquals(build.getString("jobName"), "job1");
		assertEquals(build.getString("envCategory"), "UAT");
		assertEquals(build.getString("productVersion"), "2.1");
		assertEquals(build.getString("suitePriority"), "High");
		assertEquals(build.getString("portfolio"), "Retail");
		assertEquals(build.getString("userName"), "tester");
		assertTrue(build.getBoolean("isTaasExec"));
		// feature=ABC:home;cart,XYZ:cart becomes a map from each cobrand to its list of features.
		assertEquals(build.getJSONObject("cobFeature").toMap().toString(), "{ABC=[home, cart], XYZ=[cart]}");
		Element result = result(plan);
		assertEquals(testCase(result, "passes").getChildText("PRIORITY"), "P1");
		assertEquals(testCase(result, "passes").getChildText("TAG"), "home");
		assertEquals(testCase(result, "TC7").getChildText("PRIORITY"), "P3");
		assertEquals(testCase(result, "TC7").getChildText("TAG"), "cart");
		// TC6 is in no priority line of the job, so it gets Not Assigned.
		assertEquals(testCase(result, "TC6").getChildText("PRIORITY"), "Not Assigned");
		assertEquals(files(plan, ".png").length, 1);
		// The server keeps the TAAS upload under taas/ plus the job name.
		File[] zips = new File(STORE, "taas/job1").listFiles();
		try (ZipFile zip = new ZipFile(zips[0])) {
			assertNotNull(zip.getEntry("app.log"));
		}
	}

	@Test
	public void takesTheJobFromItsJsonFile() throws Exception {
		JSONObject job = new JSONObject().put("reporting_dashboard_URI", HOST + "ReportView/");
		for (String line : JOB.split("\n")) {
			// Only the shared lines and the dashboard address go into the JSON; there is no
			// taas_URI, producttype or application_log here.
			job.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
		}
		int plan = runJob("job2_json", ".json", job.toString());
		assertEquals(build(plan).getJSONObject("createBuild").getString("envCategory"), "UAT");
		assertEquals(testCase(result(plan), "TC4").getChildText("PRIORITY"), "P2");
	}
}
