/*
 * Stand-in for the game's GUI draw list: records each fill, text and texture a screen draws in a
 * frame, with a warning for any texture or font that the class path lacks.
 */
package net.minecraft.client.gui;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + "," + y1 + " to " + x2 + "," + y2 + " #" + Integer.toHexString(color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { text(font, Component.literal(text), x, y, color, shadow); }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text.visit(Style.EMPTY, (piece, style) -> {
            if (style.font() instanceof FontDescription.Resource font1) checkFont(font1.id());
        });
        drawn.add("text " + x + "," + y + " \"" + text.getString() + "\"");
    }

    public void blit(Identifier texture, int x1, int y1, int x2, int y2, float u0, float u1, float v0, float v1) {
        checkTexture(texture);
        drawn.add("texture " + texture + " " + x1 + "," + y1 + " " + (x2 - x1) + "x" + (y2 - y1));
    }

    /** Warns when the texture (namespace:textures/...) is not on the class path; answers whether it is. */
    public boolean checkTexture(Identifier texture) {
        boolean found = GuiGraphicsExtractor.class.getClassLoader().getResource("assets/" + texture.namespace() + "/" + texture.path()) != null;
        if (!found) drawn.add("WARNING missing texture " + texture);
        return found;
    }

    private void checkFont(Identifier font) {
        var url = GuiGraphicsExtractor.class.getClassLoader().getResource("assets/" + font.namespace() + "/font/" + font.path() + ".json");
        if (url == null) { drawn.add("WARNING missing font " + font); return; }
        try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            for (var provider : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("providers")) {
                // A provider without a file, such as the game's space provider, or a file without
                // a namespace, lands in the catch below and is reported unreadable; the game
                // accepts both, taking minecraft as the default namespace.
                String[] file = provider.getAsJsonObject().get("file").getAsString().split(":", 2);
                checkTexture(Identifier.fromNamespaceAndPath(file[0], "textures/" + file[1]));
            }
        } catch (Exception exception) {
            drawn.add("WARNING unreadable font " + font);
        }
    }
}
