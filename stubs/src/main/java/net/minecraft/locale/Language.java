// Stand-in for Minecraft's Language: translations read from every assets/*/lang/en_us.json on the
// classpath. A vanilla key with no entry reads as its id in words ("item.minecraft.gunpowder" ->
// "Gunpowder"); any other missing key reads as itself.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraftforge.fml.loading.Resources;

public final class Language {
    private static Map<String, String> entries;

    private Language() { }

    public static synchronized String get(String key) {
        if (entries == null) {
            entries = new HashMap<>();
            for (String path : Resources.list("assets")) {
                if (!path.endsWith("/lang/en_us.json")) continue;
                JsonObject json = Resources.json(path).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) entries.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        String value = entries.get(key);
        if (value != null) return value;
        String[] parts = key.split("\\.");
        if (parts.length == 3 && parts[1].equals("minecraft")) {
            StringBuilder words = new StringBuilder();
            for (String word : parts[2].split("_")) words.append(words.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            return words.toString();
        }
        return key;
    }

    /** Fills %s and %n$s with the arguments, as the game's formatter does. */
    public static String format(String key, Object... args) {
        String pattern = get(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%' && i + 1 < pattern.length()) {
                char d = pattern.charAt(i + 1);
                // A missing argument gives empty text here, while the game's translatable text
                // falls back to showing the pattern unformatted.
                if (d == 's') { out.append(next < args.length ? args[next] : ""); next++; i++; continue; }
                if (d == '%') { out.append('%'); i++; continue; }
                // Only one digit is read, so "%10$s" is copied through as text; the game's pattern
                // accepts any number of digits.
                if (Character.isDigit(d) && i + 3 < pattern.length() && pattern.charAt(i + 2) == '$' && pattern.charAt(i + 3) == 's') {
                    int index = d - '1';
                    out.append(index < args.length ? args[index] : "");
                    i += 3;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
