/*
 * A Swing list whose model holds the chosen files in the order added, duplicates included;
 * getFiles copies them into a new array and clearFileListbox empties the model.
 */
package hrc.gui;

import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * 変換するファイルのリスト
 */
public class FileListbox extends JList {
	private DefaultListModel model = new DefaultListModel();

	public FileListbox() {
		setModel(model);
	}

	public void addFiles(File[] files) {
		for (int i = 0; i < files.length; i++) {
			model.addElement(files[i]);
		}
	}

	public File[] getFiles() {
		File[] files = new File[model.size()];
		model.copyInto(files);
		return files;
	}

	public void clearFileListbox() {
		model.clear();
	}
}
