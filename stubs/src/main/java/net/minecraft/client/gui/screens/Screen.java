/* Stand-in for the game's screen: a title, a size, widgets, and the calls the game makes on it. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Sizes the screen and lets it build its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        // Widgets are not cleared before init() runs again here, so a screen shown twice holds its
        // widgets twice; the game's screen does not stack them.
        init();
    }

    protected void init() {}

    protected void clearWidgets() { widgets.clear(); }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { widgets.add(widget); return widget; }

    public List<AbstractWidget> children() { return List.copyOf(widgets); }

    public void onClose() { minecraft.setScreenAndShow(null); }

    public void removed() {}

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        for (AbstractWidget widget : widgets) widget.extractRenderState(graphics);
    }
}
