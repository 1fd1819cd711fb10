/*
 * Starts the program. main picks a time-based value, builds the main window, shows the splash and
 * then shows the window. start turns the queued files and the chosen settings into one
 * ConvertProperty per file, hides the window and runs the whole batch on a new thread.
 */
package hrc;

import hrc.gui.FileListbox;
import hrc.gui.Gui;
import hrc.gui.HscWindow3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 起動クラス
 メインウィンドウとスプラッシュを出し、変換スレッドを起動する
 */
public class Hrc {
	// 起動時刻から決める音声の種類(%7で選ぶ)
	public static int timeFlag;
	// 変換するファイルのリスト
	public FileListbox listBox = new FileListbox();
	// メインウィンドウ
	Gui gui;

	public Hrc() {
		gui = new Gui(this);
	}

	public static void main(String[] args) {
		// Seconds since the epoch modulo 7, so always 0 to 6.
		timeFlag = (int) ((System.currentTimeMillis() / 1000) % 7);
		Hrc hrc = new Hrc();
		//スプラッシュ(約2秒止まる)
		HscWindow3 hsc = new HscWindow3(hrc.gui);
		hsc.dispose();
		hrc.gui.visualon();
	}

	// 変換開始：リストと設定からConvertPropertyを作りProcessを走らせる
	public Thread start(int afterRate, int afterBit, int filterSpeed, int volumeOption) {
		File[] files = listBox.getFiles();
		List list = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			list.add(new ConvertProperty(files[i].getPath(), afterRate, afterBit,
					filterSpeed, volumeOption, i + 1, files.length));
		}
		gui.visualoff();
		// The thread is returned so a caller can join it and wait for the batch, as the tests do.
		Thread th = new Thread(new Process(gui, this, list));
		th.start();
		return th;
	}
}
