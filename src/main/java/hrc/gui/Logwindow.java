/*
 * Fixed-layout progress window for a batch of conversions, with labels for file, times, percent
 * and state, a progress bar, a scrolling log, a stop button and a CPU mode choice. Callers drive
 * it with startset, then set and volume during the work, then endset, with endmess, err and
 * formatErr each finishing through end(), which blanks the labels. It never stops the work itself:
 * the stop button and the close button only set flags, which callers poll through getSflag and
 * getstopflag. Sound clips are picked by prefix, number and Hrc.timeFlag, and each plays to its
 * end on the calling thread.
 */
package hrc.gui;

import hrc.Hrc;
import hrc.WaveFile.WaveFileOperation;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Logwindow extends JFrame implements ActionListener{
    /**
     * These labels are static, so every Logwindow shares them; each constructor call replaces them
     * with its own labels.
     */
    static JLabel obj_percent;
    static JLabel obj_condition;
    static JLabel obj_file;
    static JLabel obj_starttime;
    static JLabel obj_endtime;
    private JTextArea ta;
    private JProgressBar progressbar;
    /**
     * Set once a close click has been handled, after which further close clicks return early;
     * callers read it through getstopflag.
     */
    private boolean stopflag = false;
    /**
     * Set only by setendflag; when true, closing the window hides it and skips the warning sound.
     */
    private boolean endflag = false;
    private int number;
    private int MaxNumber;
    /**
     * Number of the filter clip chosen by append; it is 0 until a filter line is seen and is kept
     * from one job to the next, since nothing resets it.
     */
    private int mno = 0;
    private WaveFileOperation wfo;
    JComboBox cpumodebox;
	/**
	 * Pause request raised by the stop button and cleared by chudan.
	 */
	private boolean sflag;

    JButton jb;

      public Logwindow(int x,int y){

          super("Sonezaki Converter Professional");

      	  setLocation(x,y);
      	  setSize(500,300);

         // Closing does nothing by default; the listener below decides whether to hide the window.
         setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

          // With no layout manager, every component is placed only by its setLocation and setSize
          // calls.
          getContentPane().setLayout(null);

          setResizable(false);

          jb = new JButton("中断");
          jb.setEnabled(true);
          jb.addActionListener(this);
          jb.setLocation(300,88);
          jb.setSize(60, 20);
          obj_percent = new JLabel("0%");
          obj_condition = new JLabel("condition：starting...");
          obj_file = new JLabel("output file：");
          obj_starttime = new JLabel("start time：");
          obj_endtime = new JLabel("finish time：under maeasurement.");

          obj_percent.setLocation(10,63);
          obj_condition.setLocation(10,85);
          obj_file.setLocation(10,0);
          obj_starttime.setLocation(10,20);
          obj_endtime.setLocation(10,40);
          obj_percent.setSize(100, 25);
          obj_condition.setSize(200, 25);
          obj_file.setSize(500, 25);
          obj_starttime.setSize(500, 25);
          obj_endtime.setSize(500, 25);
          
          progressbar = new JProgressBar();
          progressbar.setMaximum(100);
          progressbar.setValue(0);
          progressbar.setLocation(50,71);
          progressbar.setSize(420, 8);
         
          // Item index i stands for 16 << i CPUs, so index 0 is 16 and index 5 is 512; append and
          // actionPerformed both rely on this order.
          cpumodebox = new JComboBox();
          cpumodebox.addItem("16CPU MODE");
          cpumodebox.addItem("32CPU MODE");
          cpumodebox.addItem("64CPU MODE");
          cpumodebox.addItem("128CPU MODE");
          cpumodebox.addItem("256CPU MODE");
          cpumodebox.addItem("512CPU MODE");
              Runtime rtm = Runtime.getRuntime();
              int cpuNum =rtm.availableProcessors();

              // Picks the smallest mode not below the core count, capped at 512: 12 cores give
              // 16CPU MODE, 48 give 64CPU MODE, and 1000 give 512CPU MODE.
              if(cpuNum<=16){
                 cpumodebox.setSelectedItem("16CPU MODE");
              }
              else if(cpuNum<=32){
                 cpumodebox.setSelectedItem("32CPU MODE");
              }
              else if(cpuNum<=64){
                 cpumodebox.setSelectedItem("64CPU MODE");
              }
              else if(cpuNum<=128){
                  cpumodebox.setSelectedItem("128CPU MODE");
              }
              else if(cpuNum<=256){
                  cpumodebox.setSelectedItem("256CPU MODE");
              }
              else{
                  cpumodebox.setSelectedItem("512CPU MODE");
              }


          cpumodebox.setEnabled(true);
          // The listener is added after the initial selection, so that selection fires no event
          // and calls nothing on wfo, which is still unset at this point.
          cpumodebox.addActionListener(this);
          cpumodebox.setLocation(360,88);
          cpumodebox.setSize(130, 20);


          getContentPane().add(jb);
          getContentPane().add(cpumodebox);
          getContentPane().add(obj_percent);
          getContentPane().add(obj_condition);
          getContentPane().add(obj_file);
          getContentPane().add(obj_starttime);
          getContentPane().add(obj_endtime);
          getContentPane().add(progressbar);

          ta = new JTextArea();
          ta.setEditable(false);
          Font font = new Font("SansSerif",Font.PLAIN,12);
          ta.setFont(font);
          JScrollPane sp = new JScrollPane(ta,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          sp.setLocation(2,115);
          sp.setSize(489,156);
          getContentPane().add(sp);
              addWindowListener(new WindowAdapter() {
                   public void windowClosing(WindowEvent e) {
                      // On the first handled close after setendflag, the window is hidden, but the
                      // code below still runs.
                      if(endflag == true){
                         visualoff();
                      }
                      // A close click after the first one has been handled ends here.
                      if(stopflag == true){
                         return;
                      }
                      else{
                          // Reached on the first handled close whether or not endflag is set;
                          // endflag only decides whether the sound plays.
                          ta.append("processing is ended.\n");
                          ta.append("-----------------------abnormal end-----------------------\n");
                          if(endflag!=true){
                             // The m4 clip plays to its end before the log scrolls.
                             soundOnM(4);
                          }
                          ta.setCaretPosition(ta.getDocument().getLength());
                      }

                      // end() clears the labels; stopflag then marks the close as handled for
                      // getstopflag.
                      end();
                      stopflag = true;

                  }
              });

      }

      /**
       * Must be called before the user changes the CPU mode, because actionPerformed calls
       * setCpumode on this object.
       */
      public void setWfo(WaveFileOperation w){
          wfo = w;
      }

      public void append(String appendstring){
          ta.append(appendstring);
          // The matches are exact, including the full-width colon and the trailing newline; the
          // three filter lines map to clips 8, 9 and 10.
          if(appendstring.equals("filter：お初\n")){
             mno = 8;
          }
          if(appendstring.equals("filter：リアルガチ\n")){
              mno = 9;
          }
          if(appendstring.equals("filter：徳兵衛\n")){
              mno = 10;
           }
          // The normalize line starts a chain of four clips, each played to its end before the
          // next: m1, the filter clip, the clip for the selected CPU mode, then m2. If no filter
          // line has been seen, mno is 0 and m0 is looked up.
          if(appendstring.equals("nomalize：x1.00\n")){
          soundOnM(1);

             soundOnM(mno);


             // The selected index picks the t clip, so index 2 plays a t64 clip.
             if(cpumodebox.getSelectedIndex() == 0){
                  soundOn(16);
          }
              if(cpumodebox.getSelectedIndex() == 1){
                  soundOn(32);
          }
              if(cpumodebox.getSelectedIndex() == 2){
                  soundOn(64);
          }
              if(cpumodebox.getSelectedIndex() == 3){
                  soundOn(128);
          }
          if(cpumodebox.getSelectedIndex() == 4){
              soundOn(256);
      }
          if(cpumodebox.getSelectedIndex() == 5){
              soundOn(512);
      }
          soundOnM(2);
        }
      }

      /**
       * The job position is shown as (number/MaxNumber), for example (2/5), in the condition text
       * written by startset, endset and volume.
       */
      public void startset(String afterfilename,String starttime,int _number,int _MaxNumber){
          number = _number;
          MaxNumber = _MaxNumber;
          progressbar.setValue(0);
          ta.append("--------------------------conversion start--------------------------\n");
          // The m3 clip plays to its end before the labels below change.
          soundOnM(3);
          obj_file.setText("output file："+afterfilename);
          obj_starttime.setText("start time："+starttime);
          ta.append(afterfilename+"\n");
          ta.append("start time："+starttime+"\n");
          ta.setCaretPosition(ta.getDocument().getLength());
          obj_percent.setText("0％");
          obj_endtime.setText("finish time：under measurement.");
          obj_condition.setText("condition：under conversion.("+number+"/"+MaxNumber+")");
      }

      public void set(String per,String endtime){
          // per must be a plain integer string such as "42", which fills 42 of the bar's 100;
          // anything else makes parseInt throw NumberFormatException.
          progressbar.setValue(Integer.parseInt(per));
          obj_percent.setText(per+"%");
          obj_endtime.setText("finish time："+endtime);
      }

      public void endset(String endtimee){
                       obj_condition.setText("condition：end("+number+"/"+MaxNumber+")");
                       ta.append("finish time："+endtimee+"\n");
                      ta.append("--------------------------end--------------------------\n");
                      ta.setCaretPosition(ta.getDocument().getLength());
             }

      public void scroll(){
          ta.setCaretPosition(ta.getDocument().getLength());
      }

      /**
       * A bairitsu of 1.5 is logged as volume：×1.5.
       */
      public void volume(double bairitsu){
          obj_condition.setText("condition：under termination processing.("+number+"/"+MaxNumber+")");
          ta.append("volume："+"×"+bairitsu+"\n");
          ta.setCaretPosition(ta.getDocument().getLength());
      }

      /**
       * Both failure paths write the abnormal-end line and blank the labels through end(), but
       * neither one sets endflag.
       */
      public void err(){
          ta.append("IOException\n");
          ta.append("-----------------------abnormal end-----------------------\n");
          ta.setCaretPosition(ta.getDocument().getLength());
              end();
      }

      public void formatErr(){
          ta.append("format uncorresponded.\n");
          ta.append("-----------------------abnormal end-----------------------\n");
          ta.setCaretPosition(ta.getDocument().getLength());
              end();
      }

      public final void endmess(){
          ta.append("-----------------------------the end of conversion-----------------------------\n");
          ta.append("please close this window.\n");
          ta.setCaretPosition(ta.getDocument().getLength());
              end();
      }

      /**
       * Leaves the log text in place; only the title, the labels and the bar are reset.
       */
      public final void end(){
          this.setTitle("end");
          obj_file.setText("");
          obj_starttime.setText("");
          obj_percent.setText("");
          obj_endtime.setText("");
          obj_condition.setText("");
              progressbar.setValue(0);
      }

      public boolean getstopflag(){
          return stopflag;
      }

      public void setendflag(){
          endflag = true;
      }

      public void visualon(){
          this.show();
      }

      public void visualoff(){
          this.hide();
      }

      /**
       * The combo box and the stop button share this listener, and the event source decides which
       * branch runs.
       */
      public void actionPerformed(ActionEvent e){
          if(e.getSource().equals(cpumodebox)){
            // Index n sends 16 << n to wfo and plays the matching t clip; for example, index 3
            // sends 128.
            int nindex = cpumodebox.getSelectedIndex();
            if(nindex == 0){
                wfo.setCpumode(16);
                soundOn(16);
            }
            if(nindex == 1){
                wfo.setCpumode(32);
                soundOn(32);
            }
            if(nindex == 2){
                wfo.setCpumode(64);
                soundOn(64);
            }
            if(nindex == 3){
                wfo.setCpumode(128);
                soundOn(128);
            }
            if(nindex == 4){
                wfo.setCpumode(256);
                soundOn(256);
            }
            if(nindex == 5){
                wfo.setCpumode(512);
                soundOn(512);
            }
          }

          // Only a flag is set here; the caller notices it through getSflag.
          if(e.getSource().equals(jb)){
             //中断選択
                sflag = true;
          }
      }
      
      public boolean getSflag(){
    	  return sflag;
      }
      
      public void chudan(){
    	  // The dialog is modal, so the flag stays set until the user presses OK.
    	  JOptionPane.showMessageDialog(this,"処理中断中です。OKで復帰します。");   
    	  sflag = false;
      }
      
      public int syuryo(){
    	  // Returns JOptionPane.YES_OPTION or NO_OPTION, or CLOSED_OPTION if the dialog is closed
    	  // without a choice.
    	  int ret = JOptionPane.showConfirmDialog(this,"テンポラリファイルを取っておきますか？（後で再開できます）","確認",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
    	  return ret;
      }

      /**
       * Plays wav/t<th>_<k>.wav, where k is Hrc.timeFlag % 7 plus 1: th 64 with timeFlag 10 gives
       * 10 % 7 = 3, so t64_4.wav plays. A negative timeFlag gives a negative remainder, so no
       * branch matches and nothing plays.
       */
      public void soundOn(int th){
    		  try {
            	  	URL urlw = null;
            	  	if((Hrc.timeFlag%7)== 0){
              	    	urlw = ClassLoader.getSystemResource("wav/t"+th+"_1.wav");
                  	}
            	  	if((Hrc.timeFlag%7)== 1){
              	    	urlw = ClassLoader.getSystemResource("wav/t"+th+"_2.wav");
            	  	}
            	  	if((Hrc.timeFlag%7)== 2){
              	    	urlw = ClassLoader.getSystemResource("wav/t"+th+"_3.wav");
              		}
            	  	if((Hrc.timeFlag%7)== 3){
              	    	urlw = ClassLoader.getSystemResource("wav/t"+th+"_4.wav");
              		}
          			if((Hrc.timeFlag%7)== 4){
                  		urlw = ClassLoader.getSystemResource("wav/t"+th+"_5.wav");
          			}
          			if((Hrc.timeFlag%7)== 5){
                  		urlw = ClassLoader.getSystemResource("wav/t"+th+"_6.wav");
          			}
          			if((Hrc.timeFlag%7)== 6){
                  		urlw = ClassLoader.getSystemResource("wav/t"+th+"_7.wav");
          			}

                // A clip missing from the class path gives null and is skipped without a message.
                if(urlw!=null){
            	AudioInputStream stream = AudioSystem.getAudioInputStream(urlw);
            	byte[] buf = stream.readAllBytes();
            	AudioFormat format = stream.getFormat();
            	stream.close();


                      // 読んだストリームの長さ
                      long nBytesRead = buf.length;

            	      // ラインの情報を設定
            	      DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

            	      // ラインをオープンする
            	      SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
            	      // The line is opened in the clip's own format, so the bytes are written out
            	      // unconverted.
            	      line.open(format);

            	      // Because drain is inside the try, the method returns only after the clip
            	      // has played, and finally closes the line even if write or drain throws.
            	      try {
            	      	// ラインのスタート
            	      	line.start();
            	      	// データをスピーカに書き出す
            	      	line.write(buf, 0, (int) nBytesRead);
            	      	// すべてのデータの再生が終わるまで待つ
            	      	line.drain();
            	      } finally {
            	      	// ラインを閉じる
            	      	line.close();
            	      }
                }

              	    }
              		catch(Exception e){
                  			// Failures are printed and swallowed, so callers carry on without
                  			// sound.
                  			e.printStackTrace();
                  		}

      }

      /**
       * Uses the same lookup and playback as soundOn but with the m prefix: soundOnM(4) with
       * timeFlag 0 plays wav/m4_1.wav.
       */
      public void soundOnM(int th){
  		  try {
          	  	URL urlw = null;
          	  if((Hrc.timeFlag%7)== 0){
            	    urlw = ClassLoader.getSystemResource("wav/m"+th+"_1.wav");
        	  	}
          	  if((Hrc.timeFlag%7)== 1){
            	    urlw = ClassLoader.getSystemResource("wav/m"+th+"_2.wav");
          	  	}
          	  if((Hrc.timeFlag%7)== 2){
            	    urlw = ClassLoader.getSystemResource("wav/m"+th+"_3.wav");
                }
          	  if((Hrc.timeFlag%7)== 3){
            	    urlw = ClassLoader.getSystemResource("wav/m"+th+"_4.wav");
                }
      			if((Hrc.timeFlag%7)== 4){
              		urlw = ClassLoader.getSystemResource("wav/m"+th+"_5.wav");
      			}
      			if((Hrc.timeFlag%7)== 5){
              		urlw = ClassLoader.getSystemResource("wav/m"+th+"_6.wav");
      			}
      			if((Hrc.timeFlag%7)== 6){
              		urlw = ClassLoader.getSystemResource("wav/m"+th+"_7.wav");
      			}

              if(urlw!=null){
          	AudioInputStream stream = AudioSystem.getAudioInputStream(urlw);
          	byte[] buf = stream.readAllBytes();
          	AudioFormat format = stream.getFormat();
          	stream.close();


                    // 読んだストリームの長さ
                    long nBytesRead = buf.length;

          	      // ラインの情報を設定
          	      DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

          	      // ラインをオープンする
          	      SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
          	      line.open(format);

          	      try {
          	      	// ラインのスタート
          	      	line.start();
          	      	// データをスピーカに書き出す
          	      	line.write(buf, 0, (int) nBytesRead);
          	      	// すべてのデータの再生が終わるまで待つ
          	      	line.drain();
          	      } finally {
          	      	// ラインを閉じる
          	      	line.close();
          	      }
              }

            	    }
            		catch(Exception e){
                			e.printStackTrace();
                		}

    }


}
