package com.branolio.common.export;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * CsvWriter writes Comma Separated Values to any {@link Writer} (no text
 * encoding is set).
 * 
 */
public class CsvWriter
{
    static final boolean DEBUG = false;

    private char quoteChar;
    private char separator;

    private PrintWriter out;
    private boolean needSeparator = false;
    private final boolean trimValues;

    /**
     * End of line character/s.
     */
    private static final String LINE_END = "\r\n" ;

    /* Quote styles */
    
    /** Only quotes when the field contains spaces. This is the default style. */
    public static final int QUOTE_AS_NEEDED = 1;
    
    /** Always quote. */
    public static final int QUOTE_ALWAYS = 2;
    
    private int quoteStyle;
    
    public CsvWriter(Writer output)
    {
        // Defaults: quote as needed, comma separator, double-quote character, trimmed values.
        this(output, QUOTE_AS_NEEDED, ',', '"', true);
    }
    
    /**
     * Create a CsvWriter using the specified trait. If a PrintWriter is given,
     * it will be used for writing (ie, "output" will be cast to a PrintWriter).
     * Otherwise output will be wrapped in a PrintWriter (which is never
     * flushed - the caller must close the writer when finished).
     * 
     * @param output
     *            writer to write to
     * @param quoteStyle
     *            always quote fields, or only when required?
     * @param separator
     *            field separator, typically a comma or a tab character.
     * @param quoteChar
     *            use this character for quoting
     */
    public CsvWriter(Writer output, int quoteStyle,
                      char separator, char quoteChar, boolean trimValues)
    {
        if (output instanceof PrintWriter) 
            out = (PrintWriter)output;
        else out = new PrintWriter(output);

        if (out == null)
        {
            throw new IllegalArgumentException("invalid Writer");
        }
        this.quoteStyle = quoteStyle;
        this.separator = separator;
        this.quoteChar = quoteChar;
        this.trimValues = trimValues;
    }

    
    /**
     * 
     * Closes any underlying {@link Writer}
     */
    public void close()
    {
        if (out != null)
        {
            out.close();
            // A closed writer rejects later writes with IllegalArgumentException; calling close
            // again does nothing.
            out = null;
        }
    }

    /**
     * Write an end-of-line (end-of-record) into the output stream.
     */
    public void writeNewLine()
    {
        if (out == null)
            throw new IllegalArgumentException("attempt to use a closed CSVWriter");

        out.write(LINE_END);
        // The next field starts a record, so no separator goes before it.
        needSeparator = false;
    }

    /**
     * Write a value into the output stream. 
     * 
     * The value will be quoted if it contains a space.
     * 
     * A value of null is not written and has the same effect as calling
     * writeNewLine();
     * 
     * @param value
     *            value to quote and write.
     */
    public void writeField(String value)
    {
        if (out == null)
        {
            throw new IllegalArgumentException(
                    "attempt to use a closed CSVWriter");
        }
        
        // Null ends the record instead of writing an empty field.
        if (value == null)
        {
            writeNewLine(); 
            return;
        }

        if (needSeparator)
        {
            // The separator goes before every field except the first of a record.
            out.write(separator);
        }

        if (trimValues)
        {
            // Trimming comes before the quoting tests, so only inner spaces trigger quoting.
            value = value.trim();
        }
        
        // A value with a quote is always quoted and each quote is doubled: say "hi" is written as
        // "say ""hi""".
        final boolean hasQuote = value.indexOf(quoteChar) >= 0;
        if (hasQuote)
        {
            // escape any quote characters
            out.write(quoteChar); 
            for (int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                if (c == quoteChar)
                {
                    out.write(quoteChar);
                    out.write(quoteChar);
                }
                else
                {
                    out.write(c); 
                }
            }
            out.write(quoteChar); 
        }
        else if ( (quoteStyle == QUOTE_ALWAYS)
                || (quoteStyle == QUOTE_AS_NEEDED && (value.indexOf(' ') >= 0))
                || (value.indexOf(separator) >= 0)
                || (value.indexOf('\n') >= 0) || (value.indexOf('\r') >= 0))
        {
            out.write(quoteChar);
            out.write(value);
            out.write(quoteChar);
        }
        else
        {
            out.write(value);
        }
        
        needSeparator = true;
    }

}
