import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Execute {
   /**
    * Behaves like Application.runCommand: whitespace-split arguments, no shell, stderr discarded,
    * and one array element per output line.
    */
   public static String [] runCommand(String command)
                                      throws IOException{
    // Try to run the command
    // which is passed in as an argument

    ArrayList list = new ArrayList();
    // Try to execute the command
    Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.DISCARD).start();

      // Get the input stream and read from it
      InputStream stdin = p.getInputStream();
      // read the child process' output
      BufferedReader stdOut = new BufferedReader(
                           new InputStreamReader(stdin));

      String line;
      while((line = stdOut.readLine()) != null) {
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


  public static void main(String []args)throws IOException{
    try{
      // Needs at least one argument. Only args[0] is run, so a command with several words must be
      // quoted as a single argument.
      String[] output = runCommand(args[0]);
      for(int i = 0; i < output.length; i++){
        System.out.println(output[i]);
      }
    } catch(IOException e){
      System.err.println(e);
    }
  }
}
