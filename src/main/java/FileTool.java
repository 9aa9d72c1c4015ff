/*
 * Returns the names in a directory whose whole name matches the regex, in File.list order.
 */
import java.io.File;
import java.util.ArrayList;

public class FileTool {

  public static String[] listFilesRegex(String regex, File file){
    String[] allfiles = file.list();
    ArrayList files = new ArrayList();

    for(String f:allfiles){
      if(RegexTool.matches(regex, f))
        files.add(f);
    }

    return (String[])files.toArray(new String[0]);
  }

}
