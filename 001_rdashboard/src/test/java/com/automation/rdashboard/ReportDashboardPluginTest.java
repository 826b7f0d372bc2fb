/*
 * Runs the App sample once before the class, in a suite named MobileApp, and checks what the
 * listener sent to the server: the build record, one result entry per test, the screenshots and
 * the result XML. runApp fills the fields that every test shares: the plan id, the parsed result
 * XML and the run folder. It keeps dir at once because later runs in this class replace it. The
 * remaining tests start their own runs of the Plain sample to check how the suite, environment and
 * cobrand names are derived.
 */
package com.automation.rdashboard;

import static com.automation.rdashboard.SuiteRun.*;
import static org.testng.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.jdom2.Element;
import org.json.JSONObject;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/** The build, the results, the screenshots and the result XML (003 runs this file against its own listener). */
public class ReportDashboardPluginTest {
	private int plan;
	private Element result;
	private File appDir;

	@BeforeClass
	public void runApp() throws Exception {
		plan = run(Samples.App.class, "suiteName", "MobileApp", "envName", "QAEnv", "cobrand", "ABC_mobile");
		result = result(plan);
		appDir = dir;
	}

	@Test
	public void registersTheBuild() throws Exception {
		JSONObject build = build(plan).getJSONObject("createBuild");
		assertEquals(build.getString("suiteName"), "MobileApp");
		// QAEnv is expected to become qa, in lower case and without the Env suffix, just as
		// StageEnv becomes stage further down.
		assertEquals(build.getString("envName"), "qa");
		// From ABC_mobile only the part before the underscore is kept as cobName.
		assertEquals(build.getString("cobName"), "ABC");
		// The token returned when the build was created must appear again in the result XML, which
		// ties the upload to that build.
		assertEquals(result.getChildText("TOKEN_KEY"), build(plan).getString("token_key"));
	}

	@Test
	public void collectsEachResult() {
		assertEquals(testCase(result, "passes").getChildText("TEST_RESULT"), "PASSED");
		assertEquals(testCase(result, "passes").getChildText("AUTOMATION_ID"), "TC1");
		assertEquals(testCase(result, "passes").getChildText("TEST_GROUP"), "group1");
		assertTrue(testCase(result, "passes").getChildText("TIME").matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(testCase(result, "fails").getChildText("TEST_RESULT"), "FAILED");
		// REMARKS holds the exception's simple class name, a colon and its message.
		assertEquals(testCase(result, "fails").getChildText("REMARKS"), "AssertionError:broken");
		assertEquals(testCase(result, "skips").getChildText("TEST_RESULT"), "SKIPPED");
		assertEquals(testCase(result, "skips").getChildText("REMARKS"), "SkipException:not ready");
		// A data-provider test is named with its row's values after --Params==.
		assertNotNull(testCase(result, "rows--Params==1,a"));
	}

	@Test
	public void leavesOutRequestedSkipsAndKeepsTheLastRetry() {
		// leftOut skips with the message Feature is not requested, and it must not appear in the
		// XML.
		assertNull(testCase(result, "leftOut"));
		// The five entries are passes, fails, skips, rows and a single one for retried.
		assertEquals(result.getChildren("TEST_CASE_DETAIL").size(), 5);
		// retried fails its first attempt and passes its retry, and only the passing attempt is
		// kept.
		assertEquals(testCase(result, "retried").getChildText("TEST_RESULT"), "PASSED");
	}

	@Test
	public void screenshotsFailedAndSkippedTestsOfAnAppSuite() {
		String failed = testCase(result, "fails").getChildText("SCREENSHOTNAME");
		String skipped = testCase(result, "skips").getChildText("SCREENSHOTNAME");
		assertTrue(failed.startsWith(plan + "") && failed.endsWith(".png"), failed);
		assertEquals(testCase(result, "passes").getChildText("SCREENSHOTNAME"), "");
		// Both screenshot names must match files that were uploaded to the plan folder.
		assertTrue(Arrays.asList(files(plan, ".png")).containsAll(Arrays.asList(failed, skipped)));
	}

	@Test
	public void writesAndUploadsTheResultXml() throws Exception {
		// Exactly one result XML reaches the server, and a file of the same name stays in the run
		// folder's ResultsXML directory.
		assertEquals(files(plan, ".xml").length, 1);
		assertTrue(new File(appDir, "ResultsXML/" + files(plan, ".xml")[0]).isFile());
		assertEquals(result.getChild("RUN_ENVIRONMENT_DETAIL").getChildText("cobrand"), "ABC_mobile");
	}

	@Test
	public void noBuildWithoutSuiteOrEnvName() throws Exception {
		// None of these three runs may create a plan, so run returns 0 for each of them.
		assertEquals(run(Samples.Plain.class, "envName", "QAEnv"), 0);
		assertEquals(run(Samples.Plain.class, "suiteName", "Web"), 0);
		// an env that is a cobrand name is not an env
		assertEquals(run(Samples.Plain.class, "suiteName", "Web", "envName", "ABC"), 0);
	}

	@Test
	public void registersNamesWithReservedCharacters() throws Exception {
		// Names with & and a space must reach the build unchanged, which checks that they survive
		// the request's encoding.
		JSONObject build = build(run(Samples.Plain.class, "suiteName", "R&D Web", "envName", "stage 2")).getJSONObject("createBuild");
		assertEquals(build.getString("suiteName"), "R&D Web");
		assertEquals(build.getString("envName"), "stage 2");
	}

	@Test
	public void cobrandDefaultsToYcom() throws Exception {
		// Without envName, the environment parameter is used, and without any cobrand the build
		// gets YCOM.
		int noCobrand = run(Samples.Plain.class, "suiteName", "Web", "environment", "StageEnv");
		assertEquals(build(noCobrand).getJSONObject("createBuild").getString("envName"), "stage");
		assertEquals(build(noCobrand).getJSONObject("createBuild").getString("cobName"), "YCOM");
		// Foo_web is a cobrand the server does not know, so it falls back to YCOM as well.
		int unknown = run(Samples.Plain.class, "suiteName", "Web", "envName", "qa", "cobName", "Foo_web");
		assertEquals(build(unknown).getJSONObject("createBuild").getString("cobName"), "YCOM");
		// Plain has no description, so it has no automation id; it passes, so no png is uploaded.
		assertEquals(testCase(result(unknown), "plain").getChildText("AUTOMATION_ID"), "Not Found");
		assertEquals(files(unknown, ".png").length, 0);
	}

	@Test
	public void envAndCobrandFromSystemProperties() throws Exception {
		// The config_file name App_uat_XYZ yields env uat and cobrand xyz; when
		// rdashboard=prod_abc is also given, it takes precedence and yields prod and abc.
		String[] config = { "config_file=App_uat_XYZ.properties" };
		JSONObject fromConfig = build(run(Samples.Plain.class, config, "suiteName", "Web")).getJSONObject("createBuild");
		assertEquals(fromConfig.getString("envName"), "uat");
		assertEquals(fromConfig.getString("cobName"), "xyz");
		String[] flag = { "config_file=App_uat_XYZ.properties", "rdashboard=prod_abc" };
		JSONObject fromFlag = build(run(Samples.Plain.class, flag, "suiteName", "Web")).getJSONObject("createBuild");
		assertEquals(fromFlag.getString("envName"), "prod");
		assertEquals(fromFlag.getString("cobName"), "abc");
	}

	@Test
	public void formatsTheDuration() {
		// 90000000 ms is 25 hours and 3725000 ms is 1 h 2 min 5 s, so the hours go past 24 instead
		// of wrapping around, giving 26:02:05.
		assertEquals(new ReportDashboardPlugin().getTestDurtion(90000000L + 3725000L), "26:02:05");
	}
}
