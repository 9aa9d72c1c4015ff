/*
 * Runs MotifMarker in a separate JVM inside a temporary copy of the data folder, answers its
 * console prompts through stdin, and checks the text report, HTML report and script files it
 * writes there. motifMarker copies the data, starts the child with the test's own Java binary and
 * classpath, sends every answer at once and fails on a non-zero exit, using the captured output as
 * the message. read normalises line endings so the expectations can use \n. The last test builds
 * ConsensusMatcher directly to pin down the tab-separated consensus line format.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MotifMarkerTest {
    @TempDir Path dir;

    /** starts MotifMarker as the README does, in a copy of data/, and answers its prompts */
    String motifMarker(String answers) throws Exception {
        // The child writes its outputs into its working directory, so it runs on a copy and the
        // repository's data folder stays unchanged.
        for (File f : new File("data").listFiles()) {
            Files.copy(f.toPath(), dir.resolve(f.getName()));
        }
        // Standard error is merged into standard output so that any error text shows up in a
        // failed assertion's message.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "MotifMarker")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        p.getOutputStream().write(answers.getBytes());
        // Closing stdin lets the child see end of input after the last answer instead of waiting
        // for more.
        p.getOutputStream().close();
        // Output is drained before waitFor, because a child blocked on a full output pipe would
        // never exit.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    String read(String name) throws Exception {
        return Files.readString(dir.resolve(name)).replace(System.lineSeparator(), "\n");
    }

    @Test
    void defaultFilesGiveTextReportHtmlReportAndScript() throws Exception {
        // Each _ takes the prompt's default; the fourth answer names the structure folder, as the
        // pdb test shows.
        motifMarker("_\n_\n_\n_\nN\n");

        String report = read("MotifMarker.out");
        assertTrue(report.contains("***************\n1001/cyclin B1/Homo sapiens\nMALRV"), report);
        // The match 41/50 covers nine residues and is selected as 41-49, so the reported end is
        // exclusive.
        assertTrue(report.contains("   41/50/RTALGDIGN\n   ++Rasmol script:\n"
                + "    # sequence 41-49\n    select 41-49\n    color red\n"), report);
        assertTrue(report.contains("1002/histone H4/Homo sapiens"), report);
        assertTrue(report.contains(" not match for consensus:R..L....N\n"), report);

        String html = read("MotifMarker.out.html");
        assertTrue(html.contains("GLRP<B><FONT COLOR='#0000ff'><A NAME='1_0'>RTALGDIGN</A></FONT></B>KVSE"), html);
        assertTrue(html.contains("<td> no match</td>"), html);

        // The script file holds the same lines as the report's Rasmol block, without the
        // indentation.
        assertEquals("# sequence 41-49\nselect 41-49\ncolor red\n",
                     read("cyclin B1.dbox.1.defaulthighlight.txt.txt"));
    }

    @Test
    void pdbFolderShiftsStart0End0ToTheStructuresNumbering() throws Exception {
        Files.createDirectory(dir.resolve("pdb"));
        Files.writeString(dir.resolve("pdb").resolve("cyclin B1.pdb"), "HEADER cyclin\nTARGET 5 RPRT ALG\n");

        // With an offset of 39 - 5 = 34, sequence 41-49 becomes select 7-15, while the comment
        // line keeps the sequence numbering.
        String out = motifMarker("_\n_\n_\npdb\nN\n");

        // RPRTALG starts at 39 in the sequence and at residue 5 in the structure
        assertEquals("# sequence 41-49\nselect 7-15\ncolor red\n",
                     read("cyclin B1.dbox.1.defaulthighlight.txt.txt"));
        // no histone H4.pdb: that entry is still reported
        assertTrue(out.contains("Processing 1002/histone H4/Homo sapiens"), out);
        assertTrue(read("MotifMarker.out").contains(" not match for consensus:R..L....N"));
    }

    @Test
    void consensusLineFormat() {
        // A line with one field serves as both name and regex and leaves scripts unchanged.
        MotifMarker.ConsensusMatcher bare = new MotifMarker.ConsensusMatcher("R..L....N");
        assertEquals("R..L....N", bare.name);
        assertEquals("R..L....N", bare.regex);
        assertEquals("color motifcolor", bare.compileScript("color motifcolor"));

        // After the name and the regex, the fields pair up as replacements: motifcolor becomes red
        // and select becomes restrict.
        MotifMarker.ConsensusMatcher named = new MotifMarker.ConsensusMatcher(
                "dbox\tR..L....N\tmotifcolor\tred\tselect\trestrict");
        assertEquals("dbox", named.name);
        assertEquals("R..L....N", named.regex);
        assertEquals("restrict 1-9 color red", named.compileScript("select 1-9 color motifcolor"));
    }
}
