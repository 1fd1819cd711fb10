/*
 * Main window: the file list, an add button that opens a multi-select file chooser, four choice
 * boxes and a start button. Start passes the parsed rate and bit depth and the 1-based positions
 * of the filter and volume boxes to Hrc.start, which hides this window. Closing the window ends
 * the process.
 */
package hrc.gui;

import hrc.Hrc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * メインウィンドウ：変換するファイルと設定を選んで開始する
 */
public class Gui extends JFrame implements ActionListener {
	private Hrc hrc;
	JButton addButton;
	JButton startButton;
	JComboBox ratebox;
	JComboBox bitbox;
	JComboBox filterbox;
	JComboBox nomalizebox;

	public Gui(Hrc _hrc) {
		super("Sonezaki Converter Professional");
		hrc = _hrc;
		setLocation(100, 100);
		setSize(500, 300);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// Null layout: each component is placed by its own location and size.
		getContentPane().setLayout(null);
		setResizable(false);

		JScrollPane sp = new JScrollPane(hrc.listBox);
		sp.setLocation(2, 2);
		sp.setSize(489, 150);
		getContentPane().add(sp);

		addButton = new JButton("add");
		addButton.addActionListener(this);
		addButton.setLocation(10, 160);
		addButton.setSize(80, 20);
		getContentPane().add(addButton);

		// Rate and bit items are parsed as integers when start is pressed, so each item must stay
		// a number.
		ratebox = new JComboBox(new String[] { "44100", "48000", "88200", "96000", "176400", "192000" });
		bitbox = new JComboBox(new String[] { "16", "24" });
		// 順にfilter speed 1,2,3
		filterbox = new JComboBox(new String[] { "お初", "リアルガチ", "徳兵衛" });
		// 順にvolume option 1,2,3
		nomalizebox = new JComboBox(new String[] { "x1.00", "optimum", "no clip" });
		addChoice("output frequency：", ratebox, 10, 190);
		addChoice("output bit：", bitbox, 250, 190);
		addChoice("filter：", filterbox, 10, 215);
		addChoice("nomalize：", nomalizebox, 250, 215);

		startButton = new JButton("start");
		startButton.addActionListener(this);
		startButton.setLocation(370, 245);
		startButton.setSize(100, 20);
		getContentPane().add(startButton);
	}

	// ラベルと選択ボックスを並べる
	private void addChoice(String name, JComboBox box, int x, int y) {
		JLabel label = new JLabel(name);
		label.setLocation(x, y);
		label.setSize(140, 20);
		box.setLocation(x + 140, y);
		box.setSize(90, 20);
		getContentPane().add(label);
		getContentPane().add(box);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(addButton)) {
			JFileChooser chooser = new JFileChooser();
			chooser.setMultiSelectionEnabled(true);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				hrc.listBox.addFiles(chooser.getSelectedFiles());
			}
		}
		if (e.getSource().equals(startButton)) {
			// Index plus 1 makes the first item 1, giving the 1..3 codes that ConvertProperty
			// carries.
			hrc.start(Integer.parseInt((String) ratebox.getSelectedItem()),
					Integer.parseInt((String) bitbox.getSelectedItem()),
					filterbox.getSelectedIndex() + 1, nomalizebox.getSelectedIndex() + 1);
		}
	}

	public void visualon() {
		setVisible(true);
	}

	public void visualoff() {
		setVisible(false);
	}
}
