/*
 * Stand-in for the gateway platform's XML helper: parses a reply with JDOM2.
 */
package kd.ebg.egf.common.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class JDomUtils {

    /** Parses the reply's bytes in the given charset and returns the root element; malformed XML throws. */
    public static Element string2Root(String xml, String charset) throws JDOMException, IOException {
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(xml.getBytes(charset)), charset);
        return new SAXBuilder().build(reader).getRootElement();
    }
}
