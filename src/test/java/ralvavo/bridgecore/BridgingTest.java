/*
 * Drives the mod's client code through TestGame's scripted game and checks bridge starts and ends,
 * block counting, key tap timing, the view turn and hold, the sprint anchor, the placement preview
 * and inventory lookups. Each test runs script steps with play, which returns the lines printed
 * while they ran; printed searches those lines, and downEachTick samples a key once a tick. The
 * game, BridgecoreClient's static fields and the config are shared, so TestGame.reset runs before
 * each test, and tests that try several setups call it again between them. Premium behavior is
 * reached by statically mocking PremiumLinker.isEntitled in a try-with-resources block, so the
 * mock ends with the block.
 */
package ralvavo.bridgecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ralvavo.bridgecore.TestGame.MC;
import static ralvavo.bridgecore.TestGame.play;
import static ralvavo.bridgecore.TestGame.startBridge;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

class BridgingTest {
    @BeforeEach
    void reset() {
        TestGame.reset();
    }

    /**
     * Matches by substring, so a search for "blocks travelled: 1" also finds a line reading
     * "blocks travelled: 15".
     */
    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /** The key's state after each of the next ticks, as a string of 1 (down) and 0 (up). */
    private static String downEachTick(KeyMapping key, int ticks) {
        // Samples after each one-tick wait, so the first character is the state after the first
        // tick; a key down for two ticks and then up for two gives "1100".
        StringBuilder states = new StringBuilder();
        for (int tick = 0; tick < ticks; tick++) {
            play("wait 1");
            states.append(key.isDown() ? '1' : '0');
        }
        return states.toString();
    }

    @Test
    void placingAgainstTheBlockUnderfootStartsABridgeThatTurnsAndHoldsTheView() {
        List<String> out = startBridge();
        assertTrue(printed(out, "(BRIDGE) A bridge has started.") && printed(out, "[sound] minecraft:entity.puffer_fish.sting volume 1.0"));
        // Right after the start, the begin turn is still under way, so frame placement is held
        // back.
        assertTrue(BridgeRotationHelper.isBlocking());
        // After five ticks the turn is done; the look step moves the view, but the hold puts the
        // held angles back on the next tick, so yaw and pitch read exactly -45 and 80.
        play("wait 5", "look 100 20", "wait 1");
        assertEquals(-45.0F, MC.player.getYRot());
        assertEquals(80.0F, MC.player.getXRot());
        assertTrue(BridgecoreClient.bridgingActive);
    }

    @Test
    void placingTheLastBlockOfAStackStillStartsAndCountsTheBridge() {
        // This block item empties slot 0 the moment its block is asked for, as if the stack ran
        // out during the placement; the bridge must still start and count that block.
        MC.player.getInventory().setItem(0, new ItemStack(new BlockItem("minecraft:stone", ClientLevel.STONE) {
            @Override
            public BlockState getBlock() {
                MC.player.getInventory().setItem(0, ItemStack.EMPTY);
                return super.getBlock();
            }
        }));
        List<String> out = startBridge();
        assertTrue(printed(out, "(BRIDGE) A bridge has started.") && printed(out, "blocks travelled: 1"));
    }

    @Test
    void keybindPlacementCountsEachBlockUpToTheFreeLimit() {
        startBridge();
        // 300 ticks is enough to reach the free limit of 15 blocks; the bridge then ends, so no
        // 16th count appears and bridgingActive is false.
        List<String> out = play("wait 300");
        assertTrue(printed(out, "blocks travelled: 15") && printed(out, "[swing] MAIN_HAND") && printed(out, "puffer_fish.blow_up volume 2.0"));
        assertTrue(printed(out, "Maximum bridge limit reached"));
        assertFalse(printed(out, "blocks travelled: 16") || BridgecoreClient.bridgingActive);
    }

    @Test
    void frameClickTypesPlaceWhileBridging() {
        // Each frame click type gets a fresh game, and 60 ticks must reach four blocks with either
        // one.
        for (var type : List.of(BridgecoreConfig.ClickSetType.FRAME_KEYBIND, BridgecoreConfig.ClickSetType.DIRECT_FRAME)) {
            TestGame.reset();
            BridgecoreClient.bridgeConfig.clickSetType = type;
            startBridge();
            assertTrue(printed(play("wait 60"), "blocks travelled: 4"), type.name());
        }
        TestGame.reset();
        BridgecoreClient.bridgeConfig.clickSetType = BridgecoreConfig.ClickSetType.FRAME_KEYBIND;
        startBridge();
        for (int tick = 0; tick < 40 && !MC.options.keyUse.isDown(); tick++) play("wait 1");
        assertTrue(MC.options.keyUse.isDown());
        // Slot 1 holds a stick, as the inventory test shows, so the next frame placement must
        // release use rather than place.
        play("slot 1");
        BridgecoreClient.attemptFramePlacement(MC);
        assertFalse(MC.options.keyUse.isDown());
    }

    @Test
    void topPlacementModesAcceptTopFacesByJumpAssist() {
        play("look 0 90", "wait 1");
        BridgecoreClient.bridgingActive = true;
        // Columns are the top placement mode, whether the jump assist is active, the assist's
        // original Y, and whether use is pressed. OFF presses with no assist; ON presses only with
        // the assist from 63, not from 64; YCLAMP presses only with the assist from 64.
        Object[][] cases = {
            {BridgecoreConfig.TopPlacement.OFF, false, 0, true},
            {BridgecoreConfig.TopPlacement.ON, false, 0, false},
            {BridgecoreConfig.TopPlacement.ON, true, 63, true},
            {BridgecoreConfig.TopPlacement.ON, true, 64, false},
            {BridgecoreConfig.TopPlacement.YCLAMP, false, 0, false},
            {BridgecoreConfig.TopPlacement.YCLAMP, true, 64, true},
        };
        for (Object[] c : cases) {
            BridgecoreClient.bridgeConfig.topPlacementMode = (BridgecoreConfig.TopPlacement) c[0];
            BridgecoreClient.jumpPlacementAssistActive = (boolean) c[1];
            BridgecoreClient.jumpPlacementAssistOriginalY = (int) c[2];
            BridgecoreClient.queueDragClickForInputPhase(MC);
            assertEquals(c[3], MC.options.keyUse.isDown(), c[0] + " assist " + c[1] + " from " + c[2]);
        }
        BridgecoreClient.jumpPlacementAssistActive = false;
    }

    @Test
    void theFreeLimitIsCheckedAtPlacement() {
        startBridge();
        // Raising the count to the limit just before a queued click shows that the limit is
        // checked at the click itself, which ends the bridge and leaves use up.
        BridgecoreClient.blocksTravelled = 15;
        BridgecoreClient.queueDragClickForInputPhase(MC);
        assertFalse(BridgecoreClient.bridgingActive || MC.options.keyUse.isDown());
    }

    @Test
    void fallingBelowTheStartEndsTheBridgeAfterTheGraceWindow() {
        BridgecoreClient.bridgeConfig.jumper.enabled = false;
        startBridge();
        // Y 63.9 is below the starting height of 64; each tick of the grace window must still be
        // bridging, the window must last exactly 4 ticks, and the next tick ends the bridge.
        MC.player.setPos(5.5, 63.9, 5.5);
        int graceTicks = 0;
        while (BridgecoreClient.isBridgeStartGraceActive(MC)) {
            assertTrue(BridgecoreClient.bridgingActive);
            play("wait 1");
            graceTicks++;
        }
        assertEquals(4, graceTicks);
        assertTrue(printed(play("wait 1"), "(BRIDGE) A bridge has ended."));
    }

    @Test
    void pitchDriftEndsTheBridgeOnlyWithoutTheHold() {
        BridgecoreClient.bridgeConfig.holdDirection = false;
        startBridge();
        // With the hold off, a pitch of 82 against the 80 set at the start keeps the bridge
        // running, while 84 ends it within one tick.
        play("wait 8", "look -45 82", "wait 2");
        assertTrue(BridgecoreClient.bridgingActive);
        assertFalse(BridgeRotationHelper.isHolding());
        assertTrue(printed(play("look -45 84", "wait 1"), "(BRIDGE) A bridge has ended."));
    }

    @Test
    void toggleKeysNotifySaveAndStopTheBridge() throws Exception {
        startBridge();
        // The first key turns the jumper off and lifts jump; the second turns the whole mod off,
        // ending the bridge and lifting back.
        List<String> out = play("key 74", "wait 1");
        assertTrue(printed(out, "Bridgecore Jumper disabled.") && !MC.options.keyJump.isDown());
        out = play("key 78", "wait 1");
        assertTrue(printed(out, "Bridgecore disabled.") && !BridgecoreClient.bridgingActive && !MC.options.keyDown.isDown());
        // Whitespace is stripped first, so the check reads the field order: enabled must come
        // first, and the jumper's holdJump must come straight before its enabled.
        String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("bridgecore.json")).replaceAll("\\s", "");
        assertTrue(saved.startsWith("{\"enabled\":false") && saved.contains("\"holdJump\":false,\"enabled\":false"));
    }

    @Test
    void theFreeVersionNoticeShowsOnce() {
        play("wait 3");
        // Three ticks pass, but the notice must appear only once in the whole print log.
        List<String> notices = MC.printed.stream().filter(line -> line.contains("You are using the free version")).toList();
        assertEquals(1, notices.size());
        assertTrue(notices.get(0).contains("https://patreon.example/c/modmaker. [link: https://patreon.example/c/modmaker.]"));
    }

    @Test
    void tapSPressesBackOnlyWhileATopFaceIsClose() {
        startBridge();
        String back = downEachTick(MC.options.keyDown, 40);
        // Over 40 ticks, back must be held in runs of exactly five ticks, with releases between
        // them.
        assertTrue(back.contains("11111") && !back.contains("111111") && back.contains("0"), back);
    }

    @Test
    void tapSneakPulsesSneak() {
        startBridge();
        // Sneak must go two ticks down and two up; the four patterns allow any starting phase of
        // that cycle.
        assertTrue(downEachTick(MC.options.keyShift, 12).matches("(1100)+|(1001)+|(0011)+|(0110)+"));
    }

    @Test
    void tapAlignmentStrafesToTheBlockCentreAndTellsEachChangeOfSideOnce() {
        startBridge();
        List<List<String>> sides = new ArrayList<>();
        // Going from x 0.8 to 0.2 and back crosses the block centre each time; the first position
        // only sets the side, so the later two must each print one tapping line followed by one
        // cow bell sound.
        for (double x : new double[] {0.8, 0.2, 0.8}) {
            MC.player.setPos(x, 64, 0.5);
            sides.add(play("wait 3").stream().filter(line -> line.contains("TAP ALIGNMENT") || line.contains("cow_bell")).toList());
        }
        assertEquals(2, sides.get(1).size());
        assertTrue(sides.get(1).get(0).contains("Tapping left") && sides.get(1).get(1).contains("cow_bell volume 2.0"));
        assertTrue(sides.get(2).get(0).contains("Tapping right") && sides.get(2).get(1).contains("cow_bell volume 2.0"));
    }

    @Test
    void tapJumpJumpsEveryJumpDistanceAndArmsThePlacementAssist() {
        startBridge();
        int mark = MC.printed.size();
        String jump = downEachTick(MC.options.keyJump, 120);
        // At least 20 ticks up, one tick down, then up to the end: a single jump tap in 120 ticks,
        // after which the assist places a block at y 64.
        assertTrue(jump.matches("0{20,}10+"), jump);
        assertTrue(MC.printed.subList(mark, MC.printed.size()).stream().anyMatch(line -> line.matches("\\[world\\] placed stone at -?\\d+ 64 -?\\d+")));
    }

    @Test
    void sprintAnchorRunsItsJumpAndTurnOnlyWhenEntitled() {
        BridgecoreClient.bridgeConfig.startCondition = BridgecoreConfig.StartCondition.LEDGESLIDE;
        BridgecoreClient.bridgeConfig.jumper.sprintAnchor = true;
        play("look 180 40", "hold forward");
        // Without the entitlement, sprint must never be down, so the string holds no 1.
        assertEquals("", downEachTick(MC.options.keySprint, 20).replace("0", ""));
        TestGame.reset();
        BridgecoreClient.bridgeConfig.startCondition = BridgecoreConfig.StartCondition.LEDGESLIDE;
        BridgecoreClient.bridgeConfig.jumper.sprintAnchor = true;
        try (var premium = Mockito.mockStatic(PremiumLinker.class)) {
            premium.when(PremiumLinker::isEntitled).thenReturn(true);
            play("look 180 40", "hold forward");
            boolean sprinted = false;
            boolean turnedBack = false;
            boolean jumped = false;
            for (int tick = 0; tick < 40; tick++) {
                play("wait 1");
                sprinted |= SprintAnchor.isControllingMovement() && MC.options.keySprint.isDown();
                // Starting from yaw 180, a yaw within 10 of a multiple of 360 counts as turned
                // back, and a height above 64.3 counts as a jump.
                turnedBack |= Math.abs(MC.player.getYRot() % 360) < 10;
                jumped |= MC.player.getY() > 64.3;
            }
            assertTrue(sprinted && turnedBack && jumped);
        }
    }

    @Test
    void previewSubmitsACubeWhereTheNextBlockGoes() {
        List<String> out = play("look 0 82", "hold sneak", "hold back", "wait 40", "frame");
        // Walking backward while sneaking at pitch 82 reaches the edge; the next frame must submit
        // the preview cube at 0 63 -2, and its place sound must play only once.
        assertTrue(printed(out, "[frame] entity_cutout_cull bridgecore:textures/block/preview_placement.png 24 vertices from 0 63 -2"));
        assertEquals(1, out.stream().filter(line -> line.contains("shroomlight.place")).count());
    }

    @Test
    void entitlementDecidesWhetherChatLogsAndSoundsCanBeTurnedOff() {
        // A free player cannot turn chat logs or sounds off, so the first run prints a notice and
        // still plays sounds; the entitled run must place and bridge with neither chat nor sound
        // lines.
        BridgecoreClient.bridgeConfig.chatLogs = false;
        BridgecoreClient.bridgeConfig.soundEffects = false;
        List<String> free = startBridge();
        assertTrue(printed(free, "chat logs can only be disabled with bridgecore premium") && printed(free, "[sound]"));
        TestGame.reset();
        BridgecoreClient.bridgeConfig.chatLogs = false;
        BridgecoreClient.bridgeConfig.soundEffects = false;
        try (var premium = Mockito.mockStatic(PremiumLinker.class)) {
            premium.when(PremiumLinker::isEntitled).thenReturn(true);
            List<String> paid = startBridge();
            assertTrue(printed(paid, "[world] placed") && BridgecoreClient.bridgingActive);
            assertFalse(printed(paid, "[chat]") || printed(paid, "[sound]"));
        }
    }

    @Test
    void aLedgeSlideStartsOnlyWalkingStraightAndLookingDownWithABlock() {
        BridgecoreClient.bridgeConfig.startCondition = BridgecoreConfig.StartCondition.LEDGESLIDE;
        // A pitch of 30, strafing left while walking, and holding the stick in slot 1 each must
        // keep a bridge from starting within eight ticks.
        for (String[] blocked : new String[][] {{"look 180 30"}, {"look 180 40", "hold left"}, {"look 180 40", "slot 1"}}) {
            TestGame.reset();
            BridgecoreClient.bridgeConfig.startCondition = BridgecoreConfig.StartCondition.LEDGESLIDE;
            play(blocked);
            assertFalse(printed(play("hold forward", "wait 8"), "A bridge has started."), String.join(", ", blocked));
        }
        TestGame.reset();
        BridgecoreClient.bridgeConfig.startCondition = BridgecoreConfig.StartCondition.LEDGESLIDE;
        assertTrue(printed(play("look 180 40", "hold forward", "wait 8"), "A bridge has started."));
        // Once the slide starts the bridge, forward is no longer down.
        assertFalse(MC.options.keyUp.isDown());
    }

    @Test
    void inventoryLookupsSearchTheHotbarOrTheWholeInventory() {
        var player = MC.player;
        // Slot 20 is outside the hotbar, so the pearl is found by the whole-inventory lookups but
        // not by the hotbar ones; a missing item gives -1, a null player gives false, and
        // selecting the stick picks slot 1.
        player.getInventory().setItem(20, new ItemStack(new Item("minecraft:ender_pearl")));
        assertTrue(BridgeHelper.hasHotbarItem(player, "stick") && !BridgeHelper.hasHotbarItem(player, "pearl"));
        assertTrue(BridgeHelper.hasInventoryItem(player, "pearl") && !BridgeHelper.hasInventoryItem(null, "stone"));
        assertEquals(20, BridgeHelper.findInventorySlot(player, "pearl"));
        assertEquals(-1, BridgeHelper.findInventorySlot(player, "diamond"));
        assertTrue(BridgeHelper.selectHotbarItem(player, "stick") && player.getInventory().getSelectedSlot() == 1);
        assertFalse(BridgeHelper.selectHotbarItem(player, "pearl"));
    }
}
