/*
 * Runs PowerpointImporter.onExecute on the event thread and finds the FileChooser it opens by
 * searching the showing windows. It then approves a file the way a user would and checks what
 * reaches the host through insertMulti. Host queues that call instead of drawing anything. Before
 * each test a new Host is registered as "frame" in AppContext, so every test starts with an empty
 * queue. One test imports a three-slide POI deck and expects three 720x540 JPEGs in the core temp
 * folder; the other feeds plain text named .ppt and expects an error dialog and no insert.
 */
package net.sf.evlerel.plugins.powerpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import evlerel.EvleRel;
import evlerel.core.AppContext;
import evlerel.utils.filechooser.FileChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.poi.hslf.model.Fill;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The import as the host's button calls it, the chooser answered as a user would. */
public class PowerpointImporterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The host's frame, keeping what it is handed. */
  static class Host extends EvleRel {
    /**
     * A blocking queue lets the test thread wait, with a timeout, for the insertMulti call,
     * whichever thread makes it.
     */
    final BlockingQueue<File[]> inserted = new LinkedBlockingQueue<File[]>();

    @Override
    public void insertMulti(File[] files) {
      // Not calling super keeps the images out of the frame's Slides panel; the tests need only
      // the array.
      inserted.add(files);
    }
  }

  private Host host;

  @Before
  public void registerHost() {
    host = new Host();
    // FileChooser.chooseFile parents its dialog on whatever is stored under "frame", so this must
    // be set before the chooser opens.
    AppContext.put("frame", host);
  }

  @Test
  public void importsEachSlideInOrderAtPageSize() throws Exception {
    // The second slide's pattern fill is drawn as its own foreground colour.
    Color[] colors = {Color.RED, new Color(0, 128, 0), Color.BLUE};
    SlideShow deck = new SlideShow();
    for (int i = 0; i < colors.length; i++) {
      Slide slide = deck.createSlide();
      // Without this, a slide draws the master's background and ignores its own fill, so every
      // corner would have the same colour.
      slide.setFollowMasterBackground(false);
      Fill fill = slide.getBackground().getFill();
      fill.setFillType(i == 1 ? Fill.FILL_PATTERN : Fill.FILL_SOLID);
      fill.setForegroundColor(colors[i]);
      TextBox text = new TextBox();
      text.setText("Slide " + (i + 1));
      // The text box covers x 50 to 350 and y 50 to 100, well away from the pixel at (700, 520)
      // that is sampled below.
      text.setAnchor(new Rectangle(50, 50, 300, 50));
      slide.addShape(text);
    }
    File file = tmp.newFile("deck.ppt");
    try (FileOutputStream out = new FileOutputStream(file)) {
      deck.write(out);
    }

    FileChooser chooser = openChooser();
    // The chooser already carries the importer's filter, so deck.ppt passes and notes.txt is
    // refused.
    assertTrue(chooser.getFileFilter().accept(file));
    assertFalse(chooser.getFileFilter().accept(tmp.newFile("notes.txt")));
    choose(chooser, file);

    // After 30 seconds, poll gives null, and the next line then fails with a NullPointerException.
    File[] slides = host.inserted.poll(30, TimeUnit.SECONDS);
    assertEquals(3, slides.length);
    for (int i = 0; i < slides.length; i++) {
      // getTempDir ends with a separator and getParent does not, so one is appended before
      // comparing.
      assertEquals(AppContext.getIMGDCore().getTempDir(), slides[i].getParent() + File.separator);
      // The names are slide-<hex>_<n>.jpg with n counting from 1 in slide order, for example
      // slide-9c0f_2.jpg for the second slide; the name is the failure message.
      assertTrue(slides[i].getName(), slides[i].getName().matches("slide-[0-9a-f]+_" + (i + 1) + "\\.jpg"));
      BufferedImage img = ImageIO.read(slides[i]);
      // 720 by 540 is a new POI SlideShow's default page size in points, so each slide is rendered
      // at one pixel per point.
      assertEquals(720, img.getWidth());
      assertEquals(540, img.getHeight());
      // The sample point is 20 pixels in from the bottom-right corner, clear of the text. The
      // tolerance of 30 per channel absorbs JPEG error.
      Color corner = new Color(img.getRGB(700, 520));
      assertEquals(colors[i].getRed(), corner.getRed(), 30);
      assertEquals(colors[i].getGreen(), corner.getGreen(), 30);
      assertEquals(colors[i].getBlue(), corner.getBlue(), 30);
    }
  }

  @Test
  public void fileThatIsNoDeckShowsTheErrorAndInsertsNothing() throws Exception {
    File file = tmp.newFile("notes.ppt");
    // The .ppt name passes the filter, but the bytes are not a PowerPoint file, so reading the
    // deck fails.
    Files.write(file.toPath(), "just some text".getBytes("UTF-8"));
    choose(openChooser(), file);

    JOptionPane error = waitFor(JOptionPane.class);
    assertEquals(JOptionPane.ERROR_MESSAGE, error.getMessageType());
    // Disposing the window closes the modal dialog, so the event thread can go on with whatever
    // follows it.
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(error).dispose());
    // This empty task runs only after every event queued before it, so an insert that followed the
    // dialog would already be in the queue.
    SwingUtilities.invokeAndWait(() -> { });
    assertNull(host.inserted.poll(1, TimeUnit.SECONDS));
  }

  private FileChooser openChooser() throws Exception {
    // invokeLater, not invokeAndWait, because onExecute blocks in the modal chooser, and
    // invokeAndWait would not return until the dialog closed.
    SwingUtilities.invokeLater(() -> new PowerpointImporter().onExecute());
    return waitFor(FileChooser.class);
  }

  private static void choose(FileChooser chooser, File file) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // Approving a selected file closes the dialog with APPROVE_OPTION, so chooseFile returns
      // this file to the importer.
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
  }

  /** Waits for a showing window that holds a component of the type. */
  static <T extends Component> T waitFor(Class<T> type) throws InterruptedException {
    // 200 tries of 50 ms each give the window up to 10 seconds to appear.
    for (int tries = 0; tries < 200; tries++) {
      for (Window w : Window.getWindows()) {
        // Window.getWindows also lists windows that have been disposed, so only showing ones are
        // searched.
        T found = w.isShowing() ? find(w, type) : null;
        if (found != null) {
          return found;
        }
      }
      Thread.sleep(50);
    }
    // This always fails with the message; the return that follows only satisfies the compiler.
    assertNotNull("no " + type.getSimpleName() + " shown", null);
    return null;
  }

  private static <T extends Component> T find(Container c, Class<T> type) {
    // A depth-first search that checks the container itself before its children, so the first
    // match in tree order wins.
    if (type.isInstance(c)) {
      return type.cast(c);
    }
    for (Component child : c.getComponents()) {
      T found = child instanceof Container ? find((Container) child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
