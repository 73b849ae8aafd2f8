/*
 * Tests both ways StartUp launches code. In a child JVM started in a temp folder that holds
 * lib/ffs.jar, built from the stub Start class, StartUp must run Start.main with both arguments
 * intact and load it from that jar, while also printing "Can not read path: common". With
 * startup.class set in this JVM, StartUp.main calls that class's main directly, and a class name
 * that resolves nowhere surfaces as ClassNotFoundException.
 */
package cmg.tools.ffs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.spi.ToolProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartUpTest {
    /**
     * Static because Entry.main is static; it is the only way to see what StartUp passed in.
     */
    private static String[] received;

    // Stands for a user's entry class named by startup.class.
    public static class Entry {
        public static void main(final String[] args) {
            received = args;
        }
    }

    @AfterEach
    void clearProperty() {
        // System properties are JVM-wide, so clearing stops one test's entry class leaking into
        // later tests.
        System.clearProperty("startup.class");
    }

    @Test
    void startsTheFrameworkFromLibAsAChildProcess(@TempDir final Path temp) throws Exception {
        // Resolves symbolic links so the expected jar URI is built from the canonical path.
        final Path dir = temp.toRealPath();
        final String classes = dir.resolve("classes").toString();
        final Path jar = Files.createDirectory(dir.resolve("lib")).resolve("ffs.jar");
        // The stub path is relative to the test's working directory; exit code 0 means it
        // compiled.
        assertEquals(0, ToolProvider.findFirst("javac").get()
            .run(System.out, System.err, "-d", classes, "stubs/cmg/tools/ffs/Start.java"));
        assertEquals(0, ToolProvider.findFirst("jar").get()
            .run(System.out, System.err, "cf", jar.toString(), "-C", classes, "."));
        // The child's class path holds only StartUp's own location, so Start can come only from
        // the lib jar.
        final String startUpClasses = Path.of(StartUp.class.getProtectionDomain().getCodeSource().getLocation()
            .toURI()).toString();
        // Merging stderr into stdout lets the later checks see messages from either stream.
        final Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", startUpClasses, StartUp.class.getName(), "hello world", "x")
            .directory(dir.toFile()).redirectErrorStream(true).start();
        // Output is drained before waitFor so the child cannot block on a full pipe.
        final String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        assertTrue(output.contains("Start.main got 2 arguments [hello world, x] from " + jar.toFile().toURI()), output);
        // The run must still exit with 0 even though this message is printed.
        assertTrue(output.contains("Can not read path: common"), output);
    }

    @Test
    void startsTheEntryClassNamedByTheProperty() throws Exception {
        System.setProperty("startup.class", Entry.class.getName());
        final String[] args = { "a", "b c" };
        // Runs in this JVM, so the entry class sees the property set above.
        StartUp.main(args);
        assertArrayEquals(args, received);
    }

    @Test
    void entryClassThatIsNowhereIsNotFound() {
        System.setProperty("startup.class", "cmg.tools.ffs.Missing");
        final ClassNotFoundException e = assertThrows(ClassNotFoundException.class,
            () -> StartUp.main(new String[0]));
        assertEquals("cmg.tools.ffs.Missing", e.getMessage());
    }
}
