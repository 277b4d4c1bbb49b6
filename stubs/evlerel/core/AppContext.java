// Stand-in for the host application: its registry of shared objects and its core.
package evlerel.core;

import java.util.HashMap;
import java.util.Map;

public class AppContext {

  private static final Map<String, Object> objects = new HashMap<String, Object>();
  private static final IMGDCore core = new IMGDCore();

  public static Object get(String key) {
    return objects.get(key);
  }

  public static void put(String key, Object value) {
    objects.put(key, value);
  }

  public static IMGDCore getIMGDCore() {
    return core;
  }
}
