/*
 * Starts YouTubeStandIn once for the class; the proxy settings it sets route the plug-in's gdata
 * and youtube URLs to it. A plain EvleRel is registered as "frame", and a 4321-byte file serves as
 * the video. Each test gets a new YoutubeTabItem with its panel, and a random user name. The panel
 * is driven by calling its AWT Buttons' listeners. Work that runs as a background task is then
 * awaited with waitUntil, polling until its result shows in the panel.
 */
package net.sf.evlerel.plugins.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.VideoFeed;
import com.google.gdata.data.youtube.YouTubeMediaGroup;

import evlerel.DissolverProps;
import evlerel.EvleRel;
import evlerel.core.AppContext;
import evlerel.viewer.ImgwConstants;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.youtube.YouTubeStandIn;

/**
 * Signing in, listing, uploading, deleting, watching and searching through the tab's buttons and
 * tasks and YouTubeManager, against the service stand-in.
 */
public class YouTubeTabTest {

  private static File video;
  /**
   * YouTubeStandIn keeps every video in memory for the whole run, so a user name of its own keeps
   * each test's uploads feed free of other tests' videos.
   */
  private final String user = "user" + UUID.randomUUID().toString().substring(0, 8);
  private YouTubePanel panel;

  @BeforeClass
  public static void startService() throws Exception {
    new YouTubeStandIn().start();
    AppContext.put("frame", new EvleRel());
    video = File.createTempFile("clip", ".mov");
    Files.write(video.toPath(), new byte[4321]);
  }

  @Before
  public void newTab() {
    new YoutubeTabItem();
    panel = YoutubeTabItem.youtubePanel();
  }

  @Test
  public void loginListsAllPagesThenLogoutClears() throws Exception {
    // 26 is one more than YouTubeStandIn's default page of 25 entries, and the test expects all 26
    // rows after login.
    for (int i = 1; i <= 26; i++) {
      YouTubeManager.uploadVideo(user, "pw", "", "t", video.getPath(), "Music", "Video " + i, false);
    }
    logIn();
    JTable table = find(panel, JTable.class, null);
    assertEquals(26, table.getRowCount());
    // Column 1 holds the title; "Video 26" in the last row means the list keeps upload order.
    assertEquals("Video 26", table.getValueAt(25, 1));
    assertFalse(panel.userTextField.isEnabled());
    // Login stores the user in DissolverProps, and a new tab reads it back into the user field.
    assertEquals(user, DissolverProps.getInstance().getProperty("youtube.user"));
    new YoutubeTabItem();
    assertEquals(user, YoutubeTabItem.youtubePanel().userTextField.getText());

    press("Logout");
    // This is checked without waitUntil: logout's effects must already be in place when the
    // listener returns.
    assertEquals(0, table.getRowCount());
    assertEquals("", panel.userTextField.getText());
    assertFalse(panel.titleTextField.isEnabled());
    assertTrue(panel.userTextField.isEnabled());
    find(panel, Button.class, "Login");
  }

  @Test
  public void uploadSendsTheFormThenDeleteRemovesTheRow() throws Exception {
    logIn();
    panel.fileTextField.setText(video.getPath());
    panel.titleTextField.setText("Holiday");
    panel.descTextField.setText("Our trip");
    panel.tagsTextField.setText("sea sun");
    // The combo box holds the label; the entry that is sent must carry the term "Film", as the
    // assertion below shows.
    panel.categoryCombobox.setSelectedItem("Film & Animation");
    panel.cbPrivate.setSelected(true);
    JTable table = find(panel, JTable.class, null);
    press("Save");
    // Save runs in the background; both a new row and the emptied title field mark that it has
    // finished.
    waitUntil(() -> table.getRowCount() == 1 && panel.titleTextField.getText().isEmpty());
    YouTubeMediaGroup sent = uploads().get(0).getMediaGroup();
    assertEquals("Holiday", sent.getTitle().getPlainTextContent());
    assertEquals("Our trip", sent.getDescription().getPlainTextContent());
    // The tags text is split on whitespace, so "sea sun" becomes the keywords sea and sun.
    assertEquals(List.of("sea", "sun"), sent.getKeywords().getKeywords());
    assertEquals("Film", sent.getYouTubeCategory().getContent());
    assertTrue(sent.isPrivate());
    // 4321 is the length of the temp file, which YouTubeStandIn counts from the media part of the
    // upload.
    assertEquals(4321, sent.getContents().get(0).getFileSize());

    // With no row selected, the popup's first item must delete nothing, so one upload is still
    // listed.
    table.clearSelection();
    ((JMenuItem) panel.popupMenu.getComponent(0)).doClick();
    assertEquals(1, uploads().size());
    table.setRowSelectionInterval(0, 0);
    ((JMenuItem) panel.popupMenu.getComponent(0)).doClick();
    waitUntil(() -> table.getRowCount() == 0);
    assertTrue(uploads().isEmpty());
  }

  @Test
  public void watchPagesCountTowardsTheMostViewedFeed() throws Exception {
    YouTubeManager.uploadVideo(user, "pw", "", "t", video.getPath(), "Music", "Hidden", true);
    YouTubeManager.uploadVideo(user, "pw", "", "t", video.getPath(), "Music", "Less", false);
    List<YouTubeVideo> mine = YouTubeManager.uploadVideo(user, "pw", "", "t", video.getPath(), "Music", "More", false);
    for (int views = 0; views < 4; views++) {
      for (YouTubeVideo v : mine) {
        if (views < 2 || v.getTitle().equals("More")) {
          try (Scanner page = new Scanner(new URL(v.getWebPlayerUrl()).openStream())) {
            assertTrue(page.useDelimiter("\\A").next().contains(v.getTitle()));
          }
        }
      }
    }
    // The loop fetches each listed video's watch page twice and More's twice more, so More has 4
    // views and Less 2. Hidden is private and never appears in search. An empty query matches
    // every public video, because "" is contained in any text.
    List<YouTubeVideo> top = YouTubeManager.retrieveVideos("", 2, false, 5000);
    assertEquals(2, top.size());
    assertEquals("More", top.get(0).getTitle());
    assertEquals("Less", top.get(1).getTitle());
    // The search is on lowercased text, so "less" finds the title Less and nothing else here.
    top = YouTubeManager.retrieveVideos("less", 10, false, 5000);
    assertEquals(1, top.size());
    assertEquals("Less", top.get(0).getTitle());
  }

  @Test
  public void serviceRefusalsReachTheCaller() throws Exception {
    // Built by hand and run through abstractOperation on the test thread, so the refusal arrives
    // as an exception instead of an error dialog, and doFinalOperation does not run.
    YtTask.YouTubeTask login = new YtTask.YouTubeTask((EvleRel) AppContext.get("frame"),
        ImgwConstants.getInstance(), YouTubePanel.YouTubeAction.LOGIN, new Object[] {user, ""});
    try {
      login.abstractOperation();
      fail("an empty password signed in");
    } catch (Exception expected) {
      assertFalse(panel.titleTextField.isEnabled());
    }
    try {
      // A category label rather than a term is refused by YouTubeStandIn, so an exception is
      // expected and nothing is stored.
      YouTubeManager.uploadVideo(user, "pw", "", "t", video.getPath(), "Film & Animation", "Bad", false);
      fail("a label was taken as a category term");
    } catch (Exception expected) {
      assertTrue(uploads().isEmpty());
    }
    YouTubeManager.uploadVideo(user, "pw", "", "t", video.getPath(), "Autos", "Kept", false);
    // An unknown id deletes nothing, and the list that deleteVideo returns still holds the one
    // Kept video.
    assertEquals(1, YouTubeManager.deleteVideo(user, "pw", "no-such-id").size());
  }

  private void logIn() throws Exception {
    panel.userTextField.setText(user);
    panel.passwdTextField.setText("pw");
    press("Login");
    waitUntil(() -> panel.titleTextField.isEnabled());
  }

  private void press(String label) {
    Button button = find(panel, Button.class, label);
    // AWT Button has no doClick, so its first listener is called directly on the test thread.
    button.getActionListeners()[0].actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
  }

  /**
   * Reads the uploads feed while signed in as the owner, so private videos are included.
   */
  private List<VideoEntry> uploads() throws Exception {
    YouTubeService service = new YouTubeService("test");
    service.setUserCredentials(user, "pw");
    URL feed = new URL("http://gdata.youtube.com/feeds/api/users/" + user + "/uploads");
    return service.getFeed(feed, VideoFeed.class).getEntries();
  }

  private static void waitUntil(BooleanSupplier done) throws InterruptedException {
    // The limit is 400 tries of 50 ms, 20 seconds in all; the final assertTrue makes a timeout
    // fail the test.
    for (int tries = 0; tries < 400 && !done.getAsBoolean(); tries++) {
      Thread.sleep(50);
    }
    assertTrue(done.getAsBoolean());
  }

  /** The first component of the type below c (with that label, for a Button). */
  private static <T extends Component> T find(Container c, Class<T> type, String label) {
    for (Component child : c.getComponents()) {
      // A label may be given only when type is Button, since this check casts the child to Button.
      if (type.isInstance(child) && (label == null || label.equals(((Button) child).getLabel()))) {
        return type.cast(child);
      }
      T found = child instanceof Container ? find((Container) child, type, label) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
