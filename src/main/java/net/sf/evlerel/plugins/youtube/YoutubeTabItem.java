/*
 * Supplies a closable tab, starting closed, that wraps one YouTubePanel in an etched-border panel
 * with a single growing, filling column; youtubePanel() is how YtTask reaches that panel to
 * refresh the video list and clear the form.
 */
package net.sf.evlerel.plugins.youtube;

import evlerel.core.AppContext;
import evlerel.tabs.IIMGDTabItem;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class YoutubeTabItem implements IIMGDTabItem
{
  JPanel youtube                                      = null;
  /**
   * Static and overwritten by each constructor call, so youtubePanel() returns the latest tab's
   * panel, or null before any tab has been built.
   */
  static YouTubePanel ytPanel                                  = null;

  public YoutubeTabItem()
  {
    youtube = new JPanel();
    youtube.setBorder(new EtchedBorder());
    youtube.setLayout(new MigLayout("", "[grow, fill]", "[]"));
    ytPanel = new YouTubePanel();
    youtube.add(ytPanel);
  }

  @Override
  public Component getComponent() {
    return youtube;
  }

  @Override
  public ImageIcon getIcon() {
    // Joins the core's resource prefix and resources/images/icon_youtube.gif with the platform
    // file separator.
    return new ImageIcon(AppContext.getIMGDCore().getResourcePref() +
                         File.separator + "resources" + File.separator +
                         "images" + File.separator + "icon_youtube.gif");
  }

  @Override
  public String getText() {
    return "YouTube";
  }

  @Override
  public boolean isClosable() {
    return true;
  }

  @Override
  public void onButtonsUpdate() {
  }

  @Override
  public void onClose() {
  }

  @Override
  public void onGuiUpdate() {
  }

  @Override
  public void onOpen() {
  }

  @Override
  public void onWindowResize(int w, int h) {
  }

  public static YouTubePanel youtubePanel()
  {
    return ytPanel;
  }

  @Override
  public boolean startClosed() {
    return true;
  }
}
