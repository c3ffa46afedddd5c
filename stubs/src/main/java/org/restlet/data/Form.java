// Stand-in for the unserved Restlet library, written from the program's calls: named values, read from and
// written as "application/x-www-form-urlencoded" text (form posts and URI queries).
package org.restlet.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.restlet.representation.Representation;
import org.restlet.util.Series;

public class Form extends Series {

    public Form() {
    }

    public Form(Representation entity) {
        try {
            parse(entity == null ? null : entity.getText());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads encoded text such as "a=1&b=x+y". */
    public static Form parseQuery(String text) {
        Form form = new Form();
        form.parse(text);
        return form;
    }

    private void parse(String text) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? null : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), value);
        }
    }

    /** The values as encoded text, e.g. "email=a%40b.c". */
    public String encode() {
        StringBuilder text = new StringBuilder();
        for (String[] entry : getEntries()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(URLEncoder.encode(entry[0], StandardCharsets.UTF_8));
            if (entry[1] != null) {
                text.append('=').append(URLEncoder.encode(entry[1], StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }
}
