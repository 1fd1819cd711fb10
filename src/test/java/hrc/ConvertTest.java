/*
 * End-to-end tests that build Hrc, queue WAV files written on the fly, call start, join the
 * returned thread, then read the log window text and the output files. Helpers write and read
 * little-endian stereo PCM, search the Swing component tree, and answer option dialogs by polling
 * the open windows. The cases cover accuracy, rejected inputs, the three volume options, and
 * pausing, closing and resuming from temporary files. After each test every frame is disposed so
 * windows do not carry over into the next test.
 */
package hrc;

import static org.junit.Assert.*;

import hrc.file.TmpFileOperation;
import hrc.gui.Logwindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// 変換の各ジョブをHrcからProcess経由で通す(Swingを使うのでXvfbの下で走らせる)
public class ConvertTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void closeWindows() {
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
	}

	// 16か24bitステレオのWAVを書く(値は-1..1)
	static File wav(File file, int rate, int bit, double[][] lr) throws Exception {
		// Even i takes left and odd i takes right, both at frame i/2, low byte first; 0.5 at 16
		// bits is round(16383.5) = 16384.
		int bytes = bit / 8;
		long full = (1L << (bit - 1)) - 1;
		byte[] b = new byte[lr[0].length * 2 * bytes];
		for (int i = 0; i < lr[0].length * 2; i++) {
			long v = Math.round(lr[i % 2][i / 2] * full);
			for (int a = 0; a < bytes; a++) {
				b[i * bytes + a] = (byte) (v >> (8 * a));
			}
		}
		AudioFormat f = new AudioFormat(rate, bit, 2, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), f, lr[0].length),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}

	// WAVを読んで[ch][frame]の整数値を返す
	static long[][] read(File file, int rate, int bit) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(file);
		AudioFormat f = in.getFormat();
		assertEquals(rate, (int) f.getSampleRate());
		assertEquals(bit, f.getSampleSizeInBits());
		assertEquals(2, f.getChannels());
		byte[] b = in.readAllBytes();
		int bytes = bit / 8;
		long[][] lr = new long[2][b.length / bytes / 2];
		// Builds each sample low byte first, then shifts up and back down to sign-extend, so
		// 24-bit 0xFFFFFF reads as −1.
		for (int i = 0; i < b.length / bytes; i++) {
			long v = 0;
			for (int a = 0; a < bytes; a++) {
				v |= (long) (b[i * bytes + a] & 0xff) << (8 * a);
			}
			lr[i % 2][i / 2] = (v << (64 - bit)) >> (64 - bit);
		}
		return lr;
	}

	static double[][] sine(int frames, double amp, double freq, int rate) {
		double[][] lr = new double[2][frames];
		for (int i = 0; i < frames; i++) {
			lr[0][i] = amp * Math.sin(2 * Math.PI * freq * i / rate);
			// The right channel is the negative of the left, so swapped channels fail the checks.
			lr[1][i] = -lr[0][i];
		}
		return lr;
	}

	// Hrcと同じつなぎ方で変換し、終わるまで待ってログを返す
	static String run(Hrc hrc, int rate, int bit, int option, File... files) throws Exception {
		hrc.listBox.addFiles(files);
		hrc.start(rate, bit, 1, option).join(600000);
		// After the batch the main window must be shown again and the file list emptied.
		assertTrue(hrc.gui.isVisible());
		assertEquals(0, hrc.listBox.getFiles().length);
		Logwindow lw = logwindow();
		assertNotNull("no log window", lw);
		String log = text(lw);
		lw.dispose();
		return log;
	}

	// 表示中のログウィンドウ(なければnull)
	static Logwindow logwindow() {
		for (Frame f : Frame.getFrames()) {
			if (f instanceof Logwindow && f.isShowing()) {
				return (Logwindow) f;
			}
		}
		return null;
	}

	static String text(Component c) {
		return find(c, JTextArea.class).getText();
	}

	// cの中からtypeの部品を探す
	static <T> T find(Component c, Class<T> type) {
		// Depth-first: c itself, then each child in order; the first match wins, and null means
		// none.
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void convertsA24bitFileToTheChosenRateAndBit() throws Exception {
		File in = wav(new File(dir.getRoot(), "a.wav"), 44100, 24, sine(100, 0.5, 1000, 44100));
		String log = run(new Hrc(), 48000, 24, 1, in);
		assertTrue(log, log.contains("filter：お初\n"));
		assertTrue(log, log.contains("volume：×1.0\n"));
		assertTrue(log, log.contains("-----end-----"));
		assertTrue(log, log.contains("the end of conversion"));

		long[][] out = read(new File(dir.getRoot(), "a_48000Hz_24bit.wav"), 48000, 24);
		// 100 frames at 44100 is 108 frames at 48000, and output 0 lines up with input 0
		assertEquals(108, out[0].length);
		double full = (1 << 23) - 1;
		// Frames 20..87 stay away from both ends, where the filter reaches the zero padding;
		// tolerance is 1% of full scale.
		for (int m = 20; m < 88; m++) {
			double expect = 0.5 * Math.sin(2 * Math.PI * 1000 * m / 48000.0) * full;
			assertEquals(expect, out[0][m], 0.01 * full);
			assertEquals(-expect, out[1][m], 0.01 * full);
		}
		// No temporary file remains after a finished conversion.
		assertFalse(new File(dir.getRoot(), "a_48000Hz_24bit.wavt").exists());
	}

	@Test
	public void unreadableFilesAreReportedAndTheRunGoesOn() throws Exception {
		File mono = new File(dir.getRoot(), "mono.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[200]),
				new AudioFormat(44100, 16, 1, true, false), 100), AudioFileFormat.Type.WAVE, mono);
		File text = dir.newFile("text.wav");
		Files.writeString(text.toPath(), "not a wave file");
		String log = run(new Hrc(), 48000, 16, 1, mono, text, new File(dir.getRoot(), "gone.wav"));
		// Two format errors and one IOException are expected for the three bad inputs, and the
		// batch still reaches its end.
		assertEquals(log, 2, log.split("format uncorresponded.", -1).length - 1);
		assertTrue(log, log.contains("IOException\n"));
		assertTrue(log, log.contains("the end of conversion"));
		assertFalse(new File(dir.getRoot(), "mono_48000Hz_16bit.wav").exists());
	}

	@Test
	public void volumeOptions() throws Exception {
		// a: half scale sine; b: full scale square, whose band-limited peaks pass full scale
		double[][] b = new double[2][100];
		for (int i = 0; i < 100; i++) {
			// A square wave that flips between full positive and full negative scale every 10
			// frames.
			b[0][i] = b[1][i] = (i / 10) % 2 == 0 ? 1.0 : -1.0;
		}
		int[] options = { 1, 2, 3 };
		for (int option : options) {
			File fa = wav(new File(dir.getRoot(), "a" + option + ".wav"), 44100, 16, sine(100, 0.5, 1000, 44100));
			File fb = wav(new File(dir.getRoot(), "b" + option + ".wav"), 44100, 16, b);
			String log = run(new Hrc(), 48000, 16, option, fa, fb);
			long peakA = peak(new File(dir.getRoot(), "a" + option + "_48000Hz_16bit.wav"));
			long peakB = peak(new File(dir.getRoot(), "b" + option + "_48000Hz_16bit.wav"));
			String[] volume = log.split("volume：×");
			// One volume line per file in queue order, so parts 1 and 2 of the split belong to a
			// and b.
			double va = Double.parseDouble(volume[1].substring(0, volume[1].indexOf('\n')));
			double vb = Double.parseDouble(volume[2].substring(0, volume[2].indexOf('\n')));
			if (option == 1) {
				// x1.00: the square is clipped, not wrapped
				assertEquals(1.0, va, 0);
				assertEquals(1.0, vb, 0);
				// A half-scale sine peaks near 16384, inside 18000 ± 2000.
				assertEquals(18000, peakA, 2000);
			}
			if (option == 2) {
				// optimum: both peaks reach full scale
				assertTrue(va > 1.0);
				assertTrue(vb < 1.0);
				assertEquals(32767, peakA);
			}
			if (option == 3) {
				// no clip: only the square is turned down
				assertEquals(1.0, va, 0);
				assertTrue(vb < 1.0);
				assertEquals(18000, peakA, 2000);
			}
			// The square reaches 32767 in every option: clipped in 1, scaled to exactly full in 2
			// and 3.
			assertEquals(32767, peakB);
		}
	}

	@Test
	public void pauseStopAndResume() throws Exception {
		double[][] lr = sine(100, 0.5, 1000, 44100);
		File a = wav(new File(dir.getRoot(), "a.wav"), 44100, 16, lr);
		File b = wav(new File(dir.getRoot(), "b.wav"), 44100, 16, lr);
		File c = wav(new File(dir.getRoot(), "c.wav"), 44100, 16, lr);
		File at = new File(dir.getRoot(), "a_48000Hz_16bit.wavt");
		File ap = new File(dir.getRoot(), "a_48000Hz_16bit.wavp");
		File aOut = new File(dir.getRoot(), "a_48000Hz_16bit.wav");

		// 中断してOK、続けて閉じてNO：一時ファイルは消え、出力はない
		stop(a, true, JOptionPane.NO_OPTION);
		assertFalse(at.exists() || ap.exists() || aOut.exists());
		// 閉じてYES：一時ファイルが残る
		stop(a, false, JOptionPane.YES_OPTION);
		assertTrue(at.exists() && ap.exists());
		assertFalse(aOut.exists());

		// bは前の40組(0で)だけ済んだ一時ファイルを作っておく
		TmpFileOperation tfo = new TmpFileOperation();
		tfo.tmpFileWriteOpen(new File(dir.getRoot(), "b_48000Hz_16bit.wav").getPath(), 48000, 1);
		for (int i = 0; i < 80; i++) {
			tfo.tmpFileWrite(0);
		}
		tfo.tmptFileWrite(0);
		tfo.tmpFileWriteClose();
		tfo.tmptFileWriteClose();

		// a、bは一時ファイルの続きから、cは頭から変換する
		run(new Hrc(), 48000, 16, 1, a, b, c);
		long[][] outA = read(aOut, 48000, 16);
		long[][] outB = read(new File(dir.getRoot(), "b_48000Hz_16bit.wav"), 48000, 16);
		long[][] outC = read(new File(dir.getRoot(), "c_48000Hz_16bit.wav"), 48000, 16);
		assertFalse(at.exists() || ap.exists());
		for (int ch = 0; ch < 2; ch++) {
			// The resumed a must match a fresh c sample for sample.
			assertArrayEquals(outC[ch], outA[ch]);
			assertEquals(108, outB[ch].length);
			for (int m = 0; m < 108; m++) {
				// b keeps its 40 zero frames and carries on exactly as a fresh conversion from
				// frame 40.
				assertEquals(m < 40 ? 0 : outC[ch][m], outB[ch][m]);
			}
		}
	}

	// 変換中に中断を押し(pause)ログウィンドウを閉じて、出てくるダイアログに答える
	static void stop(File in, boolean pause, int answer) throws Exception {
		Hrc hrc = new Hrc();
		hrc.listBox.addFiles(new File[] { in });
		Thread th = hrc.start(48000, 16, 1, 1);
		// Polls until a log window is showing.
		while (logwindow() == null) {
			Thread.sleep(10);
		}
		Logwindow lw = logwindow();
		// Clicks the first JButton found in the log window and sends a window-closing event, both
		// on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			if (pause) {
				find(lw, JButton.class).doClick();
			}
			lw.dispatchEvent(new WindowEvent(lw, WindowEvent.WINDOW_CLOSING));
		});
		if (pause) {
			answer("処理中断中です", JOptionPane.OK_OPTION);
		}
		answer("テンポラリファイル", answer);
		th.join(600000);
		// Both paths must log an abnormal end and show the main window again.
		assertTrue(text(lw), text(lw).contains("abnormal end"));
		assertTrue(hrc.gui.isVisible());
		lw.dispose();
	}

	// messageを含むダイアログが出るのを待って答える
	static void answer(String message, int value) throws Exception {
		// Up to 1200 polls 100 ms apart, about two minutes, for a showing dialog that holds a
		// JOptionPane.
		for (int i = 0; i < 1200; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = find(w, JOptionPane.class);
				if (w instanceof JDialog && w.isShowing() && pane != null) {
					assertTrue(pane.getMessage().toString().contains(message));
					// 表示されたダイアログは値を未設定に戻すので、それが済んでから答える
					Thread.sleep(300);
					SwingUtilities.invokeAndWait(() -> pane.setValue(value));
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no dialog: " + message);
	}

	/**
	 * The largest absolute sample over both channels of a 48000 Hz 16-bit file.
	 */
	static long peak(File f) throws Exception {
		long[][] lr = read(f, 48000, 16);
		long p = 0;
		for (long[] ch : lr) {
			for (long v : ch) {
				p = Math.max(p, Math.abs(v));
			}
		}
		return p;
	}
}
