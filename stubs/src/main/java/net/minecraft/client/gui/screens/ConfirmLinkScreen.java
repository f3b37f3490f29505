/* Stand-in for the game's link confirmation: opening prints the link, and both choices return to the parent. */
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Screen parent;
    private final URI uri;

    private ConfirmLinkScreen(Screen parent, URI uri) {
        super(Component.literal("Open this link?"));
        this.parent = parent;
        this.uri = uri;
    }

    public static void confirmLinkNow(Screen parent, URI uri) { Minecraft.getInstance().setScreenAndShow(new ConfirmLinkScreen(parent, uri)); }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Open"), button -> {
            // Opening only prints the link here; the game's screen hands it to the system's
            // browser and also offers a button that copies it.
            minecraft.print("[link] opened " + uri);
            minecraft.setScreenAndShow(parent);
        }).bounds(width / 2 - 104, height / 2, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose()).bounds(width / 2 + 4, height / 2, 100, 20).build());
    }

    @Override
    public void onClose() { minecraft.setScreenAndShow(parent); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        graphics.text(font, "Open this link? " + uri, 10, height / 2 - 20, -1, true);
        super.extractRenderState(graphics);
    }
}
