/*
 * Builds an HTML document as a stream of text through chained calls that each return the same
 * writer. Opened elements are pushed on a stack so that closeTag and close emit matching end tags
 * in reverse order, while tag and clopenTag write elements that are never pushed. Attributes come
 * either as name-value pairs passed to a tag call or as pending pairs queued by withAttr, which
 * the next emitted tag consumes. Text goes through escape unless an Unescaped method is used; with
 * a null file every write is skipped but the tag stack still changes.
 */
package pobj.ci.writer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/* Écriture de pages HTML. 
 *  
 * Exemple d'utilisation :
 * 
 * HTMLwriter w = new HTMLwriter(new File(...));
 * w.header().title("ma page")
 *  .css(...)
 *  .script(...)
 *  .body()
 *	  .h2().withId("f1").print("Une base de données").closeTag()
 *	  .p().withId("f2").withClass("a")
 *	  .print("bonjour. ")
 *	    .href(url).print("la doc").closeTag()
 *	  .close(); // ferme tous les tags ouverts et le fichier
 * 
 * Avec file=null, rien n'est écrit.
 */
public class HTMLwriter {

    /**
     * Null when no file was given; every output method tests it before writing.
     */
    private PrintWriter w;
    /**
     * Names of open elements, most recent at the head, so a pop always yields the innermost one.
     */
    private Deque<String> tags = new ArrayDeque<String>();
    /**
     * Pending attributes as alternating name and value entries, filled by withAttr and emptied by
     * the next internalTag.
     */
    private List<String> attrs = new ArrayList<String>();
    private static final String docType = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";

    public HTMLwriter(File file) throws FileNotFoundException {
        w = file == null ? null : new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
        // Written unescaped because escape would turn its quotes into &quot;. The html element is
        // pushed here first, so close ends it last.
        printlnUnescaped(docType);
        openTag("html").ln();
    }

    /**
     * Pops every open element, innermost first, then closes the stream, which also flushes it.
     */
    public void close() {
        while (!tags.isEmpty()) closeTag();
        ln();
        if (w != null) w.close();
    }

    public HTMLwriter printUnescaped(String s) {
        if (w != null) w.print(s);
        return this;
    }

    public HTMLwriter printlnUnescaped(String s) {
        if (w != null) w.println(s);
        return this;
    }

    public HTMLwriter print(String s) {
        if (w != null) w.print(escape(s, true));
        return this;
    }

    public HTMLwriter println(String s) {
        if (w != null) w.println(escape(s, true));
        return this;
    }

    public HTMLwriter ln() {
        if (w != null) w.println("");
        return this;
    }

    /**
     * Replaces the five markup characters with entities, and newlines with "<br>\n" when br is
     * true; for example "a<b\n" with br true gives "a&lt;b<br>\n".
     */
    public String escape(String txt, boolean br) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < txt.length(); i++)
            switch (txt.charAt(i)) {
                case '\n':
                    // Attribute values are escaped with br false, since a <br> would otherwise
                    // land inside the quoted value.
                    if (br)
                        b.append("<br>\n");
                    else
                        b.append("\n");
                    break;
                case '<':
                    b.append("&lt;");
                    break;
                case '&':
                    b.append("&amp;");
                    break;
                case '\'':
                    b.append("&apos;");
                    break;
                case '\"':
                    b.append("&quot;");
                    break;
                case '>':
                    b.append("&gt;");
                    break;
                default:
                    b.append(txt.charAt(i));
            }
        return b.toString();
    }

    /**
     * Writes the tag name escaped, then the explicit pairs, then the pending ones, each as
     * name='value'. Pairs whose value is null are skipped, and an odd trailing entry is ignored
     * because the loops stop at length - 1. With withClass("a") pending, openTag("div", "id", "x")
     * writes <div id='x' class='a'>.
     */
    private HTMLwriter internalTag(String s, String... attribs) {
        print(s);
        for (int i = 0; i < attribs.length - 1; i += 2)
            if (attribs[i + 1] != null)
                printUnescaped(" " + attribs[i] + "='" + escape(attribs[i + 1], false) + "'");
        for (int i = 0; i < attrs.size() - 1; i += 2)
            if (attrs.get(i + 1) != null)
                printUnescaped(" " + attrs.get(i) + "='" + escape(attrs.get(i + 1), false) + "'");
        // Cleared so that pending attributes apply to exactly one tag.
        attrs.clear();
        return this;
    }

    /*
     * 	Primitives de base 
     *  <tag attribs> ... </tag>	
     *  <tag attribs/>	
     */
    public HTMLwriter openTag(String s, String... attribs) {
        // Pushed before anything is written so that the next closeTag pairs with this element.
        tags.push(s);
        return printUnescaped("<").internalTag(s, attribs).printUnescaped(">");
    }

    public HTMLwriter closeTag() {
        // Popping an empty stack makes ArrayDeque throw NoSuchElementException, so calls must not
        // outnumber the open elements.
        return printUnescaped("</" + tags.pop() + ">");
    }

    public HTMLwriter closeTag(int k) {
        for (int i = 0; i < k; i++) closeTag();
        return this;
    }

    /**
     * Not pushed, so closeTag never ends it; p, br, hr, li, css, img and the meta line rely on
     * this.
     */
    public HTMLwriter tag(String s, String... attribs) {
        return printUnescaped("<").internalTag(s, attribs).printUnescaped(">");
    }

    public HTMLwriter clopenTag(String s, String... attribs) {
        return printUnescaped("<").internalTag(s, attribs).printUnescaped("/>");
    }

    public HTMLwriter withAttr(String... values) {
        for (String v : values) attrs.add(v);
        return this;
    }

    public HTMLwriter clearAttr() {
        attrs.clear();
        return this;
    }


    /*
     * Développement des constructions de base
     */
    public HTMLwriter header() {
        // The header element stays on the stack; a later body call opens inside it unless closeTag
        // is called first.
        return openTag("header")
                .ln()
                .tag("meta", "http-equiv", "Content-Type", "content", "text/html; charset=UTF-8")
                .ln();
    }

    public HTMLwriter title(String title) {
        return openTag("title").print(title).closeTag().ln();
    }

    public HTMLwriter script(String src, String type) {
        // Opened and closed at once, giving an empty start and end pair rather than a self-closing
        // tag.
        return openTag("script", "src", src, "type", type).closeTag();
    }

    public HTMLwriter css(String href) {
        return tag("link", "rel", "stylesheet", "type", "text/css", "href", href).ln();
    }

    public HTMLwriter withClass(String c) {
        return withAttr("class", c);
    }

    public HTMLwriter withStyle(String c) {
        return withAttr("style", c);
    }

    public HTMLwriter withId(String c) {
        return withAttr("id", c);
    }

    public HTMLwriter body() {
        return openTag("body");
    }

    public HTMLwriter named(String name) {
        return openTag("a", "name", name);
    }

    public HTMLwriter href(String name) {
        return openTag("a", "href", name);
    }

    public HTMLwriter img(String src, String alt) {
        return tag("img", "src", src, "alt", alt);
    }

    public HTMLwriter p() {
        // Unlike ul or div, p is written with tag, so no closeTag is expected for it.
        return ln().tag("p").ln();
    }

    public HTMLwriter br() {
        return ln().tag("br").ln();
    }

    public HTMLwriter hr() {
        return ln().tag("hr").ln();
    }

    public HTMLwriter ul() {
        return ln().openTag("ul").ln();
    }

    public HTMLwriter ol() {
        return ln().openTag("ol").ln();
    }

    public HTMLwriter li() {
        return ln().tag("li");
    }

    public HTMLwriter div() {
        return ln().openTag("div").ln();
    }

    public HTMLwriter span() {
        return openTag("span");
    }

    public HTMLwriter h1() {
        return ln().openTag("h1").ln();
    } // titre
    public HTMLwriter h2() {
        return ln().openTag("h2").ln();
    }

    public HTMLwriter h3() {
        return ln().openTag("h3").ln();
    }

    public HTMLwriter h4() {
        return ln().openTag("h4").ln();
    }

    public HTMLwriter h5() {
        return ln().openTag("h5").ln();
    }

    public HTMLwriter b() {
        return openTag("b");
    }

    public HTMLwriter i() {
        return openTag("i");
    }

    public HTMLwriter pre() {
        return openTag("pre");
    }

    // Tableaux

    public HTMLwriter table() {
        return openTag("table");
    }

    public HTMLwriter tr() {
        return openTag("tr");
    }

    public HTMLwriter th() {
        return openTag("th");
    }

    public HTMLwriter td() {
        return openTag("td");
    }
}
