/*
 * Command-line tool that reads a Java source of String constants and writes a PHP file of matching
 * define() calls. main scans each line and turns every "String NAME = value;" into define("NAME",
 * value);, keeping them in source order. It then writes them between "<?php" and "?>" and echoes
 * each one to standard output. If reading fails, the stack trace is printed and nothing is
 * written.
 */
package de.zalnenia.backend.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class StringsConverter {

    public static void main(String[] args) {
        // Both paths are fixed in the code. The program ignores args.
        File dest = new File("/", "NetworkStrings.php");
        System.out.println("PHPString will be saved under " + dest.getAbsolutePath());

        File source = new File("B:\\50_Struktur\\1007_Augletics\\Android\\augletics-app-development-saveWorkout\\app\\src\\main\\java\\de\\zalnenia\\backend\\php", "NetworkStrings.java");

        System.out.println("Source is " + source.getAbsolutePath());

        ArrayList<String> defs = new ArrayList<String>();
        String line;

        String newLine = System.getProperty("line.separator");

        try (BufferedReader br = new BufferedReader(new FileReader(source))) {

            while ((line = br.readLine()) != null) {
                // Splits on single spaces, so the name is at i+1 and the value at i+3. 'String FOO
                // = "bar";' gives 'define("FOO", "bar");'. A value containing spaces is joined back
                // up to the token ending in a semicolon.
                String[] split = line.split(" ");
                for (int i = 0; i < split.length; i++) {
                    // At least three tokens must follow "String", so a line such as "String FOO ="
                    // with no value is skipped.
                    if (split[i].equals("String") && i + 3 < split.length) {
                        int end = i + 3;
                        // end stops at the last token, so a value without a semicolon takes the
                        // rest of the line.
                        while (end < split.length - 1 && !split[end].endsWith(";")) {
                            end++;
                        }
                        StringBuilder toWrite = new StringBuilder();
                        toWrite.append("define(\"");
                        toWrite.append(split[i + 1]);
                        toWrite.append("\", ");
                        toWrite.append(String.join(" ", Arrays.copyOfRange(split, i + 3, end + 1)));
                        // Only the last semicolon is removed, so "a;b"; becomes "a;b".
                        if (toWrite.lastIndexOf(";") >= 0) {
                            toWrite.deleteCharAt(toWrite.lastIndexOf(";"));
                        }
                        toWrite.append(");");
                        toWrite.append(newLine);


                        defs.add(toWrite.toString());
                        // Scanning resumes after the consumed value tokens, so a "String" inside a
                        // value starts no new definition.
                        i = end;
                    }
                }
            }

        } catch (Exception e) {
            // Returning here means the destination file is never created after a read failure.
            e.printStackTrace();
            return;

        }
        try {
            // Any existing file is overwritten, using the platform default charset.
            FileWriter writer = new FileWriter(dest);
            writer.write("<?php");
            writer.write(newLine);
            for (String s : defs) {
                System.out.println(s);
                writer.write(s);
            }
            writer.write("?>");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            System.err.println("Could not write " + dest.getAbsolutePath());
            e.printStackTrace();

        }
    }
}
