/*
 * A mutable bean that is filled through its setters, with every field null until it is set. The
 * setters keep the lists they are given by reference, so a later change to a list that was passed
 * in shows through getThumbnails.
 */
package net.sf.evlerel.plugins.youtube;

import java.util.List;

/**
 * A video as the panel shows it, converted from a feed entry by YouTubeManager.
 */
public class YouTubeVideo {

  /**
   * YouTubeTabTest opens this URL and expects the returned page to contain the title.
   */
  private String webPlayerUrl;
  private String embeddedWebPlayerUrl;
  private String title;
  private String videoId;
  private List<String> thumbnails;
  private List<YouTubeMedia> medias;

  public String getWebPlayerUrl() {
    return webPlayerUrl;
  }

  public void setWebPlayerUrl(String webPlayerUrl) {
    this.webPlayerUrl = webPlayerUrl;
  }

  public void setEmbeddedWebPlayerUrl(String embeddedWebPlayerUrl) {
    this.embeddedWebPlayerUrl = embeddedWebPlayerUrl;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getVideoId() {
    return videoId;
  }

  public void setVideoId(String videoId) {
    this.videoId = videoId;
  }

  public List<String> getThumbnails() {
    return thumbnails;
  }

  public void setThumbnails(List<String> thumbnails) {
    this.thumbnails = thumbnails;
  }

  public void setMedias(List<YouTubeMedia> medias) {
    this.medias = medias;
  }
}
