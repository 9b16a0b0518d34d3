package jsonparser;

import java.util.List;
import java.util.Map;

import json.JsonArray;
import json.JsonObject;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * json-simple's JSONParser under the name GameDao uses: objects and arrays come back as
 * json.JsonObject and json.JsonArray.
 */
public class JsonParser extends JSONParser {

    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new JsonObject();
        }

        @Override
        public List creatArrayContainer() {
            return new JsonArray();
        }
    };

    @Override
    public Object parse(String s) throws ParseException {
        return parse(s, CONTAINERS);
    }
}
