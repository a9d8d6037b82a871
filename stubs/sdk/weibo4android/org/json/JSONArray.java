// Stand-in for the JSON classes the Sina Weibo SDK brings (weibo4android.org.json), which are not
// in this tree: a thin wrapper over the platform org.json.
package weibo4android.org.json;

/**
 * Wraps the platform org.json array, so errors carry the platform's messages, not the library's,
 * and each getJSONObject call returns a new wrapper.
 */
public class JSONArray {

    final org.json.JSONArray json;

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public JSONArray(String source) throws JSONException {
        try {
            json = new org.json.JSONArray(source == null ? "" : source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public int length() {
        return json.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject o = json.optJSONObject(index);
        return o == null ? null : new JSONObject(o);
    }

    public String getString(int index) throws JSONException {
        try {
            return json.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
