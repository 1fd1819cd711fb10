/*
 * Keeps resumable intermediate results in two files named after the given base name: a data file
 * (suffix "t") of raw doubles and a record file (suffix "p") of progress records. Each record
 * holds the data file name, sample rate, sequence number, count of doubles written and filter
 * speed. tmpFileWriteOpen must run before any write. When a record file already exists, both files
 * are opened for appending and the last record restores seq and the length, unless the saved rate
 * or speed differs from the requested one. Each stream trio wraps a file in buffered data streams,
 * and reads require their matching open call first.
 */
package hrc.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 一時ファイルの取り扱い
 */
public class TmpFileOperation {
	// 書き込み用
	FileOutputStream fileoutputstream;
	BufferedOutputStream bufferedOutputStream;
	DataOutputStream dataOutputStream;

	FileInputStream fileinputstream;
	BufferedInputStream bufferedInputStream;
	DataInputStream dataInputStream;

	// テンポファイル用
	FileOutputStream fileoutputstreamt;
	BufferedOutputStream bufferedOutputStreamt;
	DataOutputStream dataOutputStreamt;

	FileInputStream fileinputstreamt;
	BufferedInputStream bufferedInputStreamt;
	DataInputStream dataInputStreamt;

	// ファイル名
	String tmpfilename;
	String tmptfilename;
	long tmpFileLength;
	String readfilename;
	// 読み込み用
	int seq = -1;
	/**
	 * Boxed, and null until tmptFileRead has read a full long field.
	 */
	Long length;
	// フィルタ判定用
	int samplerate;
	int readrate;

	int filterSpeed;
	int readSpeed;

	public void tmpFileWriteOpen(String filename, int rate, int Speed)
			throws Exception {
		samplerate = rate;
		filterSpeed = Speed;
		tmpFileLength = 0;
		tmpfilename = filename + "t";
		tmptfilename = filename + "p";
		// Only the record file's existence decides whether to resume; the data file is not
		// checked.
		File file = new File(tmptfilename);
		// 一時ファイルができていなければ
		if (!file.exists()) {
			fileoutputstream = new FileOutputStream(tmpfilename);
			bufferedOutputStream = new BufferedOutputStream(fileoutputstream);
			dataOutputStream = new DataOutputStream(bufferedOutputStream);
			fileoutputstreamt = new FileOutputStream(tmptfilename);
			bufferedOutputStreamt = new BufferedOutputStream(
					fileoutputstreamt);
			dataOutputStreamt = new DataOutputStream(bufferedOutputStreamt);
			seq = -1;
		} else {
			// Append mode keeps existing bytes, so new doubles and records follow the saved ones.
			fileoutputstreamt = new FileOutputStream(tmptfilename, true);
			bufferedOutputStreamt = new BufferedOutputStream(
					fileoutputstreamt);
			dataOutputStreamt = new DataOutputStream(bufferedOutputStreamt);
			fileoutputstream = new FileOutputStream(tmpfilename, true);
			bufferedOutputStream = new BufferedOutputStream(fileoutputstream);
			dataOutputStream = new DataOutputStream(bufferedOutputStream);

			// On a fresh instance an empty record file leaves readrate at 0, so any nonzero sample
			// rate makes the check below discard both files.
			tmptFileReadOpen();
			tmptFileRead();
			tmptFileReadClose();

			// Saved data at a different sample rate or filter speed is unusable, so both files are
			// closed, deleted and recreated empty with seq and the length reset.
			if (readrate != samplerate || readSpeed != filterSpeed) {
				dataOutputStream.close();
				dataOutputStreamt.close();
				delete();
				fileoutputstream = null;
				bufferedOutputStream = null;
				dataOutputStream = null;
				fileoutputstreamt = null;
				bufferedOutputStreamt = null;
				dataOutputStreamt = null;

				fileoutputstream = new FileOutputStream(tmpfilename);
				bufferedOutputStream = new BufferedOutputStream(
						fileoutputstream);
				dataOutputStream = new DataOutputStream(bufferedOutputStream);
				fileoutputstreamt = new FileOutputStream(tmptfilename);
				bufferedOutputStreamt = new BufferedOutputStream(
						fileoutputstreamt);
				dataOutputStreamt = new DataOutputStream(bufferedOutputStreamt);
				seq = -1;
				tmpFileLength = 0;
			}
		}
	}

	public void tmpFileWrite(double tmpdouble) throws Exception {
		// The count is in doubles, not bytes, and tmptFileWrite copies it into the next record.
		tmpFileLength++;
		dataOutputStream.writeDouble(tmpdouble);
	}

	/**
	 * The field order here must match the read order in tmptFileRead. The parameter hides the
	 * field, so the seq field is not changed by this call.
	 */
	public void tmptFileWrite(int seq) throws Exception {
		dataOutputStreamt.writeUTF(tmpfilename);
		dataOutputStreamt.writeInt(samplerate);
		dataOutputStreamt.writeInt(seq);
		dataOutputStreamt.writeLong(tmpFileLength);
		dataOutputStreamt.writeInt(filterSpeed);
	}

	public void tmpFileWriteClose() throws Exception {
		dataOutputStream.flush();
		dataOutputStream.close();
	}
	public void tmptFileWriteClose() throws Exception {
		dataOutputStreamt.flush();
		dataOutputStreamt.close();
	}

	public void tmpFileWriteFlush() throws Exception {
		dataOutputStream.flush();
	}
	public void tmptFileWriteFlush() throws Exception {
		dataOutputStreamt.flush();
	}

	public void tmpFileReadOpen() throws Exception {
		fileinputstream = new FileInputStream(tmpfilename);
		bufferedInputStream = new BufferedInputStream(fileinputstream);
		dataInputStream = new DataInputStream(bufferedInputStream);
	}
	public void tmptFileReadOpen() throws Exception {
		fileinputstreamt = new FileInputStream(tmptfilename);
		bufferedInputStreamt = new BufferedInputStream(fileinputstreamt);
		dataInputStreamt = new DataInputStream(bufferedInputStreamt);
	}

	public double tmpFileRead() throws Exception {
		return dataInputStream.readDouble();
	}

	// 最後のレコードまで読み進める(終端の例外で抜ける)
	public void tmptFileRead() throws Exception {
		try {
			while (true) {
				readfilename = dataInputStreamt.readUTF();
				readrate = dataInputStreamt.readInt();
				seq = dataInputStreamt.readInt();
				length = dataInputStreamt.readLong();
				readSpeed = dataInputStreamt.readInt();
				tmpFileLength = length;
			}
		} catch (Exception e) {
			// The values are printed, along with the stack trace, on every call, including at a
			// normal end of file.
			System.out.println(readfilename);
			System.out.println(readrate);
			System.out.println(seq);
			System.out.println(length);
			System.out.println(readSpeed);
			e.printStackTrace();
		}
	}

	public void tmpFileReadClose() throws Exception {
		dataInputStream.close();
	}
	public void tmptFileReadClose() throws Exception {
		dataInputStreamt.close();
	}

	/**
	 * Deletes both files by name; the streams open on them are not closed here, so callers close
	 * them first, as tmpFileWriteOpen does.
	 */
	public void delete() throws Exception {
		File delfile = new File(tmpfilename);
		File deltfile = new File(tmptfilename);

		delfile.delete();
		deltfile.delete();
	}

	public long getTmpFileLength() {
		// This returns half the stored count, using integer division: 10 doubles give 5, and 11
		// also give 5.
		return tmpFileLength / 2;
	}

	public int getSeq() {
		return seq;
	}
}
