// Stand-in for the host application's strings: read from constants.properties beside this file.
package evlerel.viewer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class ImgwConstants {

  private static ImgwConstants instance;
  private final Properties strings = new Properties();

  private ImgwConstants() {
    try (InputStream in = ImgwConstants.class.getResourceAsStream("constants.properties")) {
      strings.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static synchronized ImgwConstants getInstance() {
    if (instance == null) {
      instance = new ImgwConstants();
    }
    return instance;
  }

  /** The string for key, or the key itself when there is none. */
  public String getConstant(String key) {
    return strings.getProperty(key, key);
  }
}
