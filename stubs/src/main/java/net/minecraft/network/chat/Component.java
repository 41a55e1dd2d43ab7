// Stand-in for Minecraft's Component: chat text, literal or translated from the en_us language
// files found on the class path.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public interface Component {
    /**
     * Always writes a compound with with and extra lists, even empty ones; Minecraft's codec omits
     * empty parts and may write a plain literal as a bare string.
     */
    Codec<Component> CODEC = Codec.of(Component::toTag, data -> fromTag((CompoundTag) data));

    String getString();

    MutableComponent copy();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, null, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, text, new Object[0]);
    }

    private static Object toTag(Component component) {
        MutableComponent text = component.copy();
        CompoundTag tag = new CompoundTag();
        if (text.key() != null)
            tag.putString("translate", text.key());
        else
            tag.putString("text", text.text());
        List<Object> args = new ArrayList<>();
        for (Object arg : text.args())
            args.add(arg instanceof Component c ? toTag(c) : String.valueOf(arg));
        tag.putValue("with", args);
        List<Object> extra = new ArrayList<>();
        text.siblings().forEach(sibling -> extra.add(toTag(sibling)));
        tag.putValue("extra", extra);
        if (text.style() != null)
            tag.putString("color", text.style().name());
        return tag;
    }

    private static MutableComponent fromTag(CompoundTag tag) {
        List<Object> args = new ArrayList<>();
        for (Object arg : (List<?>) tag.getValue("with"))
            args.add(arg instanceof CompoundTag c ? fromTag(c) : arg);
        MutableComponent text = tag.contains("translate") ? translatable(tag.getStringOr("translate", ""), args.toArray())
                : literal(tag.getStringOr("text", ""));
        for (Object sibling : (List<?>) tag.getValue("extra"))
            text.append(fromTag((CompoundTag) sibling));
        if (tag.contains("color"))
            text.withStyle(net.minecraft.ChatFormatting.valueOf(tag.getStringOr("color", "")));
        return text;
    }
}
