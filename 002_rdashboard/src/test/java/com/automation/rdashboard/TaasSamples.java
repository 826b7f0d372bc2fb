/*
 * Sample tests for these runs. App adds a config skip and two data providers, each row giving an
 * automation id first and then an enabled flag, as a String or as a boolean. Plain has one
 * described test and one undescribed test.
 */
package com.automation.rdashboard;

import org.testng.SkipException;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/** A user's tests, which the tests run in a suite through the listener. */
public class TaasSamples {
	public static class App extends Samples.Basic {
		@Test(description = "TC3:config")
		public void configSkip() {
			throw new SkipException("config skip: no server");
		}

		@Test(dataProvider = "rows")
		public void rows(String id, String enabled) {
		}

		@DataProvider
		public Object[][] rows() {
			return new Object[][] { { "TC4", "true" }, { "TC5", "false" }, { "TC6", "true" } };
		}

		@Test(dataProvider = "flags")
		public void flags(String id, boolean enabled) {
		}

		@DataProvider
		public Object[][] flags() {
			return new Object[][] { { "TC7", true }, { "TC8", false }, { "TC9", true } };
		}
	}

	public static class Plain {
		@Test(description = "TC10:plain")
		public void plain() {
		}

		@Test
		public void undescribed() {
		}
	}
}
