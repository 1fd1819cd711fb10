/*
 * Holds the settings for converting one file: input path, target rate and bit depth, filter speed,
 * volume option and the file's place in the batch. The output path is derived from the input path
 * once, in the constructor, and every field is then only read through getters.
 */
package hrc;

/*
 1ファイル分の変換設定
 */
public class ConvertProperty {
	private String beforeFilename;
	private String afterFilename;
	private int afterRate, afterBit, filterSpeed, volumeOption;
	// 何番目/全体の数
	private int number, maxNumber;

	ConvertProperty(String _beforeFilename, int _afterRate, int _afterBit,
			int _filterSpeed, int _volumeOption, int _number, int _maxNumber) {
		beforeFilename = _beforeFilename;
		afterRate = _afterRate;
		afterBit = _afterBit;
		filterSpeed = _filterSpeed;
		volumeOption = _volumeOption;
		number = _number;
		maxNumber = _maxNumber;
		// 出力ファイルは入力の横に、レートとビットを名前に付けて作る
		String base = beforeFilename;
		if (base.toLowerCase().endsWith(".wav")) {
			base = base.substring(0, base.length() - 4);
		}
		// The .wav check ignores case, so "song.WAV" becomes "song_48000Hz_24bit.wav"; a name
		// without that ending keeps its whole text before the suffix.
		afterFilename = base + "_" + afterRate + "Hz_" + afterBit + "bit.wav";
	}

	public String getBeforeFilename() {
		return beforeFilename;
	}
	public String getAfterFilename() {
		return afterFilename;
	}
	public int getAfterRate() {
		return afterRate;
	}
	public int getAfterBit() {
		return afterBit;
	}
	public int getFilterSpeed() {
		return filterSpeed;
	}
	public int getVolumeOption() {
		return volumeOption;
	}
	public int getNumber() {
		return number;
	}
	public int getMaxNumber() {
		return maxNumber;
	}
}
