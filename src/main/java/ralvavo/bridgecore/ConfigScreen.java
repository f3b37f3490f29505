/*
 * The settings menu, opened by the open-config key, /configure bridgecore and Mod Menu. It shows one
 * widget per setting the mod reads, but for the sprint anchor's tuning: buttons that toggle or cycle
 * a value, and text boxes for numbers that take the text only when it reads as a finite number.
 * Every change is saved at once. Export and Import write and read the shared export file, and
 * Community opens the preset browser. The config is read through BridgecoreClient.bridgeConfig each
 * time, because Import replaces it. rebuildLayout recreates all widgets from the config after each
 * button press; the status line tells what the last action did.
 */
package ralvavo.bridgecore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigScreen extends Screen {
   private static final int CELL_WIDTH = 150;
   private static final int COLUMN_STEP = 155;
   private static final int ROW_STEP = 22;
   private static final int ROWS = 8;
   private static final int TOP = 28;
   /**
    * Width of the text drawn left of each number box; the box takes the rest of its cell.
    */
   private static final int LABEL_WIDTH = 90;
   private final Screen parent;
   /**
    * Labels of the number boxes in the order they are placed, drawn beside them each frame.
    */
   private final List<String> numberLabels = new ArrayList<>();
   private String status = "each change is saved at once";
   private int left;
   /**
    * Next free grid cell; cells fill each column from the top, ROWS to a column.
    */
   private int slot;

   public ConfigScreen(Screen parent) {
      super(Component.literal("Bridgecore settings"));
      this.parent = parent;
   }

   @Override
   protected void init() {
      this.rebuildLayout();
   }

   private void rebuildLayout() {
      this.clearWidgets();
      this.numberLabels.clear();
      this.slot = 0;
      // Three columns of 150 with gaps of 5 are 460 wide; at 480 this leaves 10 on each side.
      this.left = (this.width - (COLUMN_STEP * 2 + CELL_WIDTH)) / 2;
      BridgecoreConfig config = BridgecoreClient.bridgeConfig;
      this.addToggle("enabled", config.enabled, on -> BridgecoreClient.setEnabled(this.minecraft, on));
      this.addCycle("start condition", "start", config.startCondition, value -> BridgecoreClient.bridgeConfig.startCondition = value);
      this.addCycle("click type", "click", config.clickSetType, value -> BridgecoreClient.bridgeConfig.clickSetType = value);
      this.addCycle("top placement", "top placement", config.topPlacementMode, value -> BridgecoreClient.bridgeConfig.topPlacementMode = value);
      this.addCycle("aim ease", "aim ease", config.bridgeAimEase, value -> BridgecoreClient.bridgeConfig.bridgeAimEase = value);
      this.addToggle("tap alignment", config.tapAlignment, on -> BridgecoreClient.bridgeConfig.tapAlignment = on);
      this.addToggle("hold direction", config.holdDirection, on -> BridgecoreClient.bridgeConfig.holdDirection = on);
      this.addToggle("placement preview", config.PreviewPlacement, on -> BridgecoreClient.bridgeConfig.PreviewPlacement = on);
      this.addToggle("sound effects", config.soundEffects, on -> BridgecoreClient.bridgeConfig.soundEffects = on);
      this.addToggle("chat logs", config.chatLogs, on -> BridgecoreClient.bridgeConfig.chatLogs = on);
      this.addToggle("tap S", config.tapS.enabled, on -> BridgecoreClient.bridgeConfig.tapS.enabled = on);
      this.addToggle("tap sneak", config.tapSneak.enabled, on -> BridgecoreClient.bridgeConfig.tapSneak.enabled = on);
      this.addToggle("jumper", config.jumper.enabled, on -> {
         BridgecoreClient.bridgeConfig.jumper.enabled = on;
         // Turning the jumper off lifts the jump key and clears the assist flags, as its key does.
         if (!on) {
            this.minecraft.options.keyJump.setDown(false);
            BridgecoreClient.jumpPlacementAssistActive = false;
            BridgecoreClient.jumpPlacementSpamTicks = 0;
         }
      });
      this.addToggle("jumper hold jump", config.jumper.holdJump, on -> BridgecoreClient.bridgeConfig.jumper.holdJump = on);
      this.addToggle("sprint anchor", config.jumper.sprintAnchor, on -> BridgecoreClient.bridgeConfig.jumper.sprintAnchor = on);
      // The 15 buttons fill the first column and 7 rows of the second; the numbers take the third.
      this.slot = ROWS * 2;
      this.addNumber("pitch", config.pitchVal, value -> BridgecoreClient.bridgeConfig.pitchVal = value.floatValue());
      this.addNumber("turn degrees", config.startTurnAroundDegrees, value -> BridgecoreClient.bridgeConfig.startTurnAroundDegrees = value.floatValue());
      this.addNumber("aim speed", config.bridgeAimSpeed, value -> BridgecoreClient.bridgeConfig.bridgeAimSpeed = value.floatValue());
      this.addNumber("tap S hold", config.tapS.holdTicks, value -> BridgecoreClient.bridgeConfig.tapS.holdTicks = value.intValue());
      this.addNumber("tap S release", config.tapS.releaseTicks, value -> BridgecoreClient.bridgeConfig.tapS.releaseTicks = value.intValue());
      this.addNumber("sneak hold", config.tapSneak.holdTicks, value -> BridgecoreClient.bridgeConfig.tapSneak.holdTicks = value.intValue());
      this.addNumber("sneak release", config.tapSneak.releaseTicks, value -> BridgecoreClient.bridgeConfig.tapSneak.releaseTicks = value.intValue());
      this.addNumber("jump distance", config.jumper.jumpDistance, value -> BridgecoreClient.bridgeConfig.jumper.jumpDistance = value.intValue());
      int buttonWidth = (COLUMN_STEP * 2 + CELL_WIDTH + 4) / 4 - 4;
      int y = this.height - 30;
      this.addActionButton("Export", 0, buttonWidth, y, this::exportSettings);
      this.addActionButton("Import", 1, buttonWidth, y, this::importSettings);
      this.addActionButton("Community", 2, buttonWidth, y, () -> this.minecraft.setScreenAndShow(new CommunityScreen(this)));
      this.addActionButton("Done", 3, buttonWidth, y, this::onClose);
   }

   private int cellX() {
      return this.left + this.slot / ROWS * COLUMN_STEP;
   }

   private int cellY() {
      return TOP + this.slot % ROWS * ROW_STEP;
   }

   private void addToggle(String name, boolean on, Consumer<Boolean> set) {
      this.addSetting(name + ": " + (on ? "on" : "off"), name, () -> set.accept(!on));
   }

   private <E extends Enum<E>> void addCycle(String name, String shortName, E value, Consumer<E> set) {
      // Steps to the next constant of the enum, wrapping from the last back to the first.
      E[] values = value.getDeclaringClass().getEnumConstants();
      this.addSetting(shortName + ": " + value.name(), name, () -> set.accept(values[(value.ordinal() + 1) % values.length]));
   }

   /**
    * A button labelled with the setting's value and with its name as tooltip. Pressing it changes
    * the setting, saves, and rebuilds so the label shows the new value.
    */
   private void addSetting(String label, String name, Runnable change) {
      this.addRenderableWidget(Button.builder(Component.literal(label), button -> {
         change.run();
         BridgecoreClient.bridgeConfig.save();
         this.status = "saved " + name;
         this.rebuildLayout();
      }).bounds(this.cellX(), this.cellY(), CELL_WIDTH, 20).tooltip(Component.literal(name)).build());
      this.slot++;
   }

   /**
    * A text box whose message is the setting's name. An Integer value makes it take whole numbers
    * only; any other takes finite decimals. Text that does not read as one changes nothing.
    */
   private void addNumber(String name, Number value, Consumer<Number> set) {
      EditBox box = new EditBox(this.font, this.cellX() + LABEL_WIDTH, this.cellY(), CELL_WIDTH - LABEL_WIDTH, 20, Component.literal(name));
      box.setValue(String.valueOf(value));
      // Set after the first value, so showing the stored number does not count as an edit.
      box.setResponder(text -> {
         try {
            Number number = value instanceof Integer ? (Number)Integer.valueOf(text.trim()) : (Number)Float.valueOf(text);
            if (!Float.isFinite(number.floatValue())) throw new NumberFormatException(text);
            set.accept(number);
            BridgecoreClient.bridgeConfig.save();
            this.status = "saved " + name;
         } catch (NumberFormatException exception) {
            this.status = name + " unchanged: \"" + text + "\" is not a " + (value instanceof Integer ? "whole number" : "number");
         }
      });
      this.addRenderableWidget(box);
      this.numberLabels.add(name);
      this.slot++;
   }

   private void addActionButton(String label, int index, int width, int y, Runnable action) {
      this.addRenderableWidget(Button.builder(Component.literal(label), button -> action.run())
         .bounds(this.left + index * (width + 4), y, width, 20)
         .build());
   }

   private void exportSettings() {
      this.status = BridgecoreClient.bridgeConfig.exportConfig()
         ? "exported to " + BridgecoreConfig.getExportPath()
         : "export failed";
   }

   private void importSettings() {
      BridgecoreConfig imported = BridgecoreConfig.importConfig();
      if (imported == null) {
         this.status = "nothing to import at " + BridgecoreConfig.getExportPath();
         return;
      }
      BridgecoreClient.bridgeConfig = imported;
      BridgecoreClient.bridgeConfig.save();
      this.status = "imported from " + BridgecoreConfig.getExportPath();
      this.rebuildLayout();
   }

   @Override
   public void onClose() {
      // Done and Escape both return to the screen this one was opened from.
      this.minecraft.setScreenAndShow(this.parent);
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics) {
      graphics.fill(0, 0, this.width, this.height, -802544373);
      graphics.text(this.font, this.title, this.left, 10, -1, true);
      graphics.text(this.font, "preset: " + BridgecoreClient.bridgeConfig.preset.name(), this.left + COLUMN_STEP, 10, -4523, true);
      for (int i = 0; i < this.numberLabels.size(); i++) {
         graphics.text(this.font, this.numberLabels.get(i), this.left + COLUMN_STEP * 2, TOP + i * ROW_STEP + 6, -1, true);
      }
      graphics.text(this.font, this.status, this.left, this.height - 46, -4523, true);
      super.extractRenderState(graphics);
   }
}
