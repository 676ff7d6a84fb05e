package dlab.util.json;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Helper class offering JSON operations through the json-simple library
 * 
 */
public class JSON {

  /**
   * Generates a JSON String out of a given list
   * 
   * @param list a list
   * @return a JSON String
   */
  public static String toString(List<?> list) {
    return JSONArray.toJSONString(list);
  }

  /**
   * Generates a JSON String out of a given map
   * 
   * @param map a map of objects
   * @return a JSON String
   */
  public static String toString(Map<?, ?> map) {
    return JSONObject.toJSONString(map);
  }

  /**
   * Generates an object out of a given JSON String
   * 
   * @param json JSON string representation of an object
   * @return object
   */
  public static Object parse(String json) {
    if (json == null) {
      return null;
    }
    // JSONValue.parse returns null on malformed input rather than throwing, so callers cannot tell
    // bad JSON from a literal null. The explicit null check keeps a null argument from reaching
    // the parser.
    return JSONValue.parse(json);
  }
}
