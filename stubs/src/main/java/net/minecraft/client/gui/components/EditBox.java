/* Stand-in for the game's text field: a value of limited length, a hint, and a responder told of each change. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public void setHint(Component hint) { this.hint = hint; }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /**
     * No filter is checked and no cursor moves here; the game's box also leaves its value
     * unchanged when its filter refuses the new one.
     */
    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    @Override
    public void onClick() { setFocused(true); }

    @Override
    public String describe() { return super.describe() + " value \"" + value + "\"" + (hint == null ? "" : " hint \"" + hint.getString() + "\""); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.text(null, value.isEmpty() && hint != null ? hint.getString() : value, x + 4, y + (height - 8) / 2, -1, true);
    }
}
