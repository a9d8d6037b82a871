// Stand-in for the JSON classes the Sina Weibo SDK brings (weibo4android.org.json), which are not
// in this tree: a thin wrapper over the platform org.json.
package weibo4android.org.json;

public class JSONException extends Exception {
    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }
}
