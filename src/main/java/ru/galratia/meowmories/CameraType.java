/*
 * Fixed stats for each camera tier, with range growing and facing threshold and cooldown shrinking
 * from COMPACT to MODULAR.
 */
package ru.galratia.meowmories;

public enum CameraType {
	COMPACT(7, 2, 4, 0.80D, 60),
	FILM(11, 2, 7, 0.65D, 45),
	PROFESSIONAL(18, 2, 12, 0.45D, 28),
	MODULAR(22, 1.5D, 16, 0.35D, 22);

	public final double range;
	public final double idealMin;
	public final double idealMax;
	public final double facingThreshold;
	public final int cooldownTicks;

	public int photoSize() {
		// Only MODULAR gets PhotoLayout.MAX_SIZE.
		return this == CameraType.MODULAR ? PhotoLayout.MAX_SIZE : PhotoLayout.DEFAULT_SIZE;
	}

	CameraType(double range, double idealMin, double idealMax, double facingThreshold, int cooldownTicks) {
		this.range = range;
		this.idealMin = idealMin;
		this.idealMax = idealMax;
		this.facingThreshold = facingThreshold;
		this.cooldownTicks = cooldownTicks;
	}
}
