package org.renbenex.medtracker.util;

/**
 * Lets a test run switch off work that a unit test host can't do (such as SVG parsing) by setting
 * the system property "org.renbenex.unittest" to "true".
 */
public class MTUnitTest {
	public static final String UNIT_TEST_PROPERTY = "org.renbenex.unittest";

	public static boolean getIsUnitTest() {
		return Boolean.parseBoolean(System.getProperty(UNIT_TEST_PROPERTY, "false"));
	}
}
