package dev.melvelor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server in its own JVM in a folder (so config/ lies there), types console
 * lines into it and returns every line it printed.
 */
final class Console {
    private Console() {
    }

    static List<String> run(Path folder, String... lines) {
        return run(folder, "net.minecraft.server.Main", List.of(lines));
    }

    /** The lines run after Steve has joined and been made an operator. */
    static List<String> withSteve(Path folder, String... lines) {
        List<String> all = new ArrayList<>(List.of("join Steve", "op Steve"));
        all.addAll(List.of(lines));
        return run(folder, "net.minecraft.server.Main", all);
    }

    static List<String> run(Path folder, String mainClass, List<String> lines) {
        try {
            Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), mainClass)
                    .directory(folder.toFile()).redirectErrorStream(true).start();
            Thread writer = new Thread(() -> {
                try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
                    input.write(String.join("\n", lines) + "\n");
                } catch (IOException exception) {
                    throw new IllegalStateException(exception);
                }
            });
            writer.start();
            List<String> output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).lines().toList();
            assertTrue(process.waitFor(2, TimeUnit.MINUTES), "the server did not stop");
            return output;
        } catch (IOException | InterruptedException exception) {
            throw new AssertionError(exception);
        }
    }

    static void config(Path folder, String json) throws IOException {
        Files.createDirectories(folder.resolve("config"));
        Files.writeString(folder.resolve("config/melvelor.json"), json);
    }

    static long count(List<String> output, String text) {
        return output.stream().filter(line -> line.contains(text)).count();
    }

    /** The first line that contains the text; the test fails when none does. */
    static int index(List<String> output, String text) {
        for (int i = 0; i < output.size(); i++) {
            if (output.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("Not printed: " + text);
    }

    /** The output cut after each line that contains the marker; what follows the last one is left out. */
    static List<List<String>> parts(List<String> output, String marker) {
        List<List<String>> parts = new ArrayList<>();
        List<String> part = new ArrayList<>();
        for (String line : output) {
            part.add(line);
            if (line.contains(marker)) {
                parts.add(part);
                part = new ArrayList<>();
            }
        }
        return parts;
    }
}
