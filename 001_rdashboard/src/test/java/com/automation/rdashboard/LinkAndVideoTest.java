/*
 * Runs the Recorded sample through the listener with a job id and build number, then reads back
 * from the server's plan folder what the listener sent.
 */
package com.automation.rdashboard;

import static com.automation.rdashboard.SuiteRun.*;
import static org.testng.Assert.*;

import org.json.JSONObject;
import org.testng.annotations.Test;

/** The CI job link and the videos of an app suite, which 003 has not. */
public class LinkAndVideoTest {

	@Test
	public void linksTheCiJobAndUploadsVideos() throws Exception {
		int plan = run(Samples.Recorded.class, "suiteName", "MobileApp", "envName", "qa", "jobID", "7",
				"buildNumber", "42");
		JSONObject link = build(plan).getJSONArray("addTaasToRdVel").getJSONObject(0);
		assertEquals(link.getInt("jobId"), 7);
		assertEquals(link.getString("buildNumber"), "42");
		assertEquals(link.getJSONObject("executionPlan").getInt("executionPlanId"), plan);
		// The XML names the video vid plus digits, while the server stores the upload under the
		// name the sample gave it, recorded.mp4.
		assertTrue(testCase(result(plan), "recorded").getChildText("VIDEONAME").matches("vid\\d+\\.mp4"));
		assertEquals(files(plan, ".mp4"), new String[] { "recorded.mp4" });
	}
}
