/*
 * Checks FilterCoefficientFactory for every rate the main window offers: L splits evenly into
 * input steps on the 28224000 grid, the chosen speed is kept, the cutoff is 100 below half the
 * rate, and the attenuation for each bit depth picks its own preset.
 */
package hrc;

import static org.junit.Assert.*;

import org.junit.Test;

public class FilterCoefficientFactoryTest {
	// 入力レートごとにLが倍率の倍数になり、フィルタ速度が1..3になる
	@Test
	public void lIsAMultipleOfTheMagnification() {
		int[] rates = { 44100, 48000, 88200, 96000, 176400, 192000 };
		for (int rate : rates) {
			FilterCoefficientFactory f = new FilterCoefficientFactory(rate);
			for (int speed = 0; speed < 3; speed++) {
				int L = f.getL(speed);
				assertEquals(0, L % (28224000 / rate));
				assertEquals(speed + 1, f.getFilterSpeed());
			}
			assertEquals(rate / 2 - 100, f.getFc());
		}
		assertEquals(16384000, new FilterCoefficientFactory(44100).getL(0));
	}

	// 変換と同じ式のdBで16bitはプリセット1、24bitは2
	@Test
	public void bitDepthsHitTheirPresets() {
		FilterCoefficientFactory f = new FilterCoefficientFactory(44100);
		double beta16 = f.getAlpha(20 * Math.log10(Math.pow(2, 16) - 1));
		assertEquals(1, f.getFilterSet());
		assertEquals(0.1102 * (20 * Math.log10(65535) - 8.7), beta16, 1e-9);
		f.getAlpha(20 * Math.log10(Math.pow(2, 24) - 1));
		assertEquals(2, f.getFilterSet());
		f.getAlpha(54.0);
		assertEquals(0, f.getFilterSet());
	}
}
