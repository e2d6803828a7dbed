// Stand-in for the obfuscated JSON mapper that the app calls as b.a.b.e:
// a thin adapter that hands each call on to the served Gson library.
package b.a.b;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

public final class e {
    private final Gson gson = new Gson();

    public String a(Object src) {
        return gson.toJson(src);
    }

    public String a(Object src, Type type) {
        return gson.toJson(src, type);
    }

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T a(Reader json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T a(h json, Class<T> type) {
        return json == null ? null : gson.fromJson(json.value, type);
    }
}
