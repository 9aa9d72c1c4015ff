/*
 * Drives several small command-line tools in the same JVM: Execute and Application running shell
 * commands, the trythread chain, RegexTool, FastaManager and FastaReader. run swaps System.in and
 * System.out for in-memory streams, calls the given main, restores the originals in finally even
 * when main throws, and returns the printed text with \n line endings. Tests that need files write
 * them into the JUnit temporary directory.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class ToolkitTest {
    @TempDir Path dir;

    /** runs a program's main as a user would: input on System.in, returns what it printed */
    static String run(String input, Executable main) throws Throwable {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        // Autoflush pushes each printed line into the buffer right away, so nothing is lost when
        // the stream is swapped back.
        System.setOut(new PrintStream(printed, true));
        try {
            main.execute();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    void executePrintsTheCommandsOutputLinesInOrder() throws Throwable {
        assertEquals("one\ntwo\n", run("", () -> Execute.main(new String[]{"printf one\\ntwo\\n"})));
        // a command that writes much to its error stream must not block
        Path script = dir.resolve("err.sh");
        // The script writes more to standard error than a pipe buffer commonly holds, so a runner
        // that does not drain that stream would stall and hit the preemptive timeout.
        Files.writeString(script, "head -c 200000 /dev/zero >&2\necho done\n");
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            // Only the standard output line comes back; the error bytes are not part of the
            // result.
            assertArrayEquals(new String[]{"done"}, Execute.runCommand("sh " + script));
            assertArrayEquals(new String[]{"done"}, Application.runCommand("sh " + script));
        });
    }

    @Test
    void trythreadChainEndsItsChildAndDiesAtTheDeadline() throws Throwable {
        String out = run("", () -> {
            Stack<String> names = new Stack<String>();
            names.push("amy");
            trythread albert = new trythread("albert", names);
            albert.setDieFromNow(2);
            // run is called directly, so albert's part executes on the test thread while output is
            // still redirected.
            albert.run();
            Thread.sleep(1500); // amy sees end() when she wakes up
        });
        assertTrue(out.contains("Hello from amy\n"), out);
        assertTrue(out.contains("end amy\n"), out);
        assertTrue(out.contains("deadtime is reached\n"), out);
        // Splitting gives one more piece than there are occurrences, so length - 1 counts albert's
        // greetings.
        assertEquals(2, out.split("Hello from albert").length - 1, out);
    }

    @Test
    void regexToolFindsMatchesFromPositionZero() throws Throwable {
        // Input is read as whitespace-separated tokens; ( is not a valid regex, and its syntax
        // error text is printed before the tool continues.
        String out = run("( RAALAAN R[A-Z]{1,20}L[A-Z]{1,20}N RAALAAN _ MKKK q",
                         () -> RegexTool.main(new String[0]));
        assertTrue(out.contains("Unclosed group"), out);
        // Matches are printed as start/end/text with an exclusive end, so RAALAAN spans 0 to 7.
        assertTrue(out.contains("found:1\n0/7/RAALAAN\n"), out);
        assertTrue(out.contains("found:0\n"), out);
        assertTrue(out.endsWith("Bye!\n"), out);
    }

    @Test
    void fastaManagerMergesMatchingFilesUnderSimpleNames() throws Throwable {
        Files.writeString(dir.resolve("a.fasta"), ">gi|7|sp|P1|ubiquitin [Bos taurus]\nMQIFVKTL\n");
        Files.writeString(dir.resolve("b.fasta"),
                ">gi|1001|ref|NP_1.1|cyclin B1 [Homo sapiens]\nMALRVT\n"
                + ">gi|1002|ref|NP_2.1|histone H4 [Homo sapiens]\nMSGRGK\n");
        Files.writeString(dir.resolve("c.txt"), ">gi|9|sp|P9|left out [Bos taurus]\nMKK\n");

        // The answers are the directory and a filename regex; c.txt does not match .*[.]fasta and
        // is left out.
        String out = run(dir + "\n.*[.]fasta\n", () -> FastaManager.main(new String[0]));
        assertTrue(out.startsWith("which dir?\nWhat Regex:\n"), out);

        // The outputs are compared as sets because the order of files in a directory listing is
        // not fixed.
        Set<String> fasta = new HashSet<String>(Files.readAllLines(dir.resolve("out.fasta")));
        // A file with one entry is named after the file, while entries from a file with several
        // get _1, _2 suffixes.
        assertEquals(Set.of(">a", "MQIFVKTL", ">b_1", "MALRVT", ">b_2", "MSGRGK"), fasta);
        Set<String> rows = new HashSet<String>(Files.readAllLines(dir.resolve("out.xls")));
        // Each row holds the simple name, the header split on |, then the id, protein name and
        // species taken from the description.
        assertEquals(Set.of(
                "a\tgi\t7\tsp\tP1\tubiquitin [Bos taurus]\t7\tubiquitin\tBos taurus",
                "b_1\tgi\t1001\tref\tNP_1.1\tcyclin B1 [Homo sapiens]\t1001\tcyclin B1\tHomo sapiens",
                "b_2\tgi\t1002\tref\tNP_2.1\thistone H4 [Homo sapiens]\t1002\thistone H4\tHomo sapiens"), rows);
    }

    @Test
    void fastaReaderRules() throws Throwable {
        Path fasta = dir.resolve("in.fasta");
        Files.writeString(fasta, ">gi|5|ref|NP_5.1|cyclin\n B1 [Homo sapiens]\nMALR\n\nVTRN\n"
                                 + ">my protein\nMKK\nmkk\nQ\n");
        List<FastaReader.FastaEntry> entries = new FastaReader(fasta.toString()).entries;
        assertEquals(2, entries.size());
        // a header line that is no sequence joins the header; sequence lines join up, in either case, to the last residue
        assertEquals("5/cyclin B1/Homo sapiens\nMALRVTRN", entries.get(0).toString());
        // A header without gi fields gets id 0 and the species unknown sp; the blank line inside
        // the first entry's sequence is skipped.
        assertEquals("0/my protein/unknown sp\nMKKmkkQ", entries.get(1).toString());

        Path plain = dir.resolve("plain.txt");
        // A file with no > header still yields one entry, and its first line becomes the
        // description.
        Files.writeString(plain, "cdc20 fragment\nMKVL\nAAGG\n");
        entries = new FastaReader(plain.toString()).entries;
        assertEquals(1, entries.size());
        assertEquals("0/cdc20 fragment/unknown sp\nMKVLAAGG", entries.get(0).toString());
    }
}
