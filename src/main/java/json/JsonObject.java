package json;

import org.json.simple.JSONObject;

/**
 * json-simple's JSONObject under the name GameDao uses; jsonparser.JsonParser builds these.
 */
public class JsonObject extends JSONObject {

    public String toJsonString() {
        return toJSONString();
    }
}
