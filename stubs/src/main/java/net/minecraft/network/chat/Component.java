// Stand-in for Minecraft's Component: literal or translatable text, read back as a plain string.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Translatable arguments that are components become plain strings in this stub, where Minecraft
 * writes them as nested JSON components.
 */
public interface Component {
    String getString();

    Style getStyle();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    final class Serializer {
        private Serializer() { }

        /** The JSON form: text or translate (with its arguments as strings), and the font if set. */
        public static String m_130703_(Component component) {
            JsonObject json = new JsonObject();
            if (component instanceof MutableComponent text && text.key() != null) {
                json.addProperty("translate", text.key());
                JsonArray with = new JsonArray();
                for (Object arg : text.args()) with.add(arg instanceof Component c ? c.getString() : String.valueOf(arg));
                if (with.size() > 0) json.add("with", with);
            } else {
                json.addProperty("text", component.getString());
            }
            if (component.getStyle().font() != null) json.addProperty("font", component.getStyle().font().toString());
            if (component.getStyle().color() != null) json.addProperty("color", component.getStyle().color().name().toLowerCase());
            return json.toString();
        }
    }
}
