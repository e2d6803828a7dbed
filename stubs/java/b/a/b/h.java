// Stand-in for the obfuscated JSON tree type b.a.b.h: wraps Gson's JsonElement,
// read and written as the raw JSON value it holds.
package b.a.b;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(h.Factory.class)
public final class h {
    final JsonElement value;

    h(JsonElement value) {
        this.value = value;
    }

    static final class Factory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final TypeAdapter<JsonElement> tree = gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<h>() {
                @Override
                public void write(JsonWriter out, h src) throws IOException {
                    tree.write(out, src == null ? null : src.value);
                }

                @Override
                public h read(JsonReader in) throws IOException {
                    JsonElement element = tree.read(in);
                    return element == null || element.isJsonNull() ? null : new h(element);
                }
            }.nullSafe();
        }
    }
}
