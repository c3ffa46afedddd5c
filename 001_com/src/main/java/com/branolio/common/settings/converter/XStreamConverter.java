package com.branolio.common.settings.converter;

import com.branolio.data.converter.XStreamFactory;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializes values such as lists as text through XStream, using the JSON driver from
 * XStreamFactory.
 */
public class XStreamConverter implements Converter2 {
    
    private XStream xstream;
    private List<Class> types;
    
    public XStreamConverter() {
        this(new ArrayList<Class>());
    }
    
    public XStreamConverter(List<Class> types) {
        this.types = types;
    }
    
    public String toText(Object object) {
        return getXStream().toXML(object);
    }
    
    public Object fromText(String text) {
        return getXStream().fromXML(text);
    }
    
    /**
     * Built once, on first use. It permits types under com.branolio packages and processes
     * annotations of the listed types. Types added to the list after that first call have no
     * effect.
     */
    public XStream getXStream() {
        if (xstream == null) {
            xstream = new XStream(XStreamFactory.createJsonDriver());
            xstream.allowTypesByWildcard(new String[] {"com.branolio.**"});
            
            for (Class c : types) {
                xstream.processAnnotations(c);
            }
        }
        
        return xstream;
    }
}
