/*
 * Shared string constants: lookup keys for suite, environment, cobrand, job and related settings,
 * plus a Windows base folder, a backslash separator and file extensions.
 */
package com.automation.rdashboard;

public class Constants {
	public static final String SUITENAME = "suiteName";
	public static final String ENVNAME = "envName";
	public static final String COBRANDNAME = "cobrand";
	public static final String JOBNAME = "jobName";
	public static final String ENVCATEGORY = "envCategory";
	public static final String EPIDANDTOKEN = "epidAndToken";
	public static final String PRODUCTTYPE = "producttype";
	public static final String RDURL = "reporting_dashboard_URI";
	public static final String TAASURL = "taas_URI";
	public static final String PRIORITY = "priority";
	public static final String PORTFOLIO = "portfolio";
	public static final String FEATURE = "feature";
	public static final String PRODUCTVERSION = "product_version";
	public static final String USERNAME = "username";
	public static final String APPLICATION_LOG = "application_log";
	public static final String JOBID_VALUE = "jobID";
	/**
	 * At runtime the value is C:\taas\ and already ends in a separator.
	 */
	public static final String TAAS_PATH = "C:\\taas\\";
	public static final String SEPRATOR = "\\";
	/**
	 * Extensions keep their leading dot, so a base name plus ZIP gives e.g. "job1.zip".
	 */
	public static final String ZIP = ".zip";
	public static final String JSON = ".json";
	public static final String PROPERTIES = ".properties";
	
	
}
