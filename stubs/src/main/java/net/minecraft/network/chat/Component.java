/* Stand-in for the game's text component: styled text with appended siblings. */
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** Calls the visitor with each piece of text and the style it is drawn in, siblings inheriting their parent's style. */
    void visit(Style parent, BiConsumer<String, Style> visitor);

    /** The plain text, without formatting codes. */
    default String getString() {
        StringBuilder text = new StringBuilder();
        visit(Style.EMPTY, (piece, style) -> text.append(piece));
        return text.toString().replaceAll("\u00a7.", "");
    }
}
