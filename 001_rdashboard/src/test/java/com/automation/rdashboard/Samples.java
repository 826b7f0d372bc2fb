/*
 * Sample test classes that SuiteRun runs in separate JVMs. Their descriptions, TC<n>:name, give
 * the automation ids that the tests look for. Between them the tests pass, fail, skip, use a data
 * provider, retry or leave a video, which produces each kind of result the checks expect.
 */
package com.automation.rdashboard;

import java.io.File;

import com.automation.rdashboard.SuiteRun.WithDriver;

import org.testng.Assert;
import org.testng.IRetryAnalyzer;
import org.testng.ITestResult;
import org.testng.SkipException;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/** A user's tests, which the tests run in a suite through the listener. */
public class Samples {
	public static class Basic extends WithDriver {
		@Test(description = "TC1:passes")
		public void passes() {
		}

		@Test(description = "TC2:fails")
		public void fails() {
			Assert.fail("broken");
		}
	}

	public static class App extends Basic {
		/**
		 * Static, so the count carries over from the first attempt to the retry.
		 */
		static int attempts;

		@Test(description = "TC3:skips")
		public void skips() {
			throw new SkipException("not ready");
		}

		@Test(description = "TC4:left out")
		public void leftOut() {
			// This is the skip message that the tests expect to keep the test out of the results.
			throw new SkipException("Feature is not requested");
		}

		@Test(description = "TC5:rows", dataProvider = "rows")
		public void rows(String first, int second) {
		}

		@DataProvider
		public Object[][] rows() {
			return new Object[][] { { "a", 1 } };
		}

		@Test(description = "TC6:retried", retryAnalyzer = Once.class)
		public void retried() {
			// The first attempt fails and the retry passes.
			Assert.assertTrue(++attempts > 1);
		}
	}

	public static class Once implements IRetryAnalyzer {
		boolean retried;

		public boolean retry(ITestResult result) {
			// Allows one retry: the first call sets retried and returns true, and every later call
			// returns false.
			return !retried && (retried = true);
		}
	}

	public static class Plain {
		@Test
		public void plain() {
		}
	}

	/** A failing test whose recorder left a video in the listener's video folder. */
	public static class Recorded extends WithDriver {
		@Test(description = "TC7:recorded")
		public void recorded() throws Exception {
			// Writes the video into each folder under ReportingDashboard whose name ends in vid,
			// expecting the listener to have created that folder in the working directory.
			for (File videos : new File("ReportingDashboard").listFiles((dir, name) -> name.endsWith("vid"))) {
				new File(videos, "recorded.mp4").createNewFile();
			}
			Assert.fail("recorded");
		}
	}
}
