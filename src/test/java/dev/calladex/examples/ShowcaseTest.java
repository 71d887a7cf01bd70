/*
 * Drives the particle showcase through a Host game. The /particlefx command and a bindable key
 * open ShowcaseDebugMenu, and scripted clicks at fixed screen points pick tabs and variants, move
 * the sliders, play, compare and stop. Played orbs are checked against catalog samples by
 * assertOrbs. Other tests cover refusals shown as text under the buttons, tour stepping, and shows
 * ending on duration, level change or player distance. ShowcaseDebug state is global, so finally
 * blocks stop it and sometimes reset the host.
 */
package dev.calladex.examples;

import static dev.calladex.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferUploader;
import dev.calladex.Host;
import dev.calladex.api.animation.OrbVector;
import dev.calladex.api.client.SoftOrbParticle;
import dev.calladex.examples.ShowcaseCatalog.Mode;
import dev.calladex.examples.ShowcaseCatalog.Variant;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ShowcaseTest {
    // 13 blocks north of the eyes of a player at (0.5, 64, 0.5) looking north.
    static final Vec3 CENTER = new Vec3(0.5, 64 + (double) 1.62F, -12.5);

    /**
     * Gives an orb's offset from its column anchor for an orb index and age.
     */
    interface Sampler { OrbVector at(int index, double age); }

    /** Every live orb sits at its column's anchor plus its sample for its age. */
    static void assertOrbs(int count, int columns, double gap, Sampler sampler) {
        List<Particle> orbs = live();
        assertEquals(count * columns, orbs.size());
        for (int k = 0; k < orbs.size(); k++) {
            OrbVector at = sampler.at(k % count, (int) f(orbs.get(k), "age"));
            // k / count is the column and k % count the index within it; with three columns the
            // shifts are −gap, 0 and +gap along x. For count 48, gap 6.4: k = 100 is column 2,
            // index 4, shifted 6.4.
            double shift = columns == 1 ? 0 : (k / count - 1) * gap;
            assertEquals(0, pos(orbs.get(k)).distanceTo(CENTER.add(shift + at.x(), at.y(), at.z())), 1e-6);
        }
    }

    /**
     * Takes the first widget whose label starts with text and throws if none does.
     */
    static AbstractWidget widget(Main game, String text) {
        return game.minecraft.screen.widgets().stream().filter(w -> w.getMessage().getString().startsWith(text)).findFirst().orElseThrow();
    }

    /** The text drawn under the action row in the last frame. */
    static String message(Main game) {
        // Ticks to render a frame, then returns the first text drawn below y 226, or null when
        // none.
        game.tick();
        return game.minecraft.lastGui().texts().stream().filter(t -> t.y() > 226).map(GuiGraphics.DrawnText::text).findFirst().orElse(null);
    }

    @Test
    void particlefxOpensMenuOnNextTickAndIsDroppedWithoutLevel() {
        Main game = Host.fresh();
        game.run("/particlefx");
        // The command only queues the menu, which opens on the next tick.
        assertNull(game.minecraft.screen);
        game.tick();
        assertEquals("Particle Showcase", assertInstanceOf(ShowcaseDebugMenu.class, game.minecraft.screen).getTitle().getString());
        game.minecraft.setScreen(null);
        // With no level the queued open is dropped, and rejoining a level does not revive it.
        game.minecraft.setLevel(null, null);
        game.run("/particlefx");
        game.tick();
        assertNull(game.minecraft.screen);
        game.joinLevel(Level.OVERWORLD);
        game.tick();
        assertNull(game.minecraft.screen);
    }

    @Test
    void debugKeyOpensMenuAndClosesItOnceBound() {
        Main game = Host.fresh();
        try {
            // While the key is unbound, pressing 80 does nothing, even with the menu already open.
            game.run("key 80");
            game.tick();
            assertNull(game.minecraft.screen);
            game.minecraft.setScreen(new ShowcaseDebugMenu());
            game.run("key 80");
            assertNotNull(game.minecraft.screen);
            game.run("bind key.calladex.debug 80");
            // Once bound, a press closes the open menu at once.
            game.run("key 80");
            assertNull(game.minecraft.screen);
            // Presses while closed only queue an opening, and two presses still open a single menu
            // on the next tick.
            game.run("key 80");
            game.run("key 80");
            assertNull(game.minecraft.screen);
            game.tick();
            assertInstanceOf(ShowcaseDebugMenu.class, game.minecraft.screen);
            game.run("key 81");
            assertNotNull(game.minecraft.screen);
            game.run("key 80");
            game.tick();
            assertNull(game.minecraft.screen);
        } finally {
            // Key bindings are global, so the binding is cleared even if an assertion fails.
            ShowcaseDebug.OPEN_MENU.setKey(InputConstants.UNKNOWN);
        }
    }

    @Test
    void menuSwitchesModesAndDisablesTheChosenVariant() {
        Main game = Host.fresh();
        game.minecraft.setScreen(new ShowcaseDebugMenu());
        // The Animations tab disables its own button and shows 20 widgets; the Simple tab shows
        // 17.
        game.run("click 100 30");
        assertFalse(widget(game, "Animations").active);
        assertEquals(20, game.minecraft.screen.widgets().size());
        game.run("click 250 75");
        for (Variant variant : Variant.values()) assertEquals(variant != Variant.COMETS, widget(game, variant.title).active);
        game.run("click 300 30");
        assertTrue(widget(game, "Animations").active);
        assertFalse(widget(game, "Simple").active);
        assertEquals(17, game.minecraft.screen.widgets().size());
        game.run("click 200 55");
        // A new menu still disables GLOW, so the chosen simple variant outlives the screen, as
        // COMETS does after switching back.
        game.minecraft.setScreen(new ShowcaseDebugMenu());
        for (SimpleParticleCatalog.Variant variant : SimpleParticleCatalog.Variant.values()) {
            assertEquals(variant != SimpleParticleCatalog.Variant.GLOW, widget(game, variant.title).active);
        }
        game.tick();
        assertTrue(game.minecraft.lastGui().texts().stream().anyMatch(t -> t.text().equals("Rows: small, medium, large")));
        game.run("click 100 30");
        assertFalse(widget(game, "Casting Comets").active);
        game.run("click 319 215");
        assertNull(game.minecraft.screen);
    }

    @Test
    void slidersRoundToHundredthsClampAndApplyToPlayedOrbs() {
        Main game = Host.fresh();
        game.minecraft.setScreen(new ShowcaseDebugMenu());
        try {
            game.run("click 100 30");
            // The ends of the blur slider give 0.25 and 4.00, and a middle click rounds to
            // hundredths as 2.13.
            game.run("click 59 190");
            assertEquals("Blur: 0.25", widget(game, "Blur").getMessage().getString());
            game.run("click 209 190");
            assertEquals("Blur: 4.00", widget(game, "Blur").getMessage().getString());
            game.run("click 134 190");
            assertEquals("Blur: 2.13", widget(game, "Blur").getMessage().getString());
            game.run("click 221 190");
            assertEquals("Pixel: 0.03", widget(game, "Pixel").getMessage().getString());
            // The play button closes the menu, and every played orb carries the chosen blur and
            // pixelization.
            game.run("click 80 215");
            assertNull(game.minecraft.screen);
            game.tick();
            assertFalse(live().isEmpty());
            for (Particle orb : live()) {
                assertEquals(2.13F, ((SoftOrbParticle) orb).style().blur(), 1e-5);
                assertEquals(0.03F, ((SoftOrbParticle) orb).style().pixelization());
            }
        } finally {
            // Slider settings are global, so the sliders are clicked again and the show stopped
            // before the next test.
            game.minecraft.setScreen(new ShowcaseDebugMenu());
            game.run("click 90.8 190");
            game.run("click 220 190");
            ShowcaseDebug.stop();
        }
    }

    @Test
    void menuShowsRefusalsUnderTheButtonsAndStops() {
        Main game = Host.fresh();
        ShowcasePlayer first = null, second = null, wide = null;
        try {
            game.minecraft.setScreen(new ShowcaseDebugMenu());
            game.run("click 100 30");
            game.run("particles minimal");
            game.run("click 80 215");
            // With Minimal particles, play is refused and the reason appears under the buttons;
            // changing a slider, mode or variant clears it.
            assertEquals("Particles are set to Minimal", message(game));
            game.run("click 221 190");
            assertNull(message(game));
            game.run("click 220 190");
            game.run("click 80 215");
            assertEquals("Particles are set to Minimal", message(game));
            game.run("click 100 55");
            game.run("click 250 75");
            assertNull(message(game));
            game.run("particles all");
            // These two players use up the particle budget, so playing from the menu is refused.
            first = ShowcasePlayer.play(Variant.ORBITS, Mode.NORMAL, CENTER);
            second = ShowcasePlayer.play(Variant.HELIX, Mode.NORMAL, CENTER);
            game.run("click 80 215");
            assertEquals("Not enough particle budget to play this", message(game));
            first.close();
            second.close();
            wide = ShowcasePlayer.compare(Variant.ORBITS, CENTER);
            // ShowcaseDebug.play returns the refusal text directly while the compare player holds
            // budget.
            assertEquals("Not enough particle budget to play this", ShowcaseDebug.play(Variant.HELIX, null, false).getString());
            game.run("click 80 215");
            assertNull(game.minecraft.screen);
            assertTrue(ShowcaseDebug.isPlaying());
            game.minecraft.setScreen(new ShowcaseDebugMenu());
            assertTrue(widget(game, "Stop").active);
            // Stop ends only the menu's show; the compare player started separately keeps playing.
            game.run("click 250 215");
            assertFalse(ShowcaseDebug.isPlaying());
            assertFalse(widget(game, "Stop").active);
            assertTrue(wide.isPlaying());
            wide.close();
            game.minecraft.setLevel(null, null);
            game.run("click 80 215");
            assertEquals("The showcase needs a loaded world", message(game));
        } finally {
            if (first != null) first.close();
            if (second != null) second.close();
            if (wide != null) wide.close();
            ShowcaseDebug.stop();
            Host.fresh();
        }
    }

    @Test
    void playFromMenuShowsMovingOrbsAheadInTheLatePass() {
        Main game = Host.fresh();
        try {
            game.run("/particlefx");
            game.run("tick");
            game.run("click 100 30");
            game.run("click 250 75");
            game.run("click 80 215");
            game.run("tick 3");
            // Orb positions come from the catalog with a fixed seed, so the expected offsets are
            // deterministic.
            Sampler comets = (i, age) -> ShowcaseCatalog.sample(Variant.COMETS, i, age, 43789).position();
            assertOrbs(24, 1, 0, comets);
            Vec3 at = pos(live().get(0));
            game.tick();
            assertNotEquals(at, pos(live().get(0)));
            assertOrbs(24, 1, 0, comets);
            List<String> draws = BufferUploader.frame().stream().map(d -> d.pass() + " " + d.shader() + " " + d.vertexCount()).toList();
            // The late pass has a casting_orb draw of 12 vertices alongside a soft_orb draw.
            assertTrue(draws.contains("after_level calladex:casting_orb 12"));
            assertTrue(draws.stream().anyMatch(d -> d.startsWith("after_level calladex:soft_orb ")));
        } finally {
            ShowcaseDebug.stop();
        }
    }

    @Test
    void compareShowsSoftNormalAndSharpColumns() {
        Main game = Host.fresh();
        try {
            // A null mode plays three columns, one per Mode; the 144 orbs follow Mode order, 48
            // each, with that mode's sharpness.
            assertNull(ShowcaseDebug.play(Variant.SIGIL, null, false));
            game.run("tick 3");
            assertOrbs(48, 3, 6.4, (i, age) -> ShowcaseCatalog.sample(Variant.SIGIL, i, age, 43789).position());
            List<Particle> orbs = live();
            for (int k = 0; k < 144; k++) assertEquals(Mode.values()[k / 48].sharpness, ((SoftOrbParticle) orbs.get(k)).style().sharpness());
            assertNull(ShowcaseDebug.playSimple(SimpleParticleCatalog.Variant.PULSE, null, false));
            game.run("tick 3");
            assertOrbs(3, 3, 3.2, (i, age) -> SimpleParticleCatalog.sample(SimpleParticleCatalog.Variant.PULSE, i, age).position());
        } finally {
            ShowcaseDebug.stop();
        }
    }

    @Test
    void tourStepsToTheNextVariantEvery180Ticks() {
        Main game = Host.fresh();
        try {
            // The tour starts at ORBITS whatever variant is passed.
            assertNull(ShowcaseDebug.play(Variant.SIGIL, Mode.SHARP, true));
            game.run("tick 2");
            assertOrbs(48, 1, 0, (i, age) -> ShowcaseCatalog.sample(Variant.ORBITS, i, age, 43789).position());
            // After 180 ticks no orbs are live yet the show still plays, and the next tick brings
            // 40 HELIX orbs.
            game.run("tick 178");
            assertEquals(0, live().size());
            assertTrue(ShowcaseDebug.isPlaying());
            game.tick();
            assertOrbs(40, 1, 0, (i, age) -> ShowcaseCatalog.sample(Variant.HELIX, i, age, 43789).position());
        } finally {
            ShowcaseDebug.stop();
        }
    }

    @Test
    void showEndsAtDurationOnStopOnLevelChangeAndWhenThePlayerLeaves() {
        Main game = Host.fresh();
        try {
            ShowcaseDebug.play(Variant.RIPPLE, Mode.NORMAL, false);
            // RIPPLE keeps 20 orbs through 160 ticks and ends, clearing them, on the next.
            game.run("tick 160");
            assertEquals(20, live().size());
            game.tick();
            assertFalse(ShowcaseDebug.isPlaying());
            assertEquals(0, live().size());
            ShowcaseDebug.play(Variant.RIPPLE, Mode.NORMAL, false);
            game.tick();
            ShowcaseDebug.stop();
            assertEquals(0, live().size());
            ShowcaseDebug.play(Variant.RIPPLE, Mode.NORMAL, false);
            ShowcasePlayer own = ShowcasePlayer.play(Variant.HELIX, Mode.NORMAL, CENTER);
            // A level change ends both the menu show and an independently started player.
            game.joinLevel(Level.NETHER);
            game.tick();
            assertFalse(ShowcaseDebug.isPlaying());
            assertFalse(own.isPlaying());
            Host.fresh();
            assertFalse(ShowcaseDebug.isPlaying());
            ShowcaseDebug.play(Variant.RIPPLE, Mode.NORMAL, false);
            game.minecraft.player.setPos(0.5, 64, 19);
            game.tick();
            assertTrue(ShowcaseDebug.isPlaying());
            // At z 19 the show continues, but at z 20 it stops and clears its orbs.
            game.minecraft.player.setPos(0.5, 64, 20);
            game.tick();
            assertFalse(ShowcaseDebug.isPlaying());
            assertEquals(0, live().size());
            game.minecraft.player.setPos(0.5, 64, 0.5);
            // A single show 32.5 blocks away and a comparison at 31.5 are refused, while a single
            // show at 31.5 plays and is closed by try-with-resources.
            assertFalse(ShowcasePlayer.play(Variant.RIPPLE, Mode.NORMAL, new Vec3(0.5, 64, -32)).isPlaying());
            assertFalse(ShowcasePlayer.compare(Variant.RIPPLE, new Vec3(0.5, 64, -31)).isPlaying());
            try (ShowcasePlayer near = ShowcasePlayer.play(Variant.RIPPLE, Mode.NORMAL, new Vec3(0.5, 64, -31))) {
                assertTrue(near.isPlaying());
            }
        } finally {
            ShowcaseDebug.stop();
            Host.fresh();
        }
    }
}
