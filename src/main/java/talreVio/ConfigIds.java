/*
 * Holds five int ID constants with consecutive values, 2130903040 to 2130903044; only
 * bypass_private_route is set at run time.
 */
package talreVio;

public final class ConfigIds {
  public static final int bypass_private_route;
  
  public static final int enc_method_entry = 2130903041;
  
  public static final int enc_method_value = 2130903042;
  
  public static final int service_mode_values = 2130903043;
  
  public static final int service_modes = 2130903044;
  
  static {
    // Because this blank final gets its value here, javac does not inline it, so readers load it
    // from this class.
    bypass_private_route = 2130903040;
  }
}
