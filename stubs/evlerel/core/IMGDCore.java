// Stand-in for the host application's core: its resource folder and its temp folder.
package evlerel.core;

import java.io.File;

public class IMGDCore {

  /** The host's resources (resources/images/...) stand in stubs/, below the working folder. */
  public String getResourcePref() {
    return new File("stubs").getAbsolutePath();
  }

  /** The temp folder, ending with a separator. */
  public String getTempDir() {
    String dir = System.getProperty("java.io.tmpdir");
    return dir.endsWith(File.separator) ? dir : dir + File.separator;
  }
}
