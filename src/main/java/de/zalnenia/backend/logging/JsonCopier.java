/*
 * Copies a JSON file of the form {"name": [ ... ]} token by token into a caller-supplied
 * JsonWriter, re-emitting the first member name and its array. The writer must already have an
 * open object, since name() is the first thing written to it. readFile walks the lenient reader,
 * mirrors each token, tracks nesting depth so nested containers are finished, and throttles
 * itself. The reader is always closed and the performance trace stopped, while the writer is only
 * flushed, never closed.
 */
package de.zalnenia.backend.logging;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.zalnenia.backend.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;

import timber.log.Timber;

public class JsonCopier
{
    private final JsonReader myReader;
    private JsonWriter myWriter;

    private JsonCopier(final String file) throws FileNotFoundException
    {
        final File f = new File(file);
        final FileReader fr = new FileReader(f);
        final BufferedReader br = new BufferedReader(fr, 4096);
        myReader = new JsonReader(br);
        // Lenient mode lets the reader accept input that strict JSON would reject, instead of
        // failing mid-copy.
        myReader.setLenient(true);
    }

    public JsonCopier(final String file, final JsonWriter writer) throws FileNotFoundException
    {
        this(file);
        myWriter = writer;
    }

    public void readFile() throws IOException
    {
        Trace performanceTracer = FirebasePerformance.startTrace("readJsonFile");
        try
        {

        myReader.beginObject();
        final String arrayName = myReader.nextName();
        // Nulls must be serialized, or NULL tokens copied from the file would be dropped from
        // objects along with their names.
        myWriter.setSerializeNulls(true);
        myWriter.name(arrayName);
        myWriter.beginArray();
        myReader.beginArray();
        boolean startedMyArray = false;
        int depth = 0;
        int arrayDepth = 0;
        int counter = 0;
        // At depth 0 the loop stops when the top-level array has no further element. Inside a
        // nested value it keeps going after hasNext() turns false, so the closing tokens are
        // consumed and mirrored.
        while (myReader.hasNext() || depth > 0)
        {
            final JsonToken tempToken = myReader.peek();

            switch (tempToken)
            {
                case BEGIN_ARRAY:
                    myReader.beginArray();
                    myWriter.beginArray();
                    depth++;
                    arrayDepth++;
                    startedMyArray = true;
                    break;
                case END_ARRAY:
                    boolean startedWrongArray = false;
                    if (startedMyArray)
                    {
                        arrayDepth--;
                        // arrayDepth counts the nested arrays opened in the loop, and
                        // startedMyArray stays true until the last of them is closed.
                        startedMyArray = arrayDepth > 0;
                    }
                    else
                    {
                        Timber.wtf("End Array without start array");
                        Timber.wtf("Lets try to start this wrong array");
                        myWriter.beginArray();
                        startedWrongArray = true;
                    }
                    myReader.endArray();
                    depth--;
                    if (!startedWrongArray)
                        myWriter.endArray();
                    break;
                case BEGIN_OBJECT:
                    myReader.beginObject();
                    myWriter.beginObject();
                    depth++;
                    break;
                case END_OBJECT:
                    myReader.endObject();
                    myWriter.endObject();
                    depth--;
                    break;
                case NAME:
                    final String name = myReader.nextName();
                    myWriter.name(name);
                    break;
                case STRING:
                    final String string = myReader.nextString();
                    myWriter.value(string);
                    break;
                case NUMBER:
                    // Numbers are read as text and narrowed to the smallest exact type. "12" and
                    // "1.0" become int 12 and 1, "3000000000" overflows int and becomes a long,
                    // and "1.5" fails both exact conversions and is written as a double.
                    final String number = myReader.nextString();
                    final BigDecimal bigD = new BigDecimal(number);
                    try
                    {
                        myWriter.value(bigD.intValueExact());
                    }
                    catch (ArithmeticException e)
                    {
                        try
                        {
                            myWriter.value(bigD.longValueExact());
                        }
                        catch (ArithmeticException e0)
                        {
                            myWriter.value(bigD.doubleValue());
                        }
                    }
                    break;
                case BOOLEAN:
                    myWriter.value(myReader.nextBoolean());
                    break;
                case NULL:
                    myReader.nextNull();
                    myWriter.nullValue();
                    break;
                case END_DOCUMENT:
                    myReader.skipValue();
                    break;
            }
            counter++;
            // Every 2000 tokens the copy sleeps 200 ms; an interrupt only ends that pause, not the
            // copy.
            if ((counter % 2000) == 0)
            {
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException ignored)
                {
                }
            }
        }
        if (startedMyArray)
        {
            Timber.wtf("Couldnt read the last ]?");
            myWriter.endArray();
        }
        // Closes the outer array opened before the loop; the reader's own closing bracket for that
        // array is never consumed.
        myWriter.endArray();

        myWriter.flush();
        }
        finally
        {
            Tools.closeQuietly(myReader);
            performanceTracer.stop();
        }
    }

}
