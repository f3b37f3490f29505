/* Stand-in for the game's mutable text component. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }

    /**
     * Ignores the format and always sets bold; the game applies the format given.
     */
    public MutableComponent withStyle(ChatFormatting format) { return withStyle(s -> s.withBold(true)); }

    @Override
    public void visit(Style parent, BiConsumer<String, Style> visitor) {
        Style merged = style.inherit(parent);
        if (!text.isEmpty()) visitor.accept(text, merged);
        for (Component sibling : siblings) sibling.visit(merged, visitor);
    }
}
