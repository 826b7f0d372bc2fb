package example;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class ExampleTest {

	@Test(description = "TC1:pays")
	public void pays() {
	}

	@Test(description = "TC2:refunds")
	public void refunds() {
		Assert.fail("refund was not booked");
	}

	@Test(description = "TC3:searches")
	public void searches() {
		throw new SkipException("search service is down");
	}

	// Without a description, the first column is the automation id (002 leaves out rows not enabled)
	@Test(dataProvider = "rows")
	public void rows(String id, String enabled) {
	}

	@DataProvider
	public Object[][] rows() {
		return new Object[][] { { "TC4", "true" }, { "TC5", "false" } };
	}
}
