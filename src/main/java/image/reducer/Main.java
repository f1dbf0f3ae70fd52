/*
 * A Swing window that loads one image, can rescale it, turn it gray and change its brightness, and
 * writes the result as a JPEG in the source folder, named after the source with "c.jpg" in place
 * of its extension. The constructor sends System.out to output.txt, reads language.txt to choose
 * Slovak or English labels, then builds the controls at fixed positions. The choose button sets
 * path and img. Both compress buttons do nothing until img is set, then call saveandcom, which
 * builds the output name from path. A purchase window opens at startup and from the Buy button.
 */
package image.reducer;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Main extends JFrame {
	
	
	private static final long serialVersionUID = 1L;
	JPanel panel;
	/**
	 * picprw and picpath are replaced each time an image is chosen, and the old ones are first
	 * removed from the panel.
	 */
	JLabel picprw; //picture preview
	JLabel picpath;
	/**
	 * A new success label is created after each successful compression.
	 */
	JLabel uspesne;
	JLabel slidval;
	/**
	 * Stays null until an image loads; both compress handlers test it before doing anything.
	 */
	BufferedImage img = null;
	/**
	 * Absolute path of the last file approved in the chooser; saveandcom takes the output folder
	 * and base name from it.
	 */
	String path = "";
	int returnVal;
	JSlider slider;
	/**
	 * Only a line that is exactly "0" in language.txt selects 0; any other line selects 1.
	 */
	static int jazyk = 1; //0 slovak , 1 other
	static String uspesnes = "Uspesne";
	
	/**
	 * Drawing onto a TYPE_BYTE_GRAY image of the same size makes Graphics convert each pixel to
	 * gray, and any alpha is dropped.
	 */
	public BufferedImage getGrayScale(BufferedImage inputImage) {
	     BufferedImage img = new BufferedImage(inputImage.getWidth(), inputImage.getHeight(), BufferedImage.TYPE_BYTE_GRAY);

	   Graphics g = img.getGraphics();
	   g.drawImage(inputImage, 0, 0, null);
	   g.dispose();
	     return img;
	   }
	
	/**
	 * Writes image as a JPEG with quality from 0 to 1; for example, path /pics/cat.png gives
	 * /pics/catc.jpg. Returns false on IOException so callers skip the success label.
	 */
	boolean saveandcom(BufferedImage image,float quality)
	{
		try {
			File f = new File(path);
			String filename = f.getName();
			// The test for > 0 keeps a name such as ".hidden" whole; lastIndexOf removes only the
			// last extension, so "a.b.png" becomes "a.b".
			if(filename.indexOf(".") > 0) {    
	        filename = filename.substring(0, filename.lastIndexOf("."));
	       }
			System.out.println(filename);
			// Relies on path holding a separator, which holds for the absolute paths the chooser
			// gives.
			String filePath = path.substring(0, path.lastIndexOf(File.separator));
	        System.out.println("File path : " + filePath);
			File outfile = new File(filePath+File.separator+filename+"c.jpg");
			outfile.delete(); //the stream below does not cut an older, longer file
			ImageWriter imgWriter = ImageIO.getImageWritersByFormatName("jpg").next();
		    ImageOutputStream ioStream = ImageIO.createImageOutputStream(outfile) ;
		    imgWriter.setOutput(ioStream);
		    JPEGImageWriteParam jpegParams =
		                new JPEGImageWriteParam(Locale.getDefault());
		    // The quality set on the next line only takes effect under MODE_EXPLICIT; in other
		    // modes ImageIO rejects setCompressionQuality.
		    jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
		    jpegParams.setCompressionQuality(quality);
		    
		    // JPEG has no alpha channel, so such images are redrawn into TYPE_INT_RGB; the new
		    // image starts black, so fully transparent pixels come out black.
		    if(image.getColorModel().hasAlpha()){ BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		    Graphics g = rgb.getGraphics(); g.drawImage(image, 0, 0, null); g.dispose(); image = rgb; }
		    imgWriter.write(null, new IIOImage(image, null, null), jpegParams);
		    ioStream.flush();
		    ioStream.close();
		    imgWriter.dispose();
		    return true;

		}
		catch(IOException e) 
		{
			e.printStackTrace();
			System.out.println("Error:" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Scales both axes by factor with the given interpolation hint; a null destination lets the op
	 * create one sized to the result, e.g. 800x600 with factor 0.5 gives 400x300.
	 */
	static   BufferedImage rescaled(BufferedImage im, int hint, double factor) {

		AffineTransform xform = AffineTransform.getScaleInstance(factor, factor);

		return new AffineTransformOp(xform, hint).filter(im, null);
		    }
	
	public Main() {
		super("Image Reducer");
		setSize(600, 600);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(dim.width / 2 - this.getSize().width / 2, dim.height / 2
				- this.getSize().height / 2);
		// The frame is shown before any controls exist, which is why the panel is revalidated and
		// repainted after all of them are added.
		setVisible(true);
		PrintStream out = null;
		try {
			// From here every println goes to output.txt in the working directory; if it cannot be
			// opened, output stays on the console.
			out = new PrintStream(new FileOutputStream("output.txt"));
			 System.setOut(out);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			System.out.println("Error:" + e1.getMessage());
		}
		// The code source path points to the jar, exe or class folder; %20 is turned back into
		// spaces and the program file names are removed, leaving the containing folder.
		String absolutePath = getClass().getProtectionDomain().getCodeSource()
				.getLocation().getPath();
		absolutePath = absolutePath.replaceAll("%20", " ");
		absolutePath = absolutePath.replaceAll("Image Reducer.exe", "");
		absolutePath = absolutePath.replaceAll("Image Reducer.jar", "");
		
		BufferedImage imagei = null;
		try {
			imagei = ImageIO.read(Main.class.getResourceAsStream("/icon.png"));
		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println("Error:" + e1.getMessage());
		}

		this.setIconImage(imagei);
		
		// /L,A,N,G,U,A,G,E/      /L,A,N,G,U,A,G,E/
		
		BufferedReader br = null;

		try {
			
			File f = new File(absolutePath + "/language.txt");
			// When the file is absent, br stays null, the read loop is skipped and jazyk keeps its
			// value of 1.
			if (f.exists() && !f.isDirectory()) {
		    br = new BufferedReader(new FileReader(absolutePath+ "/language.txt"));
			}
			
			String sCurrentLine;
			if (f.exists() && !f.isDirectory()) {
			// Each line overwrites jazyk, so the last line of the file decides.
			while ((sCurrentLine = br.readLine()) != null) {
				
				System.out.println("Language:"+sCurrentLine);
				if(sCurrentLine.equals("0"))
				{
					jazyk = 0;
			    }else{
			    	jazyk = 1; //It is other language
			    }
			}
			}

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Error:" + e.getMessage());
		} finally {
			try {
				if (br != null)br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				System.out.println("Error:" + ex.getMessage());
			}
		}
		
		// /L,A,N,G,U,A,G,E/   /L,A,N,G,U,A,G,E/
		
		if(jazyk != 0)
		{
			uspesnes = "Success";
		}
		
		panel = new JPanel();
		Color mycol = new Color(190,230,240);
		panel.setBackground(mycol);
		this.getContentPane().add(panel);
		// With no layout manager, each component appears only where its setBounds puts it.
		panel.setLayout(null);
		
		JButton choose;
		if (jazyk == 0){  choose = new JButton("Vyber obrazok"); }else{choose = new JButton("Choose image");}
		choose.setBounds(10, 10, 200, 100);
		choose.setToolTipText("Choose Image from your Pc");
		choose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				 JFileChooser fc = new JFileChooser(); 
				 FileNameExtensionFilter filter = new FileNameExtensionFilter(
					        "Image Files", "jpg", "png","gif","jpeg");
					    fc.setFileFilter(filter);
			     returnVal = fc.showDialog(Main.this,"Attach");
			   	System.out.println("Return:" + returnVal);
			   	// Cancelling, or approving with no file, keeps the previous img and path.
			   	if (returnVal != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) return;
			   	System.out.println("path:" + fc.getSelectedFile().getAbsolutePath());
			   	path = fc.getSelectedFile().getAbsolutePath();
			   	try{
			   		// Old preview, path and success labels are removed first so that the new ones
			   		// do not stack on them.
			   		if(panel.isAncestorOf(picprw)){
			   		 panel.remove(picprw); panel.remove(picpath);
			   			panel.revalidate();panel.repaint();}
			   		if(panel.isAncestorOf(uspesne)){ panel.remove(uspesne);
			   		panel.revalidate();panel.repaint();}
			   		img =ImageIO.read(new File(fc.getSelectedFile().getAbsolutePath()));
			   		// The preview shows the image at full size, clipped to the 200x200 bounds.
			   		picprw = new JLabel(new ImageIcon(img));
			   		picprw.setBounds(10, 250, 200, 200);
			   		picpath = new JLabel(path);
			   		picpath.setBounds(10, 450, 500, 50);
			   		panel.add(picprw);
			   		panel.add(picpath);
			   		panel.revalidate();
			   		panel.repaint();
			   	}catch(IOException e){ e.printStackTrace();
			   	System.out.println("Error:" + e.getMessage());}
			}});
		final JLabel ns;
		if (jazyk == 0){  ns = new JLabel("Kvalita Obrazka v % (1% - 100%)"); }else{ns = new JLabel("Quality of Image in % (1% - 100%)");}
		ns.setBounds(220, 50,200, 30);
		// Quality percent, parsed only when Advanced Compress is pressed.
		final JTextField number = new JTextField(3);
		number.setText("80");
		number.setBounds(220, 80,200, 30);
		final JLabel nsv;
		if (jazyk == 0){  nsv = new JLabel("Velkost Obrazka v % (1% - 999%  (100%=nezmenit velkost))"); }else{nsv = new JLabel("Size of image in % (1% - 999%  (100%=Dont change size))");}
		nsv.setBounds(220, 0,400, 30);
	    JLabel autor =new JLabel("Alex Example V1.0 Demo Version");
		autor.setBounds(420, 540,400, 30);
		JSeparator sep = new JSeparator(JSeparator.VERTICAL);
		sep.setBounds(215, 0,30, 250);
		// Size percent, where 100 keeps the original dimensions.
		final JTextField size = new JTextField(3);
		size.setText("100");
		size.setBounds(220, 25,200, 30);
	    final JCheckBox gray = new JCheckBox();gray.setText("Grayscale");
	    gray.setBackground(mycol);
	    gray.setBounds(430,120,100, 30);
	    final JCheckBox light = new JCheckBox();light.setText("Brighter");
	    light.setBackground(mycol);
	    light.setBounds(430, 150,100, 30);
	    final JCheckBox dark = new JCheckBox();dark.setText("Darker");
	    dark.setBackground(mycol);
	    dark.setBounds(430, 180,100, 30);
	     slidval = new JLabel("10");
	    slidval.setText("Brightness: 10");
	    slidval.setBounds(470, 250,150, 30);
		 // The value divided by 10 becomes the brightness multiplier, so the starting value of 10
		 // means no change.
		 slider= new JSlider(JSlider.HORIZONTAL,0,100,10);
		slider.setBounds(430, 230,150, 30);
		slider.setToolTipText("Add brightness ; 10 = Normal ; <9 = Darker");
		slider.setBackground(mycol);
	    slider.addChangeListener(new ChangeListener() {
	        // This method is called whenever the slider's value is changed
	        @Override
	        public void stateChanged(ChangeEvent e) {
	        	slidval.setText("Brightness: " + slider.getValue());
	        	panel.revalidate();
				panel.repaint();
	        }
	     });
		
		   JButton buy =new JButton("Buy");
		   buy.setBounds(480, 480,100, 50);
		   buy.setToolTipText("Buy this product");
		   buy.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Each click opens a new purchase window.
					showbuywindow();
				}});
		
		JButton com; 
		if (jazyk == 0){  com = new JButton("Rychlo Komprimovat"); }else{com = new JButton("Fast Compress");}
		com.setBounds(10, 120, 200, 100);
		com.setToolTipText("Fast compress. 80% Compress - best quality");
		// Uses the original img at quality 0.80 and ignores the size, quality and filter controls.
		com.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if(img != null){
				if(!saveandcom(img,0.80f)) return;
				System.out.println("Compressed");
				// Red bold 30-point status text below the path label.
				uspesne = new JLabel(uspesnes);
				uspesne.setBounds(10, 480, 500, 50);
				uspesne.setForeground(Color.red);
				Font labelFont = uspesne.getFont();
				uspesne.setFont(new Font(labelFont.getName(),Font.BOLD, 30));
				panel.add(uspesne);panel.revalidate();panel.repaint();}
			}});
		JButton pokcom; 
		if (jazyk == 0){  pokcom = new JButton("Pokrocilo Komprimovat"); }else{pokcom = new JButton("Advanced Compress");}
		pokcom.setBounds(220, 120, 200, 100);
		pokcom.setToolTipText("Advanced Compress - Up are setting");

		pokcom.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// With quality 60 and size 50, total is 0.6 and sis is 0.5, so an 800x600 image is
				// saved at 400x300 and quality 0.6 after the selected filters run in the order
				// gray, brighter, darker, slider.
				if(img != null){
				float total = 0;
					total = Float.parseFloat(number.getText());
					total /= 100;
					float sis = 0;
					sis = Float.parseFloat(size.getText());
					sis /= 100;
				System.out.println("Percent:" + total);
				
		        	BufferedImage scal = rescaled(img,AffineTransformOp.TYPE_NEAREST_NEIGHBOR, sis);
				if(gray.isSelected()){ scal = getGrayScale(scal); }
				// RescaleOp multiplies each sample and adds the offset, clamping to the sample
				// range: brighter turns 100 into 165, darker turns 100 into 65, and both run in
				// turn if both are checked.
				if(light.isSelected()){    RescaleOp rescaleOp = new RescaleOp(1.5f, 15, null);rescaleOp.filter(scal, scal); }
				if(dark.isSelected()){    RescaleOp rescaleOp = new RescaleOp(0.5f, 15, null);rescaleOp.filter(scal, scal); }
				// A slider value of 25 gives a factor of 2.5, turning a sample of 40 into 100.
				if(slider.getValue() != 10){ 
					float brg = slider.getValue();
					brg /=10;
					System.out.println("BRIGHTNESS:" + brg);
					RescaleOp rescaleOp = new RescaleOp(brg, 0, null);rescaleOp.filter(scal, scal); }
					if(!saveandcom(scal,total)) return;
		        	
				System.out.println("Compressed");
				uspesne = new JLabel(uspesnes);
				uspesne.setBounds(10, 480, 500, 50);
				uspesne.setForeground(Color.red);
				Font labelFont = uspesne.getFont();
				uspesne.setFont(new Font(labelFont.getName(),Font.BOLD, 30));
				panel.add(uspesne);panel.revalidate();panel.repaint();}
			}});
		panel.add(size);
		panel.add(ns);
		panel.add(nsv);
		panel.add(number);
		panel.add(pokcom);
		panel.add(choose);
		panel.add(com);
		panel.add(sep);
		panel.add(autor);
		panel.add(gray);
		panel.add(light);
		panel.add(dark);
		panel.add(buy);
		panel.add(slider);
		panel.add(slidval);
		panel.revalidate();
		panel.repaint();
		showbuywindow();
	}
	/**
	 * Builds a separate frame with a price label and a Buy button, placed using the screen size
	 * and this window's size, moved 100 pixels toward the top left.
	 */
	void showbuywindow()
	{

		  final JFrame frame = new JFrame("Buy Image Reducer");
		  frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		    JButton buys =new JButton("Buy");
		    buys.setToolTipText("Fast compress. 80% Compress - best quality");
			buys.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						Goshopping();
					}});
		
		    frame.setLayout(new FlowLayout(FlowLayout.CENTER,70, 50));
		    frame.add(new Label("Buy Image Reducer permanent licence for 1,99€"));
			frame.add(buys);
		    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		    frame.setLocation((size.width - getWidth()) / 2-100, (size.height - getHeight()) / 2-100);
		    frame.pack();
		    frame.setVisible(true);
        
		    }
	
	/**
	 * Opens the shop page in the default browser; any failure, such as no desktop browsing
	 * support, is only printed.
	 */
	public static void Goshopping()
	{
		try {
			Desktop.getDesktop().browse(new URL("http://shop.example/imagereducer.html").toURI());
		} catch (Exception e) {
		   e.printStackTrace();
		}
	}

	 /**
	  * Smoothly scales to exactly newW by newH into an ARGB image, without keeping the aspect
	  * ratio.
	  */
	 public static BufferedImage resize(BufferedImage img, int newW, int newH) { 
	
		    Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
		    BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);

		    Graphics2D g2d = dimg.createGraphics();
		    g2d.drawImage(tmp, 0, 0, null);
		    g2d.dispose();

		    return dimg;
		}  
	 
		/**
		 * The constructor already makes the frame visible and opens the purchase window.
		 */
		public static void main(String[] args) 
		{
			System.out.println("Program started");
			 Main main = new Main();
			
			main.setVisible(true);
		}

}
