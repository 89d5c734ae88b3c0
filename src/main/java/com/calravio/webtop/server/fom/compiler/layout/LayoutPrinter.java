package com.calravio.webtop.server.fom.compiler.layout;

import com.calravio.webtop.server.fom.compiler.tables.Table;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * All purpose table layout printer. Used to print out partial Table
 * structures e.g. during Unit Tests.
 *
 */
public class LayoutPrinter {
    
    /**
     * Print table into standard output.
     * 
     * @param a_table the table to print to standard out.
     */
    public static void print(Table a_table) {
        System.out.println(getOutput(a_table, ' '));
    }
    
    /**
     * Print table into standard output with a prepended string. 
     * 
     * @param a_table the table to print to standard out.
     * @param a_sep a 'separator' string placed as a header. 
     */
    public static void print(Table a_table, char a_sep) {
        System.out.println(getOutput(a_table, a_sep));
    }

    /**
     * Print table into a file. Will not append to file, but overwrite existing file
     * 
     * @param a_table the table to print to standard out.
     * @param a_file print file name. 
     * @param a_sep a 'separator' string placed as a header. 
     */
    public static void print(Table a_table, String a_file, char a_sep) {
        print(a_table, a_file, a_sep, false);
    }

    /**
     * Print table into a file. Will either append to existing file or overwrite existing file.
     * 
     * @param a_table the table to print to standard out.
     * @param a_file print file name. 
     * @param a_sep a 'separator' string placed as a header. 
     * @param a_append iff true, append to existing file.
     */
    public static void print(Table a_table, String a_file, char a_sep, boolean a_append) {
        String result = getOutput(a_table, a_sep);
        // An IOException is only printed, so callers never learn that the file write failed.
        try (FileWriter file = new FileWriter(a_file, a_append)) {
            file.write(result, 0, result.length());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A very small routine to dump out an XML table format.
     * 
     * @param a_table
     *            the table to dump out into a string.
     * @param a_sep a 'separator' string placed as a header. 
     */
    private static String getOutput(Table a_table, char a_sep) {
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        StringBuffer buffer = new StringBuffer();
        char[] separator = null;
        // A blank separator character means no header or footer line is written.
        if (a_sep != ' ') {
            // Both the header and the footer are 80 copies of the separator character.
            separator = new char[80];
            Arrays.fill(separator, a_sep);
        }
        if (separator != null) {
            buffer.append(separator);
            buffer.append('\n');
        }
        buffer.append(outputter.outputString(a_table.toXML()));
        buffer.append('\n');
        if (separator != null) {
            buffer.append(separator);
            buffer.append('\n');
        }
        buffer.append('\n');
        return buffer.toString();
    }

}
