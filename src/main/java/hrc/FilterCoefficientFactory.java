/*
 * Derives resampling filter settings for one output sampling rate: a beta value computed from an
 * attenuation in dB, a cutoff 100 below half the rate, and an L value scaled by 44100 over the
 * rate. getAlpha and getL also store a filter-set index and a speed code, which getFilterSet and
 * getFilterSpeed report, so those getters reflect only the latest calls.
 */
package hrc;

import java.math.BigDecimal;

//フィルタ係数用のクラス
public class FilterCoefficientFactory {
	// サンプリングレート
	private int rate;

	// L値変数
	private int filterL;

	// Filter設定
	private int filterSet;

	// コンストラクタ
	public FilterCoefficientFactory(int _rate) {
		rate = _rate;
	}

	// β値決型
	public double getAlpha(double dB) {
		// 手動修正用
		if (dB == 54.0) {
			filterSet = 0;
		}
		// Each set is picked by exact double equality; a dB that matches none of these leaves
		// filterSet unchanged, which is 0 before any match.
		if (dB == 20.0 * Math.log10(65535.0)) {
			filterSet = 1;
		}
		if (dB == 144.4943974009916) {
			filterSet = 2;
		}
		if (dB == 63.0) {
			filterSet = 3;
		}
		if (dB == 66.0) {
			filterSet = 4;
		}
		if (dB == 69.0) {
			filterSet = 5;
		}
		if (dB == 72.0) {
			filterSet = 6;
		}
		if (dB == 75.0) {
			filterSet = 7;
		}
		if (dB == 78.0) {
			filterSet = 8;
		}
		if (dB == 81.0) {
			filterSet = 9;
		}
		if (dB == 51.0) {
			filterSet = 10;
		}

		// β = 0.1102 * (dB - 8.7) をBigDecimalで計算
		BigDecimal difference = new BigDecimal(dB).subtract(new BigDecimal("8.7"));
		// For dB 54.0 the difference is 45.3, giving 0.1102 * 45.3 = 4.99206.
		return 0.1102 * difference.doubleValue();
	}

	// Fc値を設定
	public int getFc() {
		return (rate / 2) - 100;
	}

	// L値設定
	public int getL(int number) {
		long returnL = 0;
		if (number == 0) {
			returnL = 16384000L;
			filterL = 1;
		}
		if (number == 1) {
			returnL = 65536000L;
			filterL = 2;
		}
		if (number == 2) {
			returnL = 131072000L;
			filterL = 3;
		}
		// The product is taken in long before dividing, e.g. number 0 at rate 88200 gives 16384000
		// * 44100 / 88200 = 8192000; any other number leaves 0 and keeps the previous filterL.
		returnL = (returnL * 44100) / rate;
		return (int) returnL;
	}

	public int getFilterSpeed() {
		return filterL;
	}
	public int getFilterSet() {
		return filterSet;
	}
}
