package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host shim for running the app on the JVM: Android's SAX parser hands each element's local name
 * to a handler, the JDK's does so only when namespace aware. Chosen with
 * -Djavax.xml.parsers.SAXParserFactory=host.AndroidSaxParserFactory (see pom.xml).
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
