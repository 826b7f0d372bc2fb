/*
 * Holds one test case's report entry as twelve mutable strings, filled positionally by the
 * constructor and changeable later through the setters. Identity rests only on the test case name,
 * automation id and test group, so equals and hashCode ignore result, remark, time and the other
 * fields. Two entries for the same case with different results therefore compare equal and
 * collapse into one element of a hash-based set.
 */
package com.automation.rdashboard;

public class ReportBean {

	private String automationId;
	private String testCaseName;
	private String result;
	private String remark;
	private String time;
	private String testGroup;
	private String screenShotName;
	private String videoName;
	private String priority;
	private String cobrand;
	private String tag;
	private String testLevelParams;

	/**
	 * All twelve parameters are Strings, so swapped arguments compile silently; callers must
	 * follow this exact order.
	 */
	public ReportBean(String automationId, String testCaseName, String result, String remark, String time,
			String testGroup, String screenShotName, String videoName, String priority, String cobrand,String tag, String testLevelParams) {
		super();
		this.automationId = automationId;
		this.testCaseName = testCaseName;
		this.result = result;
		this.remark = remark;
		this.time = time;
		this.testGroup = testGroup;
		this.screenShotName = screenShotName;
		this.videoName = videoName;
		this.priority = priority;
		this.cobrand =cobrand;
		this.tag = tag;
		this.testLevelParams = testLevelParams;
	}

	public String getCobrand() {
		return cobrand;
	}

	public void setCobrand(String cobrand) {
		this.cobrand = cobrand;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTestLevelParams() {
		return testLevelParams;
	}

	public void setTestLevelParams(String testLevelParams) {
		this.testLevelParams = testLevelParams;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getAutomationId() {
		return automationId;
	}

	public void setAutomationId(String automationId) {
		this.automationId = automationId;
	}

	public String getTestCaseName() {
		return testCaseName;
	}

	public void setTestCaseName(String testCaseName) {
		this.testCaseName = testCaseName;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTestGroup() {
		return testGroup;
	}

	public void setTestGroup(String testGroup) {
		this.testGroup = testGroup;
	}

	public String getScreenShotName() {
		return screenShotName;
	}

	public void setScreenShotName(String screenShotName) {
		this.screenShotName = screenShotName;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == this)
			return true;
		// Comparing getClass rather than using instanceof means an instance of any subclass never
		// equals a plain ReportBean, which keeps equals symmetric.
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;
		// object must be ReportBean at this point
		ReportBean guest = (ReportBean) obj;
		// Each term first tests reference equality, which also covers both sides being null; for
		// example, two beans whose testGroup is null still match on that term.
		return ((testCaseName == guest.testCaseName) || (testCaseName != null && testCaseName.equals(guest.getTestCaseName())))
				&& ((automationId == guest.automationId) || (automationId != null && automationId.equals(guest.getAutomationId())))
				&& ((testGroup == guest.testGroup) || (testGroup != null && testGroup.equals(guest.getTestGroup())));
	}

	@Override
	public int hashCode() {

        // Uses the same three fields as equals so that equal beans hash alike; changing any of
        // them through a setter while the bean sits in a hash collection leaves it in the wrong
        // bucket.
        int prime = 31;
        int result = 1;
        result = prime * result + ((testCaseName == null) ? 0 : testCaseName.hashCode());
        result = prime * result + ((automationId == null) ? 0 : automationId.hashCode());
        // Null fields contribute 0, so with all three null the result is ((1*31)*31)*31 = 29791.
        result = prime * result + ((testGroup == null) ? 0 : testGroup.hashCode());
		
		return result;
	}

	@Override
	public String toString() {
		
		// Remark, time, media names and test-level params are left out, and null fields print as
		// the text null.
		return "[ Test Case Name::" + testCaseName + "->>automation id:: " + automationId + "->>test group::"
				+ testGroup + "->>result::" + result + "->>priority::" + priority + " ->>cobrand::" + cobrand
				+ " ->> tag:: " + tag + " ]";
	}
}
