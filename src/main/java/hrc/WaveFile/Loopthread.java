/*
 * Computes a block of resampled stereo output with a symmetric FIR filter. For each output
 * position it steps across the input grid in strides of the magnification, multiplies source
 * samples from the static arrays Ldata3 and Rdata3 by filter taps from h, and stores the sums in
 * KLdata2 and KRdata2 starting at _ioff. All of these arrays are static fields shared through
 * WaveFileOperation. When _fs is 1 or more it covers 55125 grid positions and sums with
 * BigDecimal; otherwise it covers 441000 positions and sums in double.
 */
package hrc.WaveFile;

import java.math.BigDecimal;

/**
 * マルチスレッド化用スレッド
 * 
 */
final class Loopthread extends Thread {
	long _L; // Lの値
	long _rate; // 出力サンプリングレート
	long _off; // 変換したい区間の開始番号
	long _ioff; // 出力させたい区間の開始番号
	long _magnification; 
	int _fs;
	WaveFileOperation _wfo;

	Loopthread(int L, int rate, long off, long ioff, long magnification,
			int fs) {
		_L = L;
		_rate = rate;
		_off = off;
		_ioff = ioff;
		_magnification = magnification;
		_fs = fs;
	}

	@Override
	public void run() {
		long i, j, countt;
		long outIndex = _ioff;
		long srcIndex;
		// Holds the per-tap products for one output sample, so that they can be summed afterwards;
		// countt records how many slots are filled.
		double[] ddL = new double[400 * 1024 + 1];
		double[] ddR = new double[400 * 1024 + 1];
		double L, R;
		
		if(_fs>=1){
			// 積和をBigDecimalで合計する
			for (i = _L + _off; i < 55125L + _L + _off; i += WaveFileOperation.GRID
					/ _rate) {
				// tmpIndex is how far i falls short of the next multiple of _magnification, or 0
				// when i is already a multiple; with magnification 4, i = 10 gives 2 and i = 12
				// gives 0.
				long tmpIndex = _magnification - (i % _magnification);
				if (tmpIndex == _magnification) {
					tmpIndex = 0;
				}
				// This is the first source sample under the window; with i = 10, _L = 6, tmpIndex
				// = 2 and magnification 4, it is (10 - 6 + 2) / 4 = 1.
				srcIndex = (i - _L + tmpIndex) / _magnification;
				for (j = tmpIndex, countt = 0; j <= 2 * _L; j += _magnification) {
					// h stores taps 0 to _L only. Taps past the centre are mirrored as h[2L - j],
					// so the filter spans 2L + 1 symmetric taps.
					if (j <= _L) {
						ddL[(int) countt] = WaveFileOperation.Ldata3[(int) srcIndex]
								* WaveFileOperation.h[(int) j];
						ddR[(int) countt] = WaveFileOperation.Rdata3[(int) srcIndex]
								* WaveFileOperation.h[(int) j];
						srcIndex++;
						countt++;
					}else{
						ddL[(int) countt] = WaveFileOperation.Ldata3[(int) srcIndex]
								* WaveFileOperation.h[(int) ((_L + _L) - j)];
						ddR[(int) countt] = WaveFileOperation.Rdata3[(int) srcIndex]
								* WaveFileOperation.h[(int) ((_L + _L) - j)];
						srcIndex++;
						countt++;
					}
				}
				// The products are added as decimal values in tap order and rounded to double
				// once, at the end.
				BigDecimal BL = new BigDecimal("0.0");
				BigDecimal BR = new BigDecimal("0.0");
				for (j = 0; j < countt; j++) {
					BL = BL.add(BigDecimal.valueOf(ddL[(int) j]));
					BR = BR.add(BigDecimal.valueOf(ddR[(int) j]));
				}
				WaveFileOperation.KLdata2[(int) outIndex] = BL.doubleValue();
				WaveFileOperation.KRdata2[(int) outIndex] = BR.doubleValue();
				BL = null;
				BR = null;
				outIndex++;
			}
		}else{
			for (i = _L + _off; i < 441000L + _L + _off; i += WaveFileOperation.GRID
					/ _rate) {
				long tmpIndex = _magnification - (i % _magnification);
				if (tmpIndex == _magnification) {
					tmpIndex = 0;
				}
				srcIndex = (i - _L + tmpIndex) / _magnification;
				L = 0;
				R = 0;
				// This branch accumulates straight into doubles with no buffer, which gives the
				// same tap walk as the branch above but rounds after each addition.
				for (j = tmpIndex; j <= 2 * _L; j += _magnification) {
					if (j <= _L) {
						L += WaveFileOperation.Ldata3[(int) srcIndex] * WaveFileOperation.h[(int) j];
						R += WaveFileOperation.Rdata3[(int) srcIndex] * WaveFileOperation.h[(int) j];
						srcIndex++;
					} else {
						L += WaveFileOperation.Ldata3[(int) srcIndex]
								* WaveFileOperation.h[(int) ((_L + _L) - j)];
						R += WaveFileOperation.Rdata3[(int) srcIndex]
								* WaveFileOperation.h[(int) ((_L + _L) - j)];
						srcIndex++;
					}
				}
				WaveFileOperation.KLdata2[(int) outIndex] = L;
				WaveFileOperation.KRdata2[(int) outIndex] = R;
				outIndex++;
			}
		}
	}
}
