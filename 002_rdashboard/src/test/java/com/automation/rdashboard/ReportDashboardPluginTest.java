/*
 * Runs one suite of two tests before the class, with the dashboardrun property set, and checks
 * what the listener sent to the server. The App sample runs as group1 with its own cobrand xyz,
 * and the Plain sample runs as group2 under the suite's abc. The plan id, the parsed result XML
 * and the run folder go into fields that every test shares. Other tests start their own runs to
 * check the dashboardrun switch and a given plan id and token. The last test calls ApiUtil
 * directly and reads the server's build.json to confirm that each call was recorded against the
 * build.
 */
package com.automation.rdashboard;

import static com.automation.rdashboard.SuiteRun.*;
import static org.testng.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jdom2.Element;
import org.json.JSONObject;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;
import org.testng.xml.XmlSuite;

/** Runs without a TAAS job file: the build, the results, the screenshots, the result XML and ApiUtil's other calls. */
public class ReportDashboardPluginTest {
	/**
	 * Passed as a system property to each run that should report; without it, the listener is
	 * expected to do nothing.
	 */
	private static final String[] DASHBOARDRUN = { "dashboardrun=qa" };
	private int plan;
	private Element result;
	private File appDir;

	@BeforeClass
	public void runApp() throws Exception {
		XmlSuite suite = suite("suiteName", "MobileApp", "envName", "QAEnv", "cobrand", "abc");
		// The test-level cobrand replaces the suite's abc for group1 only.
		test(suite, "group1", TaasSamples.App.class).getLocalParameters().put("cobrand", "xyz");
		test(suite, "group2", TaasSamples.Plain.class);
		appDir = Files.createTempDirectory("run").toFile();
		plan = run(suite, appDir, DASHBOARDRUN);
		result = result(plan);
	}

	@Test
	public void returnsAtOnceWithoutDashboardrun() throws Exception {
		assertEquals(run(TaasSamples.Plain.class, "suiteName", "Web", "envName", "qa"), 0);
		// With no ResultsXML folder in the run folder, no result file was written there.
		assertFalse(new File(dir, "ResultsXML").exists());
	}

	@Test
	public void registersTheBuildWithTheTestLevelCobrands() throws Exception {
		JSONObject build = build(plan).getJSONObject("createBuild");
		assertEquals(build.getString("suiteName"), "MobileApp");
		// The environment name is kept as given, with QA as the category, and isTaasExec is false
		// in a run without a job file.
		assertEquals(build.getString("envName"), "QAEnv");
		assertEquals(build.getString("envCategory"), "QA");
		assertFalse(build.getBoolean("isTaasExec"));
		// The build's cobrand is the test-level one, in upper case.
		assertEquals(build.getString("cobrand"), "XYZ");
		assertEquals(build.getJSONObject("cobFeature").length(), 0);
	}

	@Test
	public void takesEpidAndTokenAsItIs() throws Exception {
		// Creates a build directly to get a plan id; the server replies with id,token, so the part
		// before the comma is the id.
		int given = Integer.parseInt(ApiUtil.createBuildAPI("Web", "qa", "QA", null, null, null, false, null, null,
				new HashMap<String, List<String>>(), "YCOM").split(",")[0]);
		int created = run(TaasSamples.Plain.class, DASHBOARDRUN, "suiteName", "Web", "envName", "qa", "epidAndToken",
				given + ",given-token");
		// When epidAndToken is given as id,token, no new plan is created, so run returns 0 and the
		// results go to the given plan with the given token.
		assertEquals(created, 0);
		assertEquals(result(given).getChildText("TOKEN_KEY"), "given-token");
		// A value without the id part makes the listener log a NumberFormatException during its
		// setup.
		run(TaasSamples.Plain.class, DASHBOARDRUN, "suiteName", "Web", "envName", "qa", "epidAndToken", "given-token");
		String log = new String(Files.readAllBytes(new File(dir, "run.log").toPath()), "UTF-8");
		assertTrue(log.contains("Error in setting up Reporting Dashboard run: java.lang.NumberFormatException"), log);
	}

	@Test
	public void collectsEachResultWithItsCobrandAndParameters() {
		Element passed = testCase(result, "passes");
		assertEquals(passed.getChildText("TEST_RESULT"), "PASSED");
		assertEquals(passed.getChildText("PRIORITY"), "Not Assigned");
		assertEquals(passed.getChildText("COBRAND"), "xyz");
		// Here PARAMS is the one parameter, cobrand=xyz, followed by -!-.
		assertEquals(passed.getChildText("PARAMS"), "cobrand=xyz-!-");
		assertTrue(passed.getChildText("TIME").matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(testCase(result, "plain").getChildText("COBRAND"), "abc");
		assertEquals(testCase(result, "fails").getChildText("TEST_RESULT"), "FAILED");
		Element config = testCase(result, "configSkip");
		// The message config skip: no server yields CONFIG SKIPPED, and the remark keeps only what
		// follows config skip, which gives SkipException:: no server.
		assertEquals(config.getChildText("TEST_RESULT"), "CONFIG SKIPPED");
		assertEquals(config.getChildText("REMARKS"), "SkipException:: no server");
	}

	@Test
	public void leavesOutDisabledRowsAndTakesTheFirstParameterAsId() {
		// Without a description, a row's first value is its id; rows whose enabled value is false,
		// whether a String or a boolean, are left out.
		assertEquals(testCase(result, "rows--Params==true,TC4").getChildText("AUTOMATION_ID"), "TC4");
		assertNotNull(testCase(result, "rows--Params==true,TC6"));
		assertNull(testCase(result, "rows--Params==false"));
		assertNotNull(testCase(result, "flags--Params==true,TC7"));
		assertEquals(testCase(result, "flags--Params==true,TC9").getChildText("TEST_RESULT"), "PASSED");
		assertNull(testCase(result, "flags--Params==false"));
		assertEquals(testCase(result, "undescribed").getChildText("AUTOMATION_ID"), "Not Found");
		// The nine entries are passes, fails, configSkip, rows TC4 and TC6, flags TC7 and TC9,
		// plain and undescribed.
		assertEquals(result.getChildren("TEST_CASE_DETAIL").size(), 9);
	}

	@Test
	public void screenshotsFailedTestsOfAnAppSuite() {
		String failed = testCase(result, "fails").getChildText("SCREENSHOTNAME");
		// Exactly one png reaches the plan, the one named for the failure.
		assertEquals(files(plan, ".png"), new String[] { failed });
		assertEquals(testCase(result, "configSkip").getChildText("SCREENSHOTNAME"), "");
	}

	@Test
	public void writesAndUploadsTheCompletedResultXml() throws Exception {
		// The COMPLETED status and the listener's class name under META_INFO show that the XML
		// describes the finished run.
		assertEquals(result.getChildText("JOB_STATUS"), "COMPLETED");
		assertEquals(result.getChild("RUN_ENVIRONMENT_DETAIL").getChildText("suiteName"), "MobileApp");
		assertEquals(result.getChild("META_INFO").getChildText("listeners"), ReportDashboardPlugin.class.getName());
		assertTrue(new File(appDir, "ResultsXML/" + files(plan, ".xml")[0]).isFile());
	}

	@Test
	public void apiCallsRecordAgainstTheBuild() throws Exception {
		HashMap<String, List<String>> cobFeature = new HashMap<String, List<String>>();
		cobFeature.put("ABC", Arrays.asList("home"));
		// The build is created through ApiUtil outside any suite run, so that the later calls can
		// be checked against its plan id.
		int id = Integer.parseInt(ApiUtil.createBuildAPI("Web", "qa", "QA", null, null, null, false, null, null,
				cobFeature, "ABC").split(",")[0]);
		ApiUtil.updateJobName(String.valueOf(id), "nightly");
		ApiUtil.populateCobFeatureDetails(id, cobFeature);
		HashSet<ReportBean> report = new HashSet<ReportBean>(Arrays.asList(new ReportBean("TC1", "t", "PASSED", null,
				null, null, null, null, null, null, null, null)));
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("pass", 1);
		ApiUtil.updateResultApiJson(id, report, "tok", true, null, counts, null);
		// The server appends each recorded call's body under its endpoint name in build.json, so
		// each check reads the first element of that array.
		JSONObject build = build(id);
		assertEquals(build.getJSONArray("updateJobName").getJSONObject(0).getString("jobName"), "nightly");
		assertEquals(build.getJSONArray("populateCobFeatureDetails").getJSONObject(0).getJSONObject("cobFeature")
				.getJSONArray("ABC").getString(0), "home");
		JSONObject update = build.getJSONArray("updateExecResultJson").getJSONObject(0);
		assertEquals(update.getString("status"), "COMPLETED");
		assertEquals(update.getJSONArray("report").getJSONObject(0).getString("automationId"), "TC1");
		assertEquals(update.getJSONObject("execResCountMap").getInt("pass"), 1);
	}
}
