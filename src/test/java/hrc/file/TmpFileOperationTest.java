/*
 * Tests the resume rules of the temporary files through one file name: a fresh open reports round
 * −1, reopening at the same rate and filter reports the last round and the frame count and goes on
 * writing at the end, and a different rate or filter empties both files.
 */
package hrc.file;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TmpFileOperationTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void sameRateResumesAndAnotherRateOrFilterStartsAfresh() throws Exception {
		String name = new File(dir.getRoot(), "x.wav").getPath();
		TmpFileOperation tfo = new TmpFileOperation();
		tfo.tmpFileWriteOpen(name, 48000, 2);
		assertEquals(-1, tfo.getSeq());
		// Two rounds of three L,R pairs with values seq + i/10, so round 1 ends with 1.5.
		for (int seq = 0; seq < 2; seq++) {
			for (int i = 0; i < 6; i++) {
				tfo.tmpFileWrite(seq + i / 10.0);
			}
			tfo.tmptFileWrite(seq);
		}
		tfo.tmpFileWriteClose();
		tfo.tmptFileWriteClose();

		// 同じレート：最後のラウンドと済んだL,Rの組の数から続ける
		tfo = new TmpFileOperation();
		tfo.tmpFileWriteOpen(name, 48000, 2);
		assertEquals(1, tfo.getSeq());
		// 12 values make 6 frames of two.
		assertEquals(6, tfo.getTmpFileLength());
		tfo.tmpFileWrite(9);
		tfo.tmpFileWrite(9);
		tfo.tmptFileWrite(2);
		tfo.tmpFileWriteClose();
		tfo.tmptFileWriteClose();
		tfo.tmpFileReadOpen();
		// The 12th value read is the last old one, 1.5, and the next is the added 9, so new data
		// follows the old.
		assertEquals(1.5, read(tfo, 12), 0);
		assertEquals(9, tfo.tmpFileRead(), 0);
		tfo.tmpFileReadClose();

		// 別のレート：古い一時ファイルを消して頭から
		tfo = new TmpFileOperation();
		tfo.tmpFileWriteOpen(name, 96000, 2);
		assertEquals(-1, tfo.getSeq());
		assertEquals(0, tfo.getTmpFileLength());
		tfo.tmpFileWrite(1);
		tfo.tmpFileWrite(1);
		tfo.tmptFileWrite(0);
		tfo.tmpFileWriteClose();
		tfo.tmptFileWriteClose();
		// One pair of doubles is 16 bytes, so the 12 old values are gone.
		assertEquals(16, new File(name + "t").length());

		// 同じレートで別のフィルタ：同じく消して頭から
		tfo = new TmpFileOperation();
		tfo.tmpFileWriteOpen(name, 96000, 3);
		assertEquals(-1, tfo.getSeq());
		assertEquals(0, tfo.getTmpFileLength());
		tfo.tmpFileWriteClose();
		tfo.tmptFileWriteClose();
		assertEquals(0, new File(name + "t").length());
		assertEquals(0, new File(name + "p").length());
	}

	// n個読んで最後の値を返す
	static double read(TmpFileOperation tfo, int n) throws Exception {
		double v = 0;
		for (int i = 0; i < n; i++) {
			v = tfo.tmpFileRead();
		}
		return v;
	}
}
