/*
 * Interactive batch that asks for a directory and a filename regex, then reads every matching file
 * as FASTA. Each entry gets a simple name from its file name, and one tab-separated row per entry
 * goes to out.xls. All entries are then written under their simple names to out.fasta in that
 * directory.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class FastaManager {

    public static void main(String args[]){

        // The writer is null, so only cout and cinLine may be called on this object.
        Application app = new Application(null);
        app.cout("which dir?");
        String dirpath = app.cinLine();
        app.cout("What Regex:");
        String pattern = app.cinLine();

        FastaReader all = new FastaReader();

        try{


        File dir = new File(dirpath);
        BufferedWriter listWriter = new BufferedWriter(
                                        new FileWriter(dirpath+File.separator+"out.fasta"));
        listWriter.close();
        listWriter = new BufferedWriter(
                            new FileWriter(dirpath+File.separator+"out.xls"));
        String[] filenames = FileTool.listFilesRegex(pattern, dir);

        for(String f:filenames){
          // The base name is the text before the first dot: "seq.v2.fa" gives "seq".
          String name = RegexTool.split("[.]", f)[0];
          app.cout(name);
          FastaReader reader =  new FastaReader(dirpath+File.separator+f);
          System.out.println(dirpath+File.separator+f+":"+reader.entries.size());
          if(reader.entries.size()==1){
            reader.entries.get(0).header.setSimpleName(name);
            // Row layout: the name, then each |-separated header field as its own column, then gi,
            // short description and origin as three more columns.
            listWriter.write(name+"\t"+
                             RegexTool.replaceAll("[|]","\t",
                             reader.entries.get(0).header.headerString)+"\t"+
                             RegexTool.replaceAll("[/]","\t",
                             reader.entries.get(0).header.toString())
                             );
            listWriter.newLine();

          } else {
            int i=0;
            for(FastaReader.FastaEntry e: reader.entries){
              // Pre-increment numbers entries from 1 (seq_1, seq_2, ...), and the same i labels
              // the table row.
              e.header.setSimpleName(name+"_"+(++i));
              listWriter.write(name+"_"+i+"\t"+
                               RegexTool.replaceAll("[|]", "\t",
                               e.header.headerString)+"\t"+
                               RegexTool.replaceAll("[/]","\t",
                               e.header.toString())
                               );
              listWriter.newLine();

            }

          }

          // These are the same entry objects named above, so out.fasta is written with these
          // simple names.
          all.append(reader);
        }

        all.saveSimple(dirpath+File.separator+"out.fasta");

        listWriter.close();


        } catch(Exception e){
           e.printStackTrace();
        }




    }

}
