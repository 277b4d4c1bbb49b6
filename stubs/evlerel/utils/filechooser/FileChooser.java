// Stand-in for the host application's file chooser.
package evlerel.utils.filechooser;

import evlerel.core.AppContext;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileChooser extends JFileChooser {

  private static final long serialVersionUID = 1L;

  /** Opens the chooser on dir with the filter; returns the chosen file, or null when cancelled. */
  public File chooseFile(String dir, boolean save, FileFilter filter) {
    setCurrentDirectory(new File(dir));
    setFileFilter(filter);
    Component frame = (Component) AppContext.get("frame");
    int answer = save ? showSaveDialog(frame) : showOpenDialog(frame);
    return answer == APPROVE_OPTION ? getSelectedFile() : null;
  }

  /** The stand-in shows every file and does not model the host's two display options. */
  public File chooseImage(String dir, boolean save, boolean option1, boolean option2) {
    return chooseFile(dir, save, null);
  }
}
