/*
 * Stores both strings as given, without checks, so either may be null.
 */
package net.sf.evlerel.plugins.youtube;

/**
 * One media content of a video: its URL and MIME type.
 */
public class YouTubeMedia {

  private String url;
  private String type;

  public YouTubeMedia(String url, String type) {
    this.url = url;
    this.type = type;
  }
}
