/*
 * Runs the whole example server through Launcher.run once per test: config writes a TOML file into
 * a fresh temporary directory, serve types commands in and collects the printed lines, and field
 * pulls one name=value pair out of a line. serve always names the same file, so a test that never
 * calls config runs with a missing file and the server's defaults. Each non-blank command prints
 * one line, so the list indices in the assertions follow the order of the typed commands.
 */
package com.privatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launch.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the example server as a user does: a config file and typed commands in, lines out. */
class ExampleServerTest {
    @TempDir
    Path dir;

    private Path config(String min, String max) {
        Path file = dir.resolve("privatro-server.toml");
        try {
            // The expressions go in as quoted TOML strings under [general], and the server
            // evaluates them, so "2*4" means a maximum of 8.
            Files.writeString(file, "[general]\nminHealthExpr = \"" + min + "\"\nmaxHealthExpr = \"" + max + "\"\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    private List<String> serve(InputStream typed) throws Exception {
        ByteArrayOutputStream screen = new ByteArrayOutputStream();
        // The path is passed even when no config was written. The screen stream autoflushes and is
        // UTF-8, so the lines decode back exactly.
        Launcher.run(new String[] {dir.resolve("privatro-server.toml").toString()}, typed,
                new PrintStream(screen, true, StandardCharsets.UTF_8));
        return screen.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private static InputStream typed(String commands) {
        return new ByteArrayInputStream(commands.getBytes(StandardCharsets.UTF_8));
    }

    private static String field(String line, String name) {
        // Takes the non-space run after name=, so "exact" in "#1 mob health=97.0 exact=97 max=100"
        // gives "97". A line without the field fails the test with that line as the message.
        Matcher matcher = Pattern.compile(name + "=(\\S+)").matcher(line);
        assertTrue(matcher.find(), line);
        return matcher.group(1);
    }

    @Test
    void spawnRollsWithinTheFileRangeAndSavesWhilePlayersAndClientMobsKeepVanilla() throws Exception {
        config("5", "2*4");
        // Forty spawns fill indices 0 to 39, so the player and client lines land at 40 and 41,
        // numbered #41 and #42.
        List<String> lines = serve(typed("spawn\n".repeat(40) + "player\nclient\n"));
        for (String line : lines.subList(0, 40)) {
            long exact = Long.parseLong(field(line, "exact"));
            assertTrue(exact >= 5 && exact <= 8, line);
            // A small exact value is expected to show unchanged as the float health.
            assertEquals((float) exact, Float.parseFloat(field(line, "health")), line);
            assertEquals("8", field(line, "max"), line);
        }
        // Players and client-side mobs keep vanilla 20.0 and have no saved health data, printed as
        // -.
        assertEquals("#41 player health=20.0 exact=- max=-", lines.get(40));
        assertEquals("#42 client health=20.0 exact=- max=-", lines.get(41));
    }

    @Test
    void defaultMaximumSaturatesTheFloatHealth() throws Exception {
        String line = serve(typed("spawn\n")).get(0);
        assertEquals(String.valueOf(Float.MAX_VALUE), field(line, "health"));
        // The default maximum is expected to be exactly 2^65536, whose float health saturates at
        // Float.MAX_VALUE.
        assertEquals(BigInteger.TWO.pow(65536).toString(), field(line, "max"));
    }

    @Test
    void damageAndHealingDropFractionsAndStopAtZeroAndTheConfiguredMax() throws Exception {
        config("50", "100");
        List<String> lines = serve(typed("spawn\nheal 1 1000\nhurt 1 3.7\nheal 1 2.9\nhurt 1 1000\nheal 1 5\n"));
        assertEquals("#1 mob health=100.0 exact=100 max=100", lines.get(1));
        // 100 - 3.7 ends at 97, not 96.3, so the fractional part of damage is dropped. Healing by
        // 2.9 then adds only 2, giving 99.
        assertEquals("#1 mob health=97.0 exact=97 max=100", lines.get(2));
        assertEquals("#1 mob health=99.0 exact=99 max=100", lines.get(3));
        assertEquals("#1 mob health=0.0 exact=0 max=100", lines.get(4));
        // At 0, healing by 5 leaves the entity at 0.
        assertEquals("#1 mob health=0.0 exact=0 max=100", lines.get(5));
    }

    @Test
    void reloadKeepsExactAndMaxWithoutRerollAndOlderDataGetsFullDefaultHealth() throws Exception {
        config("1", "10^30");
        List<String> lines = serve(typed("spawn\nhurt 1 7\nreload 1\nold\n"));
        // Max 10^30 is past long range, so exact is parsed as a BigInteger. Hurting by 7 must
        // lower it by exactly 7.
        assertEquals(new BigInteger(field(lines.get(0), "exact")).subtract(BigInteger.valueOf(7)).toString(),
                field(lines.get(1), "exact"));
        // reload builds a new entity from the saved persistent data. An identical line shows that
        // neither exact nor max was rolled again.
        assertEquals(lines.get(1), lines.get(2));
        assertEquals(BigInteger.TEN.pow(30).toString(), field(lines.get(2), "max"));
        // old holds only the rmh$type byte, and the mod is expected to leave it on vanilla full
        // health with no data.
        assertEquals("#2 mob health=20.0 exact=- max=-", lines.get(3));
    }

    @Test
    void changedFileAppliesToLaterSpawnsOnlyWithBadExpressionsAsZeroAndBoundsSwapped() throws Exception {
        // Both expressions are malformed, and each is expected to count as 0, so the first spawn
        // gets 0 health and max 0.
        config("1+", "(3");
        // The second part is typed after the file has changed, as a user edits it and then types config.
        InputStream afterEdit = new InputStream() {
            private InputStream rest;

            @Override
            public int read() throws IOException {
                // The file is rewritten on the first read from this stream. That comes after the
                // server's startup config load, which happens before any input is read.
                if (rest == null) {
                    // With min 60 above max 50, the bounds are expected to be swapped, giving a
                    // roll in 50..60 with max 60.
                    config("60", "50");
                    rest = typed("config\nspawn\nheal 1 5\n");
                }
                return rest.read();
            }
        };
        List<String> lines = serve(new SequenceInputStream(typed("spawn\n"), afterEdit));
        assertEquals("#1 mob health=0.0 exact=0 max=0", lines.get(0));
        // Index 1 is the "config reloaded" line, so the second spawn is at index 2.
        long exact = Long.parseLong(field(lines.get(2), "exact"));
        assertTrue(exact >= 50 && exact <= 60, lines.get(2));
        assertEquals("60", field(lines.get(2), "max"));
        // Entity #1 keeps its saved zeros, because the new file applies only to later spawns.
        assertEquals("#1 mob health=0.0 exact=0 max=0", lines.get(3));
    }
}
