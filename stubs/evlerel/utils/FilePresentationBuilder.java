// Stand-in for the host application: the helper that names generated files.
package evlerel.utils;

import java.util.concurrent.ThreadLocalRandom;

public class FilePresentationBuilder {

  public static String randomHexString() {
    return Long.toHexString(ThreadLocalRandom.current().nextLong());
  }
}
