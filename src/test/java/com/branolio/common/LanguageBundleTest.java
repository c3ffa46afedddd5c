/*
 * Scans the main sources of three module folders for I18nSupport reads whose key is a string
 * literal, and checks that the bundle resolves each of them under the US locale. A second test
 * makes sure the texts used for labeled fields contain a numbered placeholder. The sources are
 * read once into a shared list before both tests, and find collects the first group of a pattern
 * over all of them.
 */
package com.branolio.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The language bundle that Main sets (branolio_i18n) holds a text for every key that the code
 * reads, so no screen shows "!key!".
 */
class LanguageBundleTest {

    /**
     * Only a literal key followed by a comma or a closing parenthesis counts: getString("a.b")
     * yields a.b, while a key built as "a." + x is skipped.
     */
    private static final Pattern READ = Pattern.compile(
            "I18nSupport\\s*\\.\\s*get(?:String|StringWithColon|StringWithEllipsis|StringWithFormat|Menu|MenuMnemonic)"
            + "\\s*\\(\\s*\"([^\"\\\\]+)\"\\s*[,)]");
    private static final Pattern LABELED_FIELD = Pattern.compile(
            "(?:createLabeledFieldFromKey|createFormPanel)\\(\\s*\"([^\"]+)\"");

    private static List<String> sources;

    @BeforeAll
    static void readSources() throws IOException {
        // The folders are relative to the working directory the tests run in.
        sources = Stream.of("001_com", "002_branolio", "003_branolio")
                .map(part -> Paths.get(part, "src/main/java"))
                .flatMap(LanguageBundleTest::javaFiles)
                .map(LanguageBundleTest::read)
                .collect(Collectors.toList());
        I18nSupport.setBundleName("branolio_i18n");
        // Both the default and the current locale are set, so the lookups don't follow the
        // machine's locale.
        I18nSupport.setDefaultLocale(Locale.US);
        I18nSupport.setLocale(Locale.US);
    }

    @Test
    void everyKeyTheCodeReadsHasAText() {
        TreeSet<String> keys = find(READ);
        // Guards against an empty scan, for which the missing list would be empty and the test
        // would pass.
        assertTrue(keys.size() > 1000, "keys found in the sources: " + keys.size());
        List<String> missing = keys.stream()
                .filter(key -> I18nSupport.getString(key).equals("!" + key + "!"))
                .collect(Collectors.toList());
        // Comparing with an empty list puts the missing keys in the failure message.
        assertEquals(List.of(), missing);
    }

    @Test
    void labeledFieldTextsHoldThePlaceOfTheirField() {
        // SwingUtils splits these texts at the braces; a text without them throws.
        for (String key : find(LABELED_FIELD)) {
            assertTrue(I18nSupport.getString(key).matches(".*\\{\\d+\\}.*"), key);
        }
    }

    private static TreeSet<String> find(Pattern pattern) {
        // A TreeSet drops duplicate keys and keeps them sorted, so failures list each key once in
        // order.
        TreeSet<String> keys = new TreeSet<>();
        for (String source : sources) {
            Matcher m = pattern.matcher(source);
            while (m.find()) {
                keys.add(m.group(1));
            }
        }
        return keys;
    }

    private static Stream<Path> javaFiles(Path root) {
        try {
            // A missing folder throws IOException here, rethrown unchecked because a stream
            // function can't throw checked exceptions.
            return Files.walk(root).filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList()).stream();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
