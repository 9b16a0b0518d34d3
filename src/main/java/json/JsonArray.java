package json;

import org.json.simple.JSONArray;

/**
 * json-simple's JSONArray under the name GameDao uses; jsonparser.JsonParser builds these.
 */
public class JsonArray extends JSONArray {
}
