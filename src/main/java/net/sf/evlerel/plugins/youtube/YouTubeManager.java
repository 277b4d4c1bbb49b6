package net.sf.evlerel.plugins.youtube;

import com.google.gdata.client.youtube.YouTubeQuery;
import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.media.MediaFileSource;
import com.google.gdata.data.media.mediarss.MediaCategory;
import com.google.gdata.data.media.mediarss.MediaDescription;
import com.google.gdata.data.media.mediarss.MediaKeywords;
import com.google.gdata.data.media.mediarss.MediaThumbnail;
import com.google.gdata.data.media.mediarss.MediaTitle;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.VideoFeed;
import com.google.gdata.data.youtube.YouTubeMediaContent;
import com.google.gdata.data.youtube.YouTubeMediaGroup;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers over the GData YouTube service. Each call builds its own YouTubeService, so calls
 * share no session or credentials.
 */
public class YouTubeManager {

// The video feed for the 1st page of all videos
  public static final String YOUTUBE_URL = "http://gdata.youtube.com/feeds/api/videos";

// The URL for posting the watch pages do the user can watch video...
  public static final String YOUTUBE_EMBEDDED_URL = "http://www.youtube.com/v/";

  /**
   * Reads the first page of the video feed matching the search text, ordered by view count with
   * safe search off, holding at most maxResults entries. The timeout applies only to opening the
   * connection.
   */
  public static List<YouTubeVideo> retrieveVideos(String textQuery, int maxResults, boolean filter, int timeout) throws Exception {
    YouTubeService service = new YouTubeService("EvleRel");
    service.setConnectTimeout(timeout); // Time out the connection...
    YouTubeQuery query = new YouTubeQuery(new URL(YouTubeManager.YOUTUBE_URL));
    query.setFullTextQuery(textQuery);
    query.setOrderBy(YouTubeQuery.OrderBy.VIEW_COUNT);
    query.setSafeSearch(YouTubeQuery.SafeSearch.NONE);
    query.setMaxResults(maxResults);

    VideoFeed videoFeed = service.query(query, VideoFeed.class);

    List<VideoEntry> videos = videoFeed.getEntries();
    return convertVideos(videos);
  }

  /**
   * Needs the account credentials. The user name is put unencoded into the uploads feed path.
   */
  public static List<YouTubeVideo> retrieveMyVideos(String user, String passwd) throws Exception {
    YouTubeService service = new YouTubeService("EvleRel", "YOUR_DEVELOPER_KEY");
    service.setUserCredentials(user, passwd);

// With upload we need a different url
    String feedUrl = "http://gdata.youtube.com/feeds/api/users/" + user + "/uploads";
    VideoFeed videoFeed = service.getFeed(new URL(feedUrl), VideoFeed.class);
    List<VideoEntry> videos = videoFeed.getEntries();
    // Follows each next link until a page has none. Every page is appended to the first page's
    // entry list, so the result holds all uploads in feed order.
    do {
      if (videoFeed.getNextLink() != null) {
        videoFeed = service.getFeed(new URL(videoFeed.getNextLink().getHref()), VideoFeed.class);
        videos.addAll(videoFeed.getEntries());
      } else {
        // No more links, set feed to null to break that loop
        videoFeed = null;
      }
    } while (videoFeed != null);

    return convertVideos(videos);
  }

  public static List<YouTubeVideo> uploadVideo(String user, String passwd, String description, String tags, String file, String category, String title, boolean isPrivate) throws Exception {

    YouTubeService service = new YouTubeService("EvleRel", "YOUR_DEVELOPER_KEY"); // Your developer key...
    service.setUserCredentials(user, passwd);

    VideoEntry newEntry = new VideoEntry();
    YouTubeMediaGroup mg = newEntry.getOrCreateMediaGroup();
    mg.setTitle(new MediaTitle());
    mg.getTitle().setPlainTextContent(title);
    mg.addCategory(new MediaCategory("http://gdata.youtube.com/schemas/2007/categories.cat", category));
    mg.setKeywords(new MediaKeywords());
    // Tags are split on single spaces. Two spaces in a row give an empty keyword, and null tags
    // throw a NullPointerException.
    String[] t = tags.split(" ");
    for (int i = 0; i < t.length; i++) {
      mg.getKeywords().addKeyword(t[i].trim());
    }
    mg.setDescription(new MediaDescription());
    mg.getDescription().setPlainTextContent(description);
    mg.setPrivate(isPrivate);
    // A second category in the developer-tags scheme marks the upload with this client's name.
    mg.addCategory(new MediaCategory("http://gdata.youtube.com/schemas/2007/developertags.cat", "evlerel 0.5.0 Alpha"));
    newEntry.setLocation("Mountain View, CA");

// Raw data
// prepare a media source for the new YouTube entry
    MediaFileSource ms = new MediaFileSource(new File(file), "video/quicktime");
    newEntry.setMediaSource(ms);

// Upload the video entry...
    String uploadUrl = "http://uploads.gdata.youtube.com/feeds/api/users/default/uploads";
    service.insert(new URL(uploadUrl), newEntry);
    // Re-reads the whole upload list rather than returning the created entry.
    return retrieveMyVideos(user, passwd);
  }

  private static List<YouTubeVideo> convertVideos(List<VideoEntry> videos) {
    List<YouTubeVideo> youtubeVideosList = new LinkedList<YouTubeVideo>();
    for (VideoEntry videoEntry : videos) {
      YouTubeVideo ytv = new YouTubeVideo();
      YouTubeMediaGroup mediaGroup = videoEntry.getMediaGroup();
      String webPlayerUrl = mediaGroup.getPlayer().getUrl();
      ytv.setWebPlayerUrl(webPlayerUrl);
      ytv.setTitle(videoEntry.getTitle().getPlainText());
      ytv.setVideoId(mediaGroup.getVideoId());
// Add the embedded link
      String query = "?v=";
      int index = webPlayerUrl.indexOf(query);
      // The id ends at the next parameter; without a v parameter the entry's own id is used.
      String embeddedWebPlayerUrl = index < 0 ? mediaGroup.getVideoId()
          : webPlayerUrl.substring(index + query.length()).split("&")[0];
      embeddedWebPlayerUrl = YOUTUBE_EMBEDDED_URL + embeddedWebPlayerUrl;
      ytv.setEmbeddedWebPlayerUrl(embeddedWebPlayerUrl);

      List<String> thumbnails = new LinkedList<String>();
      for (MediaThumbnail mediaThumbnail : mediaGroup.getThumbnails()) {
        thumbnails.add(mediaThumbnail.getUrl());
      }
      ytv.setThumbnails(thumbnails);
      List<YouTubeMedia> medias = new LinkedList<YouTubeMedia>();
      for (YouTubeMediaContent mediaContent : mediaGroup.getYouTubeContents()) {
        medias.add(new YouTubeMedia(mediaContent.getUrl(), mediaContent.getType()));
      }
      ytv.setMedias(medias);
      youtubeVideosList.add(ytv);
    }
    return youtubeVideosList;
  }

  public static List<YouTubeVideo> deleteVideo(String user, String passwd, String videoId) throws Exception {
// First search for the video entry with its stringid
    YouTubeService service = new YouTubeService("EvleRel", "YOUR_DEVELOPER_KEY");
    service.setUserCredentials(user, passwd);

// With upload we need a different url
    String feedUrl = "http://gdata.youtube.com/feeds/api/users/" + user + "/uploads";
    VideoFeed videoFeed = service.getFeed(new URL(feedUrl), VideoFeed.class);
    List<VideoEntry> videos = videoFeed.getEntries();
    do {
      if (videoFeed.getNextLink() != null) {
        videoFeed = service.getFeed(new URL(videoFeed.getNextLink().getHref()), VideoFeed.class);
        videos.addAll(videoFeed.getEntries());
      } else {
// No more links, set feed to null to break that loop
        videoFeed = null;
      }
    } while (videoFeed != null);

    // Only the first entry whose id matches is deleted. With no match nothing is deleted, and the
    // list is still returned.
    for (VideoEntry ve : videos) {
      if (ve.getMediaGroup().getVideoId().equals(videoId)) {
        ve.delete();
        break;
      }
    }
    return retrieveMyVideos(user, passwd);
  }
}
