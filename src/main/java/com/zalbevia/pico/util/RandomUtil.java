package com.zalbevia.pico.util;

import java.util.Random;

public final class RandomUtil {

	private static final Random random = new Random();

	/**
	 * A uniform value from min (inclusive) to max (exclusive).
	 */
	public static float range(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

}
