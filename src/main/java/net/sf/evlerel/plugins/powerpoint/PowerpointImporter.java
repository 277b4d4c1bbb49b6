/*
 * Lets the user pick a PowerPoint file, renders each of its slides to a JPEG in the application's
 * temp directory, and passes those images to the main frame for insertion. onExecute drives the
 * flow: file chooser, then getPptImages, then insertMulti. Any failure during conversion is logged
 * and shown in an error dialog, and the resulting null stops insertion. The main window and the
 * core settings (resource path, temp dir) are both read from AppContext.
 */
package net.sf.evlerel.plugins.powerpoint;

import evlerel.EvleRel;
import evlerel.core.AppContext;
import evlerel.core.IMGDMainPlugin;
import evlerel.utils.FilePresentationBuilder;
import evlerel.utils.filechooser.FileChooser;
import evlerel.viewer.ImgwConstants;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.usermodel.SlideShow;

public class PowerpointImporter implements IMGDMainPlugin {		
	
	private static Log aLogger = LogFactory.getLog(PowerpointImporter.class);
	
	JPanel youtube=null;
	
	public PowerpointImporter () {
	}						
	
	public ImageIcon getIcon() {
		return (new ImageIcon(AppContext.getIMGDCore().getResourcePref()+File.separator+"resources"+File.separator+"images"+File.separator+"icon_ppt.gif"));
	}
	
	@Override
	public String getText() {
		return "Import PowerPoint";
	}
	
	@Override
	public void onButtonsUpdate() {
		aLogger.info("PPT");
	}
	
	@Override
	public void onGuiUpdate() {
		
	}
	
	@Override
	public void onExecute() {						
		
		FileChooser fc = new FileChooser();
		// A null result means no file was chosen, so execution stops before any conversion.
		File f = fc.chooseFile(System.getProperty("user.home"), false, new PptFilter());
		if (f==null)
			return;
		
		File[] ff = getPptImages(f);
		
		if (ff!=null)
			((EvleRel)AppContext.get("frame")).insertMulti(ff);
	}

	/**
	 * Returns one JPEG per slide, in slide order, so an empty slideshow yields an empty array;
	 * returns null only after an exception has been reported to the user.
	 */
	private File[] getPptImages(File f) {
		try {
			List<File> ret = new ArrayList<File>();
			FileInputStream is = new FileInputStream(f);
			SlideShow ppt;
			// Closing in finally releases the stream even when parsing throws.
			try {
				ppt = new SlideShow(is);
			} finally {
				is.close();
			}
			
			Dimension pgsize = ppt.getPageSize();   
			Slide[] slide = ppt.getSlides();
			for (int i = 0; i < slide.length; i++) {
			    // Every slide is drawn on its own image sized to the whole page, so all outputs
			    // share the same dimensions.
			    BufferedImage img = new BufferedImage(pgsize.width,pgsize.height, BufferedImage.TYPE_INT_RGB);
			    Graphics2D graphics = img.createGraphics();
			    // clear the drawing area
			    graphics.setPaint(slide[i].getBackground().getFill().getForegroundColor());
			    graphics.fill(new Rectangle2D.Float(0, 0, pgsize.width, pgsize.height));

			    // render
			    slide[i].draw(graphics);

			    // save the output
			    String fName = AppContext.getIMGDCore().getTempDir()+"slide-"+FilePresentationBuilder.randomHexString()+"_"+(i+1)+".jpg";
			    // The random hex part keeps names distinct between imports, and the 1-based index
			    // follows slide order, e.g. the third slide ends in "_3.jpg".
			    FileOutputStream out = new FileOutputStream(fName);
			    ImageIO.write(img, "jpg", out);
			    out.close();
			    
			    ret.add(new File(fName));
			}
			
			return ret.toArray(new File[ret.size()]);
		} catch (Exception e) {
			aLogger.error(e.getMessage(),e);
			// Passing a custom options array replaces the buttons the option type would give,
			// leaving one localized OK button.
			Object[] options = {ImgwConstants.getInstance().getConstant("_STR_OK")};
	        JOptionPane.showOptionDialog((Component) AppContext.get("frame"),e.getMessage(),
	        		ImgwConstants.getInstance().getConstant("_STR_ERROR"),
	                JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE,null,options,options[0]);							
		}		    	       
		
		// Reached only through the catch block.
		return null;
	}		
	
}
