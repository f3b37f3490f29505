/*
 * Shows a scrollable grid of community presets fetched as JSON through CommunityApi. The player
 * can upload the current BridgecoreClient.bridgeConfig, or apply, rate or remove a selected
 * preset. Every network action goes through runAsync, which allows one request at a time via the
 * busy flag and runs it off the client thread. runAsync hands the parsed response back on the
 * client thread. Each completion, selection or scroll calls rebuildLayout, which recreates all
 * widgets from the loaded presets, the featured preset, the scroll row and the selection. Preset
 * rows are invisible buttons whose visuals drawEntry paints from the PresetEntry records collected
 * during layout.
 */
package ralvavo.bridgecore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

final class CommunityScreen extends Screen {
   private static final Identifier STAR_FULL = Identifier.fromNamespaceAndPath(
      "bridgecore", "textures/gui/config/bridgecore-star-full.png"
   );
   private static final Identifier STAR_HALF = Identifier.fromNamespaceAndPath(
      "bridgecore", "textures/gui/config/bridgecore-star-half.png"
   );
   private static final Identifier BOOK = Identifier.fromNamespaceAndPath(
      "bridgecore", "textures/gui/config/community-book.png"
   );
   private static final Identifier FEATURED_BOOK = Identifier.fromNamespaceAndPath(
      "bridgecore", "textures/gui/config/community-featured-book.png"
   );
   private static final URI DISCORD_URL = URI.create("https://discord.com/invite/example");
   private static final int ROW_HEIGHT = 36;
   private static final int GAP = 4;
   /**
    * Distance from one row's top to the next. visibleRows adds GAP back before dividing by this,
    * because the last row needs no trailing gap.
    */
   private static final int ROW_STEP = ROW_HEIGHT + GAP;
   private final Screen parent;
   /**
    * Every preset loaded so far across pages, in server order; new uploads are put at the front.
    */
   private final List<JsonObject> presets = new ArrayList<>();
   private JsonObject selected;
   private JsonObject featured;
   private String presetName = "";
   private String status = "browsing community presets";
   private boolean anonymous;
   /**
    * True while a request is in flight; actions check it so only one request runs at a time.
    */
   private boolean busy;
   /**
    * Lets init fetch only on first display, not on every resize or return from a child screen.
    */
   private boolean initialized;
   /**
    * Set when the screen is removed so that late responses are dropped.
    */
   private boolean closed;
   private int scrollRow;
   private int visibleRows;
   /**
    * Cursor for the next page; 0 means the server reported no further page.
    */
   private long nextCursor;
   /**
    * Path of the preset awaiting a second click on remove mine; null when no removal is pending.
    */
   private String confirmPending;
   private int listWidth;
   private int listLeft;
   private int listBottom;
   private int listTop;
   private int columns = 1;
   /**
    * Rows placed by the last layout, with their positions, which drawList paints.
    */
   private final List<PresetEntry> entries = new ArrayList<>();

   CommunityScreen(Screen parent) {
      super(Component.literal("community presets"));
      this.parent = parent;
   }

   @Override
   protected void init() {
      // init runs again on resize and whenever the screen is shown again. closed is therefore
      // reset and the layout rebuilt each time, while the first fetch happens only once.
      this.closed = false;
      this.rebuildLayout();
      if (!this.initialized) {
         this.initialized = true;
         this.fetchPresets(true);
      }
   }

   private void rebuildLayout() {
      // Widgets are rebuilt from scratch, so every input value must come from fields such as
      // presetName.
      this.clearWidgets();
      this.entries.clear();
      // Example: width 500 gives listWidth min(540, 476) = 476 and listLeft 12. The list is never
      // narrower than 96 or wider than 540.
      this.listWidth = Math.max(96, Math.min(540, this.width - 24));
      this.listLeft = (this.width - this.listWidth) / 2;
      int left = this.listLeft;
      int compact = this.listWidth / 3;
      Button discord = Button.builder(CommunityIcons.discordIcon(), button -> {
         // Ignored while busy, and the link opens only through the game's confirmation screen.
         if (!this.busy) {
            ConfirmLinkScreen.confirmLinkNow(this, DISCORD_URL);
         }
      }).bounds(this.listLeft + this.listWidth - 23, 3, 23, 19)
         .tooltip(Component.literal("Visit Example Hub on Discord"))
         .build();
      this.addRenderableWidget(discord);
      int anonymousButtonW = Math.min(104, this.listWidth / 2);

      EditBox name = new EditBox(this.font, left, 26, this.listWidth - anonymousButtonW - 4, 19, Component.literal("preset name"));
      name.setHint(Component.literal("name a preset to upload"));
      name.setMaxLength(36);
      name.setValue(this.presetName);
      // Without this responder, any rebuild, such as the anonymous toggle, would erase the typed
      // name.
      name.setResponder(value -> this.presetName = value);
      this.addRenderableWidget(name);

      this.addActionButton(
         "anonymous: " + (this.anonymous ? "on" : "off"),
         left + this.listWidth - anonymousButtonW,
         26,
         anonymousButtonW,
         () -> {
            this.anonymous = !this.anonymous;
            // Rebuilding is what updates the button label to the new state.
            this.rebuildLayout();
         }
      );

      // A listWidth of 476 gives three columns, 300 gives two, and anything under 245 gives one.
      this.columns = this.listWidth >= 460 ? 3 : (this.listWidth >= 245 ? 2 : 1);
      // Leave room for the featured row above the list when one is known.
      this.listTop = this.featured == null ? 50 : 91;
      this.listBottom = Math.max(this.listTop, this.height - 69);
      // Example: height 300 with no featured preset gives listBottom 231 and visibleRows (231 - 50
      // + 4) / 40 = 4.
      this.visibleRows = Math.max(0, (this.listBottom - this.listTop + GAP) / ROW_STEP);
      // The featured row is kept only if at least one grid row still fits below it, or if there is
      // no grid to show. Otherwise its space goes back to the list, and visiblePresets then
      // includes the featured preset in the grid.
      boolean showFeatured = this.featured != null && (this.visibleRows > 0 || this.presets.isEmpty());
      if (this.featured != null && !showFeatured) {
         this.listTop = 50;
         this.visibleRows = Math.max(0, (this.listBottom - this.listTop + GAP) / ROW_STEP);
      }
      if (showFeatured) {
         this.addPresetButton(this.featured, left, 50, this.listWidth, true);
      }
      // Clamps the kept scroll position after a resize or a shrinking list.
      this.scrollRow = Math.max(0, Math.min(this.scrollRow, this.maxScrollRow()));
      // Cells share the width left after the 2 * GAP margin and the gaps between columns. With 476
      // and 3 columns, each is (476 - 8 - 8) / 3 = 153.
      int cellWidth = (this.listWidth - GAP * 2 - GAP * (this.columns - 1)) / this.columns;
      List<JsonObject> listed = this.visiblePresets();
      // Places presets from the first visible row onward, at most visibleRows full rows of them.
      int firstVisible = this.scrollRow * this.columns;
      for (int i = 0; i < this.visibleRows * this.columns && firstVisible + i < listed.size(); i++) {
         JsonObject preset = listed.get(firstVisible + i);
         int column = i % this.columns;
         int row = i / this.columns;
         this.addPresetButton(preset, left + column * (cellWidth + GAP), this.listTop + row * ROW_STEP, cellWidth, false);
      }
      this.addActionButton("back", left, this.height - 24, compact - 2, this::onClose);
      this.addScrollButton(true, left + compact, this.height - 24, compact - 2);
      this.addScrollButton(false, left + compact * 2, this.height - 24, this.listWidth - compact * 2);
      int halfButtonW = this.listWidth / 2;
      this.addActionButton("upload", left, this.height - 46, halfButtonW - 2, this::uploadPreset);
      this.addActionButton(
         "USE",
         left + halfButtonW + 2,
         this.height - 46,
         this.listWidth - halfButtonW - 2,
         this::downloadPreset
      );
      // Rating and removal buttons appear only once a preset is selected. Each rating button takes
      // a seventh of the width and removal takes the rest.
      if (this.selected != null) {
         int ratingW = this.listWidth / 7;

         for (int star = 1; star <= 5; star++) {
            // Copied into a final local so each lambda rates with its own star count.
            int finalStar = star;
            this.addActionButton(
               star + " \u2605", left + (star - 1) * ratingW, this.height - 68, ratingW - 2, () -> this.ratePreset(finalStar)
            );
         }

         this.addActionButton("remove mine", left + 5 * ratingW, this.height - 68, this.listWidth - 5 * ratingW, this::removeSelected);
      }
   }

   private void addPresetButton(JsonObject preset, int x, int y, int width, boolean featuredPreset) {
      String title = preset.get("title").getAsString();
      String author = preset.get("author").getAsString();
      String label = featuredPreset ? "featured: " + title : title + "  /  " + author;
      Button button = Button.builder(Component.literal(label), pressed -> this.selectPreset(preset))
         .bounds(x, y, width, ROW_HEIGHT)
         .build();
      // Alpha 0 hides the button's own look, but it stays the click, hover and focus target while
      // drawEntry paints the row.
      button.setAlpha(0f);
      this.addRenderableWidget(button);
      this.entries.add(new PresetEntry(preset, x, y, width, featuredPreset, button));
   }

   private static String highlightsText(JsonObject json) {
      // Falls back to fixed text when highlights is missing or not an array. Otherwise it joins at
      // most the first three string entries and skips anything else.
      if (!json.has("highlights") || !json.get("highlights").isJsonArray()) {
         return "Community preset";
      }
      List<String> values = new ArrayList<>();
      for (JsonElement element : json.getAsJsonArray("highlights")) {
         if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            values.add(element.getAsString());
         }
         if (values.size() == 3) {
            break;
         }
      }
      return values.isEmpty() ? "No highlighted changes" : String.join(" · ", values);
   }

   private String fitText(String text, int width) {
      if (width <= 0) {
         return "";
      }
      String fitted = this.clipText(text, width);
      // Returns the text unchanged if it fits. Otherwise it clips to 7 pixels less and appends an
      // ellipsis, so the ellipsis has room.
      return fitted.equals(text) ? fitted : this.clipText(text, Math.max(0, width - 7)) + "\u2026";
   }

   private List<JsonObject> visiblePresets() {
      // When the featured preset has its own row, meaning listTop is not 50, it is filtered out of
      // the grid by id so it is not shown twice.
      if (this.featured == null || this.listTop == 50) {
         return this.presets;
      }
      return this.presets.stream()
         .filter(preset -> !preset.get("id").equals(this.featured.get("id")))
         .toList();
   }

   private int maxScrollRow() {
      // Rounds rows up: 10 presets in 3 columns give 4 rows, so with 2 visible rows the last
      // scroll row is 2. Zero visible rows is treated as one.
      int rows = (this.visiblePresets().size() + this.columns - 1) / this.columns;
      return Math.max(0, rows - Math.max(1, this.visibleRows));
   }

   private static String ratingText(JsonObject preset) {
      // Empty when nobody has rated; otherwise the average to one decimal plus a star.
      return preset.get("count").getAsInt() == 0
         ? ""
         : String.format(Locale.ROOT, "  %.1f \u2605", preset.get("average").getAsDouble());
   }

   private String clipText(String value, int width) {
      return this.font.plainSubstrByWidth(value, width);
   }

   private void addActionButton(String label, int x, int y, int width, Runnable action) {
      this.addRenderableWidget(Button.builder(Component.literal(label), button -> action.run()).bounds(x, y, width, 19).build());
   }

   private void selectPreset(JsonObject preset) {
      if (!this.busy) {
         // The selection is changing, so any pending removal confirmation is cancelled.
         this.confirmPending = null;
         this.selected = preset;
         this.status = preset.get("title").getAsString() + " by " + preset.get("author").getAsString() + ratingText(preset);
         this.rebuildLayout();
      }
   }

   private void fetchPresets(boolean reset) {
      // Copied to a local because the request lambda needs a fixed value.
      long cursor = this.nextCursor;
      this.runAsync("loading presets", () -> CommunityApi.fetchJson(reset ? "/presets" : "/presets?before=" + cursor), response -> {
         List<JsonObject> loaded = new ArrayList<>();
         response.getAsJsonArray("presets").forEach(element -> loaded.add(element.getAsJsonObject()));
         // A JSON null next means no further page, stored as 0.
         long after = response.get("next").isJsonNull() ? 0L : response.get("next").getAsLong();
         JsonObject serverFeatured = response.get("featured").isJsonNull() ? null : response.getAsJsonObject("featured");
         // A reset replaces the list and drops the selection and scroll; paging only appends.
         if (reset) {
            this.presets.clear();
            this.scrollRow = 0;
            this.selected = null;
            this.confirmPending = null;
         }
         this.presets.addAll(loaded);
         this.nextCursor = after;
         this.featured = serverFeatured;
         if (!reset) {
            // After a page is appended, scrolls one row down so the press that hit the end still
            // moves the list, bounded by the new maximum.
            this.scrollRow = Math.min(this.scrollRow + 1, this.maxScrollRow());
         }
         this.status = this.presets.isEmpty() ? "no presets yet" : "choose a preset to download";
      });
   }

   private void scrollBy(int direction) {
      // There is nothing to scroll when no rows are showing.
      if (this.visibleRows == 0) {
         return;
      }
      int next = Math.max(0, Math.min(this.maxScrollRow(), this.scrollRow + direction));
      if (next != this.scrollRow) {
         this.scrollRow = next;
         this.rebuildLayout();
      } else if (direction > 0 && this.nextCursor != 0L && !this.busy) {
         this.fetchPresets(false);
      }
   }

   @Override
   public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
      if (scrollY != 0.0) {
         // A positive scrollY, the wheel moved up, scrolls toward the first row.
         this.scrollBy(scrollY > 0.0 ? -1 : 1);
         return true;
      }
      return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
   }

   private void sendRequest(String message, String path, String method, JsonObject body, Consumer<JsonObject> onDone) {
      // Name, profile id and access token are read on the client thread and passed to the
      // background call. Does nothing while busy or without a client.
      if (this.minecraft != null && !this.busy) {
         User user = this.minecraft.getUser();
         String username = user.getName();
         UUID uuid = user.getProfileId();
         String token = user.getAccessToken();
         this.runAsync(message, () -> CommunityApi.sendAuthenticated(username, uuid, token, path, method, body), onDone);
      }
   }

   private void addScrollButton(boolean up, int x, int y, int width) {
      Button button = Button.builder(
         up ? CommunityIcons.scrollUpIcon() : CommunityIcons.scrollDownIcon(),
         pressed -> this.scrollBy(up ? -1 : 1)
      ).bounds(x, y, width, 19).tooltip(Component.literal(up ? "Scroll up" : "Scroll down")).build();
      this.addRenderableWidget(button);
   }

   private void uploadPreset() {
      if (!this.busy) {
         // Blank names, including whitespace only, are rejected before any request.
         if (this.presetName.isBlank()) {
            this.status = "give your preset a name first";
         } else {
            JsonObject body = new JsonObject();
            body.addProperty("title", this.presetName);
            body.addProperty("anonymous", this.anonymous);
            body.addProperty("schema", 1);

            try {
               // If presetToJson throws, the upload stops with a message and no request is sent.
               body.add("settings", CommunityApi.presetToJson(BridgecoreClient.bridgeConfig));
            } catch (RuntimeException exception) {
               this.status = "a setting is outside the shareable range";
               return;
            }

            this.sendRequest("uploading preset...", "/presets", "POST", body, created -> {
               // The preset returned by the server is shown first and the list scrolls to the top.
               // The cleared name reaches the text field through the rebuild runAsync does
               // afterwards.
               this.presets.add(0, created);
               this.scrollRow = 0;
               this.presetName = "";
               this.status = "uploaded " + created.get("title").getAsString();
            });
         }
      }
   }

   private void downloadPreset() {
      if (!this.busy && this.selected != null) {
         // Captured so a later change of selection cannot affect this download or its status text.
         JsonObject preset = this.selected;
         String path = CommunityApi.presetPath(preset);
         this.runAsync("downloading preset...", () -> CommunityApi.fetchJson(path), downloaded -> {
            try {
               CommunityApi.applyPreset(BridgecoreClient.bridgeConfig, downloaded);
            } catch (RuntimeException exception) {
               this.status = "could not apply this preset";
               return;
            }

            this.status = "applied " + preset.get("title").getAsString();
            if (this.minecraft != null) {
               UUID uuid = this.minecraft.getUser().getProfileId();
               if (CommunityApi.hasSession(uuid)) {
                  // Nesting works because runAsync clears busy before calling onDone. The message
                  // starts with "applied ", so a failed count is reported as applied locally
                  // rather than as an error.
                  this.runAsync(this.status, () -> CommunityApi.postDownload(uuid, path), counted -> {
                     if (counted == null) {
                        this.status = "applied locally; download not counted";
                     }
                  });
               }
            }
         });
      }
   }

   private void ratePreset(int stars) {
      if (this.selected != null && !this.busy) {
         JsonObject preset = this.selected;
         JsonObject body = new JsonObject();
         body.addProperty("stars", stars);
         this.sendRequest("saving rating...", CommunityApi.presetPath(preset) + "/rating", "PUT", body, response -> {
            // Updates the same JsonObject held in presets, so the row's stars and later status
            // text show the new average.
            preset.add("average", response.get("average"));
            preset.add("count", response.get("count"));
            this.status = "rated " + stars + " out of 5";
         });
      }
   }

   private void removeSelected() {
      if (this.selected != null && !this.busy) {
         String path = CommunityApi.presetPath(this.selected);
         // The first click records the path and asks for confirmation, and a second click on the
         // same preset sends DELETE. Selecting another preset clears the pending path.
         if (!path.equals(this.confirmPending)) {
            this.confirmPending = path;
            this.status = "click remove mine again to confirm";
         } else {
            this.confirmPending = null;
            this.sendRequest("removing preset...", path, "DELETE", null, response -> {
               // Drops every loaded entry with that path, and clears featured too if it was the
               // removed preset.
               this.presets.removeIf(entry -> CommunityApi.presetPath(entry).equals(path));
               this.scrollRow = Math.max(0, Math.min(this.scrollRow, this.presets.size() - 1));
               if (this.featured != null && path.equals(CommunityApi.presetPath(this.featured))) {
                  this.featured = null;
               }
               this.selected = null;
               this.status = "preset removed";
            });
         }
      }
   }

   private void runAsync(String message, Callable<JsonObject> request, Consumer<JsonObject> onDone) {
      if (!this.busy && !this.closed && this.minecraft != null) {
         // Only the download-count call passes a message with this prefix. Its IO failures are
         // then reported as a local apply instead of an error.
         boolean applying = message.startsWith("applied ");
         Minecraft client = this.minecraft;
         this.busy = true;
         this.status = message;
         // Checked exceptions are wrapped in CompletionException, so whenComplete receives them
         // and getCause yields the original.
         CompletableFuture.<JsonObject>supplyAsync(() -> {
            try {
               return request.call();
            } catch (Exception exception) {
               throw new CompletionException(exception);
            }
         }).whenComplete((response, exception) -> client.execute(() -> {
            // If the screen was closed in the meantime, the result is discarded.
            if (!this.closed) {
               this.busy = false;
               try {
                  if (exception == null) {
                     onDone.accept(response);
                  } else if (exception.getCause() instanceof IOException ioException) {
                     String detail = ioException.getMessage();
                     this.status = applying
                        ? "applied locally; download not counted"
                        : (
                           detail != null
                                 && (
                                    detail.startsWith("community request failed")
                                       || detail.startsWith("too many")
                                       || detail.startsWith("sign in")
                                       || detail.startsWith("Minecraft could")
                                 )
                              ? detail
                              : "community unavailable; try again"
                        );
                  } else {
                     this.status = "community unavailable; try again";
                  }
               } catch (RuntimeException unreadable) {
                  this.status = "could not read the community response";
               }

               // Always rebuilds, so the widgets reflect the new data, busy state and status.
               this.rebuildLayout();
            }
         }));
      }
   }

   private void drawIcon(GuiGraphicsExtractor graphics, Identifier icon, int x, int y, int size) {
      // Draws the whole texture, UV 0 to 1, scaled into a square of the given size.
      graphics.blit(icon, x, y, x + size, y + size, 0.0F, 1.0F, 0.0F, 1.0F);
   }

   private void drawEntry(GuiGraphicsExtractor graphics, PresetEntry entry) {
      int x = entry.x;
      int y = entry.y;
      int width = entry.width;
      JsonObject preset = entry.json;
      // Compares by id, so the highlight survives when the selected object is not the same
      // instance.
      boolean chosen = this.selected != null && this.selected.get("id").equals(preset.get("id"));
      boolean hovered = entry.button.isHovered() || entry.button.isFocused();
      // Border colour precedence: selected first, then featured, then hovered or focused.
      int border = chosen ? -103 : (entry.featured ? -4557 : (hovered ? -171 : -256));
      int fill = entry.featured ? -11976682 : (!hovered && !chosen ? -13620720 : -11450340);
      graphics.fill(x, y, x + width, y + ROW_HEIGHT, border);
      graphics.fill(x + 1, y + 1, x + width - 1, y + ROW_HEIGHT - 1, fill);
      graphics.fill(x + 5, y + 7, x + 29, y + 31, entry.featured ? -10201571 : -12305641);
      this.drawIcon(graphics, entry.featured ? FEATURED_BOOK : BOOK, x + 9, y + 11, 16);
      int textLeft = x + 35;
      int textWidth = width - 42;
      MutableComponent title = Component.literal(this.fitText(preset.get("title").getAsString(), textWidth))
         .withStyle(ChatFormatting.BOLD);
      graphics.text(this.font, title, textLeft, y + 5, -1, true);
      graphics.text(this.font, this.fitText(highlightsText(preset), textWidth), textLeft, y + 16, -2892054, true);
      // Rounds the average to half stars. For example, 3.7 gives 7 halves, shown as 4 icons with
      // the fourth drawn half because 7 == 3 * 2 + 1. Rows narrower than 130 show no stars.
      int stars = preset.get("count").getAsInt() == 0 ? 0 : (int)Math.round(preset.get("average").getAsDouble() * 2.0);
      int visibleStars = stars == 0 || width < 130 ? 0 : (stars + 1) / 2;
      String author = (entry.featured ? "WEEKLY PICK / " : "") + preset.get("author").getAsString();
      // Narrows the author by 9 pixels per star so it does not run under the stars, which end 7
      // pixels from the right edge.
      graphics.text(this.font, this.fitText(author, textWidth - visibleStars * 9), textLeft, y + 26, entry.featured ? -22609 : -6639675, true);
      int starX = x + width - 7 - visibleStars * 9;

      for (int star = 0; star < visibleStars; star++) {
         this.drawIcon(graphics, stars == star * 2 + 1 ? STAR_HALF : STAR_FULL, starX + star * 9, y + 27, 8);
      }
   }

   private void drawList(GuiGraphicsExtractor graphics) {
      for (PresetEntry entry : this.entries) {
         this.drawEntry(graphics, entry);
      }

      // The bar shows when the list can scroll or more pages exist. totalRows counts one extra row
      // for an unloaded page, so the thumb never claims the full range.
      if (this.maxScrollRow() > 0 || this.nextCursor != 0L) {
         int trackHeight = Math.max(0, this.listBottom - this.listTop);
         if (trackHeight > 9) {
            int barX = this.listLeft + this.listWidth - 4;
            int visibleRowCount = Math.max(1, this.visibleRows);
            int totalRows = (this.visiblePresets().size() + this.columns - 1) / this.columns + (this.nextCursor == 0L ? 0 : 1);
            // Example: track 181, 4 visible rows, 9 grid rows plus one for a further page gives
            // thumb 181 * 4 / 10 = 72 and travel 109. The maximum scroll row is 5, so at row 3 the
            // thumb sits 109 * 3 / 5 = 65 below listTop.
            int thumbHeight = Math.max(8, trackHeight * visibleRowCount / Math.max(1, totalRows));
            int travel = trackHeight - thumbHeight;
            int thumbY = this.listTop + travel * this.scrollRow / Math.max(1, this.maxScrollRow());
            graphics.fill(barX, this.listTop, barX + 3, this.listBottom, -11911144);
            graphics.fill(barX, thumbY, barX + 3, thumbY + thumbHeight, -7083);
         }
      }
   }

   @Override
   public void removed() {
      // Marks in-flight callbacks as stale before the screen goes away.
      this.closed = true;
      super.removed();
   }

   @Override
   public void onClose() {
      // The back button and Escape both return to the parent screen.
      if (this.minecraft != null) {
         this.minecraft.setScreenAndShow(this.parent);
      }
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics) {
      graphics.fill(0, 0, this.width, this.height, -802544373);
      graphics.text(this.font, Component.literal("BRIDGECORE COMMUNITY").withStyle(ChatFormatting.BOLD), this.listLeft, 10, -1, true);
      // Status shows beside the title only when the list is wide enough, fitted into the space
      // before the top-right button.
      if (this.listWidth > 193) {
         graphics.text(this.font, this.fitText(this.status, this.listWidth - 174), this.listLeft + 145, 10, -4523, true);
      }
      // Widgets are drawn first and the list afterwards, so the painted rows cover their
      // transparent buttons.
      super.extractRenderState(graphics);
      this.drawList(graphics);
   }

   /**
    * Records one row as placed by the last layout: its preset, position, width, featured flag and
    * button. Drawing therefore matches where clicks land.
    */
   private record PresetEntry(JsonObject json, int x, int y, int width, boolean featured, Button button) {
   }
}
