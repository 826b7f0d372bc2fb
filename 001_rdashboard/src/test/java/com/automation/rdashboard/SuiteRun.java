package com.automation.rdashboard;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.json.JSONObject;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.testng.ITestContext;
import org.testng.annotations.BeforeClass;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

import stubs.StandInServer;

/**
 * Runs a small suite with this part's listener named in it as a user's suite XML names it,
 * against the stand-in started in-process on a free port, which the address settings point at.
 */
public class SuiteRun {
	public static final String HOST;
	public static final File STORE;
	/** The working directory and the exit code of the last run. */
	public static File dir;
	public static int exitCode;
	static {
		try {
			STORE = Files.createTempDirectory("stand-in").toFile();
			HOST = "http://localhost:" + StandInServer.start(0, STORE).getAddress().getPort() + "/";
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("BASEURI", HOST + "ReportingDashboard/rest");
		System.setProperty("BASEMONGOURI", HOST + "ReportView/");
		System.setProperty("BASEREPORTURI", HOST + "ReportView/");
		System.setProperty("TAAS_BASEURI", HOST + "TaasAPI/api/");
	}

	/** A suite with these parameters (name, value, ...) that loads the listener by its name. */
	public static XmlSuite suite(String... params) {
		XmlSuite suite = new XmlSuite();
		suite.setName("sample");
		suite.addListener(ReportDashboardPlugin.class.getName());
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		suite.setParameters(map);
		return suite;
	}

	public static XmlTest test(XmlSuite suite, String name, Class<?> testClass) {
		XmlTest test = new XmlTest(suite);
		test.setName(name);
		test.setXmlClasses(Arrays.asList(new XmlClass(testClass)));
		return test;
	}

	/**
	 * Runs the suite in a JVM of its own, as `java org.testng.TestNG suite.xml` in the folder dir,
	 * with these system properties (name=value); gives the plan id of the build it created, or 0.
	 */
	public static int run(XmlSuite suite, File dir, String... properties) throws Exception {
		int before = plans();
		Files.write(new File(dir, "suite.xml").toPath(), suite.toXml().getBytes("UTF-8"));
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true"));
		for (String name : new String[] { "BASEURI", "BASEMONGOURI", "BASEREPORTURI", "TAAS_BASEURI" }) {
			command.add("-D" + name + "=" + System.getProperty(name));
		}
		for (String property : properties) {
			command.add("-D" + property);
		}
		command.addAll(Arrays.asList("org.testng.TestNG", "-usedefaultlisteners", "false", "suite.xml"));
		exitCode = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "run.log")).start().waitFor();
		return plans() > before ? plans() : 0;
	}

	public static int run(Class<?> testClass, String[] properties, String... params) throws Exception {
		XmlSuite suite = suite(params);
		test(suite, "group1", testClass);
		dir = Files.createTempDirectory("run").toFile();
		return run(suite, dir, properties);
	}

	public static int run(Class<?> testClass, String... params) throws Exception {
		return run(testClass, new String[0], params);
	}

	static int plans() {
		return STORE.list((dir, name) -> name.matches("\\d+")).length;
	}

	public static JSONObject build(int plan) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(STORE, plan + "/build.json").toPath()), "UTF-8"));
	}

	public static String[] files(int plan, String ending) {
		return new File(STORE, String.valueOf(plan)).list((dir, name) -> name.endsWith(ending));
	}

	/** The result XML that the plan received. */
	public static Element result(int plan) throws Exception {
		return new SAXBuilder().build(new File(STORE, plan + "/" + files(plan, ".xml")[0])).getRootElement();
	}

	/** The TEST_CASE_DETAIL whose name holds the text, or null. */
	public static Element testCase(Element result, String name) {
		for (Element e : result.getChildren("TEST_CASE_DETAIL")) {
			if (e.getChildText("TEST_CASE_NAME").contains(name)) {
				return e;
			}
		}
		return null;
	}

	/** The user's part of a screenshot: a driver put in the test context as "driver". */
	public static class WithDriver {
		@BeforeClass
		public void driver(ITestContext context) {
			context.setAttribute("driver", Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { WebDriver.class, TakesScreenshot.class },
					(proxy, method, args) -> method.getName().equals("getScreenshotAs")
							? ((OutputType<?>) args[0]).convertFromPngBytes(new byte[] { 1, 2, 3 }) : null));
		}
	}
}
