/*
 * Holds the parameter names for suite, environment, cobrand, job id and build number as string
 * constants.
 */
package com.automation.rdashboard;

public class Constants {
	public static final String SUITENAME = "suiteName";
	public static final String ENVNAME = "envName";
	public static final String COBRANDNAME = "cobrand";
	public static final String JOBID = "jobID";
	public static final String BUILDNUMBER = "buildNumber";
}
