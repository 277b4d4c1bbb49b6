// Stand-in for the host application's settings: properties kept in ~/.evlerel.properties.
package evlerel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class DissolverProps extends Properties {

  private static final long serialVersionUID = 1L;
  private static DissolverProps instance;
  private final File file = new File(System.getProperty("user.home"), ".evlerel.properties");

  public static synchronized DissolverProps getInstance() {
    if (instance == null) {
      instance = new DissolverProps();
      if (instance.file.exists()) {
        try (InputStream in = new FileInputStream(instance.file)) {
          instance.load(in);
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    }
    return instance;
  }

  /** Sets the value and saves all properties to the file. */
  @Override
  public synchronized Object setProperty(String key, String value) {
    Object old = super.setProperty(key, value);
    // Unlike java.util.Properties, whose setProperty only changes the table in memory, each call
    // here also rewrites the whole file.
    try (OutputStream out = new FileOutputStream(file)) {
      store(out, null);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return old;
  }
}
