/*
 * Resamples one stereo signed PCM WAV file to the chosen rate and bit depth. The input is checked
 * and decoded into the shared static arrays Ldata3 and Rdata3, and Kaiser-windowed sinc
 * coefficients go into the static h. Rounds of Loopthread workers read those arrays and fill
 * KLdata2 and KRdata2, and each round is appended to a temporary file so an interrupted run can
 * resume. Afterwards the temporary file is read twice, once for the peak and once to write the
 * output WAV with the volume factor.
 */
package hrc.WaveFile;

import hrc.ConvertProperty;
import hrc.FilterCoefficientFactory;
import hrc.file.TmpFileOperation;
import hrc.gui.Logwindow;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;

/**
 * 音声変換そのもの：28224000Hzのグリッド上でKaiser窓sincフィルタを掛ける
 */
public class WaveFileOperation {
	// 28224000 = 176400と192000の最小公倍数
	static final long GRID = 28224000L;
	// Loopthreadが読む入力(-1..1、前後に0詰め)とフィルタ係数h[0..L]
	public static double[] Ldata3, Rdata3, h;
	// Loopthreadが書く1ラウンド分の出力
	public static double[] KLdata2, KRdata2;
	private Logwindow lw;
	// 同時に走らせるLoopthreadの数
	private volatile int cpumode = 16;
	private int cpuNum;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public WaveFileOperation(Logwindow _lw) {
		lw = _lw;
		lw.visualon();
	}

	// CPU数を調べる
	public void setServer() {
		cpuNum = Runtime.getRuntime().availableProcessors();
	}

	// CPU数を覆う最小のモード(Logwindowの初期選択と同じ)
	public void setServerLoad() {
		cpumode = 16;
		// Doubles from 16 until it reaches the processor count, capped at 512; 24 processors give
		// 32, while 4 leave 16.
		while (cpumode < cpuNum && cpumode < 512) {
			cpumode *= 2;
		}
	}

	public void setCpumode(int n) {
		cpumode = n;
	}

	public void operation(ConvertProperty cp) {
		long startTime = System.currentTimeMillis();
		lw.startset(cp.getAfterFilename(), sdf.format(new Date(startTime)), cp.getNumber(), cp.getMaxNumber());
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(new File(cp.getBeforeFilename()));
			AudioFormat f = in.getFormat();
			int inRate = (int) f.getSampleRate();
			int bytes = f.getSampleSizeInBits() / 8;
			// The rate must divide GRID so input samples fall on whole grid points; 44100 gives a
			// magnification of 640 and 48000 gives 588.
			if (!AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding()) || f.getChannels() != 2
					|| (bytes != 2 && bytes != 3) || GRID % inRate != 0) {
				in.close();
				lw.formatErr();
				return;
			}
			byte[] b = in.readAllBytes();
			in.close();
			// Counts whole stereo frames; the bytes of a trailing partial frame are ignored.
			int frames = b.length / (bytes * 2);
			int outRate = cp.getAfterRate();
			long magnification = GRID / inRate;
			long step = GRID / outRate;

			// フィルタ係数
			FilterCoefficientFactory fcf = new FilterCoefficientFactory(inRate);
			// Filter speed 1..3 becomes index 0..2.
			int L = fcf.getL(cp.getFilterSpeed() - 1);
			// The attenuation in dB follows the output bit depth, 20·log10(2^bits − 1), which is
			// about 96.3 for 16 bits.
			double beta = fcf.getAlpha(20 * Math.log10(Math.pow(2, cp.getAfterBit()) - 1));
			double fc = fcf.getFc();
			int fs = fcf.getFilterSet();
			h = null;
			h = new double[L + 1];
			double i0beta = besselI0(beta);
			// h is half of a symmetric filter: h[L] is the centre tap, where sinc and window are
			// both 1, and h[0] is the edge, where t = −1 and the window falls to 1/I0(beta).
			for (int j = 0; j <= L; j++) {
				double t = (double) (j - L) / L;
				double x = 2 * fc * (j - L) / GRID;
				double sinc = (j == L) ? 1.0 : Math.sin(Math.PI * x) / (Math.PI * x);
				h[j] = (2 * fc / inRate) * sinc * besselI0(beta * Math.sqrt(1 - t * t)) / i0beta;
			}

			// 1スレッドが計算する出力数と全出力数
			int n = (int) (((fs >= 1 ? 55125L : 441000L) + step - 1) / step);
			// Output frames, truncated: 100 frames at 44100 give 100·48000/44100 = 108 at 48000.
			long total = (long) frames * outRate / inRate;

			// 入力を-1..1に：前にL/magnificationの0、後ろに最後のブロックのタップ分の0
			int pad = (int) (L / magnification);
			// Room for the last round to run up to n outputs past total, plus L grid points on
			// each side, measured in input samples, with 2 spare.
			int len = (int) (((total + n) * step + 2L * L) / magnification) + 2;
			Ldata3 = null;
			Rdata3 = null;
			Ldata3 = new double[len];
			Rdata3 = new double[Ldata3.length];
			// The largest positive sample, 32767 for 16 bits, so samples map to about −1..1 and
			// the most negative value lands just below −1.
			double full = (1 << (bytes * 8 - 1)) - 1;
			for (int i = 0; i < frames; i++) {
				Ldata3[pad + i] = sample(b, (i * 2) * bytes, bytes, f.isBigEndian()) / full;
				Rdata3[pad + i] = sample(b, (i * 2 + 1) * bytes, bytes, f.isBigEndian()) / full;
			}
			b = null;

			TmpFileOperation tfo = new TmpFileOperation();
			tfo.tmpFileWriteOpen(cp.getAfterFilename(), outRate, cp.getFilterSpeed());
			// 取っておいた一時ファイルがあればその続きから
			long k = tfo.getTmpFileLength();
			int seq = tfo.getSeq() + 1;
			long k0 = k;
			while (k < total) {
				// ラウンド：cpumode個のLoopthreadを同時に走らせる
				int mode = cpumode;
				KLdata2 = null;
				KRdata2 = null;
				KLdata2 = new double[mode * n];
				KRdata2 = new double[mode * n];
				Loopthread[] th = new Loopthread[mode];
				int c;
				// Worker c starts at output frame k + c·n, passed as a grid position, and writes
				// from offset c·n; no worker starts at or past total, so c ends as the count
				// started.
				for (c = 0; c < mode && k + (long) c * n < total; c++) {
					th[c] = new Loopthread(L, outRate, (k + (long) c * n) * step, (long) c * n, magnification, fs);
					th[c].start();
				}
				for (int i = 0; i < c; i++) {
					th[i].join();
				}
				// With total 108 and n 94, only two workers start and done = min(108, 188) = 108.
				long done = Math.min(total - k, (long) c * n);
				for (int i = 0; i < done; i++) {
					tfo.tmpFileWrite(KLdata2[i]);
					tfo.tmpFileWrite(KRdata2[i]);
				}
				// The round number follows its samples, and both files are flushed before the
				// pause and close checks.
				tfo.tmptFileWrite(seq);
				tfo.tmpFileWriteFlush();
				tfo.tmptFileWriteFlush();
				seq++;
				k += done;
				long now = System.currentTimeMillis();
				// Elapsed time scaled by frames left over frames done this run; 10 s for 100 of
				// 300 frames gives 20 s more.
				lw.set(Long.toString(k * 100 / total),
						sdf.format(new Date(now + (now - startTime) * (total - k) / (k - k0))));
				// 中断ボタン：OKまで止まる
				if (lw.getSflag()) {
					lw.chudan();
				}
				// ログウィンドウが閉じられた：一時ファイルを残すか聞いて出力せずに終わる
				if (lw.getstopflag()) {
					tfo.tmpFileWriteClose();
					tfo.tmptFileWriteClose();
					if (lw.syuryo() != JOptionPane.YES_OPTION) {
						tfo.delete();
					}
					return;
				}
			}
			tfo.tmpFileWriteClose();
			tfo.tmptFileWriteClose();

			// 音量：1 x1.00、2 ピークを最大に、3 ピークが最大を超える時だけ下げる
			double peak = 0;
			tfo.tmpFileReadOpen();
			// Two values per frame, left and right interleaved.
			for (long i = 0; i < total * 2; i++) {
				peak = Math.max(peak, Math.abs(tfo.tmpFileRead()));
			}
			tfo.tmpFileReadClose();
			double bairitsu = 1.0;
			if (cp.getVolumeOption() == 2) {
				bairitsu = 1 / peak;
			}
			if (cp.getVolumeOption() == 3) {
				bairitsu = Math.min(1.0, 1 / peak);
			}
			lw.volume(bairitsu);

			// 出力WAV
			int outBytes = cp.getAfterBit() / 8;
			long outFull = (1L << (cp.getAfterBit() - 1)) - 1;
			byte[] out = new byte[(int) (total * 2 * outBytes)];
			tfo.tmpFileReadOpen();
			for (int i = 0; i < total * 2; i++) {
				// Scales, rounds and clamps to ±outFull; 1.2 at 16 bits gives 39320, which is cut
				// to 32767, so peaks clip instead of wrapping round.
				long v = Math.round(tfo.tmpFileRead() * bairitsu * outFull);
				v = Math.max(-outFull, Math.min(outFull, v));
				// Low byte first, matching the little-endian format below.
				for (int a = 0; a < outBytes; a++) {
					out[i * outBytes + a] = (byte) (v >> (8 * a));
				}
			}
			tfo.tmpFileReadClose();
			AudioFormat outFormat = new AudioFormat(outRate, cp.getAfterBit(), 2, true, false);
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(out), outFormat, total),
					AudioFileFormat.Type.WAVE, new File(cp.getAfterFilename()));
			tfo.delete();
			lw.endset(sdf.format(new Date()));
		} catch (UnsupportedAudioFileException e) {
			lw.formatErr();
		} catch (Exception e) {
			e.printStackTrace();
			lw.err();
		}
	}

	// 符号付きPCMの1サンプル
	private static int sample(byte[] b, int off, int bytes, boolean bigEndian) {
		int v = 0;
		for (int a = 0; a < bytes; a++) {
			int shift = bigEndian ? 8 * (bytes - 1 - a) : 8 * a;
			v |= (b[off + a] & 0xff) << shift;
		}
		// 符号拡張
		return (v << (32 - 8 * bytes)) >> (32 - 8 * bytes);
	}

	// 第1種変形ベッセル関数 I0(x)
	static double besselI0(double x) {
		double sum = 1, term = 1;
		for (int k = 1; term > sum * 1e-17; k++) {
			term *= (x / (2 * k)) * (x / (2 * k));
			sum += term;
		}
		return sum;
	}
}
