// Stand-in for Minecraft's MutableComponent: text with a style; translatable keys resolve through
// the loaded language files.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String key() { return key; }
    public Object[] args() { return args; }

    /**
     * Every format is stored as the colour in this stub, while Minecraft sets bold, italic and the
     * like as their own style flags.
     */
    public MutableComponent m_130940_(ChatFormatting format) { style = style.withColor(format); return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> change) { style = change.apply(style); return this; }

    @Override public Style getStyle() { return style; }

    @Override
    public String getString() {
        if (key == null) return text;
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) values[i] = args[i] instanceof Component c ? c.getString() : args[i];
        return Language.format(key, values);
    }

    @Override public String toString() { return getString(); }
}
