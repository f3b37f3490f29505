/* Stand-in for the game's widget: bounds, label, tooltip, focus and how it draws and reacts to a click. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x, y, width, height;
    protected Component message;
    protected Component tooltip;
    protected float alpha = 1.0F;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public Component getMessage() { return message; }
    public Component getTooltip() { return tooltip; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    /**
     * Always false here, as there is no mouse; the game's widget answers whether the cursor was
     * over it when last drawn.
     */
    public boolean isHovered() { return false; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }

    public abstract void onClick();

    /** A one-line description for the host's screen dump. */
    public String describe() {
        return getClass().getSimpleName() + " \"" + message.getString() + "\"" + (tooltip == null ? "" : " tooltip \"" + tooltip.getString() + "\"")
            + " at " + x + "," + y + " " + width + "x" + height;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        if (alpha > 0) {
            graphics.fill(x, y, x + width, y + height, 0xFF505050);
            graphics.text(null, message, x + 4, y + (height - 8) / 2, -1, true);
        }
    }
}
