/*
 * Parses FASTA text into entries, each holding a parsed header and a sequence string. The file
 * constructor scans lines in order: a '>' line opens a new entry, an all-letter line extends the
 * current sequence, and any other line is appended to the current header text, which is then
 * reparsed. addNewEntry and flushEntry keep one pending entry that joins the list only when the
 * next header arrives or the file ends. append merges another reader's entries, and saveSimple
 * writes them out under their simple names.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

public class FastaReader {
    public static class FastaHeader {
       /*
gi|gi-number|gb|accession|locus>
gi|2765613|emb|Z78533.1|CIZ78533
ref|refseq|product
gi|21657857|ref|XP_235459.1|RIKEN cDNA 2010107E04 [Mus musculus]
local-id string
gnl|database_name|identifier
gnl|BL_ORD_ID|12
gnl|PID|15
gnl|SPTREMBL|23
bbs integer
pdb pdb|entry|chain
pdb|1ABC
pir pir|pir-accession:entry
pir|A32247
prf prf||accession
prf||A-37518
sp sp|accession|entry
sp|P21560|NCP_AVDJA
lcl local-id string
giim giim|gi-number
   */
    public int gi;
    public String description;
    public String shortdescription;
    public String origin;
    public String headerString;
    /**
     * Stays empty until setSimpleName is called, so toFastaSimple gives a bare ">" line before
     * that.
     */
    public String simpleName="";

    public void setSimpleName(String name){
      simpleName = name;
    }

    public String getSimpleName(){
      return simpleName;
    }

    /**
     * Example: gi 123, short description "kinase A", origin "Homo sapiens" give "123/kinase A/Homo
     * sapiens"; defaults give "0/<text>/unknown sp".
     */
    public String toString(){

      return Integer.toString(gi)+"/"+
             shortdescription+"/"+
             origin;
    }



    /**
     * Worked case: "gi|123|ref|X1|kinase A [Homo sapiens]" gives gi 123, description "kinase A
     * [Homo sapiens]", origin "Homo sapiens" and short description "kinase A".
     */
    FastaHeader(String header){
      headerString = header;
      String[] result = RegexTool.split("[|]", header);
      description ="untitled";
      gi = 0;
      origin = "unknown sp";
      // With fewer than five fields, the first field alone becomes the description: "lcl|x" gives
      // "lcl".
      if(result.length>=5){
        try{
          // A non-numeric field leaves gi at 0.
          gi = Integer.parseInt(result[1]);
        } catch(NumberFormatException ex){

        }

        description = result[4].trim();
        shortdescription = description;
        // Only letters, digits and spaces may sit inside the brackets, so "[E. coli]" does not
        // match and origin stays "unknown sp".
        RegexTool.StringBound[] origins = RegexTool.findAllMatches(
                                            "\\[[A-Za-z0-9 ]+\\]",
                                            description);
        if(origins.length>=1){
          origin = origins[0].getMatchString();
          origin = origin.substring(1,origin.length()-1).trim();
          shortdescription = description.substring(0,origins[0].start).trim();
        }
      } else {
          description = result[0];
          shortdescription = description;
      }
    }

  }

  public static class FastaEntry {
    public String seq="";
    public FastaHeader header;
    FastaEntry(String header){
      this.header = new FastaHeader(header);
    }
    public String toString(){
      return header.toString()+"\n"+seq;
    }
    public String toFastaOrig(){
      return ">"+header.headerString+"\n"+seq;
    }
    public String toFastaNew(){
      return ">"+header.toString()+"\n"+seq;
    }
    public String toFastaSimple(){
      return ">"+header.getSimpleName()+"\n"+seq;
    }
  }

  public ArrayList<FastaEntry> entries = new ArrayList<FastaEntry>();

  public void append(FastaReader fr){
    entries.addAll(fr.entries);
  }

  String seq  = "";
  FastaEntry curEntry = null;

  /**
   * Adds the pending entry, if there is one; the constructor calls this once per new header and
   * once at end of file.
   */
  public void flushEntry(){
    if(curEntry!=null){
      entries.add(curEntry);
    }
  }

  public void addNewEntry(String header){
    flushEntry();
    curEntry = new FastaEntry(header);
  }

  /**
   * Entries are concatenated with no separator between them.
   */
  public String toString(){
     String res = "";
     for(FastaEntry entry:entries){
       res+=entry.toString();
     }
    return res;
  }

  public FastaReader(){

  }

  /**
   * Overwrites the target file.
   */
  public void saveSimple(String target) throws IOException {
      BufferedWriter bw = new BufferedWriter(new FileWriter(target));
      for(FastaEntry entry:entries){
        bw.write(entry.toFastaSimple());
        bw.newLine();
      }
      bw.close();
  }

  public FastaReader(String filename) throws IOException, FileNotFoundException{
    Scanner s = new Scanner(new File(filename));
    boolean isfirstLine = true;
    String line;

    while(s.hasNextLine()){
       line = s.nextLine();
       // Skips lines shorter than two characters unless they are a single letter: "" and "*" are
       // skipped, "A" is kept. This also keeps the substring below from failing on an empty line.
       if(line.length()<2 && !RegexTool.matches("[A-Za-z]", line))continue;
       if(line.substring(0,1).equals(">")){
           addNewEntry(line.substring(1));
       } else {
          // A first line without '>' is treated as a header, and it is then reparsed like any
          // other header.
          if(isfirstLine){
            // in case there's no > format file
            addNewEntry(line);
          } else {
            if(curEntry!=null){
              // The whole line must be letters, so a line with spaces, digits or '*' is treated as
              // extra header text.
              if(RegexTool.matches("[A-Za-z]+", line)){
                 curEntry.seq += RegexTool.replaceAll(" ", "", line);
              } else {
                System.out.println("ExtraHeader:"+line);
                // The extra text is joined with no separator, and the header is rebuilt from the
                // combined string.
                curEntry.header = new FastaHeader(curEntry.header.headerString+line);
              }
            }
          }
       }

       isfirstLine = false;
    }

    // Stores the last entry, which no following header would flush.
    flushEntry();
    s.close();
  }

}
