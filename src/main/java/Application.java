/*
 * Small I/O helpers. The static runCommand splits a command string on whitespace and starts it
 * with error output discarded. It collects every standard-output line, waits for the process to
 * end and returns the lines. The instance methods write a line to the writer given at
 * construction, print to standard output, and read a token or a whole line from one shared
 * standard-input Scanner. Only println needs a non-null writer.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;

public class Application {
    BufferedWriter bw;
    Scanner sc = new Scanner(System.in);

    public static String[] runCommand(String command) throws IOException {
        ArrayList list = new ArrayList();
        Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        InputStream stdin = p.getInputStream();
        // read the child process' output
        BufferedReader stdOut = new BufferedReader(new InputStreamReader(stdin));

        String line;
        // Output is read to end of stream before waitFor, so the child cannot stall on a full
        // pipe.
        while ((line = stdOut.readLine()) != null) {
            // the line contains result
            list.add(line);
        }

        // wait till the child process has exited
        try {
            p.waitFor();
        } catch (InterruptedException ex) {
            System.err.println("Process was interrupted");
        }

        stdOut.close();

        return (String[]) list.toArray(new String[0]);
    }

    Application(BufferedWriter bw) {
        this.bw = bw;
    }

    public void println(Object o) throws IOException {
        bw.write(String.valueOf(o));
        bw.newLine();
    }
    public void cout(Object o) {
        System.out.println(o);
    }

    public String cin() {
        return sc.next();
    }

    public String cinLine() {
        return sc.nextLine();
    }
}
