/*
 * Runs one conversion batch on its own thread. It opens a log window at the main window's
 * position, creates a single WaveFileOperation that is shared by every entry, and initialises it
 * once. It then takes each ConvertProperty in list order, logs its settings and converts it. When
 * the batch ends, the file list box is cleared, and the main window is moved to where the log
 * window now sits and shown again.
 */
package hrc;

import hrc.WaveFile.WaveFileOperation;
import hrc.gui.Gui;
import hrc.gui.Logwindow;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/*
 ここからが変換させる処理
 変換するためのスレッドにクラスを用意させた
 */
class Process implements Runnable {
	Hrc _obj_VC64;
	Gui _obj_gui;
	// 変換するときに使う変数
	String beforefilename;
	String afterfilename;
	File f_name[];// 入力ファイル名

	int loop,rate,bit,option,bai;
	double Alpha;
	int fc,L,filelistlength;
	//フィルター用リスト
	private List convertPropertyList;
	//リスト処理用イテレータ
	private Iterator it;

	Process(Gui obj_gui, Hrc obj_VC64, List _convertPropertyList) /* スレッドにデータを渡す */{
		_obj_VC64 = obj_VC64;
		_obj_gui = obj_gui;
		convertPropertyList = _convertPropertyList;
	}

	@Override
	public void run() {
		
		//変換時に使うwindow
		Logwindow lw = new Logwindow(_obj_gui.getLocation().x,_obj_gui.getLocation().y);
		
		//音声変換そのもののクラス
		WaveFileOperation obj = new WaveFileOperation(lw);

		//リストとWaveFileOperationにアクセス可能にする
		lw.setWfo(obj);
		
		//リスト初期化
		it = convertPropertyList.iterator();
		
		//初期化
		obj.setServer();
		// Both set-up calls run once, before the loop, so every file in the batch uses the same
		// initialised operation object.
		obj.setServerLoad();

		//対象ファイルの数だけ処理
		while(it.hasNext()){
			//リストから変換に必要な情報を取得
			ConvertProperty cp = (ConvertProperty)it.next();
			
			//変換プロセス指定
			lw.append("file：");
			lw.append(cp.getBeforeFilename() + "\n");
			lw.append("output frequency： " + Integer.toString(cp.getAfterRate())+"Hz\n");
			lw.append("output bit： " + Integer.toString(cp.getAfterBit())+"bits\n");
			// Only speed codes 1 to 3 and volume options 1 to 3 are logged; any other value adds
			// no line for that setting.
			if (cp.getFilterSpeed() == 1) {
				lw.append("filter：お初\n");
			}
			if (cp.getFilterSpeed() == 2) {
				lw.append("filter：リアルガチ\n");
			}
			if (cp.getFilterSpeed() == 3) {
				lw.append("filter：徳兵衛\n");
			}
			if (cp.getVolumeOption() == 3) {
				lw.append("nomalize：no clip\n");
			}
			if (cp.getVolumeOption() == 2) {
				lw.append("nomalize：optimum\n");
			}
			if (cp.getVolumeOption() == 1) {
				lw.append("nomalize：x1.00\n");
			}
			
			//ログウィンドウのスクロールバーをいつも見えるようにする
			lw.scroll();
			
			//変換処理
			obj.operation(cp);
			
			//終了指示が来ていたら終了
			if(lw.getstopflag()){
				// The stop flag is checked only after operation returns, so the file in progress
				// always finishes before the batch stops.
				break;
			}
		}
		//終了処理
		lw.setendflag();
		// The end flag is set before the end message, and the file list is cleared only once the
		// loop has exited.
		lw.endmess();
		System.gc();
		//ファイルリストを全クリア
		_obj_VC64.listBox.clearFileListbox();
		_obj_gui.setLocation(lw.getLocation().x,lw.getLocation().y);
		_obj_gui.visualon();
	}
}
