/*
 * Interactive motif report. It reads a FASTA protein file, a consensus file with one matcher per
 * line, a script template and, optionally, a directory of PDB files. For every entry and every
 * consensus regex it finds all matches and writes one script file per match by filling
 * placeholders in the template. It also logs everything to MotifMarker.out and builds
 * MotifMarker.out.html with match tables, the sequence with matches highlighted and anchored, and
 * a form whose JavaScript collects checked matches as FASTA text. When a PDB file named after the
 * entry's short description holds a TARGET line, script positions are shifted into the structure's
 * numbering.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Stack;

public class MotifMarker {

    /**
     * A regex-to-replacement pair applied to a whole script line. Matcher replaceAll rules apply,
     * so the replacement may use group references such as $1.
     */
    static class Replacement{
        String regex;
        String replacer;
        Replacement(String l, String r){
            regex = l;
            replacer = r;
        }

        String replace(String script){
            return RegexTool.replaceAll(regex,replacer,script);
        }

    }

    static class ConsensusMatcher {


        String name ="";
        String regex ="";
        ArrayList<Replacement> scriptReplace = new ArrayList<Replacement>();

        /**
         * Replacements run in file order, each one on the output of the previous one.
         */
        String compileScript(String script){
            for(Replacement r:scriptReplace){
                script = r.replace(script);
            }
            return script;
        }

        /**
         * Line format is name, regex, then alternating left/right replacement pairs, all
         * tab-separated. Example: "dbox<TAB>R..L<TAB>red<TAB>blue" gives name dbox, regex R..L and
         * one replacement red to blue. A trailing left column without a right one is ignored. A
         * single-column line serves as both name and regex, and a blank line gives an empty regex,
         * which matches at every position.
         */
        ConsensusMatcher(String eleLine){
            String[] elements = RegexTool.split("\\t",eleLine);
            if(elements.length<2){
                regex=elements[0];
                name = regex;
            } else {
                name = elements[0];
                regex = elements[1];
                String regexL = "";
                String regexR = "";
                for(int i=2;i<elements.length;i++){
                    if(i%2 ==0){
                        regexL = elements[i];
                    } else {
                        regexR = elements[i];
                        scriptReplace.add(new Replacement(regexL,regexR));
                    }
                }
            }
        }

    }

    /**
     * Both the link target and the link text are the file name, resolved relative to the report's
     * folder.
     */
    public static String urlString(String filename){
      return "<a href='"+filename+"'>"+filename+"</a>";
    }

    public static void main(String[] args) {

        Scanner sc = new Scanner(System.in);

        String proteinSeq;
        String consensus;
        String RasmolScriptTemp;
        String pdbPath;



        System.out.print("protein sequence>");
        // next() reads one whitespace-delimited token, so paths containing spaces cannot be
        // entered; "_" selects a default.
        proteinSeq = sc.next();

        System.out.print("consensus>");
        consensus = sc.next();

        System.out.print("script temp>");
        RasmolScriptTemp =sc.next();

        System.out.print("pdb protein structure( '_' to ignore)>");
        pdbPath = sc.next();

        // The defaults are plain file names, resolved against the working directory.
        if(proteinSeq.equals("_")){
            proteinSeq = "seq.txt";
        }

        if(consensus.equals("_")){
            consensus = "dbox.txt";
        }

        if(RasmolScriptTemp.equals("_")){
            RasmolScriptTemp = "defaulthighlight.txt";
        }


        ArrayList<ConsensusMatcher> matchers = new ArrayList<ConsensusMatcher>();
        HashMap<String,String> parmsToReplace = new HashMap<String,String>();
        ArrayList<String> rasmolTemp = new ArrayList<String>();
        String dash = "";
        String stars = "";



        try{

            // Any missing input file throws and jumps to the outer catch, so no report body is
            // written.
            FastaReader seqReader = new FastaReader(proteinSeq);
            String line;
            Scanner consensesScaner = new Scanner(new File(consensus));
            Scanner rasmolTempScaner = new Scanner(new File(RasmolScriptTemp));
            BufferedWriter out_rasmolOut = new BufferedWriter(
                                                new FileWriter("MotifMarker.out"));
            BufferedWriter out_html = new BufferedWriter(
                                          new FileWriter("MotifMarker.out.html"));

            // out.println writes to the MotifMarker.out log, not to the console.
            Application out = new Application(out_rasmolOut);

            // The template is loaded once into memory because it is reused for every match of
            // every entry.
            while(rasmolTempScaner.hasNextLine()){
                rasmolTemp.add(rasmolTempScaner.nextLine());
            }

            while(consensesScaner.hasNextLine()){
                line = consensesScaner.nextLine();
                ConsensusMatcher matcher = new ConsensusMatcher(line);
                matchers.add(matcher);
            }

            consensesScaner.close();
            rasmolTempScaner.close();

            out_html.write("<html><head><title> MotifMarker - Results </title></head><body>");

            // append adds text plus a newline to the textarea named fasta in the form outputfasta.
            out_html.write("<script> function append(str){document.forms['outputfasta'].fasta.value+=str+'\\n';}</script>");

            out_html.write("<script>");
            // getSequences walks forms 0 to formnum-1. This relies on the per-match forms being
            // the first forms on the page, in order, with the output form after them. Each checked
            // form contributes ">" plus its entry name, then its matched sequence.
            out_html.write("function getSequences(){");
            out_html.write("clear();");
            out_html.write("n=document.forms['outputfasta'].formnum.value;");
            out_html.write("for(i=0;i<n;i++){");
            out_html.write("if(document.forms[i].include.checked){");
            out_html.write("append(\">\"+document.forms[i].entryname.value);");
            out_html.write("append(document.forms[i].seq.value);");
            out_html.write("}");
            out_html.write("}");
            out_html.write("}");
            out_html.write("</script>");



            // clear is only called on a button click, after the whole page has loaded, so it may
            // be defined after getSequences.
            out_html.write("<script> function clear(str){document.forms['outputfasta'].fasta.value='';}</script>");

            out_html.write("<h1> MotifMarker</h1>");
            out_html.write("<h2> Generated HTML report</h2>");

            out_html.write("<table border=1>");
            out_html.write("<tr>");
            out_html.write("<td><b>");
            out_html.write("protein sequence");
            out_html.write("</b></td>");
            out_html.write("<td>");
            out_html.write(urlString(proteinSeq));
            out_html.write("</td>");
            out_html.write("</tr>");

            out_html.write("<tr>");
            out_html.write("<td><b>");
            out_html.write("consensus");
            out_html.write("</b></td>");
            out_html.write("<td>");
            out_html.write(urlString(consensus));
            out_html.write("</td>");
            out_html.write("</tr>");

            out_html.write("<tr>");
            out_html.write("<td><b>");
            out_html.write("script template");
            out_html.write("</b></td>");
            out_html.write("<td>");
            out_html.write(urlString(RasmolScriptTemp));
            out_html.write("</td>");
            out_html.write("</tr>");

            out_html.write("<tr>");
            out_html.write("<td><b>");
            out_html.write("pdb protein structure");
            out_html.write("</b></td>");
            out_html.write("<td>");
            if(pdbPath.equals("_")){
                out_html.write("<Font color='gray'><I>(ignored)</I></Font>");
            } else {
                out_html.write(urlString(pdbPath));
            }
            out_html.write("</td>");
            out_html.write("</tr>");

            out_html.write("<tr>");
            out_html.write("<td><b>");
            out_html.write("Time");
            out_html.write("</b></td>");
            out_html.write("<td>");
            // Creation time, in the JVM's default time zone and Date.toString format.
            out_html.write(new Date().toString());
            out_html.write("</td>");
            out_html.write("</tr>");

            out_html.write("</table>");

            out_html.write("<hr>");
            String seq;
            int cper1=0; int cper2=0; int offset=0;
            String targetseq=null;
            int formnum = 0;
            // Counts matchers across all entries and is never reset, so anchor names of the form
            // consensusNum_index stay unique over the whole page.
            int consensusNum = 0;
            out_html.write("<p><a name='toptop'></a></p>");
            // The anchor name is the header summary (gi/short/origin), so two entries with
            // identical summaries share one anchor.
            for(FastaReader.FastaEntry entry: seqReader.entries){
                out_html.write("<p><a href='#"+entry.header+"'>"+entry.header+"</a></p>");
            }


            for(FastaReader.FastaEntry entry: seqReader.entries){
                System.out.println();
                System.out.println();
                System.out.println();
                System.out.println("Processing "+entry.header);

                seq = entry.seq;
                // Reset per entry so that a previous entry's PDB target and offset do not carry
                // over.
                targetseq = null;
                cper1 =0; cper2=0; offset=0;


                if(!pdbPath.equals("_")){
                    Scanner pdb_scr;
                    try{
                        // Looks for pdbPath/<short description>.pdb. A missing file only prints
                        // the exception, and the entry is then reported in sequence positions.
                        pdb_scr = new Scanner(
                                new File(pdbPath+File.separator
                                        +entry.header.shortdescription+".pdb"));
                        while(pdb_scr.hasNextLine()){
                            line = pdb_scr.nextLine();
                            // The pattern is "TARGET", spaces, one digit, spaces, an uppercase
                            // word, a single space, and another uppercase word. After splitting,
                            // field 1 is the residue number, and fields 2 and 3 joined form the
                            // regex searched in the sequence. Every matching line is processed, so
                            // the last one wins.
                            RegexTool.StringBound[] bounds = RegexTool.findAllMatches(
                                           "TARGET[ ]+[0-9][ ]+[A-Z]+[ ][A-Z]+",
                                           line);
                            if(bounds.length>=1){
                                String[] targets = RegexTool.split("[ ]+",
                                                               bounds[0].getMatchString());
                                if(targets.length>=4){
                                    targetseq = RegexTool.join("",new String[]{targets[2],targets[3]});
                                    try{
                                        int num = Integer.parseInt(targets[1]);
                                        RegexTool.StringBound[]
                                                results = RegexTool.findAllMatches(
                                                        targetseq,
                                                        entry.seq);

                                        // shift between sequence positions and pdb residue numbering
                                        if(results.length>=1){
                                                // Example: "TARGET 5 ABC DEF" searches for "ABCDEF".
                                                // If it is found at index 12, offset = 12 - 5 = 7,
                                                // so a match at 20 is written as 13. If it is not
                                                // found, offset stays 0 while targetseq stays set.
                                                offset = results[0].start - num;
                                        }
                                    } catch(Exception e){
                                        targetseq=null;
                                    }


                                }
                            }
                        }
                        pdb_scr.close();
                    } catch(FileNotFoundException e){
                        System.out.println(e);
                    }
                }

                // Entry toString gives the header summary, a newline, then the sequence.
                out.println("***************\n"+entry+"\n**************");
                out_html.write("<hr>");
                out_html.write("<p><a href='#toptop'>Go top</a></p>");
                out_html.write("<p><a name='"+entry.header+"'>"+entry+"</a><p>");
                out_html.write("<table border='1' width='80%'>");
                for(ConsensusMatcher matcher: matchers){
                    consensusNum++;
                    String mat = matcher.regex;
                    String testName = matcher.name;
                    out_html.write("<tr>");
                    out_html.write("<td> Consensus:"+testName+"<p>"+mat+"</p></td>");
                    // An invalid consensus regex throws PatternSyntaxException, which reaches the
                    // outer catch and ends the whole report.
                    RegexTool.StringBound[] results = RegexTool.findAllMatches(mat, seq);
                    System.out.println("----------------------------------------------");

                    // Tags are inserted into a copy, so seq and the match positions in results
                    // stay untouched.
                    StringBuffer markedSequence = new StringBuffer(seq);

                    if(results.length<1){
                        System.out.println("No match for consensus:"+mat);
                        out.println(" not match for consensus:"+mat);
                        out_html.write("<td> no match</td>");
                    } else {
                        out_html.write("<td>");
                        out_html.write("<table border='0'><tr><td width='50%'>");
                        out_html.write("<table border='1'>");

                        System.out.println(" "+results.length
                                +"Matches found for consensus"+mat);

                        ArrayList<String> rasmol = new ArrayList<String>();
                        // Matches arrive in ascending order and are popped in reverse, so tags go
                        // in from the end backward and earlier offsets stay valid. Example in
                        // "ABCDEFGHIJK" with matches [2,5) and [8,10): tags go in at 10 and 8
                        // first, then at 5 and 2.
                        Stack<RegexTool.StringBound> antiStack = new Stack<RegexTool.StringBound>();

                        int num=0;
                        for(RegexTool.StringBound res:results){
                            num++;
                            // The name joins the short description, matcher name, 1-based match
                            // number and the template path as typed. The file is written relative
                            // to the working directory.
                            String scriptFileName = entry.header.shortdescription+"."+matcher.name+"."+num+"."+RasmolScriptTemp+".txt";
                            String tabName=entry.header.shortdescription+"."+matcher.name+"."+num;
                            BufferedWriter script_out = new BufferedWriter(new FileWriter(scriptFileName));
                            out.println("   "+res);
                            out.println("   ++Rasmol script:");
                            antiStack.push(res);
                            out_html.write("<tr>");
                            out_html.write("<td>"+res.start+"</td>");
                            out_html.write("<td>"+res.end+"</td>");
                            // One form per match, numbered by formnum across the whole page; the
                            // hidden seq field holds the matched substring.
                            out_html.write("<td>"+
                                    "<form id='fasta_add_"+formnum+"'>"
                                    +"<input type='checkbox' name='include'>"
                                    +"<input type='text' name='entryname'"+
                                        " value='"+tabName+"'>"
                                    +"<input type='hidden' name='seq' value='"
                                    +res.getMatchString()+"'>"
                                        +"</form></td>");
                            // The anchor index is the 0-based match order, stack size minus one
                            // after the push. The pop loop computes the same value as the size
                            // remaining after the pop: the third match gets _2 both times.
                            out_html.write("<td><a href='#"+consensusNum+
                                    "_"+(antiStack.size()-1)+"'>"
                                    +res.getMatchString()+"</a></td>");
                            out_html.write("<td>");
                            formnum++;
                            // For each template line, start0/end0 are filled in structure
                            // numbering when a target was found, and start1/end1 always in
                            // sequence numbering. Ends are inclusive. With start 20, end 25 and
                            // offset 7: start0 = 13, end0 = 17, start1 = 20, end1 = 24.
                            for(String s: rasmolTemp){
                                String script, final_script;
                                if(targetseq==null){
                                    script = RegexTool.replaceAll(
                                            "start0",
                                            Integer.toString(res.start),
                                            s);
                                    final_script = RegexTool.replaceAll(
                                            "end0",
                                            Integer.toString(res.end-1),
                                            script);
                                } else {
                                    script = RegexTool.replaceAll(
                                            "start0",
                                            Integer.toString(res.start-offset),
                                            s);
                                    final_script = RegexTool.replaceAll(
                                            "end0",
                                            Integer.toString(res.end-1-offset),
                                            script);
                                }

                                script = RegexTool.replaceAll(
                                        "start1",
                                        Integer.toString(res.start),
                                        final_script);
                                final_script = RegexTool.replaceAll(
                                        "end1",
                                        Integer.toString(res.end-1),
                                        script);
                                // The matcher's own replacements run last, so they can rewrite the
                                // already filled-in numbers and text.
                                String finalfinal_script = matcher.compileScript(final_script);

                                out.println("    "+finalfinal_script);
                                // Collected so that all script lines for this consensus are
                                // repeated together in the log after the per-match listing.
                                rasmol.add("    "+finalfinal_script);
                                script_out.write(finalfinal_script);
                                script_out.newLine();
                            }
                            out_html.write("<a href='"+scriptFileName+"'>"+scriptFileName+"</a>");
                            out.println("   ++Rasmol script:");
                            script_out.close();
                            out_html.write("</td>");
                            out_html.write("</tr>");
                        }
                        out_html.write("</table>");

                        out.println("  ++Rasmol script for consensus:");

                        for(String s:rasmol){
                            out.println(s);
                        }

                        out.println("  ++Rasmol script:");
                        out_html.write("</td>");
                        out_html.write("<td width='50%'>");

                        while(!antiStack.empty()){
                            RegexTool.StringBound res = antiStack.pop();
                            String begin = "<B><FONT COLOR='#0000ff'><A NAME='"+consensusNum+"_"+antiStack.size()+"'>";
                            String end   = "</A></FONT></B>";

                            // End tag first, then start tag, so inserting the start tag does not
                            // shift the end position.
                            markedSequence.insert(res.end,end);
                            markedSequence.insert(res.start, begin);
                        }
                        out_html.write(markedSequence.toString());
                        out_html.write("</td>");
                        out_html.write("</tr></table>");
                    }

                    out_html.write("</td></tr>");
                }
                out_html.write("</table>");
            }
            out_html.write("<hr>");
            // formnum tells getSequences how many match forms come before this form, which must
            // remain the last form on the page.
            out_html.write("<form id='outputfasta'><input type='hidden' name='formnum' value='"+formnum+"'><Input type='button' value='Get Selected Matched Sequences' name='button2' onclick='getSequences();'><Input type='reset' value='Clear' name='button'><P><textarea name='fasta' cols='80' rows='20'></textarea></form>");
            out_html.write("<hr>");

            out_html.write("<p> Created by MotifMarker, Example Author 2005");
            out_html.write("</body></html>");

            out_rasmolOut.close();
            out_html.close();

        }
        catch(Exception e){
            // Any exception stops report generation, prints the trace, and then falls through to
            // the final prompt.
            e.printStackTrace();
        }

        System.out.println("Done! Thanks for using");
        System.out.print("Done! Display report(only for windows)? [Y/N]");
        String res = sc.next();
        // Either case of y confirms. The command's returned output lines are ignored.
        if(res.toUpperCase().equals("Y")){

          try{
            Application.runCommand("starthtml.win.bat");
          } catch(IOException e){
            System.err.println(e);
          }
        }


    }

}
