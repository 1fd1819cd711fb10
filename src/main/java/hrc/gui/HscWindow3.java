/*
 * Shows an undecorated 800x600 splash window, centred on the screen, that fades an image in from
 * black while a thin bar grows along its bottom edge. The constructor builds the panel and shows
 * the window. It then starts run on a new thread and blocks its own caller for two seconds plus
 * the full length of a sound clip. run advances counters that it shares with the inner LogoImage
 * panel and asks the panel to repaint. paintComponent turns those counters into brightness and bar
 * width.
 */
package hrc.gui;

import hrc.Hrc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.net.URL;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * スプラッシュスクリーン
 */
public class HscWindow3 extends JWindow implements Runnable{
	/**
	 * Image drawn by LogoImage; it is resolved through the system class loader, so it is found
	 * only if png/sonezaki.png is on the class path.
	 */
	URL url = ClassLoader.getSystemResource("png/sonezaki.png");
	private Image imageData = null;
	private Thread ct;
    /**
     * Brightness level, 0 at start; run raises it to 300 and later lowers it, and paintComponent
     * reads it on every paint.
     */
    private int parcent;
    /**
     * Tick counter, raised once per loop of run, about every 8 ms; its value decides when fading
     * in and fading out happen.
     */
    private int sinkou;
    /**
     * Accumulated progress for the bottom bar; it grows by a random step on every paint, not on
     * every tick.
     */
    private  int parcentp;
    private BufferedImage bufImage;
    private Graphics gOffscreen;
    private LogoImage logoImage;
    private MediaTracker tracker;

    /**
     * コンストラクタ
     * @param owner 親ウインドウ
     */
	public HscWindow3(final JFrame owner){
        super(owner);

   	    Toolkit kit = Toolkit.getDefaultToolkit();
   	    Dimension screenSize = kit.getScreenSize();
   	    int WIDTH = screenSize.width;
   	    int HEIGHT = screenSize.height;

   	    // Centres the 800x600 window: on a 1920x1080 screen the top-left corner lands at 560,240.
   	    setLocation(WIDTH/2-400,HEIGHT/2-300);
   	    setSize(800,600);

        JPanel jp = new JPanel();
        jp.setPreferredSize(new Dimension(110,100));
        // With no layout manager, setBounds alone decides where the logo panel sits and how big it
        // is.
        jp.setLayout(null);

        //スプラッシュスクリーンを作成する
        logoImage = new LogoImage();
        jp.add(logoImage);
        logoImage.setBounds(0, 0, 800, 600);
       getContentPane().add(jp);

        // Showing the window first makes it displayable, which run needs, because its loop stops
        // as soon as isDisplayable() is false.
        show();

		// The animation thread runs until the splash window is disposed.
		new Thread(this).start();


   	    try {
   	      // Blocks the thread that called the constructor, not the animation thread, so the fade
   	      // keeps running during the wait.
   	      Thread.sleep(2000);  //2000ミリ秒Sleepする
   	    }
   	    catch (InterruptedException e) {}

   	    try {
   	    	URL urlw = null;
   			if((Hrc.timeFlag%7)== 0){
   	    		urlw = ClassLoader.getSystemResource("wav/001_1.wav");
   			}
   			if((Hrc.timeFlag%7)== 1){
   	    		urlw = ClassLoader.getSystemResource("wav/001_2.wav");
   			}
   			if((Hrc.timeFlag%7)== 2){
   	    		urlw = ClassLoader.getSystemResource("wav/001_3.wav");
   			}
   			if((Hrc.timeFlag%7)== 3){
   	    		urlw = ClassLoader.getSystemResource("wav/001_4.wav");
   			}
   			if((Hrc.timeFlag%7)== 4){
   	    		urlw = ClassLoader.getSystemResource("wav/001_5.wav");
   			}
   			if((Hrc.timeFlag%7)== 5){
   	    		urlw = ClassLoader.getSystemResource("wav/001_6.wav");
   			}
   			if((Hrc.timeFlag%7)== 6){
   	    		urlw = ClassLoader.getSystemResource("wav/001_7.wav");
   			}
   			urlw = ClassLoader.getSystemResource("wav/sonezakib.wav");
        // A resource missing from the class path gives a null URL, and the sound is then skipped.
        if(urlw!=null){
    	AudioInputStream stream = AudioSystem.getAudioInputStream(urlw);
    	// The whole clip is read into memory so it can be written to the line in one call.
    	byte[] buf = stream.readAllBytes();
    	AudioFormat format = stream.getFormat();
    	stream.close();


       	      // 読んだストリームの長さ
       	      long nBytesRead = buf.length;

    	      // ラインの情報を設定
    	      DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

    	      // ラインをオープンする
    	      SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
    	      // The line is opened in the clip's own format; a format with no matching line throws
    	      // and lands in the catch below.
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
      			// Any audio failure is only printed; the constructor still returns with the splash
      			// showing.
      			e.printStackTrace();
      		}
    }
	public void run(){
        while(isDisplayable()){
        	try{
        		sinkou++;
                // Fade-in: from tick 300 to tick 599, parcent gains one per tick, so it ends at
                // 300, where the image is at about 99% brightness.
                if(parcent<=300&&sinkou<600&&sinkou>299){
                	parcent+=1;
                }
        		// After tick 1850, parcent drops by one per tick and darkens the image again;
        		// getting back to 0 takes 300 more ticks.
        		if(sinkou>1850){
        			parcent-=1;
        		}

            	logoImage.repaint();

           		// The 8 ms pause sets the pace, so the 300 ticks of fade-in take a little over 2.4
           		// seconds.
           		Thread.sleep(8);
           	}
            catch(InterruptedException e){}
        }
    }

    /**
     * Panel that draws the image at the brightness given by parcent and draws the progress bar
     * from parcentp; both values are fields of the enclosing window.
     */
    public class LogoImage extends JPanel{
    	private Point p1;
    	private Point p2;
        private Icon fuseIcon;
        private MediaTracker tracker;
        private int kakudo = 0;
        private int hankei = 0;
        private float alpha;

        /**
         * コンストラクタ
         */
       public LogoImage(){
            setDoubleBuffered(true);
           Toolkit toolKit = getToolkit();
            // Stores into the outer imageData field; the tracker wait below blocks until the image
            // is fully loaded, so paintComponent can read its width and height.
            imageData= toolKit.createImage(url);
            tracker = new MediaTracker(this);
            tracker.addImage(imageData,1);
            try{
            	tracker.waitForID(1);
            }
            catch(Exception e){
            	e.printStackTrace();
            }
            p1 = new Point(0,0);
            p2 = new Point(100,50);
       }

       public void paintComponent(Graphics g){
            super.paintComponent(g);

            Graphics2D g2d = (Graphics2D) g.create();

    		// Each RGB channel is multiplied by 1 - e^(-parcent/60): 0 gives black, 60 gives about
    		// 0.63, and 300 gives about 0.99. Giving three factors for an image with alpha leaves
    		// alpha unchanged.
    		float[] scales = { (float) (1-Math.exp(-1*parcent/60.0)), (float) (1-Math.exp(-1*parcent/60.0)), (float) (1-Math.exp(-1*parcent/60.0))};
    	    float[] offsets = new float[3];
    	    RescaleOp rescaleOp = new RescaleOp(scales, offsets, null);
    	    // The image is copied into an ARGB buffer on every paint because RescaleOp works on a
    	    // BufferedImage, not on a plain Image.
    	    BufferedImage bImg = new BufferedImage(imageData.getWidth(null),imageData.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    	    Graphics g3=bImg.getGraphics();
    	     g3.drawImage(imageData, 0, 0, null);

		 	BufferedImage dest = new BufferedImage(bImg.getWidth(), bImg.getHeight(), bImg.getType());
			rescaleOp.filter(bImg,dest);


    	    g2d.drawImage(dest,0,0,this);

      		g2d.setColor(new Color(100,100,255));

       		Random rand = new Random();
       		// Each paint adds 0 to 9 to parcentp, about 4.5 on average.
       		int num = rand.nextInt(10);
       		parcentp+=num;
            // The width is parcentp times about 0.341: parcentp 1000 gives 340 pixels, and the bar
            // crosses the 800-pixel window near parcentp 2347.
            int barWidth = (int)(874.0*(parcentp*0.039/100.0));
            // A 2-pixel-high line at y 595, just inside the 600-pixel bottom edge; the +1 keeps it
            // one pixel wide even when barWidth is 0.
            g2d.fillRect(0, 595, barWidth+1, 2);

            g2d.dispose();
        }



    	/**
    	 * サイズを返します
    	 * @return サイズ
    	 */
    	public Dimension getPreferredSize() {
    		// Under the null layout of the holding panel, this value does not set the shown size;
    		// setBounds gives 800x600.
    		return new Dimension(544, 192);
    	}
    }

	public static void main(String[] argv){
		JFrame frame = new JFrame();
		frame.setVisible(true);
		// The constructor returns only after the two-second wait and the sound have both finished.
		HscWindow3 hsc = new HscWindow3(frame);
	}
}
