package oracle.xquery.xqj;

import java.io.*;
import java.math.*;
import java.net.URI;
import java.util.*;
import javax.xml.datatype.*;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.xquery.*;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import oracle.xml.xqxp.datamodel.*;

public class OXQMetaData implements XQMetaData {
    OXQMetaData(OXQConnection conn) { }
    public boolean isReadOnly() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public String getProductName() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isUserDefinedXMLSchemaTypeSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getProductMajorVersion() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getProductMinorVersion() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public String getProductVersion() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getXQJMajorVersion() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getXQJMinorVersion() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public String getXQJVersion() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isXQueryXSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isTransactionSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isStaticTypingFeatureSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isSchemaImportFeatureSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isSchemaValidationFeatureSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isFullAxisFeatureSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isModuleFeatureSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isSerializationFeatureSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isStaticTypingExtensionsSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public String getUserName() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getMaxExpressionLength() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getMaxUserNameLength() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean wasCreatedFromJDBCConnection() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isXQueryEncodingDeclSupported() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public Set getSupportedXQueryEncodings() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isXQueryEncodingSupported(String arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

}
