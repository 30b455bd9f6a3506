package org.renbenex.medtracker.util;

import java.util.List;
import java.util.Random;

public class MTMathUtil {

	public static float getSum(List<Float> values) {
		float sum = 0;
		if (values != null) {
			for (Float value : values) {
				sum += value;
			}
		}
		return sum;
	}

	/**
	 * Population standard deviation; 0 for an empty list.
	 */
	public static double getStandarDeviation(List<Float> values) {
		if (values == null || values.isEmpty()) {
			return 0;
		}
		double mean = getSum(values) / values.size();
		double squares = 0;
		for (Float value : values) {
			squares += (value - mean) * (value - mean);
		}
		return Math.sqrt(squares / values.size());
	}

	/**
	 * A number from min to max inclusive that is always the same for the same seed string.
	 */
	public static int randomNumberWithStringSeed(String seed, int min, int max) {
		Random random = new Random(seed == null ? 0 : seed.hashCode());
		return min + random.nextInt(max - min + 1);
	}
}
