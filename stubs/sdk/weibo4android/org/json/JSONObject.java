// Stand-in for the JSON classes the Sina Weibo SDK brings (weibo4android.org.json), which are not
// in this tree: a thin wrapper over the platform org.json.
package weibo4android.org.json;

/**
 * Wraps the platform org.json object and offers only some of the library's getters; errors carry
 * the platform's messages, and each nested read returns a new wrapper.
 */
public class JSONObject {

    final org.json.JSONObject json;

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String source) throws JSONException {
        try {
            json = new org.json.JSONObject(source == null ? "" : source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public boolean has(String name) {
        return json.has(name);
    }

    public int optInt(String name) {
        return json.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return json.optInt(name, fallback);
    }

    public long optLong(String name) {
        return json.optLong(name);
    }

    public long optLong(String name, long fallback) {
        return json.optLong(name, fallback);
    }

    public String optString(String name) {
        return json.optString(name);
    }

    public String optString(String name, String fallback) {
        return json.optString(name, fallback);
    }

    public boolean optBoolean(String name) {
        return json.optBoolean(name);
    }

    public int getInt(String name) throws JSONException {
        try {
            return json.getInt(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public long getLong(String name) throws JSONException {
        try {
            return json.getLong(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String getString(String name) throws JSONException {
        try {
            return json.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject getJSONObject(String name) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONArray getJSONArray(String name) throws JSONException {
        try {
            return new JSONArray(json.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject optJSONObject(String name) {
        org.json.JSONObject o = json.optJSONObject(name);
        return o == null ? null : new JSONObject(o);
    }

    public JSONArray optJSONArray(String name) {
        org.json.JSONArray a = json.optJSONArray(name);
        return a == null ? null : new JSONArray(a);
    }

    @Override
    public String toString() {
        // The platform writer escapes every slash as \/, unlike the library, which escapes it only
        // after '<'.
        return json.toString();
    }
}
