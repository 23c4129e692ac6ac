/*
 * Computes the mean and the population standard deviation of angles in degrees. When a set
 * straddles the ±180 seam, the circular methods shift angles first so that the result is not
 * pulled toward 0. Each circular method works on a sorted clone and then delegates to calcMean and
 * calcStdDev.
 */
package com.welbera.indoorcommon.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LMUtilStatistics {
	public static double calcCircularMean(ArrayList<Double> alAngle) {
		double dMean = Double.NaN;
		// The clone keeps the caller's list from being sorted or shifted.
		alAngle = (ArrayList<Double>) alAngle.clone();
		if (alAngle.size() < 1)
			return Double.NaN;
		Collections.sort(alAngle, new Comparator<Double>() {
			@Override
			public int compare(Double d1, Double d2) {
				return d1.compareTo(d2);
			}
		});
		double dMax = alAngle.get(alAngle.size() - 1);
		double dMin = alAngle.get(0);
		// Example: [-170, 160] gives min -170 < -90 and max 160 >= 90, so 160 becomes -200; the
		// mean is -185, and the next step wraps it to 175 instead of the naive -5.
		if (dMin < -90 && 90 <= dMax) {
			for (int i = 0; i < alAngle.size(); i++) {
				if (0 <= alAngle.get(i))
					alAngle.set(i, alAngle.get(i) - 360);
			}
			dMean = calcMean(alAngle);
			// This brings a shifted mean back above -180.
			if (dMean < -180)
				dMean = dMean + 360;
		} else {
			dMean = calcMean(alAngle);
		}
		return dMean;
	}

	public static double calcCircularStdDev(ArrayList<Double> alAngle) {
		double dMean = Double.NaN;
		double dStdDev = Double.NaN;
		alAngle = (ArrayList<Double>) alAngle.clone();
		if (alAngle.size() < 1)
			return Double.NaN;
		Collections.sort(alAngle, new Comparator<Double>() {
			@Override
			public int compare(Double d1, Double d2) {
				return d1.compareTo(d2);
			}
		});
		double dMax = alAngle.get(alAngle.size() - 1);
		double dMin = alAngle.get(0);
		// Example: [-170, 170] becomes [-170, -190], with mean -180 and deviation 10 instead of
		// 170. The deviation is not wrapped afterwards because shifting does not change the
		// spread.
		if (dMin < -90 && 90 <= dMax) {
			for (int i = 0; i < alAngle.size(); i++) {
				if (0 <= alAngle.get(i))
					alAngle.set(i, alAngle.get(i) - 360);
			}
			dMean = calcMean((ArrayList<Double>) alAngle.clone());
			dStdDev = calcStdDev(dMean, (ArrayList<Double>) alAngle.clone());
		} else {
			dMean = calcMean((ArrayList<Double>) alAngle.clone());
			dStdDev = calcStdDev(dMean, (ArrayList<Double>) alAngle.clone());
		}
		return dStdDev;
	}

	public static double calcMean(ArrayList<Double> alAngle) {
		if (alAngle.size() == 0)
			return Double.NaN;
		double dSum = 0;
		for (int i = 0; i < alAngle.size(); i++) {
			dSum += alAngle.get(i);
		}
		return dSum / alAngle.size();
	}

	public static double calcStdDev(double dMean, ArrayList<Double> alAngle) {
		// The sum is divided by n, not n-1. Example: [10, 20] has mean 15, squared sum 50, 50/2 =
		// 25, so the result is 5.
		if (alAngle.size() < 2)
			return Double.NaN;
		double dSum = 0;
		double dDiff = 0;
		for (int i = 0; i < alAngle.size(); i++) {
			dDiff = alAngle.get(i) - dMean;
			dSum += dDiff * dDiff;
		}
		return Math.sqrt(dSum / alAngle.size());
	}
}
