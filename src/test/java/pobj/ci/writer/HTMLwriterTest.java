/*
 * Builds a page with HTMLwriter's chained calls and compares the file text exactly. A second test
 * checks that closing more tags than are open throws. The expected page shows that attributes set
 * before a tag go into that tag and that quotes, `<` and `&` are escaped. It also shows that
 * newlines in printed text get `<br>` and that close ends every open tag.
 */
package pobj.ci.writer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.NoSuchElementException;

import org.junit.Test;

public class HTMLwriterTest {

    @Test
    public void writesPage() throws Exception {
        File f = File.createTempFile("page", ".html");
        f.deleteOnExit();
        // withAttr and withClass apply to the next tag, div. The text and the span then nest
        // inside that div.
        new HTMLwriter(f).body()
                .withAttr("title", "a'b\nc").withClass("k").div()
                .print("1 < 2\n& 3").span()
                .close();
        String page = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        assertEquals("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" "
                + "\"http://www.w3.org/TR/html4/loose.dtd\">\n<html>\n<body>\n"
                + "<div title='a&apos;b\nc' class='k'>\n1 &lt; 2<br>\n&amp; 3<span>"
                + "</span></div></body></html>\n", page);
    }

    @Test(expected = NoSuchElementException.class)
    public void closeTagWithNothingOpenThrows() throws Exception {
        // with no file nothing is written, but the tags are still counted
        new HTMLwriter(null).closeTag().closeTag();
    }
}
