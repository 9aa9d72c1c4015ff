/*
 * Thin wrappers over java.util.regex. They cover whole-string matching, finding all matches as
 * StringBound records (start, exclusive end, searched text), replace-all, split and join. distill
 * uses split and join to remove delimiter matches. main is an interactive loop for testing a regex
 * against an input token.
 */
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexTool {

    public static class StringBound{
        public final int start;
        public final int end;
        public final String input;
        public StringBound(int start, int end, String input){
            this.start = start;
            this.end = end;
            this.input = input;

        }

        public StringBound(int start, int end){
            this(start, end, null);
        }

        /**
         * Range check that lets getMatchString return "" instead of throwing; the two-argument
         * constructor leaves input null, so such bounds always yield "".
         */
        public final boolean isValid(){
            return (end>=start && start>=0 && input != null && input.length()>=end);
        }

        public final String getMatchString(){
            if(!isValid()) return "";
            return input.substring(start,end);
        }
        
        /**
         * Example: "3/7/DEFG".
         */
        public String toString(){
          return  Integer.toString(start)+"/"+
                  Integer.toString(end)+"/"+
                  getMatchString();
        }
    }

    /**
     * The pattern must match the whole input: "[A-Za-z]" accepts "A" but not "AB".
     */
    static boolean matches(String pattern, String input){
        return Pattern.matches(pattern,input);
    }

    /**
     * The pattern is compiled on each call, and successive non-overlapping matches are returned in
     * order. A zero-length match has start equal to end. An invalid pattern throws
     * PatternSyntaxException.
     */
    public static StringBound[] findAllMatches(String pattern, String input){
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(input);
        ArrayList<StringBound> matches = new ArrayList<StringBound>();

        while(matcher.find()){
            int start = matcher.start();
            int end = matcher.end();

            if(end>=start && start >= 0){
                 matches.add(new StringBound(start,end,input));
             }
        }

        return matches.toArray(new StringBound[0]);
    }

    /**
     * Replacement follows Matcher rules, so '$' and '\' in it are special.
     */
    public static String replaceAll(String regex, String replacement,
                                    String input ){
        return Pattern.compile(regex).matcher(input).replaceAll(replacement);
    }

    /**
     * Example: join("-", {"a","b","c"}) gives "a-b-c"; an empty array gives "".
     */
    public static String join(String deliminator, String [] elements){
        StringBuffer buffer = new StringBuffer("");
        boolean isfirst =true;
        for(String element:elements){
           if(isfirst){
             buffer.append(element);
           } else { 
             buffer.append(deliminator+element);
           }
           isfirst = false;
        }
        return buffer.toString();
    }
    
	/**
	 * Removes every match of the delimiter: distill("-", "a-b-c") gives "abc".
	 */
	public static String distill(String deliminator,String input ){
	    return join("", split(deliminator,input));
	}
    
    /**
     * Trailing empty strings are dropped: splitting "a|b||" on "[|]" gives {"a","b"}.
     */
    public static String[] split(String deliminator,String input ){
        return Pattern.compile(deliminator).split(input);
    }
    
    /**
     * Typing "q" at either prompt exits, and "_" as the regex substitutes a sample pattern. Input
     * is read token by token, so it cannot contain spaces.
     */
    public static void main(String[] args){
        String re = "";
        String seq = "";
        Scanner s = new Scanner(System.in);
        while(true){
            System.out.print("regex:");
            re = s.next();
            if(re.equals("q")) break;
            if(re.equals("_")){
                re = "R[A-Z]{1,20}L[A-Z]{1,20}N";
            }
            System.out.print("INPUT:");
            seq = s.next();
            if(seq.equals("q")) break;
            StringBound[] se;
            try{
                se = findAllMatches(re,seq);
            } catch(PatternSyntaxException ex){
                System.out.println(ex.getMessage());
                continue;
            }
            System.out.println("found:"+se.length);
            for(StringBound ele:se){
                System.out.println(ele);
            }
        }
        System.out.println("Bye!");
    }

}
