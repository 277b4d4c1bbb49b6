/*
 * Folders always pass so the chooser can still browse; files pass on a .ppt ending in any letter
 * case, so deck.PPT passes but deck.pptx does not.
 */
package net.sf.evlerel.plugins.powerpoint;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the chooser show folders and PowerPoint (.ppt) files.
 */
public class PptFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".ppt");
	}

	@Override
	public String getDescription() {
		return "PowerPoint (*.ppt)";
	}
}
