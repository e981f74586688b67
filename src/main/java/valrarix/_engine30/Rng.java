package valrarix._engine30;

import java.util.Random;

public class Rng {

	private static final Random random = new Random();

	public static boolean nextBoolean() {
		return random.nextBoolean();
	}

	/**
	 * From min up to but not including max.
	 */
	public static int nextInt(int min, int max) {
		return min + random.nextInt(max - min);
	}

	/**
	 * A float from min up to max.
	 */
	public static float range(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
}
