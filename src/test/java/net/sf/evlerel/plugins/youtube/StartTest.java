/*
 * Starts the whole host through EvleRel.main, which builds the frame later on the event thread,
 * and waits for that to finish. It then collects button texts and tab titles from the whole
 * component tree to see that both plug-ins were loaded. Finally it checks the YouTube panel's
 * logged-out state through its package-visible fields.
 */
package net.sf.evlerel.plugins.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evlerel.EvleRel;
import evlerel.core.AppContext;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The host's start shows the import action and the YouTube tab, logged out. */
public class StartTest {

  @Test
  public void startShowsBothPluginsLoggedOut() throws Exception {
    EvleRel.main(new String[0]);
    // The empty task runs after main's queued start-up, so the frame is built and registered by
    // the time the next line reads it.
    SwingUtilities.invokeAndWait(() -> { });
    EvleRel frame = (EvleRel) AppContext.get("frame");
    List<String> texts = new ArrayList<String>();
    collectTexts(frame.getContentPane(), texts);
    assertTrue(texts.contains("Import PowerPoint"));
    assertTrue(texts.contains("YouTube"));

    YouTubePanel panel = YoutubeTabItem.youtubePanel();
    assertTrue(panel.userTextField.isEnabled());
    assertFalse(panel.titleTextField.isEnabled());
    assertFalse(panel.categoryCombobox.isEnabled());
    // The combo box shows 18 display labels such as "Autos & Vehicles". YouTubeTabTest shows that
    // the upload sends the matching short term instead.
    assertEquals(18, panel.categoryCombobox.getItemCount());
    assertEquals("Autos & Vehicles", panel.categoryCombobox.getItemAt(0));
    frame.dispose();
  }

  private static void collectTexts(Container c, List<String> texts) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton) {
        texts.add(((AbstractButton) child).getText());
      }
      if (child instanceof JTabbedPane) {
        for (int i = 0; i < ((JTabbedPane) child).getTabCount(); i++) {
          texts.add(((JTabbedPane) child).getTitleAt(i));
        }
      }
      // Buttons and tabbed panes are containers too, so the walk continues into them, and tab
      // contents are searched as well.
      if (child instanceof Container) {
        collectTexts((Container) child, texts);
      }
    }
  }
}
