// Stand-in for the host application's main window, and its start: it loads the two plug-ins.
package evlerel;

import evlerel.core.AppContext;
import evlerel.widgets.AbstractTask;
import evlerel.widgets.IMGDButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.sf.evlerel.plugins.powerpoint.PowerpointImporter;
import net.sf.evlerel.plugins.youtube.YoutubeTabItem;

public class EvleRel extends JFrame implements PropertyChangeListener {

  private static final long serialVersionUID = 1L;
  private final JToolBar toolBar = new JToolBar();
  private final JTabbedPane tabs = new JTabbedPane();
  private final JPanel slides = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final JProgressBar progress = new JProgressBar();

  public EvleRel() {
    super("EvleRel");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    tabs.addTab("Slides", new JScrollPane(slides));
    progress.setVisible(false);
    add(toolBar, BorderLayout.NORTH);
    add(tabs, BorderLayout.CENTER);
    add(progress, BorderLayout.SOUTH);
  }

  /** Shows a progress bar while a task runs. */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if ("state".equals(evt.getPropertyName())) {
      AbstractTask task = (AbstractTask) evt.getSource();
      progress.setIndeterminate(task.getIndeterminate());
      progress.setVisible(evt.getNewValue() == SwingWorker.StateValue.STARTED);
    }
  }

  /** Shows the images, in order, in the Slides tab. */
  public void insertMulti(File[] files) {
    for (File f : files) {
      Image img = new ImageIcon(f.getPath()).getImage().getScaledInstance(240, -1, Image.SCALE_SMOOTH);
      JLabel label = new JLabel(f.getName(), new ImageIcon(img), SwingConstants.CENTER);
      label.setVerticalTextPosition(SwingConstants.BOTTOM);
      label.setHorizontalTextPosition(SwingConstants.CENTER);
      slides.add(label);
    }
    slides.revalidate();
    tabs.setSelectedIndex(0);
  }

  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> {
      EvleRel frame = new EvleRel();
      AppContext.put("frame", frame);
      PowerpointImporter importer = new PowerpointImporter();
      IMGDButton button = new IMGDButton(importer.getText(), importer.getText());
      button.setIcon(importer.getIcon());
      button.addActionListener(e -> importer.onExecute());
      frame.toolBar.add(button);
      YoutubeTabItem youtube = new YoutubeTabItem();
      frame.tabs.addTab(youtube.getText(), youtube.getIcon(), youtube.getComponent());
      frame.setSize(1100, 700);
      frame.setVisible(true);
    });
  }
}
