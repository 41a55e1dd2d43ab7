// Stand-in for Minecraft's MutableComponent: a component with a colour and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import standin.Resources;

public final class MutableComponent implements Component {
    private static Map<String, String> language;
    private final String key;
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    MutableComponent(String key, String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args.clone();
    }

    /** The en_us.json of every namespace on the class path; unknown keys stay keys. */
    public static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            Resources.json("assets").forEach((path, json) -> {
                if (path.endsWith("/lang/en_us.json"))
                    json.entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
            });
        }
        return language;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        // Replaces any earlier formatting, so only the last call's formatting is kept; Minecraft's
        // withStyle(ChatFormatting) adds the formatting to the current style, so chained calls
        // combine there.
        style = formatting;
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public String key() {
        return key;
    }

    public String text() {
        return text;
    }

    public Object[] args() {
        return args.clone();
    }

    public List<Component> siblings() {
        return List.copyOf(siblings);
    }

    public ChatFormatting style() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder();
        if (key == null) {
            result.append(text);
        } else {
            String pattern = language().getOrDefault(key, key);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++)
                values[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
            try {
                result.append(String.format(Locale.ROOT, pattern, values));
            } catch (IllegalFormatException e) {
                result.append(pattern);
            }
        }
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(key, text, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        // Compares the rendered text and formatting, so a literal "ab" equals a literal "a" with
        // "b" appended; Minecraft compares contents, siblings and style separately.
        return other instanceof MutableComponent component && getString().equals(component.getString()) && style == component.style;
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
